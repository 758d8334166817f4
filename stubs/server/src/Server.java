// Stand-in backend (stubs/server): a small working replacement of the maker's HTTP backend.
// Plain JDK (com.sun.net.httpserver). Usage: java Server <port> <datadir> [seed.json]
// Every reply is computed from the request and the records kept in <datadir> (one JSON file per store).
// Envelope: a success is the reply object itself; a failure is {"errorid":N,"error":"message"}.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.function.Function;

public class Server {
	static Path dir, chatConfig;
	static final Map<String, List<Map<String, Object>>> stores = new HashMap<>();
	static final Map<String, Function<Req, Object>> routes = new HashMap<>();
	/** Path family (the path up to its last segment) to record kind, where several families share one kind. */
	static final Map<String, String> families = new HashMap<>();
	/** Single paths whose kind or action the family and last segment don't tell (see generic). */
	static final Map<String, String> paths = new HashMap<>();
	/** Last path segment to generic action. */
	static final Map<String, String> verbs = new HashMap<>();
	/** Parameters that describe the request rather than the record. */
	static final Set<String> reserved = new HashSet<>(Arrays.asList("com_id", "user", "key", "sign", "return_sql",
			"offset", "pagesize", "page_size", "send_im", "is_auto", "sort", "is_set", "is_page", "cli_fun"));
	static final int PAGE = 20;
	/** Stores every user of the company sees (promotions are run by managers and inspected by staff). */
	static final Set<String> shared = Set.of("rec_promotion");

	static class Fail extends RuntimeException {
		final int id;
		final Map<String, Object> more = new LinkedHashMap<>(); // more fields of the error answer
		Fail(int id, String msg) { super(msg); this.id = id; }
	}

	static class Req {
		HttpExchange ex;
		String path, base;
		Map<String, String> p = new LinkedHashMap<>();
		Set<String> strict = new HashSet<>(); // filters a record must hold (the path's fixed values)
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		Map<String, Object> me;
		String session; // the caller's session key, once caller() found it

		String get(String k) { String v = p.get(k); return v == null ? "" : v; }

		Map<String, Object> me() {
			if (me == null) me = caller(this);
			return me;
		}
	}

	// ---------------------------------------------------------------- store

	@SuppressWarnings("unchecked")
	static synchronized List<Map<String, Object>> store(String name) {
		return stores.computeIfAbsent(name, n -> {
			Path f = dir.resolve(n + ".json");
			try {
				if (Files.exists(f)) return (List<Map<String, Object>>) Json.parse(Files.readString(f));
			} catch (IOException e) { throw new UncheckedIOException(e); }
			return new ArrayList<>();
		});
	}

	static synchronized void save(String name) {
		try {
			Path tmp = dir.resolve(name + ".json.tmp");
			Files.writeString(tmp, Json.write(store(name)));
			Files.move(tmp, dir.resolve(name + ".json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	/** A copy to read while other requests write. */
	static synchronized List<Map<String, Object>> rows(String name) { return new ArrayList<>(store(name)); }

	static synchronized Map<String, Object> find(String name, String id) {
		for (Map<String, Object> r : store(name)) if (id.equals(str(r.get("id")))) return r;
		return null;
	}

	static synchronized Map<String, Object> insert(String name, Map<String, Object> r) {
		Map<String, Object> last = find("last_id", name); // the highest id the store has given: a deleted record's id (and what hangs off it) is not given again
		if (last == null) store("last_id").add(last = map("id", name, "n", 0));
		long max = num(last.get("n"));
		for (Map<String, Object> o : store(name)) max = Math.max(max, num(o.get("id")));
		if (str(r.get("id")).isEmpty()) r.put("id", String.valueOf(max + 1));
		last.put("n", Math.max(max, num(r.get("id"))));
		save("last_id");
		store(name).add(r);
		save(name);
		return r;
	}

	static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString(); }

	static long num(Object o) { try { return Long.parseLong(str(o).trim()); } catch (NumberFormatException e) { return 0; } }

	static boolean bool(Object o) { return o instanceof Boolean ? (Boolean) o : "1".equals(str(o)) || "true".equals(str(o)); }

	static long now() { return System.currentTimeMillis() / 1000; }

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

	/** First start on an empty data folder: every top-level key of the seed becomes a store; passwords are kept hashed. */
	@SuppressWarnings("unchecked")
	static void seed(Path seedFile) throws IOException {
		if (Files.exists(dir.resolve("user.json"))) return;
		Map<String, Object> seed = (Map<String, Object>) Json.parse(Files.readString(seedFile));
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			List<Map<String, Object>> rows = store(e.getKey());
			for (Object o : list(e.getValue())) rows.add((Map<String, Object>) o);
		}
		for (Map<String, Object> u : store("user")) {
			String salt = Long.toHexString(new SecureRandom().nextLong());
			u.put("salt", salt);
			u.put("pwd_hash", hash(salt, md5(str(u.remove("password")))));
		}
		for (String n : seed.keySet()) save(n);
		Path objects = seedFile.resolveSibling("oss"); // the storage's objects published with the seed (<bucket>/<key>: the 2.0.0 release's package)
		if (Files.isDirectory(objects)) try (java.util.stream.Stream<Path> w = Files.walk(objects)) {
			for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator) {
				Path to = dir.resolve("oss").resolve(objects.relativize(f).toString());
				Files.createDirectories(to.getParent());
				Files.copy(f, to);
			}
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String digest(String alg, String s) {
		try { return hex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))); }
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}

	static String md5(String s) { return digest("MD5", s); }

	/** The app sends an MD5 of the password; the store keeps a salted SHA-256 of that MD5. */
	static String hash(String salt, String md5) { return digest("SHA-256", salt + ":" + md5.toLowerCase()); }

	// ---------------------------------------------------------------- users and organisation

	static Map<String, Object> user(String uid) {
		Map<String, Object> u = find("user", uid);
		if (u == null) throw new Fail(30000, "用户不存在");
		return u;
	}

	static Map<String, Object> caller(Req r) {
		String key = r.get("key");
		if (key.isEmpty()) {
			String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) for (String c : cookie.split(";\\s*")) if (c.startsWith("key=")) key = c.substring(4);
		}
		String uid = r.get("user"), sign = r.get("sign");
		if (!sign.isEmpty()) { // XHttpRunner.buildSign: MD5 of the sorted "k=v&..." params followed by the session key
			StringJoiner kv = new StringJoiner("&");
			new TreeMap<>(r.p).forEach((k, v) -> { if (!k.equals("sign")) kv.add(k + "=" + v); });
			String signed = kv.toString();
			for (Map<String, Object> s : rows("session")) {
				if (sign.equals(md5(signed + str(s.get("id"))))) { key = str(s.get("id")); uid = ""; break; }
			}
		}
		for (Map<String, Object> s : rows("session")) {
			if ((key.isEmpty() || key.equals(str(s.get("id")))) && (uid.isEmpty() || uid.equals(str(s.get("uid"))))
					&& !(key.isEmpty() && uid.isEmpty())) {
				Map<String, Object> u = user(str(s.get("uid")));
				if (!r.get("com_id").isEmpty() && !r.get("com_id").equals(str(u.get("com_id"))))
					throw new Fail(11001, "企业不符，请重新登录");
				r.session = str(s.get("id"));
				return u;
			}
		}
		throw new Fail(11001, "登录已失效，请重新登录");
	}

	/** What the app shows of a user (BaseUser / UserDetail / Subordinate rows). */
	static Map<String, Object> pub(Map<String, Object> u) {
		Map<String, Object> d = find("dept", str(u.get("dept_id")));
		return map("id", str(u.get("id")), "uid", str(u.get("id")), "name", str(u.get("name")), "avatar", str(u.get("avatar")),
				"phone", str(u.get("phone")), "dept_id", str(u.get("dept_id")), "dept_name", d == null ? "" : str(d.get("name")),
				"duty_name", str(u.get("duty_name")), "leader_id", str(u.get("leader")), "is_leader", !subordinates(u, false).isEmpty(),
				"isdept", false, "is_dept", false);
	}

	static Map<String, Object> pubDept(Map<String, Object> d) {
		return map("id", str(d.get("id")), "name", str(d.get("name")), "parent_id", str(d.get("parent_id")), "isdept", true, "is_dept", true);
	}

	/** Users whose leader is u (direct) or whose leader chain reaches u (all). */
	static List<Map<String, Object>> subordinates(Map<String, Object> u, boolean all) {
		List<Map<String, Object>> out = new ArrayList<>();
		String id = str(u.get("id"));
		for (Map<String, Object> o : rows("user")) {
			if (!str(o.get("com_id")).equals(str(u.get("com_id"))) || id.equals(str(o.get("id")))) continue;
			Set<String> seen = new HashSet<>();
			for (String l = str(o.get("leader")); !l.isEmpty() && seen.add(l); ) {
				if (l.equals(id)) { out.add(o); break; }
				if (!all) break;
				Map<String, Object> lu = find("user", l);
				l = lu == null ? "" : str(lu.get("leader"));
			}
		}
		return out;
	}

	static Set<String> scope(Map<String, Object> u) {
		Set<String> s = new HashSet<>();
		s.add(str(u.get("id")));
		for (Map<String, Object> o : subordinates(u, true)) s.add(str(o.get("id")));
		return s;
	}

	/** A user's granted functions: a list of ids, or an object of id to that function's grant. */
	static Map<String, Object> funs(Map<String, Object> u) {
		if (u.get("funs") instanceof Map) return obj(u.get("funs"));
		Map<String, Object> m = new LinkedHashMap<>();
		for (Object id : list(u.get("funs"))) m.put(str(id), map());
		return m;
	}

	/** The grant of one function for a user: the user's default grant overlaid with the function's own. */
	static Map<String, Object> grant(Map<String, Object> u, String funId) {
		Map<String, Object> funs = funs(u);
		if (!funs.containsKey(funId)) throw new Fail(30000, "没有该功能的权限");
		Map<String, Object> g = new LinkedHashMap<>(obj(u.get("auth")));
		g.putAll(obj(funs.get(funId)));
		return g;
	}

	// ---------------------------------------------------------------- start path

	static Object getapi(Req r) {
		String name = r.get("com_name");
		for (Map<String, Object> c : store("company")) {
			if (name.equals(str(c.get("name"))) || name.equals(str(c.get("code"))) || name.equals(str(c.get("id")))) {
				String host = URI.create(r.base).getHost();
				return map("url", r.base, "com_id", str(c.get("id")), "com_name", str(c.get("name")),
						"url_ip", r.ex.getLocalAddress().getAddress().getHostAddress(), "imurl", host, "im_port", c.getOrDefault("im_port", 5222));
			}
		}
		throw new Fail(11001, "企业不存在");
	}

	static Object login(Req r) {
		Map<String, Object> u = null;
		for (Map<String, Object> o : rows("user")) {
			if (r.get("account").equals(str(o.get("account")))
					&& (r.get("com_id").isEmpty() || r.get("com_id").equals(str(o.get("com_id"))))) u = o;
		}
		if (u == null || !hash(str(u.get("salt")), r.get("pwd")).equals(str(u.get("pwd_hash"))))
			throw new Fail(10001, "账号或密码错误");
		if (bool(u.get("disabled"))) throw new Fail(10002, "账号已停用");
		if (bool(u.get("trial")) && now() >= trialEnd(u)) throw new Fail(10003, "体验时间已到");
		String as = "";
		for (Object t : list(trialSet().get("types"))) // a trial account works as the seeded user of the trial type chosen (/fun/expenter)
			if (bool(u.get("trial")) && str(obj(t).get("type")).equals(r.get("exp_type"))) synchronized (Server.class) {
				for (String k : List.of("funs", "auth", "is_manage", "is_have_business", "dept_id", "loc_auth")) u.put(k, user(as = str(obj(t).get("as"))).get(k));
				save("user");
			}
		String key = hex(SecureRandom.getSeed(16));
		insert("session", map("id", key, "uid", str(u.get("id")), "time", now(), "phonemodel", r.get("phonemodel")));
		if (bool(u.get("trial"))) trialTimer(u, as);
		r.ex.getResponseHeaders().add("Set-Cookie", "key=" + key + "; Path=/");
		Map<String, Object> out = pub(u);
		Map<String, Object> c = find("company", str(u.get("com_id")));
		out.put("key", key);
		out.put("com_id", str(u.get("com_id")));
		out.put("com_name", c == null ? "" : str(c.get("name")));
		out.put("fun_intro_name", c == null ? "" : str(c.get("fun_intro_name"))); // the Me tab's function intro row (/fun/intro)
		out.put("senior_client_manage", c != null && bool(c.get("senior_client_manage"))); // the company's clients have 客户类别, 客户来源 and 客户进展
		out.put("private_url", r.base + "/app/privateInfo/index"); // the company's privacy page (Me tab)
		// the workbench favourites the user saved, none before he saves some (the phone keeps the last answer's)
		out.put("favorites", u.containsKey("favorites") ? Arrays.asList(str(u.get("favorites")).split(",")) : List.of());
		out.put("favorites_time", str(u.get("favorites_time")));
		out.put("account", str(u.get("account")));
		out.put("is_manage", bool(u.get("is_manage")));
		out.put("is_have_business", bool(u.get("is_have_business")));
		out.put("loc_auth", num(u.get("loc_auth")));
		out.put("inspection_max_id", maxId("inspection"));
		out.put("subordinate", subordinates(u, true).size());
		Map<String, Object> funs = funs(u);
		List<Object> folders = new ArrayList<>();
		for (Map<String, Object> f : store("funfolder")) {
			List<Object> childs = new ArrayList<>();
			for (Object id : list(f.get("funs"))) if (funs.containsKey(str(id))) childs.add(funItem(str(id)));
			if (!childs.isEmpty()) folders.add(map("id", str(f.get("id")), "fun_id", "", "name", str(f.get("name")), "is_folder", true, "childs", childs));
		}
		out.put("fun_folder", folders);
		List<Object> fl = new ArrayList<>();
		for (String id : funs.keySet()) fl.add(funItem(id));
		out.put("fun", fl);
		out.put("click_next_time_new", remindTimes());
		out.putIfAbsent("servertime", now());
		return out;
	}

	/** The clock-in reminder times of the coming week (AlarmRemind): "1" the on-duty times, "2" the off-duty times, in seconds. */
	static Map<String, Object> remindTimes() {
		Map<String, Object> set = obj(obj(find("rec_setting", "attendance")).get("set"));
		List<Object> up = new ArrayList<>(), down = new ArrayList<>();
		for (int d = 0; d < 7; d++) {
			long on = clock(set.get("onduty")) + 86400L * d, off = clock(set.get("offduty")) + 86400L * d;
			if (on > now()) up.add(on);
			if (off > now()) down.add(off);
		}
		return map("1", up, "2", down);
	}

	static Map<String, Object> funItem(String funId) {
		Map<String, Object> f = find("function", funId);
		return map("id", funId, "fun_id", funId, "name", f == null ? "" : str(f.get("name")), "is_folder", false);
	}

	static long maxId(String kind) {
		long m = 0;
		for (Map<String, Object> o : rows("rec_" + kind)) m = Math.max(m, num(o.get("id")));
		return m;
	}

	static Object logout(Req r) {
		String uid = str(r.me().get("id"));
		synchronized (Server.class) {
			store("session").removeIf(s -> uid.equals(str(s.get("uid"))) && str(s.get("id")).equals(r.session)); // this phone's session only
			save("session");
		}
		return map();
	}

	static Object auth(Req r) {
		Map<String, Object> u = r.get("uid").isEmpty() ? r.me() : user(r.get("uid"));
		if (u != r.me() && !scope(r.me()).contains(str(u.get("id")))) throw new Fail(30000, "没有查看该用户的权限");
		Map<String, Object> g = grant(u, r.get("fun_id"));
		g.putIfAbsent("view_type", subordinates(u, false).isEmpty() ? 3 : 2);
		g.put("fun_id", r.get("fun_id"));
		return g;
	}

	static Object opauth(Req r) {
		Map<String, Object> g = grant(r.me(), r.get("fun_id"));
		Object add = g.get("add_auth");
		if (add == null) add = subordinates(r.me(), false).isEmpty() ? "3" : "true";
		return map("fun_id", r.get("fun_id"), "add_auth", str(add));
	}

	static Object info(Req r) {
		r.me();
		Map<String, Object> u = user(r.get("id").isEmpty() ? str(r.me().get("id")) : r.get("id"));
		Map<String, Object> out = pub(u);
		out.put("account", str(u.get("account")));
		out.put("email", str(u.get("email")));
		out.put("sex", str(u.get("sex")));
		out.put("is_mycontact", rows("rec_colleague").stream().anyMatch(c -> str(r.me().get("id")).equals(c.get("owner")) && str(u.get("id")).equals(str(c.get("uid")))));
		return out;
	}

	static Object leader(Req r) {
		List<Object> l = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (String id = str(r.me().get("leader")); !id.isEmpty() && seen.add(id); ) {
			Map<String, Object> u = user(id);
			l.add(pub(u));
			id = str(u.get("leader"));
		}
		return map("leader", l, "list", l);
	}

	/** Root: the departments holding the caller's subordinates; with deptid: that department's subordinates and child departments. */
	static Object subordinate(Req r) {
		return subordinate(r, false);
	}

	/** With me: the caller counts among them (a plan org: whom a plan or route is for). */
	static Object subordinate(Req r, boolean me) {
		List<Map<String, Object>> subs = subordinates(r.me(), true);
		if (me) subs.add(0, r.me());
		String dept = r.get("deptid").isEmpty() ? r.get("dept_id") : r.get("deptid");
		String search = r.get("search");
		boolean onlyLead = "1".equals(r.get("only_lead"));
		List<Object> l = new ArrayList<>();
		Set<String> depts = new LinkedHashSet<>();
		for (Map<String, Object> u : subs) {
			if (onlyLead && subordinates(u, false).isEmpty()) continue;
			if (!search.isEmpty()) {
				if (str(u.get("name")).contains(search) || str(u.get("phone")).contains(search)) l.add(pub(u));
			} else if (dept.isEmpty()) depts.add(str(u.get("dept_id")));
			else if (dept.equals(str(u.get("dept_id")))) l.add(pub(u));
		}
		if (search.isEmpty()) {
			List<Object> dl = new ArrayList<>();
			for (Map<String, Object> d : store("dept")) {
				if (dept.isEmpty() ? depts.contains(str(d.get("id"))) : dept.equals(str(d.get("parent_id")))
						&& hasMember(str(d.get("id")), subs)) dl.add(pubDept(d));
			}
			dl.addAll(l);
			l = dl;
		}
		return page(r, l);
	}

	/** Staff (the caller and subordinates) and clients whose name holds the keyword. */
	static Object search(Req r) {
		String k = r.get("keyword").isEmpty() ? r.get("search") : r.get("keyword");
		List<Object> users = new ArrayList<>(), clis = new ArrayList<>();
		List<Map<String, Object>> staff = subordinates(r.me(), true);
		staff.add(0, r.me());
		for (Map<String, Object> u : staff) if (str(u.get("name")).contains(k) || str(u.get("phone")).contains(k)) users.add(pub(u));
		Set<String> scope = scope(r.me());
		for (Map<String, Object> c : rows("rec_clientele")) if (str(c.get("name")).contains(k) && sees(c, r.me(), scope)) { // a client as the search screens read it (cli_id, user_name)
			Map<String, Object> m = new LinkedHashMap<>(c);
			m.putAll(map("cli_id", c.get("id"), "user_name", c.get("uname")));
			clis.add(m);
		}
		return map("user", users, "cli", clis, "hasmore", false);
	}

	static boolean hasMember(String deptId, List<Map<String, Object>> users) {
		for (Map<String, Object> u : users) if (deptId.equals(str(u.get("dept_id")))) return true;
		for (Map<String, Object> d : store("dept")) if (deptId.equals(str(d.get("parent_id"))) && hasMember(str(d.get("id")), users)) return true;
		return false;
	}

	static Object guidance(Req r) {
		r.me();
		List<Map<String, Object>> g = store("guidance");
		return g.isEmpty() ? map() : g.get(0);
	}

	static Object languagePack(Req r) {
		r.me();
		Map<String, Object> pack = new LinkedHashMap<>();
		String ver = "0";
		for (Map<String, Object> l : store("language")) {
			pack.put(str(l.get("id")), l.get("pack"));
			if (str(l.get("ver")).compareTo(ver) > 0) ver = str(l.get("ver"));
		}
		return map("language_ver", ver, "language_pack", pack);
	}

	static Object field(Req r) {
		r.me();
		Map<String, Object> hit = null;
		for (Map<String, Object> f : store("field")) {
			if (!r.get("fun_id").equals(str(f.get("fun_id")))) continue;
			if (r.get("templet_id").equals(str(f.get("templet_id")))) { hit = f; break; }
			if (str(f.get("templet_id")).isEmpty()) hit = f;
		}
		long time = hit == null ? 0 : num(hit.get("update_time"));
		return map("list", hit == null ? new ArrayList<>() : hit.get("list"), "sub_list", hit == null ? new ArrayList<>() : hit.getOrDefault("sub_list", new ArrayList<>()),
				"servertime", time, "is_update", num(r.get("update_time")) < time || "0".equals(r.get("update_time")));
	}

	static Object templets(Req r) {
		r.me();
		List<Object> l = new ArrayList<>();
		// type_id is the template kind the app asks for: 1 clients, 2 custom approvals, 3/4/5 daily/weekly/monthly reports
		String kindFun = Map.of("1", "9", "2", "106", "3", "35", "4", "36", "5", "37").getOrDefault(r.get("type_id"), "");
		for (Map<String, Object> t : store("templet")) {
			if ((r.get("fun_id").isEmpty() || r.get("fun_id").equals(str(t.get("fun_id"))))
					&& (kindFun.isEmpty() || kindFun.equals(str(t.get("fun_id"))))) l.add(t);
		}
		return page(r, l);
	}

	static Object update(Req r) {
		Map<String, Object> me = null, latest = map();
		try { me = r.me(); } catch (Fail e) { }
		for (Map<String, Object> o : store("update")) { // a release for some accounts only (a trial group) goes to them alone
			if (str(o.get("accounts")).isEmpty() || me != null && Arrays.asList(str(o.get("accounts")).split(",")).contains(str(me.get("account")))) latest = o;
		}
		long have = num(r.get("version_code").isEmpty() ? r.get("ver") : r.get("version_code"));
		Map<String, Object> out = new LinkedHashMap<>(latest);
		out.put("is_update", num(latest.get("code")) > have && !str(latest.get("url")).isEmpty());
		out.put("is_must", bool(latest.get("is_must")));
		return out;
	}

	/** /chart/manage/get: the caller's Manage page report switches (all on until saved); /chart/manage/save set={key:"1"|"0"}. */
	static Object manageSet(Req r) {
		Map<String, Object> me = r.me(), saved = find("manage_set", str(me.get("id")));
		if (r.path.endsWith("/save")) {
			Object set = Json.parse(r.get("set"));
			if (!(set instanceof Map)) throw new Fail(30000, "set?");
			if (saved == null) insert("manage_set", map("id", str(me.get("id")), "set", set));
			else synchronized (Server.class) { saved.put("set", set); save("manage_set"); }
			return map();
		}
		Map<String, Object> set = saved == null ? map() : obj(saved.get("set"));
		List<Object> list = new ArrayList<>(), clients = new ArrayList<>();
		for (String k : List.of("presence", "visit", "visit_plan", "patrol", "patrol_plan", "work_report1", "work_report2", "work_report3", "cli_analyzee", "ter_analyzee"))
			(k.endsWith("_analyzee") ? clients : list).add(map("type", k, "val", !"0".equals(str(set.getOrDefault(k, "1")))));
		return map("list", list, "client_list", clients);
	}

	// ---------------------------------------------------------------- web pages: plain HTML computed from the records (handle sends an Html as text/html)

	static final class Html {
		final String s;
		Html(String title, String body) {
			s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
					+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		}
	}

	static String a(String href, String text) { return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>"; }

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static String funName(String id) { return str(obj(find("function", id)).get("name")); }

	/** Links "text>route|..." to xbwq://navigate.native.<route> (the app opens them natively), the JSON after "params=" encoded. */
	static String links(String spec) {
		StringBuilder b = new StringBuilder();
		for (String l : spec.split("\\|")) {
			String[] t = l.split(">", 2);
			int q = t[1].indexOf("params=") + 7;
			b.append(a("xbwq://navigate.native." + (q < 7 ? t[1] : t[1].substring(0, q) + enc(t[1].substring(q))), t[0]));
		}
		return b.toString();
	}

	/** The records of a store ("store:fun": only those of that function, as terminals 101 among the clients; "store:!fun": all but those, as the clients) that these users made since a time (seconds): their count, and the sum of a field when one is named. */
	static String made(Set<String> uids, String st, long since, String sum) {
		List<Object> l = new ArrayList<>();
		String[] sf = (st + ":").split(":", -1);
		String fun = sf[1].replace("!", "");
		for (Map<String, Object> o : rows(sf[0])) if (uids.contains(str(o.get("create_uid"))) && num(o.get("time")) >= since && (fun.isEmpty() || sf[1].startsWith("!") != fun.equals(str(o.get("fun_id"))))) l.add(o);
		return tally(l, sum);
	}

	static long monthStart() { return sec(date(now()).withDayOfMonth(1)); }

	/** The Manage page's reports: set key (/chart/manage/save), function, store, name after the function's, its links. */
	static final String[] MANAGE = {
			"presence", "1", "rec_attendance", "", "团队考勤>attendance_detail", "visit", "8", "rec_visit:8", "", "拜访记录>visit_list",
			"visit_plan", "8", "rec_visitplan", "计划", "拜访计划>visit_plan_list", "patrol", "25", "rec_patrol", "", "巡店记录>patrol_history_list",
			"patrol_plan", "25", "rec_patrol_plan", "计划", "巡店计划>patrol_list",
			"work_report1", "35", "rec_workreport_1", "", "日报列表>report_list/?params={\"type\":\"1\"}|日报统计>report_stat?params={\"type\":\"1\"}",
			"work_report2", "36", "rec_workreport_2", "", "周报列表>report_list/?params={\"type\":\"2\"}|周报统计>report_stat?params={\"type\":\"2\"}",
			"work_report3", "37", "rec_workreport_3", "", "月报列表>report_list/?params={\"type\":\"3\"}|月报统计>report_stat?params={\"type\":\"3\"}",
			"cli_analyzee", "9", "rec_clientele:!101", "", "客户分析>cli_analyzee", "ter_analyzee", "101", "rec_clientele:101", "", "终端分析>ter_analyzee",
			"location", "4", "rec_locus", "", "轨迹分析>track"};

	/** /manage/home: the caller's team's records today and this month, per report he keeps on (/chart/manage/save) and whose function he is granted. */
	static Object manageHome(Req r) {
		Map<String, Object> me = r.me(), funs = funs(me), saved = find("manage_set", str(me.get("id")));
		Map<String, Object> set = saved == null ? map() : obj(saved.get("set"));
		Set<String> team = scope(me);
		StringBuilder b = new StringBuilder("<p>" + esc(str(me.get("name"))) + " · 团队 " + team.size() + " 人</p>");
		for (int i = 0; i < MANAGE.length; i += 5) {
			if (!funs.containsKey(MANAGE[i + 1]) || "0".equals(str(set.get(MANAGE[i])))) continue;
			b.append("<h4>").append(esc(funName(MANAGE[i + 1]) + MANAGE[i + 3])).append("</h4><p>今日 ").append(made(team, MANAGE[i + 2], dayStart(), ""))
					.append(" · 本月 ").append(made(team, MANAGE[i + 2], monthStart(), "")).append("</p>").append(links(MANAGE[i + 4]));
		}
		return new Html("管理", b.append(links("报表设置>manage_setting")).toString());
	}

	/** The Analysis page's figures: function, store, summed field, links; each also links its chart (/chart/analyze). */
	static final String[] ANALYZE = {"12", "rec_report_order", "total_price", "客户销售排行>cli_sale",
			"8", "rec_visit:8", "", "客户拜访次数>visit_time_list?params={\"times\":\"1\"}", "9", "rec_clientele:!101", "", "跟进人员排行>cli_follow"};

	/** /fun/analyze: the caller's team's orders, visits and clients (this month and in all), with their charts and rankings. */
	static Object analyze(Req r) {
		Map<String, Object> me = r.me(), funs = funs(me);
		Set<String> team = scope(me);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ANALYZE.length; i += 4) {
			if (!funs.containsKey(ANALYZE[i])) continue;
			String name = funName(ANALYZE[i]);
			b.append("<h4>").append(esc(name)).append("</h4><p>本月 ").append(made(team, ANALYZE[i + 1], monthStart(), ANALYZE[i + 2]))
					.append(" · 累计 ").append(made(team, ANALYZE[i + 1], 0, ANALYZE[i + 2])).append("</p>")
					.append(a(r.base + "/chart/analyze?fun=" + ANALYZE[i] + "&title=" + enc(name + "图表"), name + "图表")).append(links(ANALYZE[i + 3]));
		}
		return new Html("业务分析", b.toString());
	}

	/** The client analysis pages' links (clients, then terminals), each to its own side's route: the rank's name and route, one's new ones, their rank, sales, nearby,
	 * one's followed ones (none on the terminals' side: no link), those without an order. */
	static final String[][] CLI_ANALYZE = {{"跟进人员排行", "cli_follow", "cli_new_list", "cli_new", "cli_sale", "cli_nearby", "cli_follow_list", "cli_no_sale_list?type=1&"},
			{"经销商终端排行", "terminal_count", "ter_new_list", "new_terminal_count", "dealer_sale_list", "ter_nearby", "", "terminal_nosale?"}};

	/** /web/tab/clianalyzee (clients, farmers' too) and /web/tab/terAnalyzee (terminals): the clients the caller sees per follower, the new ones this month, this month's orders per client. */
	static Object cliAnalyzee(Req r) {
		Map<String, Object> me = r.me();
		Set<String> team = scope(me);
		boolean ter = r.path.toLowerCase().endsWith("/teranalyzee");
		String[] to = CLI_ANALYZE[ter ? 1 : 0];
		String w = ter ? "终端" : "客户", nav = "xbwq://navigate.native.", month = "time_start=" + monthStart() + "&time_end=" + now() + "&time_str=" + enc("本月");
		Map<String, String> names = new LinkedHashMap<>(), clis = new HashMap<>();
		Map<String, Integer> all = new LinkedHashMap<>(), fresh = new LinkedHashMap<>();
		Map<String, Double> sales = new LinkedHashMap<>();
		for (Map<String, Object> c : rows("rec_clientele")) if (sees(c, me, team) && ter == "101".equals(str(c.get("fun_id")))) { // the terminals' page those kept under 101, the clients' page the others
			String u = str(c.get("uid"));
			names.put(u, str(c.get("uname")));
			clis.put(str(c.get("id")), str(c.get("name")));
			all.merge(u, 1, Integer::sum);
			if (num(c.get("time")) >= monthStart()) fresh.merge(u, 1, Integer::sum);
		}
		for (Map<String, Object> o : rows("rec_report_order"))
			if (clis.containsKey(str(o.get("cli_id"))) && num(o.get("time")) >= monthStart()) sales.merge(str(o.get("cli_id")), dbl(o.get("total_price")), Double::sum);
		StringBuilder b = new StringBuilder("<h4>跟进" + w + " · 共 " + clis.size() + " 个</h4>");
		for (String u : all.keySet()) b.append(to[6].isEmpty() ? "<p>" + esc(names.get(u) + " " + all.get(u)) + "</p>" : a(nav + to[6] + "?uid=" + u + "&uname=" + enc(names.get(u)), names.get(u) + " " + all.get(u)));
		b.append(a(nav + to[1], to[0])).append("<h4>本月新增" + w + " · " + fresh.values().stream().mapToInt(i -> i).sum() + " 个</h4>");
		for (String u : fresh.keySet()) b.append(a(nav + to[2] + "?uid=" + u + "&uname=" + enc(names.get(u)) + "&" + month, names.get(u) + " " + fresh.get(u)));
		b.append(a(nav + to[3] + "?" + month + "&title=" + enc("新增" + w + "排行"), "新增" + w + "排行"))
				.append(String.format("<h4>本月销售 · ¥%.2f</h4>", sales.values().stream().mapToDouble(d -> d).sum()));
		for (Map.Entry<String, Double> e : sales.entrySet()) b.append("<p>").append(esc(clis.get(e.getKey()))).append(String.format(" ¥%.2f</p>", e.getValue()));
		b.append(a(nav + to[4] + "?" + month, w + "销售")).append(a(nav + to[7] + month, "未下单" + w + " " + (clis.size() - sales.size())));
		return new Html(w + "分析", b.append(a(nav + to[5], "附近" + w)).toString());
	}

	/** /chart/analyze fun, title (full: the full-screen view): an Analysis function's records this month per member of the caller's team. */
	static Object chart(Req r) {
		Map<String, Object> me = r.me();
		int i = Arrays.asList(ANALYZE).indexOf(r.get("fun"));
		if (i % 4 != 0 || !funs(me).containsKey(r.get("fun"))) throw new Fail(30000, "没有该功能的权限");
		List<Map<String, Object>> team = subordinates(me, true);
		team.add(0, me);
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> u : team) b.append("<p>").append(esc(str(u.get("name")))).append(": ").append(made(Set.of(str(u.get("id"))), ANALYZE[i + 1], monthStart(), ANALYZE[i + 2])).append("</p>");
		String self = r.base + "/chart/analyze?fun=" + r.get("fun") + "&title=" + enc(r.get("title")) + "&full=1";
		return new Html(r.get("title"), b.append(r.get("full").isEmpty() ? a("xbwq://navigate.full.landscape?" + enc(Json.write(map("url", self))), "全屏")
				: a("xbwq://navigate.full.exit", "退出全屏")).toString());
	}

	/** The records of a store that the caller sees (as its list shows them) made since a time (s), holding these field values. */
	static List<Object> seen(Req r, String st, long since, String... kv) {
		Req q = new Req() {{ ex = r.ex; me = r.me(); }};
		for (int i = 0; i < kv.length; i += 2) q.p.put(kv[i], kv[i + 1]);
		List<Object> l = matching(q, st, r.me(), "list");
		l.removeIf(o -> num(obj(o).get("time")) < since);
		return l;
	}

	/** The records per value of the fields (e.g. id and name of their client), in the order first met. */
	static Map<List<String>, Integer> per(List<Object> l, String... fields) {
		Map<List<String>, Integer> m = new LinkedHashMap<>();
		for (Object o : l) {
			List<String> k = new ArrayList<>();
			for (String f : fields) k.add(str(obj(o).get(f)));
			m.merge(k, 1, Integer::sum);
		}
		return m;
	}

	/** The count of the records, and the sum of a field when one is named. */
	static String tally(List<Object> l, String sum) {
		double s = 0;
		for (Object o : l) s += dbl(obj(o).get(sum));
		return l.size() + (sum.isEmpty() ? "" : String.format(" · ¥%.2f", s));
	}

	/** /analyzee/visit [fun_id] (client visits 8, terminal visits 102) and /farmer/analyzee/visit (51): the visits the caller sees this month, per member and per client (each opens the client's visits), and per visit count (each opens the clients visited that often). */
	static Object visitAnalyzee(Req r) {
		String f = farmer(r), fun = !r.get("fun_id").isEmpty() ? r.get("fun_id") : f.isEmpty() ? "8" : "51";
		List<Object> l = seen(r, "rec_" + f + "visit", monthStart(), "fun_id", fun);
		StringBuilder b = new StringBuilder("<h4>本月拜访 · " + l.size() + " 次</h4>");
		for (Map.Entry<List<String>, Integer> e : per(l, "create_name").entrySet()) b.append("<p>").append(esc(e.getKey().get(0))).append(" ").append(e.getValue()).append(" 次</p>");
		Map<List<String>, Integer> clis = per(l, "cli_id", "cli_name");
		b.append("<h4>拜访客户 · ").append(clis.size()).append(" 个</h4>");
		for (Map.Entry<List<String>, Integer> e : clis.entrySet()) b.append(a("xbwq://navigate.native." + (f.isEmpty() ? "company" : "farmer") + "_visit_record_list?cli_id="
				+ enc(e.getKey().get(0)) + "&cli_name=" + enc(e.getKey().get(1)), e.getKey().get(1) + " " + e.getValue() + " 次"));
		Map<Integer, Integer> times = new TreeMap<>();
		for (int n : clis.values()) times.merge(n, 1, Integer::sum);
		for (Map.Entry<Integer, Integer> e : times.entrySet()) b.append(a("xbwq://navigate.native.visit_time_list?params=" + enc(Json.write(map("times", String.valueOf(e.getKey()),
				"time_start", monthStart(), "time_end", now()))), "拜访" + e.getKey() + "次 · " + e.getValue() + " 个"));
		b.append(a("xbwq://navigate.native.cli_visit_cover?time_start=" + monthStart() + "&time_end=" + now() + "&time_str=" + enc("本月"), "拜访覆盖")); // the clients visited this month and those not
		return new Html(funName(fun) + "分析", b.toString());
	}

	/** /web/chart/cliBusiness (a client's detail) and /web/chart/agencyBusiness (a farmer's) cli_id: its orders and visits that the caller sees (a farmer's in the farmers' stores, which hold no orders: those are the clients'), this month and in all. */
	static Object cliBusiness(Req r) {
		String f = r.path.toLowerCase().endsWith("/agencybusiness") ? "farmer_" : "", id = r.get("cli_id");
		r.p.put("id", id);
		Map<String, Object> c = visible(r, "rec_" + f + "clientele", r.me());
		long month = monthStart();
		return new Html(str(c.get("name")), "<h4>订单</h4><p>本月 " + tally(seen(r, "rec_" + f + "report_order", month, "cli_id", id), "total_price") + " · 累计 "
				+ tally(seen(r, "rec_" + f + "report_order", 0, "cli_id", id), "total_price") + "</p>" + a("xbwq://navigate.native.cli_sale_detail?time_start=" + month + "&time_end=" + now(), "本月订单")
				+ "<h4>拜访</h4><p>本月 " + tally(seen(r, "rec_" + f + "visit", month, "cli_id", id), "") + " · 累计 " + tally(seen(r, "rec_" + f + "visit", 0, "cli_id", id), "") + "</p>");
	}

	/** /web/chart/patrol: the store inspections the caller sees today, per store, and per member (each opens his progress of the day). */
	static Object patrolChart(Req r) {
		List<Object> l = seen(r, "rec_patrol", dayStart());
		StringBuilder b = new StringBuilder("<h4>今日巡店 · " + l.size() + " 次</h4>");
		for (Map.Entry<List<String>, Integer> e : per(l, "cli_name").entrySet()) b.append("<p>").append(esc(e.getKey().get(0))).append(" ").append(e.getValue()).append(" 次</p>");
		b.append("<h4>人员</h4>");
		for (Map.Entry<List<String>, Integer> e : per(l, "create_uid", "create_name").entrySet()) b.append(a("xbwq://navigate.native.patrol_user_progress_list?params="
				+ enc(Json.write(map("uid", e.getKey().get(0), "name", e.getKey().get(1), "time_start", dayStart(), "time_end", dayStart() + 86399))), e.getKey().get(1) + " " + e.getValue() + " 次"));
		b.append(a("xbwq://navigate.native.cli_patrol_cover?time_start=" + dayStart() + "&time_end=" + (dayStart() + 86399) + "&time_str=" + enc("今日"), "巡店覆盖")); // the clients inspected today and those not
		return new Html("巡店数据分析", b.toString());
	}

	/** /web/page/StaffMileage time (the day, s): the distance along the track points of that day of the caller and each of his staff; its switchDay(day) loads another day. */
	static Object staffMileage(Req r) {
		Map<String, Object> me = r.me();
		long day = sec(date(num(r.get("time")) > 0 ? num(r.get("time")) : now()));
		List<Map<String, Object>> team = subordinates(me, true);
		team.add(0, me);
		StringBuilder b = new StringBuilder();
		long all = 0;
		for (Map<String, Object> u : team) {
			List<Map<String, Object>> ps = points(u, day);
			long m = 0;
			for (int i = 1; i < ps.size(); i++) m += metres(ps.get(i - 1), ps.get(i));
			all += m;
			b.append(String.format("<p>%s %.2f 公里</p>", esc(str(u.get("name"))), m / 1000.0));
		}
		b.append("<form method=\"post\">"); // switchDay(day), as the app refreshes: the page again with these params for that day
		r.p.forEach((k, v) -> { if (!k.equals("time")) b.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">"); });
		b.append("<input type=\"hidden\" name=\"time\"></form><script>function switchDay(d){var f=document.forms[0];f.time.value=d;f.submit();}</script>");
		return new Html(date(day) + " 里程", String.format("<h4>共 %.2f 公里</h4>", all / 1000.0) + b);
	}

	/** /app/privateInfo/index: the company's privacy policy. */
	static Object privacy(Req r) {
		String name = str(obj(find("company", r.get("com_id"))).get("name"));
		return new Html(name + "隐私政策", "<p>" + esc(name) + "只为工作使用你的信息：账号和通讯录用于登录和联系同事，位置用于考勤、拜访签到和轨迹，照片和文件用于你提交的记录。</p>"
				+ "<p>这些信息保存在公司的服务器上，只有你和有权限的上级能查看，不提供给公司以外的人。</p>");
	}

	/** /fun/intro (also before login, through /special/web): the functions by folder; the caller's granted ones once signed in. */
	static Object intro(Req r) {
		Map<String, Object> funs = r.get("sign").isEmpty() ? null : funs(r.me());
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> f : rows("funfolder")) {
			StringBuilder l = new StringBuilder();
			for (Object id : list(f.get("funs"))) if (funs == null || funs.containsKey(str(id))) l.append("<li>").append(esc(funName(str(id)))).append("</li>");
			if (l.length() > 0) b.append("<h4>").append(esc(str(f.get("name")))).append("</h4><ul>").append(l).append("</ul>");
		}
		return new Html("功能介绍", b.toString());
	}

	/** /fun/security packet: the guide of that security app (rec_safety_package), else the phone's own settings guide. */
	static Object security(Req r) {
		r.me();
		Map<String, Object> guide = map("name", "手机设置", "step", obj(find("rec_setting", "safety")).get("phone_set_list"));
		for (Map<String, Object> p : rows("rec_safety_package")) if (str(p.get("pkg")).equals(r.get("packet"))) guide = p;
		StringBuilder b = new StringBuilder();
		for (Object s : list(guide.get("step")))
			b.append("<h4>").append(esc(str(obj(s).get("title")))).append("</h4><p>").append(esc(str(obj(s).get("desc")))).append("</p>").append(str(obj(s).get("content")));
		return new Html(str(guide.get("name")), b.toString());
	}

	/** /common/baseData/weather city: the city's seeded weather record (no weather service here); a city without one is an error. */
	static Map<String, Object> weather(Req r) {
		Map<String, Object> w = find("weather", r.get("city"));
		if (w == null) throw new Fail(30000, "暂无" + r.get("city") + "的天气");
		Map<String, Object> out = new LinkedHashMap<>(w);
		out.put("city", out.remove("id"));
		return out;
	}

	static Object weatherWeb(Req r) {
		Map<String, Object> w = weather(r);
		return new Html(str(w.get("city")), "<p>" + esc(str(w.get("weather"))) + " " + esc(str(w.get("temp_low"))) + "℃ ~ " + esc(str(w.get("temp_high")))
				+ "℃</p><p>空气质量 " + esc(str(w.get("aqi_levnm"))) + " (" + esc(str(w.get("aqi"))) + ")</p>" + a("xbwq://navigate.native.return", "返回"));
	}

	/** A news item's page (its url): the stored text, for a user of the company (the app sends uid, com_id, time and its own sign). */
	static Object dynamicPage(Req r) {
		if (!str(user(r.get("uid")).get("com_id")).equals(r.get("com_id"))) throw new Fail(11001, "企业不符，请重新登录");
		Map<String, Object> d = find("rec_dynamic", r.get("dynamic_id"));
		if (d == null) throw new Fail(40400, "新闻不存在");
		return new Html(str(d.get("title")), "<p>" + esc(str(d.get("describe"))) + "</p><p>" + esc(str(d.get("content"))) + "</p>");
	}

	// ---------------------------------------------------------------- trial sign-up: stand-in for the maker's SMS sign-up service (seed setting "experience")

	static Map<String, Object> trialSet() { return obj(find("rec_setting", "experience")); }

	static final java.util.concurrent.ScheduledExecutorService timer = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

	/** The end of a trial account's trial: its first sign-up and the setting's length (seconds). */
	static long trialEnd(Map<String, Object> u) { return num(u.get("time")) + num(trialSet().get("length")); }

	static final Set<String> trialTimers = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** At the trial's end (one timer a trial account) a trial user still signed in gets the notice expenter_offline (from the seeded user he
	 * works as), as a headline: the chat server keeps none for later, so it reaches only a user signed in to chat. */
	static void trialTimer(Map<String, Object> u, String from) {
		String to = str(u.get("id"));
		if (trialTimers.add(to)) timer.schedule(() -> {
			for (Map<String, Object> s : rows("session")) if (to.equals(str(s.get("uid")))) {
				send(from, to, "<message type='headline' to='" + to + "@im.example'><body>{}</body><event xmlns='xbim:event' kind='notice' type='expenter_offline'/></message>");
				return;
			}
		}, trialEnd(u) - now(), java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The trial account's chat account on the chat server, made anew at each sign-up (nothing kept for an earlier one), as stubs/prosody/run
	 * registers the seeded users (prosodyctl); without it none. */
	static void chatAccount(String uid, String pwd) {
		try {
			for (List<String> c : List.of(List.of("deluser", uid + "@im.example"), List.of("register", uid, "im.example", pwd))) {
				List<String> cmd = new ArrayList<>(List.of("prosodyctl", "--config", chatConfig.toString()));
				cmd.addAll(c);
				new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			}
		} catch (IOException | InterruptedException e) {
			System.err.println("chat account " + uid + ": " + e);
		}
	}

	/** /experience/code phone: a new code for the phone, kept and written to this server's log in place of the SMS. */
	static Object trialCode(Req r) {
		String phone = r.get("phone"), code = String.format("%06d", new SecureRandom().nextInt(1000000));
		if (!phone.matches("\\d{11}")) throw new Fail(30000, "手机号码格式不正确");
		synchronized (Server.class) { store("trial_code").removeIf(c -> phone.equals(str(c.get("id")))); }
		insert("trial_code", map("id", phone, "code", code, "time", now()));
		System.out.println("trial sign-up code for " + phone + ": " + code);
		return map();
	}

	/** /experience/login phone, code: the phone's trial account (made at its first sign-up) with a new password, and its company's server. */
	static Object trialLogin(Req r) {
		String phone = r.get("phone"), pwd = hex(SecureRandom.getSeed(6)), salt = hex(SecureRandom.getSeed(8));
		Map<String, Object> c = find("trial_code", phone), u = null;
		if (c == null || !str(c.get("code")).equals(r.get("code"))) throw new Fail(30000, "验证码错误");
		for (Map<String, Object> o : rows("user")) if (phone.equals(str(o.get("account"))) && bool(o.get("trial"))) u = o;
		if (u == null) u = insert("user", map("account", phone, "name", "体验" + phone.substring(7), "com_id", str(trialSet().get("com_id")), "phone", phone, "trial", true, "funs", List.of(), "time", now()));
		synchronized (Server.class) {
			store("trial_code").remove(c);
			save("trial_code");
			u.put("salt", salt);
			u.put("pwd_hash", hash(salt, md5(pwd)));
			save("user");
		}
		chatAccount(str(u.get("id")), pwd);
		r.p.put("com_name", str(u.get("com_id")));
		Map<String, Object> out = obj(getapi(r));
		out.put("account", phone);
		out.put("pwd", pwd);
		return out;
	}

	/** /fun/expenter: the trial types to choose from (each works as a seeded user: his functions), as the app's practice links. */
	static Object trialTypes(Req r) {
		StringBuilder b = new StringBuilder();
		for (Object t : list(trialSet().get("types"))) {
			StringJoiner fs = new StringJoiner("、");
			for (String id : funs(user(str(obj(t).get("as")))).keySet()) fs.add(funName(id));
			b.append(a("xbwq://navigate.native.practice/" + str(obj(t).get("type")), str(obj(t).get("name")))).append("<p>").append(esc(fs.toString())).append("</p>");
		}
		return new Html("体验中心", b.append(a(r.base + "/fun/intro", "功能介绍")).toString()); // the functions by folder, opened in the trial's web screen
	}

	static Object pushAck(Req r) {
		Map<String, Object> me = r.me();
		return insert("pushack", map("log_id", r.get("jpush_log_id"), "uid", str(me.get("id")), "time", now()));
	}

	/** Keeps the file in <datadir>/files and answers its address (and a thumbnail's for pictures). */
	/** /offline/downclient: the caller's clients written to a file {client_list} -> {url, update_time}. */
	static Object offlineClients(Req r) throws IOException {
		Path files = Files.createDirectories(dir.resolve("files"));
		String name = "offline_client_" + str(r.me().get("id")) + "_" + System.nanoTime() + ".json";
		Files.writeString(files.resolve(name), Json.write(map("client_list", matching(r, "rec_clientele", r.me(), "list"))));
		return map("url", r.base + "/files/" + name, "update_time", String.valueOf(now()));
	}

	/** /offline/downclientorder cli_ids: each chosen client's purchase records as /report/goodsrecord answers them (ids made the client's own) in a file {list1} -> {url, update_time}. */
	static Object offlineClientOrders(Req r) throws IOException {
		List<Object> l = new ArrayList<>();
		for (String c : r.get("cli_ids").split(",")) if (!c.isEmpty()) {
			r.p.putAll(Map.of("cli_id", c, "pagesize", "100000"));
			for (Object o : list(obj(goodsRecord(r)).get("list"))) { obj(o).put("id", c + "_" + obj(o).get("goods_id")); l.add(o); }
		}
		Path files = Files.createDirectories(dir.resolve("files"));
		String name = "offline_clientorder_" + str(r.me().get("id")) + "_" + System.nanoTime() + ".json";
		Files.writeString(files.resolve(name), Json.write(map("list1", l)));
		return map("url", r.base + "/files/" + name, "update_time", String.valueOf(now()));
	}

	/** /offline/downgoods: an XML file of the categories (type_list), goods (goods_list, pid their category) and warehouses, as GoodsXmlDownloadFileHandler reads it. */
	static Object offlineGoods(Req r) throws IOException {
		r.me();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<goods>\n");
		for (Map<String, Object> t : rows("rec_goods_type")) x.append(xmlRow("type_list", t, str(t.get("parent_id"))));
		for (Map<String, Object> g : rows("rec_report_goods")) x.append(xmlRow("goods_list", g, str(g.get("type_id"))));
		for (Map<String, Object> w : rows("rec_warehouse")) x.append(xmlRow("warehouse", w, ""));
		Path files = Files.createDirectories(dir.resolve("files"));
		String name = "offline_goods_" + str(r.me().get("id")) + "_" + System.nanoTime() + ".xml";
		Files.writeString(files.resolve(name), x.append("</goods>\n"));
		return map("url", r.base + "/files/" + name, "update_time", String.valueOf(now()));
	}

	static String xmlRow(String tag, Map<String, Object> rec, String pid) {
		StringBuilder b = new StringBuilder("<" + tag + " pid=\"" + (pid.isEmpty() ? "0" : pid) + "\"");
		for (Map.Entry<String, Object> e : rec.entrySet())
			if (!(e.getValue() instanceof Map || e.getValue() instanceof List)) b.append(' ').append(e.getKey()).append("=\"")
					.append(str(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		return b.append("/>\n").toString();
	}

	/** Delivery of an approved order (delivery_status 2): deliverygoods names its delivery man (uid; 3, delivering), who confirms arrival (arrivalsureadd; 1)
	 * or applies to hand it on (addApply remark, pic: the apply, waiting (status 1), on his delivery row, as the order's delivery status reads it). */
	static Object deliver(Req r) {
		Map<String, Object> me = r.me(), o = visible(new Req() {{ p.put("id", r.get("order_id")); }}, "rec_report_order", me);
		synchronized (Server.class) {
			if (r.path.toLowerCase().endsWith("deliverygoods")) {
				String name = str(user(r.get("uid")).get("name"));
				o.putAll(map("delivery_status", "3", "delivery_id", r.get("uid"), "delivery_name", name, "delive_id", r.get("uid"), "delive_name", name, "delivery_time", now(),
						"delivery_list", List.of(map("uid", r.get("uid"), "name", name, "time", now()))));
			} else {
				if (!str(me.get("id")).equals(str(o.get("delivery_id")))) throw new Fail(30000, "不是您配送的订单");
				if (r.path.toLowerCase().endsWith("addapply")) {
					Object pic = fields(r).get("pic");
					List<Object> pics = pic instanceof List ? list(pic) : new ArrayList<>(Arrays.asList(str(pic).split(",")));
					pics.remove("");
					for (Object d : list(o.get("delivery_list"))) if (str(me.get("id")).equals(str(obj(d).get("uid"))))
						obj(d).put("apply_list", map("apply_pic", pics, "apply_remark", r.get("remark"), "status", "1", "approve_name", "", "time", now(), "apply_name", str(me.get("name"))));
					o.put("is_apply_delivery", true);
				} else o.putAll(map("delivery_status", "1", "arrival_time", now(), "arrival_remark", r.get("remark")));
			}
			save("rec_report_order");
		}
		return o;
	}

	/** /distribution/deliverylist/ordermap leftdown, righttop -> a point per client of the caller's orders on their way (delivery_status 3) in that region:
	 * the client's name, place and first contact, its orders' count and their delivery men (delivery_id); count: the clients. */
	static Object orderMap(Req r) {
		Map<String, Map<String, Object>> by = new LinkedHashMap<>();
		for (Object o : matching(new Req() {{ ex = r.ex; me = r.me(); p.putAll(r.p); p.remove("leftdown"); p.put("delivery_status", "3"); strict.add("delivery_status"); }}, "rec_report_order", r.me(), "list")) { // the filter's client and 配送人 (delive_id) too
			Map<String, Object> c = find("rec_clientele", str(obj(o).get("cli_id")));
			if (c == null || !r.get("leftdown").isEmpty() && !inside(c, r.get("leftdown"), r.get("righttop"))) continue;
			Map<String, Object> p = by.computeIfAbsent(str(c.get("id")), id -> map("id", id, "company", str(c.get("name")), "location", str(c.getOrDefault("location", c.get("address"))),
					"lat", c.get("lat"), "lng", c.get("lng"), "group_count", "1", "order_count", "0", "delivery_id", new ArrayList<>()));
			p.put("order_count", String.valueOf(num(p.get("order_count")) + 1));
			if (!((List<Object>) p.get("delivery_id")).contains(str(obj(o).get("delive_id")))) ((List<Object>) p.get("delivery_id")).add(str(obj(o).get("delive_id")));
			for (Map<String, Object> k : rows("rec_contact")) if (str(c.get("id")).equals(str(k.get("cli_id"))) && !p.containsKey("contact_name"))
				p.putAll(map("contact_name", str(k.get("name")), "contact_position", str(k.get("position")), "contact_phone", str(k.get("cellphone"))));
		}
		return page(r, new ArrayList<>(by.values())); // is_page 0: every client in view, unpaged
	}

	/** /distribution/deliverylist/orderdelivelist: the orders on their way (delivery_status 3) that the caller sees, with the filter's client and 上报时间 range, by their
	 * delivery man (delive_id, the 配送人 picked) as the look range sends it in uid: -1 all, 0 his subordinates', none his own. */
	static Object orderDelive(Req r) {
		String uid = r.get("uid"), id = str(r.me().get("id")), men = uid.isEmpty() ? id : uid;
		if (uid.equals("0")) { Set<String> s = scope(r.me()); s.remove(id); men = String.join(",", s); }
		r.p.remove("uid");
		if (!uid.equals("-1") && r.get("delive_id").isEmpty()) r.p.put("delive_id", men);
		r.p.put("delivery_status", "3");
		r.strict.add("delivery_status");
		return listRecords(r, "rec_report_order", r.me(), "list");
	}

	/** /report/goods/edit id, add_pics / del_pics (JSON lists of picture URLs), cover_pic: a manager (/report/goodsinfo's is_can_edit) changes a goods' pictures and its cover (pic). */
	static Object goodsEdit(Req r) {
		if (!bool(r.me().get("is_manage"))) throw new Fail(30000, "没有修改该记录的权限");
		synchronized (Server.class) {
			Map<String, Object> g = visible(r, "rec_report_goods", r.me());
			List<Object> pics = new ArrayList<>(list(g.get("pics")));
			for (String k : new String[] {"del_pics", "add_pics"}) if (!r.get(k).isEmpty()) {
				if (k.startsWith("del")) pics.removeAll(list(Json.parse(r.get(k))));
				else pics.addAll(list(Json.parse(r.get(k))));
			}
			g.put("pics", pics);
			if (!r.get("cover_pic").isEmpty()) g.put("pic", r.get("cover_pic"));
			save("rec_report_goods");
			return g;
		}
	}

	static Object upload(Req r) throws IOException {
		r.me();
		byte[] data = r.files.get("file");
		if (data == null) throw new Fail(30000, "没有文件");
		Path files = Files.createDirectories(dir.resolve("files"));
		String orig = r.fileNames.getOrDefault("file", "file").replaceAll("[^A-Za-z0-9._-]", "_");
		String name = md5(new String(data, StandardCharsets.ISO_8859_1) + now()).substring(0, 12) + "_" + orig;
		Files.write(files.resolve(name), data);
		Map<String, Object> out = map("url", r.base + "/files/" + name);
		if ("1".equals(r.get("makethumb"))) {
			try {
				java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
				if (img != null) {
					int w = Math.min(200, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
					java.awt.image.BufferedImage t = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
					t.getGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
					javax.imageio.ImageIO.write(t, "jpg", files.resolve("thumb_" + name + ".jpg").toFile());
					out.put("thumburl", r.base + "/files/thumb_" + name + ".jpg");
				}
			} catch (IOException e) { /* not a picture: no thumbnail */ }
		}
		insert("file", map("name", name, "type", r.get("type"), "uid", str(r.me().get("id")), "time", now(), "url", out.get("url")));
		return out;
	}

	/** /common/baseData/wordRecognition: the text lines of an uploaded picture (img_url), read by Debian's tesseract (chi_sim+eng), as {"list":[{"words"}]}. */
	static Object wordRecognition(Req r) throws IOException {
		r.me();
		String url = r.get("img_url");
		Path file = dir.resolve("files").resolve(url.substring(url.lastIndexOf('/') + 1)).normalize();
		if (url.indexOf("/files/") < 0 || !file.startsWith(dir.resolve("files")) || !Files.isRegularFile(file)) throw new Fail(30000, "图片不存在");
		String text;
		try {
			Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim+eng").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) throw new Fail(30000, "识别失败");
		} catch (IOException | InterruptedException e) { throw new Fail(30000, "识别服务不可用"); }
		List<Object> l = new ArrayList<>();
		for (String line : text.split("\n")) if (!line.isBlank()) l.add(map("words", line.trim()));
		return map("list", l);
	}

	// ---------------------------------------------------------------- attendance (1)

	static long dayStart() { return java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(); }

	static long clock(Object hhmm) { // "09:00" today, in seconds
		String[] t = str(hhmm).split(":");
		return t.length < 2 ? 0 : dayStart() + Long.parseLong(t[0].trim()) * 3600 + Long.parseLong(t[1].trim()) * 60;
	}

	/** The company's attendance rules (seeded setting "attendance") with the caller's clock-ins of today: up 1, down 2, up_off 3, down_on 4. */
	static Object dakaInfo(Req r) {
		Map<String, Object> out = new LinkedHashMap<>(obj(find("rec_setting", "attendance")));
		String[] names = {"", "up", "down", "up_off", "down_on"};
		for (int t = 1; t < names.length; t++) out.put(names[t], map("time", 0, "lat", "", "lng", "", "location", ""));
		for (Map<String, Object> c : rows("rec_attendance")) {
			int t = (int) num(c.get("type"));
			if (t > 0 && t < names.length && str(r.me().get("id")).equals(str(c.get("create_uid"))) && num(c.get("time")) >= dayStart())
				out.put(names[t], map("time", c.get("time"), "lat", str(c.get("lat")), "lng", str(c.get("lng")), "location", str(c.get("location")), "status", c.get("status")));
		}
		boolean off = false;
		for (Map<String, Object> v : rows("rec_vacation")) off |= str(r.me().get("id")).equals(str(v.get("create_uid"))) && num(v.get("time")) >= dayStart();
		out.put("already_tune_off", off);
		out.put("servertime", now());
		// DakaActivity.DakaInfo: clockin 1 (attendance required), set.<duty> {time (s after midnight), is_loc}, site, wifi_list, pic_is_must 0 or 2
		Map<String, Object> set = new LinkedHashMap<>(obj(out.get("set")));
		for (String k : new String[] {"onduty", "offduty", "onduty_off", "offduty_on"}) set.put(k, map("time", clock(set.get(k)) - dayStart(), "is_loc", true, "is_need_limit_time", false));
		out.put("set", set);
		out.put("site", out.remove("sites"));
		out.put("wifi_list", out.remove("wifiLists"));
		out.put("clockin", 1);
		out.put("pic_is_must", bool(out.get("pic_is_must")) ? 2 : 0);
		return out;
	}

	/** Status (DakaUtils): 1 normal, 3 late (type 1/3 after the rule time + late_time minutes), 4 early (type 2/4 before it); is_click_rang false out of range. */
	static Object clockin(Req r) {
		Map<String, Object> rule = obj(find("rec_setting", "attendance"));
		int type = (int) num(r.get("type"));
		if (type < 1 || type > 4) throw new Fail(30000, "打卡类型错误");
		long at = clock(obj(rule.get("set")).get(new String[] {"", "onduty", "offduty", "onduty_off", "offduty_on"}[type])), t = now();
		String status = at > 0 && type % 2 == 1 && t > at + num(rule.get("late_time")) * 60 ? "3"
				: at > 0 && type % 2 == 0 && t < at - num(rule.get("early_time")) * 60 ? "4" : "1";
		r.p.put("status", status);
		r.p.put("is_click_rang", String.valueOf(!"0".equals(r.get("is_rang_normal"))));
		Map<String, Object> rec = add(r, "rec_attendance", r.me());
		return map("checkin_date", t, "status", status, "presence_id", rec.get("id"), "type", type);
	}

	static Object tuneOff(Req r) {
		add(r, "rec_vacation", r.me());
		return dakaInfo(r);
	}

	/** Stat types of a user's day (the CircleItem types): 1 normal, 2 not clocked in, 3 late, 4 early, 7 out of range. */
	static final String[] DAKA_STAT = {"0", "全部", "1", "正常", "2", "未打卡", "3", "迟到", "4", "早退", "7", "地点异常"};

	static Map<String, Object> who(Req r) {
		if (r.get("uid").isEmpty() || r.get("uid").equals(str(r.me().get("id")))) return r.me();
		if (!scope(r.me()).contains(r.get("uid"))) throw new Fail(30000, "没有查看该用户的权限");
		return user(r.get("uid"));
	}

	static List<Map<String, Object>> punches(Map<String, Object> u, long day) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : rows("rec_attendance")) {
			long t = num(c.get("time"));
			if (str(u.get("id")).equals(str(c.get("create_uid"))) && t >= day && t < day + 86400) l.add(c);
		}
		return l;
	}

	/** One user's day: {uid, uname, avatar, clockin_type, list:{type:{time,status,is_click_rang}}, stat:[stat types]}. */
	static Map<String, Object> dakaDay(Map<String, Object> u, long day) {
		Map<String, Object> l = new LinkedHashMap<>();
		Set<String> st = new TreeSet<>();
		for (Map<String, Object> c : punches(u, day)) {
			boolean in = !"false".equals(str(c.get("is_click_rang")));
			l.put(str(c.get("type")), map("time", c.get("time"), "status", str(c.get("status")), "is_click_rang", in));
			if (!"1".equals(str(c.get("status")))) st.add(str(c.get("status")));
			if (!in) st.add("7");
		}
		if (l.isEmpty()) st.add("2");
		if (st.isEmpty()) st.add("1");
		Object type = obj(obj(find("rec_setting", "attendance")).get("set")).get("type");
		return map("uid", str(u.get("id")), "uname", str(u.get("name")), "avatar", str(u.get("avatar")), "clockin_type", str(type), "list", l, "stat", new ArrayList<>(st));
	}

	/** The days of month "yyyyMM" (default this month) up to today, as day-start seconds. */
	static List<Long> monthDays(String month) {
		java.time.YearMonth ym = month.length() == 6 ? java.time.YearMonth.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4))) : java.time.YearMonth.now();
		List<Long> l = new ArrayList<>();
		for (int d = 1; d <= ym.lengthOfMonth() && sec(ym.atDay(d)) <= now(); d++) l.add(sec(ym.atDay(d)));
		return l;
	}

	static List<Object> circles(Map<String, Integer> n) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < DAKA_STAT.length; i += 2) l.add(map("type", num(DAKA_STAT[i]), "name", DAKA_STAT[i + 1], "num", n.getOrDefault(DAKA_STAT[i], 0)));
		return l;
	}

	/** Counts the day under "0" and each of its stat types; true when it has the wanted type (empty or "0": any). */
	static boolean count(Map<String, Integer> n, Map<String, Object> day, String want) {
		List<Object> st = list(day.remove("stat"));
		n.merge("0", 1, Integer::sum);
		for (Object s : st) n.merge(str(s), 1, Integer::sum);
		return want.isEmpty() || "0".equals(want) || st.contains(want);
	}

	/** /attendance/monthusers uid, month [type] -> {stat:[circles], list:[{day (of month), clockin_type, list}]}. */
	static Object monthUsers(Req r) {
		Map<String, Object> u = who(r);
		Map<String, Integer> n = new HashMap<>();
		List<Object> l = new ArrayList<>();
		for (long d : monthDays(r.get("month"))) {
			Map<String, Object> day = dakaDay(u, d);
			day.put("day", String.valueOf(date(d).getDayOfMonth()));
			if (count(n, day, r.get("type"))) l.add(day);
		}
		return map("stat", circles(n), "list", l);
	}

	/** The caller and his subordinates, or of them the people chosen in the 人员 filter (uid_str) and those in its departments (dept_str, with their sub-departments). */
	static List<Map<String, Object>> team(Req r) {
		List<Map<String, Object>> us = subordinates(r.me(), true);
		us.add(0, r.me());
		if (!r.get("uid_str").isEmpty() || !r.get("dept_str").isEmpty()) us.removeIf(u -> !staff(r.get("uid_str"), r.get("dept_str"), str(u.get("id"))));
		return us;
	}

	/** /attendance/day day_time [status, uid_str, dept_str] -> the team's day: {summary:{list:[circles]}, list:[users' days]}. */
	static Object dakaDayAll(Req r) {
		long d = num(r.get("day_time")) > 0 ? sec(date(num(r.get("day_time")))) : dayStart();
		String s = r.get("status"), want = "4".equals(s) ? "3" : "5".equals(s) ? "4" : "3".equals(s) ? "5" : s; // the screen sends circle 3 as 4, 4 as 5, 5 as 3
		List<Map<String, Object>> us = team(r);
		Map<String, Integer> n = new HashMap<>();
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> u : us) {
			Map<String, Object> day = dakaDay(u, d);
			if (count(n, day, want)) l.add(day);
		}
		return map("summary", map("list", circles(n)), "list", l);
	}

	/** /attendance/monthstat month [uid_str, dept_str] -> {head:[...], list:[{uid, uname, data:[count a head]}]} for the team. */
	static Object monthStat(Req r) {
		List<Map<String, Object>> us = team(r);
		List<Object> l = new ArrayList<>(), head = new ArrayList<>();
		for (int i = 2; i < DAKA_STAT.length; i += 2) head.add(DAKA_STAT[i + 1]);
		for (Map<String, Object> u : us) {
			Map<String, Integer> n = new HashMap<>();
			for (long d : monthDays(r.get("month"))) count(n, dakaDay(u, d), "");
			List<Object> data = new ArrayList<>();
			for (int i = 2; i < DAKA_STAT.length; i += 2) data.add(String.valueOf(n.getOrDefault(DAKA_STAT[i], 0)));
			l.add(map("uid", str(u.get("id")), "uname", str(u.get("name")), "data", data));
		}
		Map<String, Object> res = page(r, l);
		res.put("head", head);
		return res;
	}

	/** /attendance/monthuser uid, month -> {list:[circles], items:[{type, name, duration, data_list:[the abnormal days' clock-ins]}], stat_actual, stat_due}. */
	static Object monthUser(Req r) {
		Map<String, Object> u = who(r);
		Map<String, Integer> n = new HashMap<>();
		Map<String, List<Object>> g = new LinkedHashMap<>();
		List<Long> days = monthDays(r.get("month"));
		for (long d : days) {
			count(n, dakaDay(u, d), "");
			List<Map<String, Object>> ps = punches(u, d);
			for (Map<String, Object> c : ps.isEmpty() ? List.of(map("time", d)) : ps) {
				Map<String, Object> item = map("id", str(c.get("id")), "uname", str(u.get("name")), "avatar", str(u.get("avatar")),
						"desc", date(d).toString(), "typename", "", "explain", str(c.get("explain")), "pics", c.getOrDefault("pics", List.of()));
				String t = ps.isEmpty() ? "2" : str(c.get("status"));
				if (!"1".equals(t)) g.computeIfAbsent(t, k -> new ArrayList<>()).add(item);
				if ("false".equals(str(c.get("is_click_rang")))) g.computeIfAbsent("7", k -> new ArrayList<>()).add(item);
			}
		}
		List<Object> items = new ArrayList<>();
		for (int i = 4; i < DAKA_STAT.length; i += 2) if (g.containsKey(DAKA_STAT[i]))
			items.add(map("type", num(DAKA_STAT[i]), "name", DAKA_STAT[i + 1], "time_num", String.valueOf(g.get(DAKA_STAT[i]).size()), "duration", 0, "data_list", g.get(DAKA_STAT[i])));
		return map("list", circles(n), "items", items, "stat_actual", String.valueOf(days.size() - n.getOrDefault("2", 0)), "stat_due", String.valueOf(days.size()));
	}

	/** /presence/calendar/getInfo month, uid -> {data:[{day yyyyMMdd, is_abnormal, day_html}]}. */
	static Object calendar(Req r) {
		Map<String, Object> u = who(r);
		List<Object> l = new ArrayList<>();
		for (long d : monthDays(r.get("month")))
			l.add(map("day", date(d).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), "is_abnormal", !list(dakaDay(u, d).get("stat")).contains("1"), "day_html", ""));
		return map("data", l);
	}

	/** /attendance/daydet day_time, uid -> the user's clock-ins of that day (checkin = time), and the leave, trips, overtime and time off (not refused) that the day falls in,
	 * each {id, its type as the day's list names it (overtime its duration), remark}. */
	static Object dayDet(Req r) {
		long d = num(r.get("day_time")) > 0 ? sec(date(num(r.get("day_time")))) : dayStart();
		List<Object> l = new ArrayList<>();
		Map<String, Object> u = who(r);
		for (Map<String, Object> c : punches(u, d)) {
			Map<String, Object> m = new LinkedHashMap<>(c);
			m.put("checkin", c.get("time"));
			m.put("day", d);
			m.putIfAbsent("vacation", List.of());
			m.put("abnormal_type", abnormalType(c));
			l.add(m);
		}
		Map<String, Object> res = page(r, l);
		for (String[] k : new String[][] {{"leave", "leave", "leave_typename"}, {"travel", "travel", "travel_typename"}, {"overtime", "approve_overtime", "overtime_name"}, {"ot_leave", "approve_otleave", "otleave_typename"}}) {
			List<Object> on = new ArrayList<>();
			for (Map<String, Object> a : rows("rec_" + k[1])) if (str(u.get("id")).equals(str(a.get("create_uid"))) && !"3".equals(str(a.get("status"))) && num(a.get("start_time")) < d + 86400 && num(a.get("end_time")) >= d)
				on.add(map("id", str(a.get("id")), k[2], str(a.get(k[0].equals("overtime") ? "duration" : "typename")), "remark", str(a.get(k[0].equals("overtime") ? "remark" : "explain"))));
			res.put(k[0], on);
		}
		return res;
	}

	/** /attendance/explain id, explain [isTuneOff]: the caller explains one of their clock-ins. */
	static Object explain(Req r) {
		Map<String, Object> c = find("rec_attendance", r.get("id"));
		if (c == null || !str(r.me().get("id")).equals(str(c.get("create_uid")))) throw new Fail(30000, "记录不存在或已删除");
		synchronized (Server.class) {
			c.put("explain", r.get("explain"));
			if (!r.get("isTuneOff").isEmpty()) c.put("is_tune_off", r.get("isTuneOff"));
			save("rec_attendance");
		}
		return c;
	}

	/** The caller's clock-in as a correction (kind approve_abnormal) describes it: presence_* texts. */
	static Map<String, Object> presence(String id, Map<String, Object> me) {
		Map<String, Object> c = find("rec_attendance", id);
		if (c == null || !str(me.get("id")).equals(str(c.get("create_uid")))) throw new Fail(30000, "记录不存在或已删除");
		int type = (int) num(c.get("type"));
		java.time.LocalDateTime at = java.time.Instant.ofEpochSecond(num(c.get("time"))).atZone(ZONE).toLocalDateTime();
		String status = "false".equals(str(c.get("is_click_rang"))) ? "7" : str(c.get("status"));
		String name = "";
		for (int i = 0; i < DAKA_STAT.length; i += 2) if (DAKA_STAT[i].equals(status)) name = DAKA_STAT[i + 1];
		return map("presence_id", id, "presence_status_text", name, "presence_type_text", type % 2 == 1 ? "上班" : "下班",
				"presence_attendance", str(obj(obj(find("rec_setting", "attendance")).get("set")).get(new String[] {"", "onduty", "offduty", "onduty_off", "offduty_on"}[type])),
				"presence_date_text", at.toLocalDate().toString(), "presence_time_text", at.toLocalTime().withSecond(0).withNano(0).toString(),
				"presence_location", str(c.get("location")), "presence_time", c.get("time"), "presence_is_click_rang", str(c.get("is_click_rang")),
				"show_field_type", java.util.stream.Stream.of("7".equals(status) ? "correct_location" : "", "1".equals(str(c.get("status"))) ? "" : "correct_time").filter(x -> !x.isEmpty()).collect(java.util.stream.Collectors.toList()));
	}

	/** /approve/abnormal/edit: with approval_id it adds (or edits, by id) a correction of the clock-in presence_id, waiting for approval;
	 * without, it reads one ({data}): by id, or by presence_id (its latest correction, else a new one describing the clock-in). */
	static Object abnormalEdit(Req r) {
		Map<String, Object> me = r.me();
		if (!r.get("approval_id").isEmpty()) {
			if (r.get("id").startsWith("new-")) r.p.put("presence_id", r.p.remove("id").substring(4)); // a new correction (the read reply's id)
			if (!r.get("id").isEmpty()) return edit(r, "rec_approve_abnormal", me);
			Map<String, Object> p = presence(r.get("presence_id"), me);
			p.forEach((k, v) -> r.p.putIfAbsent(k, v instanceof List ? Json.write(v) : str(v)));
			r.p.put("name", str(me.get("name"))); // the list shows name, exception_msg and created
			r.p.put("exception_msg", p.get("presence_date_text") + " " + p.get("presence_type_text") + p.get("presence_status_text"));
			for (Map<String, Object> t : rows("rec_abnormal_type")) if (str(t.get("name")).equals(p.get("presence_status_text"))) r.p.put("abnormal_type", str(t.get("id"))); // the list's 异常类型 filter
			r.p.put("created", java.time.LocalDateTime.now().withSecond(0).withNano(0).toString().replace('T', ' '));
			return add(r, "rec_approve_abnormal", me);
		}
		if (!r.get("id").isEmpty()) return applied("rec_approve_abnormal", new LinkedHashMap<>(visible(r, "rec_approve_abnormal", me)), me);
		Map<String, Object> hit = null;
		for (Map<String, Object> a : rows("rec_approve_abnormal")) if (r.get("presence_id").equals(str(a.get("presence_id")))) hit = a;
		if (hit == null) (hit = presence(r.get("presence_id"), me)).put("id", "new-" + r.get("presence_id")); // AbnormalFillActivity sends it back as id
		return applied("rec_approve_abnormal", new LinkedHashMap<>(hit), me);
	}

	/** A read application ({data}) with its fields, and its text (applyinfo) for the card that fetches it: the time off's and the correction's items show it. */
	static Object applied(String st, Map<String, Object> rec, Map<String, Object> me) {
		rec.put("applyinfo", applyInfo(st, rec));
		if (rec.get("process_list") instanceof List) rec.putIfAbsent("editmode", editmode(rec, me)); // its 修改, as the other kinds' details
		return map("data", extField(st, rec));
	}

	/** /approve/otleave/edit: with approval_id it adds (or edits, by id) a time-off-in-lieu application; with an id alone it reads it ({data}). */
	static Object otleaveEdit(Req r) {
		Map<String, Object> me = r.me();
		if (r.get("approval_id").isEmpty() && !r.get("id").isEmpty()) return applied("rec_approve_otleave", new LinkedHashMap<>(visible(r, "rec_approve_otleave", me)), me);
		String d = r.get("day"); // the list shows name, time_text ("date AM/PM~date AM/PM") and hours_text; hours_val and day_val are days
		r.p.put("name", str(me.get("name")));
		r.p.put("time_text", date(num(r.get("start_time"))) + ("1".equals(r.get("start_time_type")) ? "上午" : "下午") + "~" + date(num(r.get("end_time"))) + ("1".equals(r.get("end_time_type")) ? "上午" : "下午"));
		r.p.put("hours_text", d + "天");
		r.p.put("hours_val", d);
		r.p.put("day_val", d);
		return r.get("id").isEmpty() ? add(r, "rec_approve_otleave", me) : edit(r, "rec_approve_otleave", me);
	}

	/** A clock-in's correction state (CheckInRecord.abnormal_type): 0 nothing to correct, 1 may ask, 2 asked (waiting), 3 passed, 4 refused. */
	static String abnormalType(Map<String, Object> c) {
		String hit = null;
		for (Map<String, Object> a : rows("rec_approve_abnormal")) if (str(c.get("id")).equals(str(a.get("presence_id")))) hit = str(a.get("status"));
		if (hit != null) return "1".equals(hit) ? "3" : "3".equals(hit) ? "4" : "2";
		return "1".equals(str(c.get("status"))) && !"false".equals(str(c.get("is_click_rang"))) ? "0" : "1";
	}

	/** /vacation/manage/userInfo -> {data:{info:{annual_leave (days left), annual_leave_valid, ot_leave (seconds left)}, setting}}:
	 * the seeded setting "vacation"; overtime passed (its seconds) less time off in lieu asked (hours s); annual days less annual leave asked. */
	static Object vacation(Req r) {
		String me = str(r.me().get("id"));
		Map<String, Object> set = new LinkedHashMap<>(obj(find("rec_setting", "vacation")));
		long ot = 0;
		double used = 0, hour = Math.max(1, num(obj(set.get("annual_info")).get("hour")));
		for (Map<String, Object> o : rows("rec_approve_overtime")) if (me.equals(str(o.get("create_uid"))) && "1".equals(str(o.get("status")))) ot += num(o.get("seconds"));
		for (Map<String, Object> o : rows("rec_approve_otleave")) if (me.equals(str(o.get("create_uid"))) && !"3".equals(str(o.get("status")))) ot -= (long) dbl(o.get("hours"));
		for (Map<String, Object> o : rows("rec_leave")) if (me.equals(str(o.get("create_uid"))) && !"3".equals(str(o.get("status")))
				&& str(set.get("annual_type")).equals(str(o.get("type_id")))) used += num(o.get("hours")) / 3600.0 / hour;
		String left = String.valueOf(Math.round((dbl(obj(set.get("annual_info")).get("days")) - used) * 10) / 10.0);
		return map("data", map("info", map("annual_leave", left, "annual_leave_valid", java.time.Year.now() + "-12-31", "ot_leave", String.valueOf(ot)), "setting", set));
	}

	// ---------------------------------------------------------------- orders, payment, goods, store visits (8, 11)

	/** Orders (kind report_order) the caller sees that are not paid in full (total_price over pay_money), of one client or all. */
	static List<Map<String, Object>> unpaid(Req r, String cli) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : orders(r)) if ((cli.isEmpty() || cli.equals(str(m.get("cli_id")))) && owed(m) > 0) l.add(m);
		return l;
	}

	static double owed(Map<String, Object> o) { return dbl(o.get("total_price")) - dbl(o.get("pay_money")); }

	/** /payment/client/list: the clients with unpaid orders {id, cli_id, cli_name, need_pay_num, need_pay_money}, and their sums. */
	static Object payClients(Req r) {
		Map<String, Map<String, Object>> g = new LinkedHashMap<>();
		double sum = 0;
		for (Map<String, Object> o : unpaid(r, "")) {
			Map<String, Object> cli = find("rec_clientele", str(o.get("cli_id"))); // an order sends its client's id alone
			Map<String, Object> c = g.computeIfAbsent(str(o.get("cli_id")), k -> map("id", k, "cli_id", k, "cli_name", str(o.get("cli_name")).isEmpty() && cli != null ? str(cli.get("name")) : str(o.get("cli_name")), "need_pay_num", 0, "need_pay_money", 0.0));
			c.put("need_pay_num", (int) c.get("need_pay_num") + 1);
			c.put("need_pay_money", (double) c.get("need_pay_money") + owed(o));
			sum += owed(o);
		}
		Map<String, Object> res = page(r, new ArrayList<>(g.values()));
		res.put("need_pay_num", unpaid(r, "").size());
		res.put("need_pay_money", sum);
		return res;
	}

	/** /payment/client/info cli_id, type (1 unpaid orders, 2 payment records) [start_time, end_time]. */
	static Object payClient(Req r) {
		String cli = r.get("cli_id");
		List<Object> orders = new ArrayList<>(), recs = new ArrayList<>();
		double owe = 0, paid = 0;
		for (Map<String, Object> o : unpaid(r, cli)) {
			owe += owed(o);
			orders.add(map("id", str(o.get("id")), "code", str(o.get("order_code")).isEmpty() ? str(o.get("id")) : str(o.get("order_code")), "money", str(o.get("total_price")),
					"user_name", str(o.get("uname")), "time", str(o.get("time")), "need_pay_money", String.format("%.2f", owed(o)), "pay_money", String.format("%.2f", dbl(o.get("pay_money")))));
		}
		Req q = new Req();
		q.ex = r.ex;
		q.me = r.me();
		q.p.put("cli_id", cli);
		for (String k : new String[] {"start_time", "end_time"}) q.p.put(k, r.get(k));
		for (Object o : matching(q, "rec_payment_record", r.me(), "list")) { recs.add(o); paid += dbl(obj(o).get("money")); }
		Map<String, Object> c = find("rec_clientele", cli);
		Map<String, Object> res = page(r, "2".equals(r.get("type")) ? recs : orders);
		res.putAll(map("need_pay_num", orders.size(), "need_pay_money", owe, "pay_money", paid, "cli_name", c == null ? "" : str(c.get("name")), // the head: the client's name and address
				"location", c == null ? "" : str(c.get(c.containsKey("location") ? "location" : "address"))));
		return res;
	}

	/** /payment/record/add cli_id, money [order_id]: the payment, and the order's pay_money grows by it. */
	static Object payAdd(Req r) {
		Map<String, Object> rec = add(r, "rec_payment_record", r.me()), o = find("rec_report_order", r.get("order_id"));
		if (o != null) synchronized (Server.class) {
			o.put("pay_money", String.valueOf(dbl(o.get("pay_money")) + dbl(rec.get("money"))));
			o.put("pay_status", owed(o) <= 0 ? "1" : "2");
			save("rec_report_order");
		}
		return rec;
	}

	/** /report/goodsrecord cli_id: the goods the caller's orders gave the client, newest first {id, goods_id, name, standard, sin_price, amount,
	 * stock_date, today_list [{id, sin_price, amount, info_type 0 today / -1 before}]}. */
	static Object goodsRecord(Req r) {
		Set<String> scope = scope(r.me());
		Map<String, Map<String, Object>> g = new LinkedHashMap<>();
		List<Map<String, Object>> orders = rows("rec_report_order");
		Collections.reverse(orders);
		for (Map<String, Object> o : orders) {
			if (!r.get("cli_id").equals(str(o.get("cli_id"))) || !scope.contains(str(o.get("create_uid")))) continue;
			boolean today = num(o.get("time")) / 86400 == now() / 86400;
			for (Object d : list(o.get("data"))) {
				Map<String, Object> l = obj(d), row = g.computeIfAbsent(str(l.get("mer_id")), k -> map("id", k, "goods_id", k, "cli_id", r.get("cli_id"), "name", str(l.get("merchandise")),
						"standard", str(l.get("mer_standard")), "sin_price", str(l.get("sin_price")), "amount", str(l.get("amount")), "stock_date", o.get("time"), "today_list", new ArrayList<>()));
				((List<Object>) row.get("today_list")).add(map("id", str(o.get("id")), "sin_price", str(l.get("sin_price")), "amount", str(l.get("amount")), "info_type", today ? 0 : -1));
			}
		}
		Map<String, Object> res = page(r, new ArrayList<>(g.values()));
		res.put("stock_num", g.size()); // the records' head: how many goods (共N种商品)
		return res;
	}

	/** /report/clistock [name]: the clients the caller's orders went to, latest first, as the purchase records' client list reads them {id (the client's), name, stock_num (its goods)}. */
	static Object cliStock(Req r) {
		Set<String> scope = scope(r.me());
		Map<String, Set<String>> goods = new LinkedHashMap<>();
		List<Map<String, Object>> orders = rows("rec_report_order");
		Collections.reverse(orders);
		for (Map<String, Object> o : orders) if (scope.contains(str(o.get("create_uid"))))
			for (Object d : list(o.get("data"))) goods.computeIfAbsent(str(o.get("cli_id")), k -> new HashSet<>()).add(str(obj(d).get("mer_id")));
		List<Object> l = new ArrayList<>();
		goods.forEach((id, s) -> {
			Map<String, Object> c = find("rec_clientele", id);
			if (c != null && str(c.get("name")).contains(r.get("name"))) l.add(map("id", id, "name", str(c.get("name")), "stock_num", s.size()));
		});
		return page(r, l);
	}

	/** /report/typegoodsrecord cli_id, id (a goods category; none: the top): the categories under it that hold goods of the client's records (istype), then its own goods' records;
	 * /report/searchgoodsrecord cli_id, name: the records of the goods whose name holds it. */
	static Object goodsRecordOf(Req r) {
		Req q = new Req() {{ ex = r.ex; me = r.me(); p.put("cli_id", r.get("cli_id")); p.put("pagesize", "100000"); }};
		String id = r.get("id").isEmpty() ? "0" : r.get("id");
		boolean search = r.path.toLowerCase().endsWith("/searchgoodsrecord");
		Set<String> cats = new LinkedHashSet<>();
		List<Object> l = new ArrayList<>();
		for (Object o : list(obj(goodsRecord(q)).get("list"))) {
			List<String> up = new ArrayList<>(); // the goods' category and those above it
			for (String c = str(obj(find("rec_report_goods", str(obj(o).get("goods_id")))).get("type_id")); !c.isEmpty() && !c.equals("0") && !up.contains(c); c = str(obj(find("rec_goods_type", c)).get("parent_id"))) up.add(c);
			up.add("0");
			int at = up.indexOf(id);
			if (search ? str(obj(o).get("name")).contains(r.get("name")) : at == 0) l.add(o);
			else if (!search && at > 0) cats.add(up.get(at - 1));
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : rows("rec_goods_type")) if (cats.contains(str(c.get("id")))) out.add(map("id", str(c.get("id")), "name", str(c.get("name")), "istype", true));
		out.addAll(l);
		return page(r, out);
	}

	/** /report/goodsinfo id -> {list:[{title, items:[{flag, name, val}]}], pics, is_can_edit}. */
	static Object goodsInfo(Req r) {
		Map<String, Object> g = visible(r, "rec_report_goods", r.me());
		List<Object> items = new ArrayList<>();
		for (String[] f : new String[][] {{"name", "名称"}, {"standard", "规格"}, {"barcode", "条码"}, {"price", "价格"}, {"storage_num", "库存"}})
			if (g.containsKey(f[0])) items.add(map("flag", 0, "name", f[1], "val", str(g.get(f[0]))));
		Map<String, Object> res = page(r, List.of(map("title", str(g.get("name")), "items", items)));
		res.put("pics", g.getOrDefault("pics", List.of()));
		res.put("is_can_edit", bool(r.me().get("is_manage")));
		return res;
	}

	/** /report/goodscliprice cli_id, goods_id -> [{id, name, price, is_use}]: the client's last order price of the goods (first), the list price, its price_list;
	 * is_edit: whether the client's prices may be changed on the order (the client's price_edit). */
	static Object cliPrice(Req r) {
		Map<String, Object> g = find("rec_report_goods", r.get("goods_id"));
		if (g == null) throw new Fail(30000, "商品不存在");
		List<Object> l = new ArrayList<>();
		Map<String, Object> last = null;
		for (Map<String, Object> o : orders(r)) for (Object line : list(o.get("data")))
			if (r.get("goods_id").equals(str(obj(line).get("id"))) && r.get("cli_id").equals(str(o.get("cli_id")))) last = obj(line);
		if (last != null) l.add(map("id", "last", "name", "上次价格", "price", str(last.getOrDefault("sin_price", last.get("price"))), "is_use", true));
		l.add(map("id", "price", "name", "标准价", "price", str(g.get("price")), "is_use", last == null));
		for (Object p : list(g.get("price_list"))) l.add(map("id", str(obj(p).get("name")), "name", str(obj(p).get("name")), "price", str(obj(p).get("price")), "is_use", false));
		Map<String, Object> res = page(r, l), c = find("rec_clientele", r.get("cli_id"));
		res.put("is_edit", c != null && bool(c.get("price_edit")));
		return res;
	}

	/** Promotion rows with their status by time: 1 not started (before start_time), 2 running, 3 ended (after end_time). */
	static Object promotions(Map<String, Object> page) {
		List<Object> l = new ArrayList<>();
		for (Object o : list(page.get("list"))) l.add(promotion(obj(o)));
		page.put("list", l);
		return page;
	}

	static Map<String, Object> promotion(Map<String, Object> rec) {
		Map<String, Object> p = new LinkedHashMap<>(rec);
		p.put("status", now() < num(p.get("start_time")) ? 1 : num(p.get("end_time")) > 0 && now() > num(p.get("end_time")) ? 3 : 2);
		p.putIfAbsent("promotion_edit", true); // editable: the app offers 修改 to its creator while it has not ended
		p.putAll(map("has_fill", p.containsKey("summary"), "summary_edit", true)); // its summary (/sales/promotionsumma) filled: the row shows it, and its person in charge may modify it
		p.put("check_num", rows("rec_promotion_inspection").stream().filter(i -> str(p.get("id")).equals(str(i.get("promotion_id")))).count()); // the inspections made of it (已检查N次)
		for (String k : new String[] {"", "charge_"}) { // the names of its creator (uid) and of the person in charge, as its rows show them
			Map<String, Object> u = find("user", str(p.get(k + "uid")));
			if (u != null) p.put(k + "uname", str(u.get("name")));
		}
		return p;
	}

	/** The orders the caller sees, oldest first. */
	static List<Map<String, Object>> orders(Req r) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object o : matching(new Req() {{ ex = r.ex; me = r.me(); }}, "rec_report_order", r.me(), "list")) l.add(0, obj(o));
		return l;
	}

	/** /Patrol/Sign type 1 (arrive) or 2 (leave), cli_id, pat_cli_id (the visit, when leaving): the store visit record (kind patrol). */
	static Object sign(Req r) {
		Map<String, Object> rec, c = find("rec_clientele", r.get("cli_id")), me = r.me();
		// the record as the app's lists read it (ShopInspectionRecord, SignInfo): the point's sign, client and user names
		String at = "2".equals(r.get("type")) ? "leave_shop" : "arrive_shop"; // the sign's time (s), place (the device's address) and offset from the client (m, "-1" unknown)
		r.p.put(at + "_time", String.valueOf(now()));
		r.p.put(at + "_loc", r.get("location"));
		r.p.put(at + "_offset", c == null || dbl(c.get("lat")) == 0 || r.get("lat").isEmpty() ? "-1" : String.valueOf(metres(c, map("lat", r.get("lat"), "lng", r.get("lng")))));
		r.p.put("user_name", str(me.get("name")));
		r.p.put("dept_name", str(pub(me).get("dept_name")));
		if (c != null) r.p.put("cli_name", str(c.get("name")));
		Map<String, Object> visit = find("rec_patrol", r.get("pat_cli_id")); // the caller's visit there today
		if (visit == null || !str(visit.get("cli_id")).equals(r.get("cli_id")) || !str(visit.get("create_uid")).equals(str(me.get("id"))) || num(visit.get("time")) < dayStart()) {
			visit = null; // a plan's pat_cli_id names a plan client: signing out there ends the caller's visit of today, else a new one
			if ("2".equals(r.get("type")) && find("rec_patrol_plan_cli", r.get("pat_cli_id")) != null) for (Map<String, Object> v : rows("rec_patrol"))
				if (str(v.get("cli_id")).equals(r.get("cli_id")) && str(v.get("create_uid")).equals(str(me.get("id"))) && num(v.get("time")) >= dayStart()) visit = v;
		}
		if (visit != null) {
			r.p.put("id", str(visit.get("id")));
			r.p.remove("pat_cli_id");
			r.p.put("sign_type", r.p.remove("type"));
			rec = edit(r, "rec_patrol", r.me());
		} else {
			r.p.remove("pat_cli_id");
			r.p.remove("id");
			r.p.put("sign_type", r.p.remove("type"));
			rec = add(r, "rec_patrol", r.me());
			synchronized (Server.class) {
				rec.put("pat_cli_id", str(rec.get("id")));
				save("rec_patrol");
			}
		}
		Map<String, Object> out = new LinkedHashMap<>(rec);
		out.put("pat_cli_id", str(rec.get("id")));
		return out;
	}

	/**
	 * /patrol/det pat_cli_id, uid, day_time, cli_id: the store visit that the inspection screen opens, with its client (cli_lat, cli_lng, cli_location: the sign's distance).
	 * pat_cli_id names uid's visit (the records' rows) or a client row of uid's plan (the plan's rows): then uid's visit there that day, or before he signs in the client alone.
	 */
	static Object patrolDetail(Req r) {
		Map<String, Object> me = r.me(), visit = find("rec_patrol", r.get("pat_cli_id")), row = find("rec_patrol_plan_cli", r.get("pat_cli_id"));
		String uid = r.get("uid").isEmpty() ? str(me.get("id")) : r.get("uid"), cli = r.get("cli_id");
		if (visit != null && (!uid.equals(str(visit.get("create_uid"))) || !cli.isEmpty() && !cli.equals(str(visit.get("cli_id"))))) visit = null;
		if (visit == null) {
			Map<String, Object> plan = row == null ? null : find("rec_patrol_plan", str(row.get("plan_id")));
			if (plan == null || !uid.equals(str(plan.get("uid"))) || !scope(me).contains(uid)) throw new Fail(11000, "记录不存在或已删除");
			cli = str(row.get("cli_id"));
			long from = sec(date(num(r.get("day_time"))));
			for (Map<String, Object> v : rows("rec_patrol"))
				if (uid.equals(str(v.get("create_uid"))) && cli.equals(str(v.get("cli_id"))) && num(v.get("arrive_shop_time")) >= from && num(v.get("arrive_shop_time")) < from + 86400) visit = v;
		}
		Map<String, Object> c = find("rec_clientele", visit == null ? cli : str(visit.get("cli_id"))), out;
		if (c == null) throw new Fail(11000, "记录不存在或已删除");
		if (visit == null) out = map("cli_id", cli, "cli_name", str(c.get("name")));
		else {
			r.p.put("id", str(visit.get("id")));
			out = new LinkedHashMap<>(obj(generic(r)));
		}
		out.putAll(map("cli_lat", str(c.get("lat")), "cli_lng", str(c.get("lng")), "cli_location", str(c.get("address"))));
		return out;
	}

	// store inspection plans (25): a plan (kind patrol_plan: uid, start_time, end_time) holds client rows (patrol_plan_cli; their id is the pat_cli_id)

	/** /Patrol/AddPlan|EditPlan (plan_id) uid, start_time, end_time, client [{id, is_important}], route [route ids]: the plan and its client rows (those of the routes too); an edit keeps the rows visited
	 * (status 2), which its form leaves out (setEditFinishStatusClient(false)). */
	static Object patrolPlanSave(Req r) {
		if (r.p.containsKey("plan_id")) r.p.put("id", r.p.remove("plan_id"));
		String cs = r.p.remove("client"), rs = r.p.remove("route");
		Map<String, Object> me = r.me(), same = r.get("id").isEmpty() ? patrolPlan(r.get("uid").isEmpty() ? str(me.get("id")) : r.get("uid"), num(r.get("start_time")), num(r.get("end_time"))) : null;
		if (same != null && !"1".equals(r.get("is_merge"))) throw new Fail(10001, "该时间已有巡店计划"); // the form offers to merge (is_merge=1): the clients join that plan
		Map<String, Object> plan = same != null ? same : r.get("id").isEmpty() ? add(r, "rec_patrol_plan", me) : edit(r, "rec_patrol_plan", me);
		if (same == null) synchronized (Server.class) {
			Set<String> visited = new HashSet<>();
			for (Object c : patrolPlanClients(plan, num(plan.get("start_time")), num(plan.get("end_time")))) if (num(obj(c).get("status")) == 2) visited.add(str(obj(c).get("pat_cli_id")));
			store("rec_patrol_plan_cli").removeIf(c -> str(plan.get("id")).equals(str(c.get("plan_id"))) && !visited.contains(str(c.get("id"))));
			save("rec_patrol_plan_cli");
		}
		List<Object> cl = new ArrayList<>(list(Json.parse(cs == null || cs.isEmpty() ? "[]" : cs)));
		for (Object id : list(Json.parse(rs == null || rs.isEmpty() ? "[]" : rs))) cl.addAll(list(obj(find("rec_patrol_route", str(id))).get("client"))); // 插入线路: the routes' clients beside those picked
		for (Object o : cl) {
			Map<String, Object> c = obj(o), cli = find("rec_clientele", str(c.get("id")));
			if (cli == null) throw new Fail(30000, "客户不存在");
			if (rows("rec_patrol_plan_cli").stream().anyMatch(x -> str(plan.get("id")).equals(str(x.get("plan_id"))) && str(cli.get("id")).equals(str(x.get("cli_id"))))) continue;
			insert("rec_patrol_plan_cli", map("plan_id", str(plan.get("id")), "cli_id", str(cli.get("id")), "is_important", bool(c.get("is_important"))));
		}
		return plan;
	}

	/** /Patrol/AddToPlan route_id, uid (the route's executor), week (1 Monday .. 7 Sunday), choose_day and unneed_day (days' first seconds, comma-joined): the route's
	 * clients join uid's plan of each chosen day and of each chosen weekday in the month from today but the unneeded ones, as a merged /Patrol/AddPlan; the route keeps the choice (CycleInfo). */
	static Object patrolAddToPlan(Req r) {
		Map<String, Object> me = r.me(), route = find("rec_patrol_route", r.get("route_id"));
		String uid = r.get("uid").isEmpty() && route != null ? str(route.get("uid")) : r.get("uid");
		if (route == null || !scope(me).contains(uid)) throw new Fail(30000, "没有将该线路加入计划的权限");
		List<String> week = new ArrayList<>(), chosen = new ArrayList<>(), unneed = new ArrayList<>();
		for (String w : r.get("week").split(",")) if (!w.isEmpty()) week.add(w);
		for (String d : r.get("choose_day").split(",")) if (!d.isEmpty()) chosen.add(d);
		for (String d : r.get("unneed_day").split(",")) if (!d.isEmpty()) unneed.add(d);
		Set<java.time.LocalDate> days = new TreeSet<>(), skip = new HashSet<>();
		for (String d : chosen) days.add(date(num(d)));
		for (String d : unneed) skip.add(date(num(d)));
		for (java.time.LocalDate d = date(now()), end = d.plusDays(31); d.isBefore(end); d = d.plusDays(1))
			if (week.contains(String.valueOf(d.getDayOfWeek().getValue())) && !skip.contains(d)) days.add(d);
		List<Object> clients = new ArrayList<>();
		for (Object o : list(route.get("client"))) clients.add(map("id", str(obj(o).get("id")), "is_important", bool(obj(o).get("is_important"))));
		for (java.time.LocalDate d : days) {
			patrolPlanSave(new Req() {{ ex = r.ex; base = r.base; path = r.path; me = r.me();
				p.putAll(Map.of("uid", uid, "start_time", String.valueOf(sec(d)), "end_time", String.valueOf(sec(d) + 86399), "client", Json.write(clients), "is_merge", "1")); }});
		}
		synchronized (Server.class) {
			route.putAll(map("week", week, "choose_day", chosen, "unneed_day", unneed));
			save("rec_patrol_route");
		}
		return map("days", days.size());
	}

	/** The latest plan of uid that covers from..to (s), or null. */
	static Map<String, Object> patrolPlan(String uid, long from, long to) {
		Map<String, Object> plan = null;
		for (Map<String, Object> p : rows("rec_patrol_plan"))
			if (uid.equals(str(p.get("uid"))) && num(p.get("start_time")) <= to && num(p.get("end_time")) >= from) plan = p;
		return plan;
	}

	/** The plan's clients as the plan list (ShopInspectionClient) and the offline plan (Record) read them: status 2 with the sign times when uid signed in there in from..to, else 1. */
	static List<Object> patrolPlanClients(Map<String, Object> plan, long from, long to) {
		List<Object> l = new ArrayList<>();
		if (plan != null) for (Map<String, Object> c : rows("rec_patrol_plan_cli")) {
			Map<String, Object> cli = find("rec_clientele", str(c.get("cli_id")));
			if (!str(plan.get("id")).equals(str(c.get("plan_id"))) || cli == null) continue;
			Map<String, Object> row = map("pat_cli_id", str(c.get("id")), "id", str(cli.get("id")), "cli_id", str(cli.get("id")), "name", str(cli.get("name")), "cli_name", str(cli.get("name")),
					"lat", str(cli.get("lat")), "lng", str(cli.get("lng")), "location", str(cli.get("address")), "cli_lat", str(cli.get("lat")), "cli_lng", str(cli.get("lng")),
					"cli_location", str(cli.get("address")), "is_important", c.get("is_important"), "pat_type", 1, "plan_type", "1", "status", 1);
			for (Map<String, Object> v : rows("rec_patrol")) {
				long t = num(v.get("arrive_shop_time"));
				if (str(plan.get("uid")).equals(str(v.get("create_uid"))) && str(cli.get("id")).equals(str(v.get("cli_id"))) && t >= from && t <= to)
					row.putAll(map("status", 2, "arrive_shop_time", t, "leave_shop_time", num(v.get("leave_shop_time"))));
			}
			l.add(row);
		}
		return l;
	}

	/** /Patrol/PlanList uid (else the caller), start_time..end_time: the clients of the user's plan in that range (one group) with its counts and the days that have plans. */
	static Object patrolPlanList(Req r) {
		Map<String, Object> me = r.me();
		String uid = r.get("uid").isEmpty() ? str(me.get("id")) : r.get("uid");
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		Map<String, Object> plan = patrolPlan(uid, from, to);
		Set<Object> days = new LinkedHashSet<>();
		for (Map<String, Object> p : rows("rec_patrol_plan")) if (uid.equals(str(p.get("uid"))))
			for (java.time.LocalDate d = date(num(p.get("start_time"))); !d.isAfter(date(num(p.get("end_time")))) && days.size() < 400; d = d.plusDays(1)) days.add(String.valueOf(sec(d)));
		List<Object> clis = patrolPlanClients(plan, from, to);
		int done = 0;
		Set<String> planned = new HashSet<>(), unplanned = new HashSet<>();
		for (Object c : clis) { if (num(obj(c).get("status")) == 2) done++; planned.add(str(obj(c).get("cli_id"))); }
		for (Map<String, Object> v : rows("rec_patrol")) // the stores visited in the range outside the plan (计划外完成N家)
			if (uid.equals(str(v.get("create_uid"))) && num(v.get("arrive_shop_time")) >= from && num(v.get("arrive_shop_time")) <= to && !planned.contains(str(v.get("cli_id")))) unplanned.add(str(v.get("cli_id")));
		return map("list", clis.isEmpty() ? List.of() : List.of(map("id", str(plan.get("id")), "name", "", "type", 0, "cli_list", clis)), "hasmore", false,
				"user_id", uid, "plan_id", plan == null ? "" : str(plan.get("id")), "plan_num", clis.size(), "complete_num", done, "del_num", 0, "unplanned_num", unplanned.size(),
				"is_edit", scope(me).contains(plan == null ? uid : str(plan.get("create_uid"))), // 更多 and 编辑 for whom its edit allows (its maker's chain)
				"has_plan", new ArrayList<>(days), "time_range", plan == null ? null : map("start_time", num(plan.get("start_time")), "end_time", num(plan.get("end_time"))),
				"is_leader", uid.equals(str(me.get("id"))) ? "0" : "1", "in_turn_patrol", false);
	}

	/** /patrol/planuser uid (else the caller), day_time: the clients of the user's plan of that day in plan order, with their places (the plan's map, LinePlanActivity). */
	static Object patrolPlanUser(Req r) {
		String uid = r.get("uid").isEmpty() ? str(r.me().get("id")) : r.get("uid");
		if (!scope(r.me()).contains(uid)) throw new Fail(30000, "没有查看该用户的权限");
		long d = sec(date(num(r.get("day_time"))));
		return map("list", patrolPlanClients(patrolPlan(uid, d, d + 86399), d, d + 86399));
	}

	/** /Patrol/HasPlan uid (else the caller), start_time..end_time: the days in that range that the user's plans cover (their first seconds), as the month calendars mark them. */
	static Object patrolHasPlan(Req r) {
		String uid = r.get("uid").isEmpty() ? str(r.me().get("id")) : r.get("uid");
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		Set<String> days = new TreeSet<>();
		for (Map<String, Object> p : rows("rec_patrol_plan")) if (uid.equals(str(p.get("uid"))) && num(p.get("start_time")) <= to && num(p.get("end_time")) >= from)
			for (java.time.LocalDate d = date(Math.max(from, num(p.get("start_time")))); !d.isAfter(date(Math.min(to, num(p.get("end_time"))))); d = d.plusDays(1)) days.add(String.valueOf(sec(d)));
		return map("day_list", new ArrayList<>(days));
	}

	/** /patrol/Patrol/ClientList uid or dept_id, start_time..end_time (0: on), type: the clients of their plans in the range that they visited (1) or
	 * not (2), or that they visited without a plan (3), each with its visit count (num); and the three counts. */
	static Object patrolClientList(Req r) {
		long from = num(r.get("start_time")), to = num(r.get("end_time")) > 0 ? num(r.get("end_time")) : Long.MAX_VALUE;
		Set<String> uids = new HashSet<>(), planned = new HashSet<>(), all = new LinkedHashSet<>();
		for (Map<String, Object> u : rows("user")) if (r.get("uid").equals(str(u.get("id"))) || !r.get("dept_id").isEmpty() && r.get("dept_id").equals(str(u.get("dept_id")))) uids.add(str(u.get("id")));
		for (Map<String, Object> p : rows("rec_patrol_plan")) if (uids.contains(str(p.get("uid"))) && num(p.get("start_time")) <= to && num(p.get("end_time")) >= from)
			for (Map<String, Object> c : rows("rec_patrol_plan_cli")) if (str(p.get("id")).equals(str(c.get("plan_id")))) planned.add(str(c.get("cli_id")));
		Map<String, Integer> visits = new HashMap<>();
		for (Map<String, Object> v : rows("rec_patrol")) {
			long t = num(v.get("arrive_shop_time"));
			if (uids.contains(str(v.get("create_uid"))) && t >= from && t <= to) visits.merge(str(v.get("cli_id")), 1, Integer::sum);
		}
		all.addAll(planned);
		all.addAll(visits.keySet());
		List<List<Object>> tabs = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		for (String id : all) tabs.get(!planned.contains(id) ? 2 : visits.containsKey(id) ? 0 : 1)
				.add(map("cli_id", id, "name", str(obj(find("rec_clientele", id)).get("name")), "num", visits.getOrDefault(id, 0)));
		Map<String, Object> res = page(r, tabs.get((int) Math.max(0, Math.min(2, num(r.get("type")) - 1))));
		res.putAll(map("complete_num", tabs.get(0).size(), "not_complete_num", tabs.get(1).size(), "no_plan_num", tabs.get(2).size()));
		return res;
	}

	/** /offline/downpatrol: the caller's plan days from today on (a month), each {date (its first second), data (its plan clients)}, in a file -> {url, update_time}. */
	static Object offlinePatrol(Req r) throws IOException {
		String uid = str(r.me().get("id"));
		List<Object> l = new ArrayList<>();
		for (java.time.LocalDate d = date(now()), end = d.plusDays(31); d.isBefore(end); d = d.plusDays(1)) {
			Map<String, Object> plan = patrolPlan(uid, sec(d), sec(d) + 86399);
			if (plan != null) l.add(map("date", String.valueOf(sec(d)), "data", patrolPlanClients(plan, sec(d), sec(d) + 86399)));
		}
		Path files = Files.createDirectories(dir.resolve("files"));
		String name = "offline_patrol_" + uid + "_" + System.nanoTime() + ".json";
		Files.writeString(files.resolve(name), Json.write(map("list", l)));
		return map("url", r.base + "/files/" + name, "update_time", String.valueOf(now()));
	}

	/** /offline/uppatrol: a store visit signed offline (arrive_shop_time, leave_shop_time as signed on the phone, cli_id; pat_cli_id the plan's client or a local id) becomes the caller's visit (kind patrol), as /Patrol/Sign makes one. */
	static Object offlinePatrolUpload(Req r) {
		Map<String, Object> c = find("rec_clientele", r.get("cli_id")), me = r.me();
		r.p.put("user_name", str(me.get("name")));
		r.p.put("dept_name", str(pub(me).get("dept_name")));
		if (c != null) r.p.put("cli_name", str(c.get("name")));
		r.p.remove("id");
		r.p.remove("pat_cli_id");
		r.p.put("sign_type", r.p.remove("type"));
		Map<String, Object> rec = add(r, "rec_patrol", me);
		synchronized (Server.class) {
			rec.put("pat_cli_id", str(rec.get("id")));
			save("rec_patrol");
		}
		return rec;
	}

	// ---------------------------------------------------------------- tracks (12)

	/** /locus/timeupload: the point (kind locus); one outside every circle fence of the company (setting fence: list [{lat, lng, radius m}]) also makes a fence warning (kind locus_offduty: uid, uname, dept_name, leave_ts). */
	static Object timeUpload(Req r) {
		Map<String, Object> me = r.me(), set = find("rec_setting", "fence");
		List<Object> fences = set == null ? List.of() : list(set.get("list"));
		boolean out = !fences.isEmpty() && !r.get("lat").isEmpty();
		for (Object f : fences) if (dist(obj(f), r) <= num(obj(f).get("radius"))) out = false;
		if (out) insert("rec_locus_offduty", map("uid", str(me.get("id")), "uname", str(me.get("name")), "dept_name", str(pub(me).get("dept_name")), "leave_ts", now()));
		Set<String> seen = new HashSet<>(); // and the leaders up the user's chain (who see his warnings) get a fence_warning notice
		for (String l = str(me.get("leader")); out && !l.isEmpty() && seen.add(l); l = str(user(l).get("leader")))
			notice(str(me.get("id")), l, "fence_warning", map("uid", str(me.get("id")), "name", str(me.get("name")), "time", now()));
		return generic(r);
	}

	static final Map<String, String> LOST = Map.of("4", "飞行模式已开启", "60", "未开启定位权限", "61", "GPS未开启", "62", "GPS未开启", "63", "定位失败", "64", "定位失败");

	/** /locus/upstatus status [{error_code, time}]: the states (kind locus_status); one that leaves the phone without a location (LOST: 4 airplane mode, 60 no
	 * permission, 61/62 GPS off, 63/64 no fix) sends the leaders up the user's chain a track_lost_notice, as MissRemind reads it. */
	static Object upStatus(Req r) {
		Map<String, Object> me = r.me(), u = pub(me);
		Object rec = generic(r);
		for (Object s : list(Json.parse(r.get("status").isEmpty() ? "[]" : r.get("status")))) {
			String why = LOST.get(str(obj(s).get("error_code")));
			Set<String> seen = new HashSet<>();
			for (String l = str(me.get("leader")); why != null && !l.isEmpty() && seen.add(l); l = str(user(l).get("leader")))
				notice(str(me.get("id")), l, "track_lost_notice", map("uid", u.get("id"), "name", u.get("name"), "avatar", u.get("avatar"), "dept_name", u.get("dept_name"),
						"content", why, "time", num(obj(s).get("time"))));
		}
		return rec;
	}

	/** /loc/locus/onlinelocate uid: the leader's request (kind locus_online) reaches the user's app as a locate notice with its id; the app's
	 * answer, /locus/online id (the request), lat, lng, location, location_type, acc, status ("1" located), goes back to the leader as a
	 * locatereply notice with the fix (locatefail without one). */
	static Object onlineLocate(Req r) {
		Map<String, Object> rec = obj(generic(r));
		notice(str(r.me().get("id")), r.get("uid"), "locate", map("id", str(rec.get("id"))));
		return rec;
	}

	static Object onlineAnswer(Req r) {
		Map<String, Object> me = r.me(), fix = obj(generic(r)), ask = find("rec_locus_online", str(fix.get("req_id")));
		if (ask != null) notice(str(me.get("id")), str(ask.get("create_uid")), "1".equals(r.get("status")) ? "locatereply" : "locatefail", map("uid", str(me.get("id")),
				"lat", str(fix.get("lat")), "lng", str(fix.get("lng")), "location", str(fix.get("location")), "location_type", str(fix.get("location_type")), "acc", str(fix.get("acc"))));
		return fix;
	}

	/** /loc/locus/offdutynotification: the fence warnings of the caller's staff made after the caller last cleared them, newest first. */
	static Object offDutyNotices(Req r) {
		Map<String, Object> me = r.me(), cleared = find("rec_locus_offduty_clear", str(me.get("id")));
		Set<String> staff = new HashSet<>();
		for (Map<String, Object> u : subordinates(me, true)) staff.add(str(u.get("id")));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> w : rows("rec_locus_offduty"))
			if (staff.contains(str(w.get("uid"))) && num(w.get("id")) > (cleared == null ? 0 : num(cleared.get("last")))) l.add(0, w);
		return page(r, l);
	}

	/** /loc/locus/clearoffdutynotice: the caller's list of fence warnings starts again empty. */
	static Object clearOffDutyNotices(Req r) {
		String me = str(r.me().get("id"));
		long last = 0;
		for (Map<String, Object> w : rows("rec_locus_offduty")) last = Math.max(last, num(w.get("id")));
		synchronized (Server.class) {
			store("rec_locus_offduty_clear").removeIf(c -> me.equals(str(c.get("id"))));
		}
		return insert("rec_locus_offduty_clear", map("id", me, "last", last));
	}

	/** /Locus/OffdutySummary type 1 (the day "day") or 2 (the month of "time"), in s: per staff member the states he uploaded (kind locus_status, /locus/upstatus
	 * status [{error_code, time}]) in it: off duty the phone off, airplane mode on or signed out (2, 4, 6), abnormal the others but the returns (1 app started,
	 * 3 phone on, 5 airplane mode off); each lasts (s) until his next state, at most to the period's end. With uid (/Locus/OffdutyDet uid, type, time: the day
	 * or a day of the month) that one's row alone, with its periods: items 离岗 and 异常, each time_num and data_list [{start_time, end_time, abnormal_reason (LOST)}]. */
	static Object offDutySummary(Req r) {
		long t = num("2".equals(r.get("type")) || r.get("day").isEmpty() ? r.get("time") : r.get("day"));
		java.time.LocalDate d = date(t > 0 ? t : now());
		if ("2".equals(r.get("type"))) d = d.withDayOfMonth(1);
		long a = sec(d), b = Math.min(now(), sec("2".equals(r.get("type")) ? d.plusMonths(1) : d.plusDays(1)));
		Set<String> off = Set.of("2", "4", "6"), back = Set.of("1", "3", "5");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> u : r.get("uid").isEmpty() ? subordinates(r.me(), true) : List.of(user(r.get("uid")))) {
			List<Map<String, Object>> ev = new ArrayList<>();
			for (Map<String, Object> s : rows("rec_locus_status")) if (str(u.get("id")).equals(str(s.get("create_uid")))) for (Object e : list(s.get("status"))) if (e != null) ev.add(obj(e));
			ev.sort(Comparator.comparingLong(e -> num(e.get("time"))));
			Map<String, Object> row = map("uid", str(u.get("id")), "name", str(u.get("name")), "offduty_num", 0, "offduty_duration", 0L, "abnormal_num", 0, "abnormal_duration", 0L);
			List<Object> p = new ArrayList<>(), q = new ArrayList<>();
			for (int i = 0; i < ev.size(); i++) {
				long at = num(ev.get(i).get("time")), end = Math.min(b, i + 1 < ev.size() ? num(ev.get(i + 1).get("time")) : b);
				String c = str(ev.get(i).get("error_code")), k = off.contains(c) ? "offduty" : "abnormal";
				if (at < a || at >= b || back.contains(c)) continue;
				row.put(k + "_num", (int) row.get(k + "_num") + 1);
				row.put(k + "_duration", (long) row.get(k + "_duration") + Math.max(0, end - at));
				(off.contains(c) ? p : q).add(map("id", str(at), "start_time", at, "end_time", end, "abnormal_reason", LOST.getOrDefault(c, "")));
			}
			row.put("items", List.of(map("type", 1, "name", "离岗", "time_num", p.size(), "data_list", p), map("type", 2, "name", "异常", "time_num", q.size(), "data_list", q)));
			l.add(row);
		}
		return r.get("uid").isEmpty() ? page(r, l) : l.get(0);
	}

	/** A user's uploaded points (kind locus, /locus/timeupload) of one day, in time order (loc_time, else upload time). */
	static List<Map<String, Object>> points(Map<String, Object> u, long day) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> p : rows("rec_locus")) if (str(u.get("id")).equals(str(p.get("create_uid"))) && at(p) >= day && at(p) < day + 86400) l.add(p);
		l.sort(Comparator.comparingLong(Server::at));
		return l;
	}

	static long at(Map<String, Object> p) { return num(p.get("loc_time")) > 0 ? num(p.get("loc_time")) : num(p.get("time")); }

	static long metres(Map<String, Object> a, Map<String, Object> b) {
		Req q = new Req();
		q.p.put("lat", str(a.get("lat")));
		q.p.put("lng", str(a.get("lng")));
		double d = dist(b, q);
		return d == Double.MAX_VALUE ? 0 : Math.round(d);
	}

	static long day(String day) { // yyyyMMdd, or a time (s) in the day
		return day.length() == 8 ? sec(java.time.LocalDate.parse(day, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)) : num(day) > 0 ? sec(date(num(day))) : dayStart();
	}

	/** The states (/locus/upstatus error_code) that leave the phone without a track until its next state: LOST, phone off (2), signed out (6), no network (65, 66). */
	static final Map<String, String> GAP = new HashMap<>(LOST);
	static { GAP.putAll(Map.of("2", "手机已关机", "6", "已退出登录", "65", "网络未连接", "66", "网络信号差")); }

	/** The kinds of records (rec_<kind>, function) that a user's track shows as his businesses, at the point where he stood when he made them. */
	static final String[][] BUSINESS = {{"attendance", "1"}, {"visit", "8"}, {"patrol", "25"}, {"photo", "18"}, {"promotion_inspection", "39"}};

	/** A business as a track point carries it (BusinessInfo; the app sends it back to /loc/Locus/BusinessList): id, kind, fun_id, name, time, cli_id. */
	static Map<String, Object> business(String[] k, Map<String, Object> b) {
		String fun = k[0].equals("visit") && !str(b.get("fun_id")).isEmpty() ? str(b.get("fun_id")) : k[1], cli = cliName(b);
		String name = k[0].equals("attendance") ? (num(b.get("type")) % 2 == 1 ? "上班" : "下班") + funName(fun) : funName(fun) + (cli.isEmpty() ? "" : " " + cli);
		return map("id", str(b.get("id")), "kind", k[0], "fun_id", fun, "name", name, "time", num(b.get("time")), "cli_id", str(b.get("cli_id")));
	}

	static String cliName(Map<String, Object> b) {
		Map<String, Object> cli = find("rec_clientele", str(b.get("cli_id")));
		return cli != null ? str(cli.get("name")) : str(b.get("cli_name"));
	}

	/** A user's day as /Locus/Track lists it, in time order: his points (status 1; duration the stay until the next point or gap when the next point lies within
	 * 50 m, distance the metres so far, business_list his BUSINESS records from its time until the next point's) and the gaps his phone reported (GAP
	 * states: status 2, error_msg, until his next state or point; need_loc within the locating task's hours; is_show_power when he uploaded power that day). */
	static List<Map<String, Object>> trackOf(Map<String, Object> u, long day) {
		List<Map<String, Object>> l = new ArrayList<>(), out = new ArrayList<>(), biz = new ArrayList<>();
		boolean power = false;
		for (Map<String, Object> p : points(u, day)) {
			Map<String, Object> m = new LinkedHashMap<>(p);
			m.putAll(map("status", 1, "time", at(p), "location_type", num(p.get("location_type")), "business_list", new ArrayList<>(), "is_show_power", p.containsKey("power")));
			l.add(m);
			power |= !str(p.get("power")).isEmpty();
		}
		Map<String, Object> task = obj(find("rec_setting", "locate"));
		for (Map<String, Object> s : rows("rec_locus_status")) if (str(u.get("id")).equals(str(s.get("create_uid")))) for (Object e : list(s.get("status"))) {
			long t = num(obj(e).get("time"));
			String c = str(obj(e).get("error_code"));
			if (t >= day && t < day + 86400) l.add(map("id", "s" + t + "_" + c, "status", GAP.containsKey(c) ? 2 : 0, "time", t, "error_msg", GAP.getOrDefault(c, ""), "location_type", 0,
					"need_loc", bool(task.get("is_locate")) && t >= day + hm(task.get("start")) && t < day + hm(task.get("end")) + 60, "is_show_power", power));
		}
		l.sort(Comparator.comparingLong(m -> num(m.get("time"))));
		for (String[] k : BUSINESS) for (Map<String, Object> b : rows("rec_" + k[0]))
			if (str(u.get("id")).equals(str(b.get("create_uid"))) && num(b.get("time")) >= day && num(b.get("time")) < day + 86400) biz.add(business(k, b));
		biz.sort(Comparator.comparingLong(b -> num(b.get("time"))));
		Map<String, Object> last = null;
		long total = 0;
		for (int i = 0; i < l.size(); i++) {
			Map<String, Object> m = l.get(i), next = null, point = null;
			for (int j = i + 1; j < l.size() && next == null; j++) if (num(m.get("status")) != 1 || num(l.get(j).get("status")) != 0) next = l.get(j); // a return ends no stay
			for (int j = i + 1; j < l.size() && point == null; j++) if (num(l.get(j).get("status")) == 1) point = l.get(j);
			long t = num(m.get("time")), to = next != null ? num(next.get("time")) : Math.max(t, Math.min(now(), day + 86399));
			if (num(m.get("status")) == 0) continue; // a return (the phone on, the app started ...) ends the gap before it
			if (num(m.get("status")) == 1) {
				if (last != null) total += metres(last, m);
				for (Map<String, Object> b : biz) if ((last == null || num(b.get("time")) >= t) && (point == null || num(b.get("time")) < num(point.get("time")))) list(m.get("business_list")).add(b);
				m.putAll(map("last_time", next == null ? t : to, "duration", point != null && metres(m, point) < 50 ? to - t : 0, "distance", total));
				last = m;
			} else m.putAll(map("last_time", to, "duration", to - t));
			out.add(m);
		}
		return out;
	}

	/** /Locus/Track uid, day (yyyyMMdd) -> {list: trackOf, total (km), loc_status (1 normal, 5 gaps where he was to be located, 4 no point), phone, tip: his
	 * leave, time off in lieu and day off (休假) of that day: {id, msg, type 1 (the bar opens it)}}. */
	static Object track(Req r) {
		Map<String, Object> u = who(r);
		long d = day(r.get("day")), total = 0, status = 4;
		List<Map<String, Object>> l = trackOf(u, d);
		for (Map<String, Object> m : l) if (num(m.get("status")) == 1) { total = num(m.get("distance")); status = 1; }
		for (Map<String, Object> m : l) if (status != 4 && num(m.get("status")) == 2 && bool(m.get("need_loc"))) status = 5;
		Map<String, Object> tip = map("leave_list", map(), "otleave_list", map(), "vacation_list", map());
		String[][] kinds = {{"leave", "leave_list", "2"}, {"approve_otleave", "otleave_list", "107"}};
		for (String[] k : kinds) for (Map<String, Object> o : rows("rec_" + k[0]))
			if (str(u.get("id")).equals(str(o.get("create_uid"))) && !"3".equals(str(o.get("status"))) && num(o.get("start_time")) < d + 86400 && num(o.get("end_time")) >= d)
				tip.put(k[1], map("id", str(o.get("id")), "type", 1, "msg", funName(k[2]) + (str(o.get("typename")).isEmpty() ? "" : "(" + o.get("typename") + ")") + " " + applyInfo("rec_" + k[0], o)));
		for (Map<String, Object> v : rows("rec_vacation")) if (str(u.get("id")).equals(str(v.get("create_uid"))) && num(v.get("time")) >= d && num(v.get("time")) < d + 86400)
			tip.put("vacation_list", map("id", str(v.get("id")), "type", 0, "msg", "当天休假"));
		return map("list", l, "total", String.valueOf(total / 1000.0), "is_location", status != 4, "today_is_end", d < dayStart(), "loc_status", status, "phone", str(u.get("phone")), "tip", tip);
	}

	/** /loc/Locus/BusinessList business_list [businesses as /Locus/Track gave them] -> {list: the details of each (BusinessDataGroup: id, fun_id, cli_id, title,
	 * data_list [{key, val}]) from its record}. */
	static Object businessList(Req r) {
		Map<String, Object> me = r.me();
		List<Object> l = new ArrayList<>();
		for (Object o : list(Json.parse(r.get("business_list").isEmpty() ? "[]" : r.get("business_list")))) for (String[] k : BUSINESS) {
			Map<String, Object> b = k[0].equals(str(obj(o).get("kind"))) ? find("rec_" + k[0], str(obj(o).get("id"))) : null;
			if (b == null || !scope(me).contains(str(b.get("create_uid")))) continue;
			Map<String, Object> info = business(k, b);
			String[] kv = {"时间", hhmm(num(b.get("time"))), "客户", cliName(b), "地点", str(b.get("location")),
					"状态", k[0].equals("attendance") ? str(presence(str(b.get("id")), user(str(b.get("create_uid")))).get("presence_status_text")) : "", "备注", str(b.get("remark"))};
			List<Object> rows = new ArrayList<>();
			for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].isEmpty()) rows.add(map("key", kv[i], "val", kv[i + 1]));
			l.add(map("id", str(b.get("id")), "fun_id", info.get("fun_id"), "cli_id", str(b.get("cli_id")), "title", info.get("name"), "data_list", rows));
		}
		return map("list", l);
	}

	static String hhmm(long t) { return java.time.Instant.ofEpochSecond(t).atZone(ZONE).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")); }

	/** /loc/Locus/Powerlist uid, day (s) -> {title: the columns, list: a row of strings for each point of that day uploaded with power}. */
	static Object powerList(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> p : points(who(r), day(r.get("day"))))
			if (!str(p.get("power")).isEmpty()) l.add(List.of(hhmm(at(p)), p.get("power") + "%", str(p.get("location"))));
		return map("title", List.of("时间", "电量", "位置"), "list", l);
	}

	/** /loc/Locus/locationanalyse day_time -> the tracks of that day of the caller and his staff: {list: the circles, items: their groups (正常 with the stays,
	 * 轨迹不完整 with the time without a track where one was due, 轨迹为空 with the day) of staff rows {id, name, avatar, phone, dept_name, duty_name,
	 * length (km), type 1 stay / 2 offline, time (s)}}. */
	static Object trackAnalysis(Req r) {
		Map<String, Object> me = r.me();
		long d = day(r.get("day_time"));
		List<Map<String, Object>> team = subordinates(me, true);
		team.add(0, me);
		String[] names = {"正常", "轨迹不完整", "轨迹为空"};
		List<List<Object>> rows = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		for (Map<String, Object> u : team) {
			long stay = 0, miss = 0, m = 0;
			boolean located = false;
			for (Map<String, Object> p : trackOf(u, d)) {
				if (num(p.get("status")) == 1) { located = true; stay += num(p.get("duration")); m = num(p.get("distance")); }
				else if (bool(p.get("need_loc"))) miss += num(p.get("duration"));
			}
			int g = !located ? 2 : miss > 0 ? 1 : 0;
			Map<String, Object> row = pub(u);
			row.putAll(map("length", String.valueOf(m / 1000.0), "type", g == 0 ? 1 : 2, "time", g == 0 ? stay : g == 1 ? miss : Math.min(now(), d + 86400) - d));
			rows.get(g).add(row);
		}
		List<Object> circles = new ArrayList<>(), items = new ArrayList<>();
		for (int g = 0; g < 3; g++) {
			circles.add(map("type", g + 1, "name", names[g], "num", rows.get(g).size()));
			items.add(map("type", g + 1, "name", names[g], "num", rows.get(g).size(), "data_list", rows.get(g)));
		}
		return map("list", circles, "items", items);
	}

	/** /locus/history uid -> the days with points, newest first: {id, day yyyyMMdd, length (km), status}. */
	static Object history(Req r) {
		Map<String, Object> u = who(r);
		TreeSet<Long> days = new TreeSet<>(Comparator.reverseOrder());
		for (Map<String, Object> p : rows("rec_locus")) if (str(u.get("id")).equals(str(p.get("create_uid")))) days.add(sec(date(at(p))));
		List<Object> l = new ArrayList<>();
		for (long d : days) {
			List<Map<String, Object>> ps = points(u, d);
			long m = 0;
			for (int i = 1; i < ps.size(); i++) m += metres(ps.get(i - 1), ps.get(i));
			String id = date(d).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
			l.add(map("id", id, "day", id, "length", String.valueOf(m / 1000.0), "status", "1"));
		}
		return page(r, l);
	}

	/** A user's location state: {status "1" located within 30 min / "2" not (off duty: offduty_time, s since his last point (or the day began) or since his phone went off,
	 * 2 4 6 of /locus/upstatus) / "-1" his last state, after his last point, is an abnormal one (GAP but off: text its reason), type "1" has a last point
	 * / "2", time, lat, lng, location ...}. */
	static Map<String, Object> statu(Map<String, Object> u) {
		Map<String, Object> last = null, state = null;
		for (Map<String, Object> p : rows("rec_locus")) if (str(u.get("id")).equals(str(p.get("create_uid"))) && (last == null || at(p) >= at(last))) last = p;
		for (Map<String, Object> s : rows("rec_locus_status")) if (str(u.get("id")).equals(str(s.get("create_uid"))))
			for (Object e : list(s.get("status"))) if (state == null || num(obj(e).get("time")) >= num(state.get("time"))) state = obj(e);
		Map<String, Object> s = pub(u);
		s.putAll(last == null ? map("status", "2", "type", "2", "text", "") : map("status", now() - at(last) < 1800 ? "1" : "2", "type", "1", "text", str(last.get("location")),
				"time", at(last), "lat", str(last.get("lat")), "lng", str(last.get("lng")), "acc", str(last.get("acc")), "location", str(last.get("location")),
				"location_type", str(last.get("location_type"))));
		String c = state == null || last != null && num(state.get("time")) < at(last) ? "" : str(state.get("error_code"));
		if (Set.of("2", "4", "6").contains(c)) s.put("status", "2");
		else if (GAP.containsKey(c)) s.putAll(map("status", "-1", "text", GAP.get(c)));
		if ("2".equals(s.get("status"))) s.put("offduty_time", now() - (Set.of("2", "4", "6").contains(c) ? num(state.get("time")) : last == null ? dayStart() : at(last)));
		return s;
	}

	/** /Locus/Location, /Locus/LocationStatus [uid_str, dept_str]: the users asked for (default the subordinates) with their statu (LocationStatus: the statu rows). */
	static Object locate(Req r) {
		List<Object> l = new ArrayList<>();
		Set<String> uids = new HashSet<>(Arrays.asList(r.get("uid_str").split(","))), depts = new HashSet<>(Arrays.asList(r.get("dept_str").split(",")));
		for (Map<String, Object> u : subordinates(r.me(), true)) {
			if (!r.get("uid_str").isEmpty() || !r.get("dept_str").isEmpty()) if (!uids.contains(str(u.get("id"))) && !depts.contains(str(u.get("dept_id")))) continue;
			Map<String, Object> s = statu(u);
			// LocationStatus answers the users' states themselves (the app reads them as its Status rows)
			l.add(r.path.toLowerCase().endsWith("status") ? s : map("id", s.get("id"), "uid", s.get("uid"), "name", s.get("name"), "avatar", s.get("avatar"), "phone", s.get("phone"), "statu", s));
		}
		return map("list", l, "err_list", List.of());
	}

	/** /index/location: the caller's locating task of today from setting "locate" {is_locate, interval (s), start, end "HH:mm"}, as the app's LocateInfo:
	 * {islocation 1 locate / 0 none, istoday, servertime (s), start_time, end_time (s after midnight), timeparam (min between fixes)}. */
	static Object locateInfo(Req r) {
		r.me();
		Map<String, Object> s = find("rec_setting", "locate");
		return map("islocation", bool(s.get("is_locate")) ? 1 : 0, "istoday", true, "servertime", now(), "start_time", hm(s.get("start")), "end_time", hm(s.get("end")),
				"timeparam", Math.max(1, num(s.get("interval")) / 60));
	}

	static long hm(Object o) { String[] t = (str(o) + ":0").split(":"); return num(t[0]) * 3600 + num(t[1]) * 60; }

	/** /common/companyBiz/GetDirectLeader uid -> {list:[the user's leader]}. */
	static Object directLeader(Req r) {
		Map<String, Object> u = r.get("uid").isEmpty() ? r.me() : user(r.get("uid"));
		r.me();
		return page(r, find("user", str(u.get("leader"))) == null ? new ArrayList<>() : List.of(pub(user(str(u.get("leader"))))));
	}

	// ---------------------------------------------------------------- messages, address book, groups, settings (13-15)

	/** /message/sync chat_time, data {update:[{uid,...,time}], remove:[{uid}]} -> {chat_time, list: the caller's rows, when one changed since chat_time}. */
	@SuppressWarnings("unchecked")
	static Object sync(Req r) {
		String me = str(r.me().get("id"));
		Map<String, Object> data = r.get("data").isEmpty() ? map() : obj(Json.parse(r.get("data")));
		synchronized (Server.class) {
			List<Map<String, Object>> st = store("rec_recentchat");
			for (Object o : list(data.get("remove"))) st.removeIf(c -> me.equals(c.get("owner")) && str(obj(o).get("uid")).equals(str(c.get("uid"))));
			for (Object o : list(data.get("update"))) {
				Map<String, Object> c = new LinkedHashMap<>(obj(o));
				st.removeIf(x -> me.equals(x.get("owner")) && str(c.get("uid")).equals(str(x.get("uid"))));
				c.put("owner", me);
				c.put("sync_time", now());
				st.add(c);
			}
			save("rec_recentchat");
		}
		// the app replaces all its recent chats with the list: all of the caller's rows once one changed since chat_time
		List<Object> l = new ArrayList<>();
		boolean changed = false;
		for (Map<String, Object> c : rows("rec_recentchat")) if (me.equals(c.get("owner"))) {
			l.add(c);
			changed |= num(c.get("sync_time")) >= num(r.get("chat_time")); // in the second of the last answer too: its chat_time is in whole seconds
		}
		return map("chat_time", now(), "list", changed ? l : new ArrayList<>());
	}

	/** The company's departments (parent deptid, root "0") and their users: the address book tree. */
	static Object org(Req r) {
		String dept = r.get("deptid").isEmpty() ? r.get("dept_id") : r.get("deptid"), com = str(r.me().get("com_id"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d : store("dept")) if (com.equals(str(d.get("com_id"))) && (dept.isEmpty() ? "0" : dept).equals(str(d.get("parent_id")))) l.add(pubDept(d));
		for (Map<String, Object> u : rows("user")) if (com.equals(str(u.get("com_id"))) && !dept.isEmpty() && dept.equals(str(u.get("dept_id")))) l.add(pub(u));
		return page(r, l);
	}

	static Object searchPeople(Req r) {
		String k = r.get("keyword").isEmpty() ? r.get("search") : r.get("keyword");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> u : rows("user"))
			if (str(r.me().get("com_id")).equals(str(u.get("com_id"))) && (str(u.get("name")).contains(k) || str(u.get("phone")).contains(k))) l.add(pub(u));
		return page(r, l);
	}

	/** /message/colleaguelist: the caller's contacts (added with /message/colleagueadd id, comma list; removed with colleaguedel id). */
	static Object colleagues(Req r) {
		String me = str(r.me().get("id")), op = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
		synchronized (Server.class) {
			List<Map<String, Object>> st = store("rec_colleague");
			for (String id : r.get("id").split(",")) {
				if (id.isEmpty()) continue;
				st.removeIf(c -> me.equals(c.get("owner")) && id.equals(c.get("uid")));
				if (op.equals("colleagueadd")) st.add(map("owner", me, "uid", user(id).get("id")));
			}
			save("rec_colleague");
		}
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : rows("rec_colleague")) if (me.equals(c.get("owner")) && find("user", str(c.get("uid"))) != null) l.add(pub(user(str(c.get("uid")))));
		return page(r, l);
	}

	/** /common/group/Create uid_str, dept_str -> {id, name, members} (the creator, the users and the departments' users); /common/group/invit id, uid_str, dept_str adds. */
	static Object group(Req r) {
		Map<String, Object> me = r.me(), g = r.path.toLowerCase().endsWith("invit") ? find("rec_group", r.get("id")) : null;
		if (r.path.toLowerCase().endsWith("invit") && (g == null || !list(g.get("members")).contains(str(me.get("id"))))) throw new Fail(30000, "群不存在");
		LinkedHashSet<String> m = new LinkedHashSet<>();
		if (g != null) for (Object o : list(g.get("members"))) m.add(str(o));
		m.add(str(me.get("id")));
		Set<String> depts = new HashSet<>(Arrays.asList(r.get("dept_str").split(",")));
		for (Map<String, Object> u : rows("user"))
			if (Arrays.asList(r.get("uid_str").split(",")).contains(str(u.get("id"))) || depts.contains(str(u.get("dept_id")))) m.add(str(u.get("id")));
		StringJoiner name = new StringJoiner("、");
		for (String id : m) if (name.length() < 12) name.add(str(user(id).get("name")));
		synchronized (Server.class) {
			long id = System.currentTimeMillis(); // its room on the chat server outlives this data folder: an id never given before (a dissolved group's room stays gone)
			while (find("rec_group", String.valueOf(id)) != null) id++;
			if (g == null) return insert("rec_group", map("id", String.valueOf(id), "name", name.toString(), "members", new ArrayList<>(m), "create_uid", str(me.get("id")), "time", now()));
			g.put("members", new ArrayList<>(m));
			save("rec_group");
			return g;
		}
	}

	/** /common/BaseData/GetAvoidDisturbList -> {list:[{id}]}: the chats the caller mutes; SetAvoidDisturb id (a chat id), is_set ("0" unmutes). */
	static Object avoidDisturb(Req r) {
		String me = str(r.me().get("id"));
		if (r.path.toLowerCase().endsWith("setavoiddisturb")) synchronized (Server.class) {
			List<Map<String, Object>> st = store("rec_avoiddisturb");
			st.removeIf(c -> me.equals(str(c.get("owner"))) && r.get("id").equals(str(c.get("chat_id"))));
			if (!"0".equals(r.get("is_set"))) st.add(map("owner", me, "chat_id", r.get("id")));
			save("rec_avoiddisturb");
		}
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : rows("rec_avoiddisturb")) if (me.equals(str(c.get("owner")))) l.add(map("id", str(c.get("chat_id"))));
		return map("list", l);
	}

	/** /common/baseData/favorites ids (comma separated, in order): the caller's workbench favourites. */
	static Object favorites(Req r) {
		Map<String, Object> me = r.me();
		synchronized (Server.class) {
			me.put("favorites", r.get("ids"));
			me.put("favorites_time", String.valueOf(now()));
			save("user");
		}
		return map("favorites_time", me.get("favorites_time"));
	}

	/** /setting/avatar avatar; /setting/pwd old_pwd, new_pwd (MD5 like the login); /setting/push: the caller's notification switches. */
	static Object setting(Req r) {
		Map<String, Object> me = r.me();
		synchronized (Server.class) {
			if (r.path.toLowerCase().endsWith("pwd")) {
				if (!hash(str(me.get("salt")), r.get("old_pwd")).equals(str(me.get("pwd_hash")))) throw new Fail(30000, "原密码错误");
				me.put("pwd_hash", hash(str(me.get("salt")), r.get("new_pwd")));
			} else if (r.path.toLowerCase().endsWith("avatar")) me.put("avatar", r.get("avatar"));
			else me.put("push", fields(r));
			save("user");
		}
		return r.path.toLowerCase().endsWith("push") ? me.get("push") : pub(me);
	}

	// ---------------------------------------------------------------- generic records

	static Object generic(Req r) {
		int cut = r.path.lastIndexOf('/');
		String fam = r.path.substring(0, cut + 1).toLowerCase(), verb = r.path.substring(cut + 1).toLowerCase();
		String action = verbs.get(verb);
		String kind = families.getOrDefault(fam, fam.replaceAll("^/|/$", "").replace('/', '_'));
		String spec = paths.get(r.path.toLowerCase()), arg = "";
		if (spec != null) { // kind:action[:param=field,...,+field=value,...[:arg]]
			String[] sp = spec.split(":");
			if (sp.length > 3) arg = sp[3];
			kind = sp[0].replace("{type}", r.get("type"));
			action = sp[1];
			if (sp.length > 2) for (String kv : sp[2].split(",")) {
				String[] e = kv.split("=", 3); // param=field[=default when the param is absent]
				if (e[0].startsWith("+")) {
					r.p.put(e[0].substring(1), e[1]);
					r.strict.add(e[0].substring(1));
				}
				else if (r.p.containsKey(e[0])) r.p.put(e[1], r.p.remove(e[0]));
				else if (e.length > 2) r.p.put(e[1], e[2]);
			}
		}
		if (action == null && spec == null) { // a verb joined to a name, e.g. /reportlist/arrivallist, /Patrol/AddPlan: kind <family>_<name>
			String best = "";
			for (String v : verbs.keySet()) if (v.length() > best.length() && verb.length() > v.length() && (verb.endsWith(v) || verb.startsWith(v))) best = v;
			if (!best.isEmpty()) {
				action = verbs.get(best);
				kind += "_" + (verb.endsWith(best) ? verb.substring(0, verb.length() - best.length()) : verb.substring(best.length()));
			}
		}
		if (action == null || cut <= 0) throw new Fail(40400, "接口不存在: " + r.path);
		if (kind.equals("clientele") && r.get("fun_id").matches("47|51")) kind = "farmer_clientele"; // the farmer plans' picker (SelectClientActivity: the farmer visits' 51, or the farmers' own 47 that its plugin puts in) asks for the farmers
		Map<String, Object> me = r.me();
		String st = "rec_" + kind;
		if (st.equals("rec_clientele") && r.get("fun_id").matches("10[123]")) { r.p.put("fun_id", "101"); r.strict.add("fun_id"); } // the terminal screens (101) and the pickers of terminal visits (102) and orders (103), which send their own fun_id, ask for terminals alone: those kept with fun_id 101, not the clients, who hold none
		if (r.path.equalsIgnoreCase("/client/dealer/develop") && r.p.containsKey("farmer_id")) r.p.put(r.p.containsKey("time_start") ? "uid" : "superior_id", r.p.remove("farmer_id")); // a rank row's terminals: the new terminals' rank (of its period) names a follower, the terminal count rank (no period) a dealer
		boolean groupSetup = "group".equals(action) && "1".equals(r.get("is_set")); // the group's setup (SetupGroupPeopleActivity, on the group's runner): the org level to pick from
		switch (groupSetup ? "branch" : action) {
			case "list": case "near": case "check": {
				List<Object> all = matching(r, st, me, action);
				Map<String, Object> res = page(r, all);
				if (st.endsWith("clientele")) { // the client list also tells what the caller may do and whether the duplicate check is on
					Map<String, Object> set = find("rec_setting", kind);
					res.put("auth", map("add", true, "edit", true, "delete", true, "verify", bool(me.get("is_manage")) || !subordinates(me, false).isEmpty()));
					res.put("is_use_check_repeat", set != null && bool(set.get("is_use_check_repeat")));
				}
				if (st.equals("rec_patrol") && !r.get("cli_id").isEmpty()) // one client's inspection history: its name and how many visits
					res.putAll(map("cli_name", str(obj(find("rec_clientele", r.get("cli_id"))).get("name")), "num", res.get("total")));
				if (r.path.equalsIgnoreCase("/patrol/Patrol/NewRecordList") && r.get("cli_id").isEmpty()) { // the records' head: how many today (it reads 今天 and today's date whatever period the filter's 时间 gives the list) and the amount of the orders made at them (by the visit's maker at its store that day)
					r.p.remove("start_time");
					r.p.remove("end_time");
					List<Object> head = matching(r, st, me, action);
					head.removeIf(o -> !date(num(obj(o).get("time"))).equals(date(now())));
					double sum = 0;
					for (Map<String, Object> o : rows("rec_report_order")) if (head.stream().anyMatch(v -> str(o.get("create_uid")).equals(str(obj(v).get("create_uid")))
							&& str(o.get("cli_id")).equals(str(obj(v).get("cli_id"))) && date(num(o.get("time"))).equals(date(num(obj(v).get("time")))))) sum += dbl(o.get("total_price"));
					res.putAll(map("num", head.size(), "total_price", String.format("%.2f", sum)));
				}
				if (st.equals("rec_report_goods") && !r.get("farmer_id").isEmpty()) // a dealer's goods (TerminalGoodsListActivity): the dealer's name and how many goods
					res.putAll(map("farmer_name", str(obj(find("rec_clientele", r.get("farmer_id"))).get("name")), "mer_num", res.get("total")));
				if (st.equals("rec_task_summary") && find("rec_task", r.get("task_id")) != null) // a task's summaries (已有N人完成): its workers who have finished
					res.put("finish_num", list(task(find("rec_task", r.get("task_id")), me).get("finish")).size());
				if (st.equals("rec_report_order") && !r.get("cli_id").isEmpty()) // one client's order records: how many and their sum (OrderClientRecordActivityPlugin)
					res.putAll(map("total_num", res.get("total"), "total_price", String.format("%.2f", all.stream().mapToDouble(o -> dbl(obj(o).get("total_price"))).sum())));
				if (st.equals("rec_farmerpig_pig")) { // the list's head (FarmerpigListActivity, 今天): the records of the list (its look range and filters) that were added today, and the excellent ones of them
					List<Object> today = new ArrayList<>(all);
					today.removeIf(o -> date(num(obj(o).get("time"))).compareTo(date(now())) != 0);
					res.putAll(map("new_add", today.size(), "excellent_count", today.stream().filter(o -> bool(obj(o).get("is_excellent"))).count()));
				}
				if (st.startsWith("rec_workreport_") && r.path.toLowerCase().endsWith("/list")) { // a template's reports (WorkReportRunner): with the count bar of this period, over the caller and his staff as its 未提交 lists them
					Req g = new Req() {{ ex = r.ex; me = r.me(); path = r.path.substring(0, r.path.length() - 4) + "branch"; p.put("templet_id", r.get("templet_id")); }};
					res.put("list", map("list", res.get("list"), "summary_info", obj(obj(generic(g)).get("list")).get("summary_info")));
				}
				return st.equals("rec_promotion") ? promotions(res) : res;
			}
			case "get": { // company-wide settings by id
				Map<String, Object> rec = find(st, r.get("id"));
				return rec == null ? map("id", r.get("id")) : rec;
			}
			case "auth": {
				Map<String, Object> g = grant(me, r.get("fun_id"));
				boolean lead = bool(me.get("is_manage")) || !subordinates(me, false).isEmpty();
				return map("auth", map("add", !"false".equals(str(g.get("add"))), "edit", true, "delete", true, "verify", lead), "fun_id", r.get("fun_id"));
			}
			case "verify": { // verify_status 1 waits for the creator's leader; type 1 passes (2), else fails (3)
				Map<String, Object> rec = visible(r, st, me);
				if (!bool(me.get("is_manage")) && (str(me.get("id")).equals(str(rec.get("create_uid"))) || !scope(me).contains(str(rec.get("create_uid")))))
					throw new Fail(30000, "没有审核权限");
				if (num(rec.get("verify_status")) != 1) throw new Fail(30000, "该记录已审核");
				synchronized (Server.class) {
					rec.put("verify_status", "1".equals(r.get("type")) ? 2 : 3);
					rec.put("time_modified", now());
					save(st);
				}
				return rec;
			}
			case "add": return st.equals("rec_promotion") ? promotion(r.get("id").isEmpty() ? add(r, st, me) : edit(r, st, me)) : client(st, r.get("id").isEmpty() || !st.matches("rec_task|rec_farmerpig_pig|rec_cost|rec_restitution") ? add(unique(r, st), st, me) : edit(r, st, me), me); // a promotion's modify and its summary, a task's modify, a pig farm record's modify and its end (添加结束信息), and a fee application's or reimbursement's modify, post here too, with its id
			case "upsert": return r.get("id").isEmpty() || find(st, r.get("id")) == null ? add(r, st, me) : edit(r, st, me);
			case "pics": return pics(r, st, me);
			case "edit": return client(st, r.get("id").isEmpty() ? add(unique(r, st), st, me) : edit(unique(r, st), st, me), me);
			case "detail": {
				if (st.equals("rec_task") && !"0".equals(r.get("is_view"))) synchronized (Server.class) { // a worker who opens the task has seen it
					Map<String, Object> t = visible(r, st, me);
					if (Arrays.asList(str(t.get("uid")).split(",")).contains(str(me.get("id"))) && !Arrays.asList(str(t.get("view_uids")).split(",")).contains(str(me.get("id")))) {
						t.put("view_uids", str(t.get("view_uids")) + "," + me.get("id"));
						save(st);
					}
				}
				Map<String, Object> rec = client(st, new LinkedHashMap<>(visible(r, st, me)), me);
				Set<String> scope = scope(me);
				int n = 0;
				List<Object> cs = new ArrayList<>();
				for (Map<String, Object> c : rows("comment")) if (kind.equals(c.get("kind")) && str(rec.get("id")).equals(str(c.get("rid")))) { n++; cs.add(0, c); }
				rec.put("comm_num", n);
				if (st.equals("rec_task_summary")) rec.put("list", cs); // the summary's comments load from its detail path
				boolean mine = scope.contains(str(rec.get("create_uid")));
				boolean lead = bool(me.get("is_manage")) || mine && !str(me.get("id")).equals(str(rec.get("create_uid")));
				rec.putIfAbsent("auth", map("edit", mine, "delete", mine, "verify", lead));
				if (st.equals("rec_report_order")) rec.putIfAbsent("is_show_payment", mine && owed(rec) > 0); // repayment (回款) from the detail while it owes
				if (st.equals("rec_report_order")) { // 收货信息 and 快递单号 in the detail where the order's form offers them: its function's field list keeps consignee_info in use (no list: the form's own rows)
					Boolean receive = null;
					for (Map<String, Object> f : store("field")) if (str(rec.get("fun_id")).equals(str(f.get("fun_id")))) { receive = false; for (Object c : list(f.get("list"))) if ("consignee_info".equals(obj(c).get("name"))) receive = bool(obj(c).get("is_use")); }
					rec.putIfAbsent("is_receive", receive == null || receive);
				}
				if (rec.get("process_list") instanceof List) rec.putIfAbsent("editmode", editmode(rec, me)); // an application's (and an order's) 修改
				if (st.equals("rec_leave")) { // the seconds asked, as its 修改 form reads them, and as its detail's 请假时长 shows them, in the form's words: an annual leave in days of the setting's hours, else hours and minutes
					rec.putIfAbsent("hours_val", rec.get("hours"));
					Map<String, Object> v = obj(find("rec_setting", "vacation"));
					long s = num(rec.get("hours"));
					rec.putIfAbsent("hours_text", "1".equals(str(v.get("is_annual"))) && str(v.get("annual_type")).equals(str(rec.get("type_id")))
							? Math.round(s / 360.0 / Math.max(1, num(obj(v.get("annual_info")).get("hour")))) / 10.0 + "天" : hoursText(s));
				}
				if (st.endsWith("visit")) rec.putIfAbsent("is_edit", str(me.get("id")).equals(str(rec.get("create_uid")))); // its maker may edit a visit (修改 in the detail)
				if (st.equals("rec_farmerpig_pig")) rec.putIfAbsent("can_set_excellent", lead); // 设为优秀 on the pig-farm record's detail
				if (st.equals("rec_photo")) rec.putIfAbsent("is_del", mine); // 删除 on the photo report's detail (DetailActivity.updateEditTabButton)
				if (st.endsWith("_contact")) { rec.putIfAbsent("is_del", mine); rec.putIfAbsent("is_edit", mine); } // 删除/修改 on a client contact's detail, as edit and delete allow
				if (r.path.toLowerCase().startsWith("/reportdetail/") && !st.equals("rec_report_order")) { rec.putIfAbsent("is_del", mine); rec.putIfAbsent("is_edit", mine); } // 删除/修改 on a report's detail (ReportDetailActivity), as edit and delete allow (own); orders keep theirs to approval
				return extField(st, rec);
			}
			case "some": { // a list that is never empty (an empty one would wipe what the app keeps)
				List<Object> l = matching(r, st, me, "list");
				if (l.isEmpty()) throw new Fail(30000, "没有记录");
				return page(r, l);
			}
			case "first": { // a client's main contact: an empty id where it has none (the contact detail then sets it without asking)
				List<Object> l = list(((Map<?, ?>) listRecords(r, st, me, "list")).get("list"));
				return l.isEmpty() ? map("id", "", "name", "") : l.get(0);
			}
			case "delete": {
				Map<String, Object> rec = own(r, st, me);
				synchronized (Server.class) {
					store(st).remove(rec);
					save(st);
					if (st.equals("rec_task") && store("rec_task_summary").removeIf(o -> str(rec.get("id")).equals(str(o.get("task_id"))))) save("rec_task_summary"); // and its workers' summaries
				}
				return map("id", rec.get("id"));
			}
			case "approve": return approve(r, st, me);
			case "setuser": { // whom the caller's statistics of this kind (and template) cover: uids, dept
				Map<String, Object> rec = map("id", kind + ":" + r.get("templet_id") + ":" + me.get("id"), "uids", r.get("uids"), "dept", r.get("dept"));
				synchronized (Server.class) { store("rec_userset").removeIf(o -> rec.get("id").equals(o.get("id"))); }
				return insert("rec_userset", rec);
			}
			case "cover": { // clients with (type 1) or without (type 2) an <arg> record in time_start..time_end
				String type = r.p.remove("type");
				long from = num(r.p.remove("time_start")), to = num(r.p.remove("time_end"));
				Set<String> done = new HashSet<>();
				for (Map<String, Object> w : rows("rec_" + arg)) {
					long t = num(w.get("time"));
					if ((from <= 0 || t >= from) && (to <= 0 || t <= to)) done.add(str(w.get("cli_id")));
				}
				List<Object> yes = new ArrayList<>(), no = new ArrayList<>();
				for (Object o : matching(r, st, me, "list")) (done.contains(str(obj(o).get("id"))) ? yes : no).add(o);
				Map<String, Object> res = page(r, "1".equals(type) ? yes : no);
				res.put("visit_count", yes.size());
				res.put("no_visit_count", no.size());
				return res;
			}
			case "rank": { // arg "group[,sum[,kind]]": a row per user (group *uid) or client (cli_id) with its record count and sum; with a kind, of the clients without such a record in time_start..time_end
				String[] a = arg.split(",");
				long from = a.length > 2 ? num(r.p.remove("time_start")) : 0, to = a.length > 2 ? num(r.p.remove("time_end")) : 0;
				Map<String, Map<String, Object>> g = new LinkedHashMap<>();
				double total = 0;
				for (Object o : matching(r, st, me, "list")) {
					Map<String, Object> rec = obj(o);
					String k = str(rec.get(a[0]));
					if (k.isEmpty() || a.length > 2 && works("rec_" + a[2], rec, from, to) > 0) continue; // in no group (a terminal without a dealer), or with such a record: no row
					Map<String, Object> u = a[0].endsWith("uid") ? find("user", k) : null;
					String name = u != null ? str(u.get("name")) : str(rec.get(a[0].replace("_id", "_name")));
					Map<String, Object> row = g.computeIfAbsent(k, x -> map("id", x, "uid", u == null ? "" : x, "name", name, "uname", name, "farmer_id", x, "farmer_name", name, "count", 0, "cli_count", 0, "price", 0.0)); // the terminals' ranks read farmer_id/_name
					row.put("count", (int) row.get("count") + 1);
					row.put("cli_count", row.get("count"));
					double v = a.length > 1 ? dbl(rec.get(a[1])) : 0;
					row.put("price", (double) row.get("price") + v);
					total += v;
				}
				List<Object> rows = new ArrayList<>(g.values());
				if (!r.get("times").isEmpty()) rows.removeIf(o -> !r.get("times").equals(str(obj(o).get("count")))); // 拜访N次的客户: those with that many
				String by = a.length > 1 && !a[1].isEmpty() ? "price" : "count";
				rows.sort((x, y) -> ("1".equals(r.get("sort")) ? 1 : -1) * Double.compare(dbl(obj(x).get(by)), dbl(obj(y).get(by))));
				Map<String, Object> res = page(r, rows);
				res.put("total_price", total);
				return res;
			}
			case "tree": { // categories (kind <arg>, parent_id) under id (root "0") as department rows, then the records of category id (type_id)
				String id = r.get("id").isEmpty() ? "0" : r.get("id");
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> c : rows("rec_" + arg)) if (id.equals(str(c.get("parent_id")).isEmpty() ? "0" : str(c.get("parent_id")))) {
					Map<String, Object> d = new LinkedHashMap<>(c);
					d.put("isdept", true);
					d.put("isType", "1"); // goods (Goods.isDept) read the category mark here
					l.add(d);
				}
				r.p.remove("id");
				r.p.put("type_id", id);
				r.strict.add("type_id");
				for (Object o : matching(r, st, me, "list")) { // goods carry the price for the client (cli_id): its last order price, else the list price
					Map<String, Object> g = new LinkedHashMap<>(obj(o));
					Req q = new Req() {{ ex = r.ex; me = r.me(); p.put("cli_id", r.get("cli_id")); p.put("goods_id", str(g.get("id"))); }};
					if (!r.get("cli_id").isEmpty()) g.putIfAbsent("cli_price", obj(list(((Map<?, ?>) cliPrice(q)).get("list")).get(0)).get("price"));
					l.add(g);
				}
				return page(r, l);
			}
			case "group": { // the group view: the users set for this template (/workreport/user/setting) and whether each wrote a report this period
				char per = kind.charAt(kind.length() - 1);
				java.time.LocalDate d = date(now());
				d = per == '2' ? d.with(java.time.DayOfWeek.MONDAY) : per == '3' ? d.withDayOfMonth(1) : d;
				long a = sec(d), b = sec(per == '2' ? d.plusWeeks(1) : per == '3' ? d.plusMonths(1) : d.plusDays(1));
				Map<String, Object> set = find("rec_userset", kind + ":" + r.get("templet_id") + ":" + me.get("id")), md = find("dept", str(me.get("dept_id")));
				List<Object> setUsers = new ArrayList<>(), l = new ArrayList<>();
				int done = 0;
				boolean top = r.get("dept_id").matches("0?"); // the top level (the count bar), else a department's (its ring)
				for (Map<String, Object> u : rows("user")) {
					if (set == null || !Arrays.asList(str(set.get("uids")).split(",")).contains(str(u.get("id"))) && !Arrays.asList(str(set.get("dept")).split(",")).contains(str(u.get("dept_id")))) continue;
					if (!top && !hasMember(r.get("dept_id"), List.of(u))) continue; // a department's level: its own people
					Map<String, Object> rep = null;
					for (Map<String, Object> o : rows(st)) if (str(u.get("id")).equals(str(o.get("create_uid"))) && num(o.get("time")) >= a && num(o.get("time")) < b
							&& (r.get("templet_id").isEmpty() || r.get("templet_id").equals(str(o.get("templet_id"))))) rep = o;
					if (rep != null) done++;
					setUsers.add(withParents(pub(u), str(u.get("dept_id"))));
					Map<String, Object> row = withParents(pub(u), str(u.get("dept_id")));
					// the row's button: the writer writes his own (add), a leader reminds the others (remind); value is the period it names
					String value = per == '1' ? String.valueOf(a) : d.format(java.time.format.DateTimeFormatter.ofPattern(per == '2' ? "YYYYww" : "yyyyMM", Locale.CHINA));
					row.putAll(map("value", value, "type", !str(u.get("id")).equals(str(me.get("id"))) ? "remind" : rep == null ? "add" : "no_dis", "is_finish", rep != null,
							"max_id", rep == null ? 0 : num(rep.get("id")), "num", rep == null ? 0 : 1));
					l.add(row);
				}
				// the count bar counts the caller and his staff, as its 未提交 (the period alone) lists them; a department's ring its people set
				long no = top ? num(obj(reportPeriods(r, st, kind, me, false)).get("total")) : l.size() - done;
				return map("list", map("summary_info", map("date_title", d.toString(), "summary_title", "", "is_submit_num", String.valueOf((top ? subordinates(me, true).size() + 1 : l.size()) - no),
						"no_submit_num", String.valueOf(no), "time_start", String.valueOf(a), "time_end", String.valueOf(b - 1)),
						"branch", map("set_user", setUsers, "list", l, "me_dept", md == null ? map() : map("id", str(md.get("id")), "name", str(md.get("name"))))));
			}
			case "unsubmit": case "wrstat": return reportPeriods(r, st, kind, me, action.equals("wrstat"));
			case "report": { // GET: what writing a report needs (no id, or the edit form's id with its date) or a stored report; POST: add or edit
				if (!"GET".equals(r.ex.getRequestMethod())) return r.get("id").isEmpty() ? add(r, st, me) : edit(r, st, me);
				Map<String, Object> last = null, rec = r.get("id").isEmpty() ? null : visible(r, st, me);
				for (Map<String, Object> o : rows(st)) {
					if (rec == null ? str(me.get("id")).equals(str(o.get("create_uid"))) && (last == null || num(o.get("id")) > num(last.get("id")))
							: str(rec.get("create_uid")).equals(str(o.get("create_uid"))) && num(o.get("id")) < num(rec.get("id")) && (last == null || num(o.get("id")) > num(last.get("id")))) last = o;
				}
				if (rec != null && r.get("date").isEmpty()) {
					Map<String, Object> data = report(st, rec, me);
					data.put("comm_num", comments(st, rec)); // the detail's 点评 (n条)
					return map("data", map("report_data", data, "preview_info", map("next_id", last == null ? 0 : num(last.get("id"))),
							"summa_data", summa(kind, str(rec.get("create_uid")), str(rec.get(new String[] {"today_date", "week", "month"}[kind.charAt(kind.length() - 1) - '1'])), num(rec.get("time")))));
				}
				String plan = last == null ? "" : str(last.get(arg));
				boolean next = false; // the template's field list uses the next plan (arg)
				for (Map<String, Object> o : store("field")) if (str(o.get("fun_id")).equals(String.valueOf(34 + kind.charAt(kind.length() - 1) - '0'))
						&& str(o.get("templet_id")).equals(r.get("templet_id"))) for (Object f : list(o.get("list"))) next |= arg.equals(str(obj(f).get("name"))) && bool(obj(f).get("is_use"));
				Map<String, Object> d = map("summa_data", summa(kind, str(me.get("id")), r.get("date"), now()), "is_next_data", next, "cur_plan", plan, "next_plan", "",
						"check_data", map("is_check_data", false, "msg", ""), "report_data", map("tomorrow_date", num(r.get("tomorrow_date"))));
				Map<String, Object> out = new LinkedHashMap<>(d);
				out.put("data", d);
				return out;
			}
			case "branch": { // the subordinate org tree; each user row counts the records the user made (in start_time..end_time)
				Map<String, Object> res = obj(subordinate(r, kind.equals("patrol") || kind.endsWith("visitplan")));
				long from = num(r.get("start_time")), to = num(r.get("end_time"));
				List<Map<String, Object>> rows = rows(st);
				Set<String> staff = scope(me);
				for (Object o : list(res.get("list"))) {
					Map<String, Object> u = obj(o);
					String key = fam.substring(fam.lastIndexOf('/', fam.length() - 2) + 1, fam.length() - 1) + "_num";
					if (bool(u.get("isdept"))) { // plan org rows (PlanOrgItem) take their id from uid or dept_id; a department counts its staff's records
						if (!groupSetup) u.put("dept_id", u.get("id"));
						int n = 0;
						for (Map<String, Object> rec : rows) {
							long t = num(rec.get("time"));
							Map<String, Object> c = find("user", str(rec.get("create_uid")));
							if (c != null && staff.contains(str(c.get("id"))) && hasMember(str(u.get("id")), List.of(c)) && (from <= 0 || t >= from) && (to <= 0 || t <= to)) n++;
						}
						u.put(key, n);
						if (groupSetup) { // the group view's department row: its ring, of its people set (set_num) those who wrote this period's report (finish_num)
							Req q = new Req() {{ ex = r.ex; me = r.me(); path = r.path; p.put("templet_id", r.get("templet_id")); p.put("dept_id", str(u.get("id"))); }};
							Map<String, Object> sum = obj(obj(obj(generic(q)).get("list")).get("summary_info"));
							u.putAll(map("finish_num", num(sum.get("is_submit_num")), "set_num", num(sum.get("is_submit_num")) + num(sum.get("no_submit_num"))));
						}
						continue;
					}
					int n = 0;
					for (Map<String, Object> rec : rows) {
						long t = num(rec.get("time"));
						if (str(u.get("id")).equals(str(rec.get("create_uid"))) && (from <= 0 || t >= from) && (to <= 0 || t <= to)) n++;
					}
					u.put("num", n);
					u.put(key, n);
					if (kind.equals("patrol") || kind.endsWith("visitplan")) { // a plan org's person (PlanOrgItem): his plan's clients in the range and those visited, as his plan list counts them
						Req q = new Req() {{ ex = r.ex; base = r.base; path = r.path; me = r.me(); p.putAll(r.p); p.put("uid", str(u.get("id"))); }};
						Map<String, Object> l = obj(kind.equals("patrol") ? patrolPlanList(q) : planList(q));
						u.put("plan_num", l.get("plan_num"));
						u.put("complete_num", l.get("complete_num"));
					}
				}
				Map<String, Object> set = find("rec_userset", kind + ":" + r.get("templet_id") + ":" + me.get("id")), md = find("dept", str(me.get("dept_id")));
				List<Object> su = new ArrayList<>();
				if (set != null) {
					for (String u : str(set.get("uids")).split(",")) if (find("user", u) != null) su.add(withParents(pub(user(u)), str(user(u).get("dept_id"))));
					for (String d : str(set.get("dept")).split(",")) if (find("dept", d) != null) su.add(withParents(pubDept(find("dept", d)), str(find("dept", d).get("parent_id"))));
				}
				res.put("set_user", su);
				if (md != null && list(res.get("list")).stream().allMatch(o -> str(md.get("id")).equals(str(obj(o).get(bool(obj(o).get("isdept")) ? "parent_id" : "dept_id"))))) // the caller's department where the rows stand in it: the setup screens hang the rows under it
					res.put("me_dept", map("id", str(md.get("id")), "name", str(md.get("name"))));
				if (!groupSetup) return res;
				r.p.remove("is_set"); // the group's shape: list {summary_info (the group view hears this load too: its count bar), branch {list, set_user, me_dept}}
				return map("list", map("summary_info", obj(obj(generic(r)).get("list")).get("summary_info"), "branch", res));
			}
			case "comment": {
				Map<String, Object> rec = visible(r, st, me);
				Map<String, Object> c = fields(r);
				c.remove("id");
				c.putAll(map("kind", kind, "rid", str(rec.get("id")), "uid", str(me.get("id")), "uname", str(me.get("name")),
						"name", str(me.get("name")), "avatar", str(me.get("avatar")), "time", now()));
				return insert("comment", c);
			}
			case "comments": {
				if (r.get("id").isEmpty()) return mycomments(r, st, kind, me);
				Map<String, Object> rec = visible(r, st, me);
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> c : rows("comment"))
					if (kind.equals(c.get("kind")) && str(rec.get("id")).equals(str(c.get("rid")))) l.add(c);
				return page(r, l);
			}
			case "mycomments": return mycomments(r, st, kind, me);
			default: { // delcomment
				Map<String, Object> c = find("comment", r.get("comm_id").isEmpty() ? r.get("id") : r.get("comm_id"));
				if (c == null || !kind.equals(c.get("kind"))) throw new Fail(30000, "评论不存在");
				if (!str(me.get("id")).equals(str(c.get("uid")))) throw new Fail(30000, "只能删除自己的评论");
				synchronized (Server.class) {
					store("comment").remove(c);
					save("comment");
				}
				return map("id", c.get("id"));
			}
		}
	}

	/** A user or department row with "parents": the department chain above it, nearest first. */
	static Map<String, Object> withParents(Map<String, Object> row, String dept) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d; !dept.isEmpty() && !l.contains(dept) && (d = find("dept", dept)) != null; dept = str(d.get("parent_id"))) l.add(dept);
		row.put("parents", l);
		return row;
	}

	static double dbl(Object o) { try { return Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return 0; } }

	static final java.time.ZoneId ZONE = java.time.ZoneId.systemDefault();

	static java.time.LocalDate date(long s) { return java.time.Instant.ofEpochSecond(s).atZone(ZONE).toLocalDate(); }

	static long sec(java.time.LocalDate d) { return d.atStartOfDay(ZONE).toEpochSecond(); }

	/** A work report's figures (summa_data) of uid in its period (kind workreport_1 day, _2 week, _3 month), which date names (the day's seconds, yyyyww
	 * as the app numbers weeks: week 1 holds January 1st, yyyyMM), else the one holding t: orders and their amount, visited clients, new clients, stores
	 * of the user's store plans visited, and stores visited outside them. */
	static List<Object> summa(String kind, String uid, String date, long t) {
		java.time.LocalDate[] d = period(kind, date, t);
		long a = sec(d[0]), b = sec(d[1]);
		int orders = 0, added = 0;
		double amount = 0;
		for (Map<String, Object> o : rows("rec_report_order")) if (uid.equals(str(o.get("create_uid"))) && num(o.get("time")) >= a && num(o.get("time")) < b) {
			orders++;
			amount += dbl(o.get("total_price"));
		}
		for (Map<String, Object> c : rows("rec_clientele")) if (uid.equals(str(c.get("create_uid"))) && num(c.get("time")) >= a && num(c.get("time")) < b) added++;
		Set<String> visited = new HashSet<>(), planned = new HashSet<>(), shops = new HashSet<>();
		for (Map<String, Object> v : rows("rec_visit")) if (uid.equals(str(v.get("create_uid"))) && num(v.get("time")) >= a && num(v.get("time")) < b) visited.add(str(v.get("cli_id")));
		for (Map<String, Object> p : rows("rec_patrol_plan")) if (uid.equals(str(p.get("uid"))) && num(p.get("start_time")) < b && num(p.get("end_time")) >= a)
			for (Map<String, Object> c : rows("rec_patrol_plan_cli")) if (str(p.get("id")).equals(str(c.get("plan_id")))) planned.add(str(c.get("cli_id")));
		for (Map<String, Object> v : rows("rec_patrol")) if (uid.equals(str(v.get("create_uid"))) && num(v.get("arrive_shop_time")) >= a && num(v.get("arrive_shop_time")) < b) shops.add(str(v.get("cli_id")));
		long inPlan = shops.stream().filter(planned::contains).count();
		return List.of(map("val", "total_order", "name", "订单数", "num", String.valueOf(orders)), map("val", "total_amount", "name", "订单金额", "num", String.format("%.2f", amount)),
				map("val", "visit_client", "name", "拜访客户", "num", String.valueOf(visited.size())), map("val", "add_client", "name", "新增客户", "num", String.valueOf(added)),
				map("val", "actual_shop", "name", "计划内巡店", "num", String.valueOf(inPlan)), map("val", "outside_plan_shop", "name", "计划外巡店", "num", String.valueOf(shops.size() - inPlan)));
	}

	/** A work report's period: its first day and the next period's. */
	static java.time.LocalDate[] period(String st, Map<String, Object> rec) {
		return period(st, str(rec.get(new String[] {"today_date", "week", "month"}[st.charAt(st.length() - 1) - '1'])), num(rec.get("time")));
	}

	static java.time.LocalDate[] period(String kind, String date, long t) {
		char per = kind.charAt(kind.length() - 1);
		java.time.LocalDate d = per == '1' && num(date) > 0 ? date(num(date)) : date(t);
		if (per != '1' && date.matches("\\d{6}")) d = java.time.LocalDate.of(Integer.parseInt(date.substring(0, 4)), per == '2' ? 1 : Integer.parseInt(date.substring(4)), 1)
				.plusWeeks(per == '2' ? Integer.parseInt(date.substring(4)) - 1 : 0);
		d = per == '2' ? d.with(java.time.DayOfWeek.MONDAY) : per == '3' ? d.withDayOfMonth(1) : d;
		return new java.time.LocalDate[] {d, per == '2' ? d.plusWeeks(1) : per == '3' ? d.plusMonths(1) : d.plusDays(1)};
	}

	/** Work reports by period (kind workreport_1 day, _2 week, _3 month) in time_start..time_end for the caller and subordinates:
	 * who wrote none (unsubmit) or the table of each user's periods (wrstat: a header row, then one row a user). */
	static Object reportPeriods(Req r, String st, String kind, Map<String, Object> me, boolean table) {
		char per = kind.charAt(kind.length() - 1);
		long to = num(r.get("time_end")) > 0 ? num(r.get("time_end")) : now(), from = num(r.get("time_start")) > 0 ? num(r.get("time_start")) : to;
		java.time.LocalDate p = date(from);
		p = per == '2' ? p.with(java.time.DayOfWeek.MONDAY) : per == '3' ? p.withDayOfMonth(1) : p;
		List<java.time.LocalDate> ps = new ArrayList<>();
		for (; sec(p) <= to; p = per == '2' ? p.plusWeeks(1) : per == '3' ? p.plusMonths(1) : p.plusDays(1)) ps.add(p);
		List<Map<String, Object>> users = subordinates(me, true), recs = rows(st);
		users.add(0, me);
		List<Object> out = new ArrayList<>(), head = new ArrayList<>();
		for (java.time.LocalDate d : ps) head.add(map("date", d.format(java.time.format.DateTimeFormatter.ofPattern(per == '3' ? "yyyy-MM" : "MM-dd"))));
		for (Map<String, Object> u : users) {
			List<Object> items = new ArrayList<>();
			int n = 0;
			for (java.time.LocalDate d : ps) {
				long a = sec(d), b = sec(per == '2' ? d.plusWeeks(1) : per == '3' ? d.plusMonths(1) : d.plusDays(1));
				Map<String, Object> rep = null;
				for (Map<String, Object> o : recs) {
					if (str(u.get("id")).equals(str(o.get("create_uid"))) && num(o.get("time")) >= a && num(o.get("time")) < b
							&& (r.get("templet_id").isEmpty() || r.get("templet_id").equals(str(o.get("templet_id"))))) rep = o;
				}
				if (rep != null) n++;
				String value = per == '1' ? String.valueOf(a) : d.format(java.time.format.DateTimeFormatter.ofPattern(per == '2' ? "YYYYww" : "yyyyMM", Locale.CHINA));
				items.add(map("date", obj(head.get(ps.indexOf(d))).get("date"), "status", rep == null ? "0" : "1", "show_status", rep == null ? "-" : "",
						"report_id", rep == null ? "0" : str(rep.get("id")), "report_name", rep == null ? "" : str(rep.get("templet_name"))));
				if (rep == null && !table) {
					Map<String, Object> row = pub(u);
					row.putAll(map("uname", str(u.get("name")), "report_type", String.valueOf(per), "type", String.valueOf(per), "value", value,
							"templet_id", r.get("templet_id"), "templet_name", ""));
					out.add(row);
				}
			}
			if (table) out.add(map("user_info", map("name", str(u.get("name")), "num", String.valueOf(n)), "item", items));
		}
		Map<String, Object> res = page(r, out);
		if (table && num(r.get("offset")) == 0) list(res.get("list")).add(0, map("user_info", map("name", "姓名", "num", "已交"), "item", head));
		return res;
	}

	/** A detail screen with custom fields builds its rows from ext_field: the field list of the kind's function (and the record's template). */
	static Map<String, Object> extField(String st, Map<String, Object> rec) {
		String fun = Map.of("rec_task", "21", "rec_task_summary", "60", "rec_visit", "8", "rec_farmer_visit", "51", "rec_leave", "2", "rec_travel", "3", "rec_approve_overtime", "104",
				"rec_approve_otleave", "107", "rec_approve_abnormal", "108", "rec_approve_diyapprove", "106").get(st);
		if (fun == null) fun = Map.of("rec_clientele", "9", "rec_farmer_clientele", "47", "rec_farmerpig_pig", "52", "rec_photo", "18", "rec_report_exhibit", "22", "rec_report_compete", "23", "rec_report_summa", "29").get(st); // client, pig-farm, photo, display, competitor and summary details build their rows from them
		String sub = Map.of("rec_contact", "9", "rec_farmer_contact", "47").get(st); // a contact's detail: its client function's contact fields (sub_list), as the contact form takes them
		if (fun == null) fun = sub;
		if (fun != null) for (Map<String, Object> f : store("field")) if (fun.equals(str(f.get("fun_id")))
				&& (str(f.get("templet_id")).isEmpty() || str(f.get("templet_id")).equals(str(rec.get("templet_id"))))) {
			List<Object> l = new ArrayList<>(); // each field with the record's value (val), which the modify form shows in its custom fields
			for (Object o : list(f.get(sub == null ? "list" : "sub_list"))) { Map<String, Object> c = new LinkedHashMap<>(obj(o)); if (rec.get(str(c.get("name"))) instanceof String) c.put("val", rec.get(str(c.get("name")))); l.add(c); }
			rec.putIfAbsent("ext_field", l);
		}
		return rec;
	}

	/** Others' comments on the caller's records, newest first, each with the record's fields. */
	static Object mycomments(Req r, String st, String kind, Map<String, Object> me) {
		List<Object> l = new ArrayList<>();
		List<Map<String, Object>> cs = rows("comment");
		Collections.reverse(cs);
		for (Map<String, Object> c : cs) {
			Map<String, Object> rec = kind.equals(c.get("kind")) ? find(st, str(c.get("rid"))) : null;
			if (rec == null || str(me.get("id")).equals(str(c.get("uid"))) || !str(me.get("id")).equals(str(rec.get("create_uid")))) continue;
			Map<String, Object> m = new LinkedHashMap<>(c);
			m.put(kind + "_id", str(rec.get("id")));
			m.put(kind + "_uname", str(rec.get("uname")));
			if (kind.startsWith("workreport_")) m.putAll(map("report_id", str(rec.get("id")), "report_uname", str(rec.get("uname")))); // NewMessageActivity.ReviewMessage
			if (kind.equals("farmerpig_pig")) m.putAll(map("pig_id", str(rec.get("id")), "pig_uname", str(rec.get("uname")), "cli_name", str(client(st, rec, me).get("cli_name")))); // FarmerpigMessage
			rec.forEach(m::putIfAbsent);
			l.add(m);
		}
		return page(r, l);
	}

	/** Stores every non-common param; with approvers (approval_id "a,b" or a process_list) the record waits for approval (status "2"). */
	static Map<String, Object> add(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = totals(fields(r));
		rec.remove("id");
		rec.put("create_uid", str(me.get("id")));
		rec.put("create_name", str(me.get("name")));
		if (!rec.containsKey("uid")) {
			rec.put("uid", str(me.get("id")));
			rec.put("uname", str(me.get("name")));
		}
		if (st.endsWith("_remark")) rec.put("name", str(me.get("name"))); // a client's remark row names its writer (ClientManageRemark reads name)
		rec.put("time", now());
		rec.put("time_create", now());
		rec.put("time_modified", now());
		if (!(rec.get("process_list") instanceof List) && !r.get("approval_id").isEmpty()) {
			List<Object> steps = new ArrayList<>();
			for (String a : r.get("approval_id").split(",")) steps.add(step(a));
			rec.put("process_list", steps);
		}
		if (rec.get("process_list") instanceof List) {
			rec.putIfAbsent("status", "2");
			rec.putIfAbsent("code", date(now()).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", store(st).size() + 1)); // the application's number
		}
		Map<String, Object> type = find(st + "_type", r.get("type_id")); // an application's type (seeded <kind>_type) by name, as lists and details show it
		if (type != null) rec.putIfAbsent("typename", type.get("name"));
		if (st.equals("rec_cost") || st.equals("rec_restitution")) rec.putAll(map("start_time", now(), "end_time", now())); // fees and reimbursements: the day applied
		costs(st, rec);
		if (st.equals("rec_task")) { // a task given to departments (as the org chooser offers them): their users under the lead join its workers
			Set<String> uids = new LinkedHashSet<>(Arrays.asList(str(rec.get("uid")).split(",")));
			for (String d : str(rec.get("dept_id")).split(",")) for (Map<String, Object> u : subordinates(me, true)) if (!d.isEmpty() && hasMember(d, List.of(u))) uids.add(str(u.get("id")));
			uids.remove("");
			rec.put("uid", String.join(",", uids));
		}
		if (st.equals("rec_approve_overtime")) { // overtime: its seconds (the time-off balance), its duration as the form showed it
			long s = num(rec.get("duration"));
			rec.putAll(map("seconds", s, "duration", hoursText(s)));
		}
		Map<String, Object> tpl = r.get("templet_id").isEmpty() ? null : find("templet", r.get("templet_id")); // and its template by name
		if (tpl != null) rec.putIfAbsent("templet_name", tpl.get("name"));
		Map<String, Object> set = find("rec_setting", st.substring(4));
		if (set != null && bool(set.get("is_verify"))) rec.put("verify_status", 1);
		if (st.equals("rec_report_order")) rec.putIfAbsent("order_code", date(now()).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", num(obj(find("last_id", st)).get("n")) + 1)); // the order's number, as its detail and payments show it
		if (st.equals("rec_report_order")) rec.putIfAbsent("fun_id", "12"); // terminal orders (103) send theirs; their list asks for it
		return applyCard(st, insert(st, visitPlace(st, rec)));
	}

	/** Chat cards of the approval kinds: the apply card (to the approvers) and the result card (to the applicant), as the app's message plugins name them. */
	static final Map<String, String[]> cards = Map.of("rec_leave", new String[] {"askleavelink", "askleaveapprovelink"}, "rec_travel", new String[] {"travellink", "travelapprovelink"},
			"rec_cost", new String[] {"applyfeeslink", "applyfeesapprovelink"}, "rec_restitution", new String[] {"reimbursementlink", "reimbursementapprovelink"},
			"rec_approve_overtime", new String[] {"askovertimelink", "askovertimeapprovelink"}, "rec_approve_otleave", new String[] {"presence_leave_vecation_link", "leave_vecation_approve_link"},
			"rec_approve_abnormal", new String[] {"presence_abnormal_link", "abnormal_approve_link"}, "rec_approve_diyapprove", new String[] {"askdiylink", "askdiyapprovelink"});

	/** A new application waiting for approval reaches its approvers as an apply card in their chat with the applicant. */
	static Map<String, Object> applyCard(String st, Map<String, Object> rec) {
		if (!cards.containsKey(st) || !"2".equals(str(rec.get("status")))) return rec;
		String info = applyInfo(st, rec);
		for (Object s : list(rec.get("process_list"))) if ("2".equals(str(obj(s).get("status")))) for (Object u : list(obj(s).get("user"))) {
			Map<String, Object> card = map("id", str(rec.get("id")), "status", "2", "typename", str(rec.get("typename")), "applyinfo", info),
					props = map("name", str(rec.get("create_name")), "body.type", cards.get(st)[0]);
			if (st.startsWith("rec_approve_")) { // the attendance kinds' and the custom approval's cards read one json attribute: overtime its hours (as its type) and remark,
				card.putAll(map("templet_name", str(rec.get("templet_name")), "duration", str(rec.get("duration")), "explain", str(rec.get(st.endsWith("overtime") ? "remark" : "explain"))));
				if (st.endsWith("diyapprove")) card.putAll(map("applyinfo", str(rec.get("templet_name")), "content", info)); // the custom approval its template's name (as its item and the detail that the card fetches name it) and its fields
				props.put("body.json", Json.write(card));
			} else card.forEach((k, v) -> props.put("body." + k, v));
			chat(str(rec.get("create_uid")), str(obj(u).get("id")), str(rec.get("explain")).isEmpty() ? str(rec.get("typename")) : str(rec.get("explain")), props);
		}
		return rec;
	}

	/** An application's text on its cards, as the app's items build it: the custom approval's text fields that hold a value ("申请内容 : 盖章"), an abnormal
	 * clock-in's exception, overtime's times to the minute (OverTime), else its days (ApplyItem); with the year unless both lie in this year (OverTime: unless
	 * they lie in two years). */
	static String applyInfo(String st, Map<String, Object> rec) {
		if (st.endsWith("abnormal")) return str(rec.get("exception_msg"));
		if (st.endsWith("diyapprove")) {
			List<String> l = new ArrayList<>();
			for (Object o : list(extField(st, new LinkedHashMap<>(rec)).get("ext_field"))) if (Set.of("text", "textarea").contains(str(obj(o).get("type"))) && !str(rec.get(str(obj(o).get("name")))).isEmpty())
				l.add(obj(o).get("alias") + " : " + rec.get(str(obj(o).get("name"))));
			return String.join("  ", l);
		}
		long a = num(rec.get("start_time")), b = num(rec.get("end_time"));
		boolean ot = st.endsWith("overtime"), year = date(a).getYear() == date(b).getYear() ? date(a).getYear() != date(now()).getYear() : !ot;
		java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern((year ? "yyyy年" : "") + "MM月dd日" + (ot ? " HH:mm" : ""));
		return java.time.Instant.ofEpochSecond(a).atZone(ZONE).format(f) + "~" + java.time.Instant.ofEpochSecond(b).atZone(ZONE).format(f);
	}

	/** The chat server (stubs/prosody, the company's im_port on this host) hands a chat message from the user to the other: the sender signs in
	 * (the chat password stubs/prosody/run registers), sends the text with the app's message properties (Smack's properties; "body.*" are the
	 * body's attributes) and leaves. Without a chat server nothing is sent. */
	static void chat(String from, String to, String text, Map<String, Object> props) {
		StringBuilder m = new StringBuilder("<message type='chat' to='" + to + "@im.example'><body>" + esc(text) + "</body><properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'>");
		props.put("msg_id", UUID.randomUUID().toString().replace("-", ""));
		props.put("time", System.currentTimeMillis());
		props.forEach((k, v) -> m.append("<property><name>").append(esc(k)).append("</name><value type='").append(v instanceof Long ? "long" : "string").append("'>").append(esc(str(v))).append("</value></property>"));
		send(from, to, m + "</properties></message>");
	}

	/** A server event to the user (kind notice: its type, the content as JSON in the body), as the app's IM notice handlers read it. */
	static void notice(String from, String to, String type, Map<String, Object> content) {
		send(from, to, "<message type='chat' to='" + to + "@im.example'><body>" + esc(Json.write(content)) + "</body><event xmlns='xbim:event' kind='notice' type='" + type + "'/></message>");
	}

	static void send(String from, String to, String message) {
		String open = "<stream:stream to='im.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), (int) num(store("company").get(0).getOrDefault("im_port", 5222))), 2000);
			s.setSoTimeout(5000);
			xmpp(s, "<?xml version='1.0'?>" + open, "</stream:features>");
			if (!xmpp(s, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + Base64.getEncoder().encodeToString(("\0" + from + "\0" + "123456").getBytes(StandardCharsets.UTF_8))
					+ "</auth>", "xmpp-sasl").contains("<success")) throw new IOException("sign-in refused");
			xmpp(s, open, "</stream:features>");
			xmpp(s, "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>server" + System.nanoTime() + "</resource></bind></iq>", "</iq>");
			xmpp(s, message + "</stream:stream>", "</stream:stream>");
		} catch (IOException e) {
			System.err.println("chat " + from + " -> " + to + ": " + e);
		}
	}

	/** Writes to the chat server and reads until its answer holds the text. */
	static String xmpp(Socket s, String send, String until) throws IOException {
		s.getOutputStream().write(send.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; !in.toString(StandardCharsets.UTF_8).contains(until); in.write(b, 0, n)) if ((n = s.getInputStream().read(b)) < 0) throw new EOFException(in.toString(StandardCharsets.UTF_8));
		return in.toString(StandardCharsets.UTF_8);
	}

	static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;"); }

	// ---------------------------------------------------------------- visit plans (8, 51): a plan (kind visitplan: uid, start_time, end_time) holds client rows (visitplan_cli)

	static String farmer(Req r) { return r.path.toLowerCase().startsWith("/farmer/") ? "farmer_" : ""; }

	/** /visitplan/add|edit uid, start_time, end_time, client [{id, is_important, remark}]: the plan and its client rows (an edit keeps the visited ones, and the reminders). */
	static Object planSave(Req r) {
		String pre = farmer(r), cs = r.p.remove("client"), st = "rec_" + pre + "visitplan_cli";
		Map<String, Object> me = r.me(), same = null;
		String uid = r.get("uid").isEmpty() ? str(me.get("id")) : r.get("uid");
		if (r.get("id").isEmpty()) for (Map<String, Object> p : rows("rec_" + pre + "visitplan")) // the user's plan that covers the new one's time
			if (uid.equals(str(p.get("uid"))) && num(p.get("start_time")) <= num(r.get("end_time")) && num(p.get("end_time")) >= num(r.get("start_time"))) same = p;
		if (same != null && !"1".equals(r.get("is_merge"))) throw new Fail(10001, "该时间已有拜访计划"); // the form offers to merge (is_merge=1): the clients join that plan
		List<Object> cl = list(Json.parse(cs == null || cs.isEmpty() ? "[]" : cs));
		for (Object o : cl) if (find("rec_" + pre + "clientele", str(obj(o).get("id"))) == null) throw new Fail(30000, "客户不存在"); // checked before the plan is stored
		Map<String, Object> plan = same != null ? same : r.get("id").isEmpty() ? add(r, "rec_" + pre + "visitplan", me) : edit(r, "rec_" + pre + "visitplan", me);
		Map<String, Object> alerts = new HashMap<>(); // an edit keeps the clients' reminders (set from their rows, not sent by the form)
		if (same == null) synchronized (Server.class) {
			plan.put("uname", str(user(str(plan.get("uid"))).get("name")));
			save("rec_" + pre + "visitplan");
			for (Map<String, Object> c : rows(st)) if (str(plan.get("id")).equals(str(c.get("plan_id")))) alerts.put(str(c.get("cli_id")), c.get("alert_time"));
			store(st).removeIf(c -> str(plan.get("id")).equals(str(c.get("plan_id"))) && num(c.get("status")) != 2);
			save(st);
		}
		for (Object o : cl) {
			Map<String, Object> c = obj(o), cli = find("rec_" + pre + "clientele", str(c.get("id")));
			if (same != null && rows(st).stream().anyMatch(x -> str(plan.get("id")).equals(str(x.get("plan_id"))) && str(cli.get("id")).equals(str(x.get("cli_id"))) && num(x.get("status")) != 3)) continue;
			insert(st, map("plan_id", str(plan.get("id")), "uid", str(plan.get("uid")), "create_uid", str(me.get("id")), "cli_id", str(c.get("id")),
					"name", str(cli.get("name")), "lat", str(cli.get("lat")), "lng", str(cli.get("lng")), "location", str(cli.get("address")),
					"remark", str(c.get("remark")), "is_important", bool(c.get("is_important")), "alert_time", alerts.getOrDefault(str(c.get("id")), 0), "status", 1));
		}
		return plan;
	}

	/** /visitplan/list uid (else the caller), start_time..end_time: the clients of the user's plans in that range in sections (type 1 to visit, 2 visited, 3 deleted) with its counts. */
	static Object planList(Req r) {
		String pre = farmer(r);
		Map<String, Object> me = r.me(), plan = null;
		String uid = r.get("uid").isEmpty() ? str(me.get("id")) : r.get("uid");
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		Set<Object> days = new LinkedHashSet<>(), plans = new HashSet<>();
		for (Map<String, Object> p : rows("rec_" + pre + "visitplan")) {
			if (!uid.equals(str(p.get("uid")))) continue;
			long a = num(p.get("start_time")), b = num(p.get("end_time"));
			for (java.time.LocalDate d = date(a); !d.isAfter(date(b)) && days.size() < 400; d = d.plusDays(1)) days.add(String.valueOf(sec(d)));
			if (a <= to && b >= from && plans.add(str(p.get("id")))) plan = p;
		}
		List<List<Object>> sec = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		Set<String> planned = new HashSet<>();
		for (Map<String, Object> c : rows("rec_" + pre + "visitplan_cli")) if (plans.contains(str(c.get("plan_id")))) { // the clients of every plan of the user in the range
			sec.get((int) Math.max(1, Math.min(3, num(c.get("status")))) - 1).add(c);
			planned.add(str(c.get("cli_id")));
		}
		int unplanned = 0;
		for (Map<String, Object> v : rows("rec_" + pre + "visit"))
			if (uid.equals(str(v.get("create_uid"))) && num(v.get("time")) >= from && num(v.get("time")) <= to && !planned.contains(str(v.get("cli_id")))) unplanned++;
		List<Object> item = new ArrayList<>();
		for (int i = 0; i < 3; i++) if (!sec.get(i).isEmpty()) item.add(map("type", i + 1, "list", sec.get(i), "time", ""));
		return map("item", item, "hasmore", false, "user_id", uid, "plan_id", plan == null ? "" : str(plan.get("id")), "plan_num", sec.get(0).size() + sec.get(1).size(),
				"complete_num", sec.get(1).size(), "del_num", sec.get(2).size(), "unplanned_num", unplanned, "has_plan", new ArrayList<>(days),
				"time_range", plan == null ? null : map("start_time", num(plan.get("start_time")), "end_time", num(plan.get("end_time"))),
				"is_can_edit", scope(me).contains(uid), "is_leader", uid.equals(str(me.get("id"))) ? "0" : "1");
	}

	/** /visitplan/search keyword, start_time..end_time: the people of the caller's range whose name holds the keyword (user), and the clients holding it in their plans of that range (cli). */
	static Object planSearch(Req r) {
		String pre = farmer(r), k = r.get("keyword");
		Map<String, Object> me = r.me();
		Set<String> scope = scope(me);
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		List<Object> users = new ArrayList<>(), clis = new ArrayList<>();
		Set<String> seen = new HashSet<>(); // a client once for each planner, however many of his plans hold it
		for (Map<String, Object> u : rows("user")) if (scope.contains(str(u.get("id"))) && str(u.get("name")).contains(k)) users.add(map("uid", str(u.get("id")), "name", str(u.get("name"))));
		for (Map<String, Object> p : rows("rec_" + pre + "visitplan")) {
			if (!scope.contains(str(p.get("uid"))) || num(p.get("start_time")) > to || num(p.get("end_time")) < from) continue;
			for (Map<String, Object> c : rows("rec_" + pre + "visitplan_cli")) if (str(p.get("id")).equals(str(c.get("plan_id"))) && str(c.get("name")).contains(k) && seen.add(p.get("uid") + "/" + c.get("cli_id")))
				clis.add(map("cli_id", str(c.get("cli_id")), "name", str(c.get("name")), "uid", str(p.get("uid")), "user_name", str(p.get("uname"))));
		}
		return map("user", users, "cli", clis);
	}

	/** /clientele/getlistcontact id (the client's): the contact line of its row in the client list (ClientManageActivity copies it onto the row): its main contact, else its newest contact, else none. */
	static Object listContact(Req r) {
		Map<String, Object> c = null;
		for (Object o : matching(new Req() {{ ex = r.ex; me = r.me(); p.put("cli_id", r.get("id")); strict.add("cli_id"); }}, "rec_" + farmer(r) + "contact", r.me(), "list"))
			if (c == null || bool(obj(o).get("is_major")) && !bool(c.get("is_major"))) c = obj(o);
		return c == null ? map("name", "", "position", "", "cellphone", "") : map("name", str(c.get("name")), "position", str(c.get("position")), "cellphone", str(c.get("cellphone")));
	}

	/** /client/clientele/distribution (and the farmers'): all the clients in the map's view (leftdown, righttop) as the client map reads them, each of a type: by distribution_type
	 * 1 its level, 2 its channel, 3 its classification, 4 whether it was visited in work_start_time..work_end_time (visit_count), else its template (none: the function's first).
	 * distribution_types: the types {id, name, color_type 1-8}; past eight, the eighth on are one 其他 (id 0) holding distribution_type_other_ids. is_hot 1: a row per region of
	 * the clients' addresses (province to zoom 6, city to 8, else district) with its client count (group_count); count: the clients. */
	static Object distribution(Req r) {
		String type = r.get("distribution_type"), addr = r.get("zoom").isEmpty() || dbl(r.get("zoom")) <= 6 ? "^.*?(省|自治区|市)" : dbl(r.get("zoom")) <= 8 ? "^.*?市" : "^.*?(区|县)";
		boolean hot = "1".equals(r.get("is_hot"));
		long from = num(r.get("work_start_time")), to = num(r.get("work_end_time"));
		for (String k : "distribution_type,is_hot,zoom,is_page,work_start_time,work_end_time".split(",")) r.p.remove(k);
		r.p.put("pagesize", "100000");
		String fun = !farmer(r).isEmpty() ? "47" : r.get("fun_id").matches("10[123]") ? "101" : "9", field = Map.of("1", "cli_level_id", "2", "cli_passage_ids", "3", "cli_classify_id").get(type);
		List<Map<String, Object>> types = field != null ? rows("rec_" + field.replaceAll("_ids?$", "")) : type.equals("4") ? List.of(map("id", "1", "name", "已拜访"), map("id", "2", "name", "未拜访")) : new ArrayList<>();
		if (field == null && !type.equals("4")) for (Map<String, Object> t : rows("templet")) if (fun.equals(str(t.get("fun_id")))) types.add(t);
		Map<String, Map<String, Object>> chips = new LinkedHashMap<>(); // a type's id -> its chip
		List<Object> others = new ArrayList<>();
		for (int i = 0; i < types.size(); i++) {
			boolean other = types.size() > 8 && i >= 7;
			if (other) others.add(str(types.get(i).get("id")));
			chips.put(str(types.get(i).get("id")), other ? map("id", "0", "name", "其他", "color_type", 8) : map("id", str(types.get(i).get("id")), "name", str(types.get(i).get("name")), "color_type", i + 1));
		}
		List<Object> clients = list(obj(generic(r)).get("list")), l = new ArrayList<>();
		Map<String, Map<String, Object>> regions = new LinkedHashMap<>();
		for (Object o : clients) {
			Map<String, Object> c = obj(o);
			String id = field != null ? str(c.get(field)).split(",")[0] : types.isEmpty() ? "" : str(types.get(0).get("id"));
			if (type.equals("4")) {
				long n = rows("rec_" + farmer(r) + "visit").stream().filter(v -> str(c.get("id")).equals(str(v.get("cli_id"))) && (from <= 0 || num(v.get("time")) >= from) && (to <= 0 || num(v.get("time")) <= to)).count();
				c.put("visit_count", n);
				id = n > 0 ? "1" : "2";
			} else if (field == null && !str(c.get("templet_id")).isEmpty()) id = str(c.get("templet_id"));
			Map<String, Object> chip = chips.getOrDefault(id, map()), ct = obj(listContact(new Req() {{ ex = r.ex; path = r.path; me = r.me(); p.put("id", str(c.get("id"))); }}));
			c.putAll(map("distribution_type_id", str(chip.get("id")), "color_type", chip.getOrDefault("color_type", 0), "group_count", 1,
					"contact_name", ct.get("name"), "contact_position", ct.get("position"), "contact_phone", ct.get("cellphone"))); // the card's contact line and its 打电话: the client list row's contact
			java.util.regex.Matcher m = java.util.regex.Pattern.compile(addr).matcher(str(c.get(c.containsKey("location") ? "location" : "address")));
			String region = m.find() ? m.group() : str(c.get(c.containsKey("location") ? "location" : "address"));
			Map<String, Object> g = regions.computeIfAbsent(region, k -> map("id", k, "name", k, "company", k, "location", k, "lat", 0.0, "lng", 0.0, "group_count", 0));
			int n = (int) g.get("group_count");
			g.putAll(map("lat", ((double) g.get("lat") * n + dbl(c.get("lat"))) / (n + 1), "lng", ((double) g.get("lng") * n + dbl(c.get("lng"))) / (n + 1), "group_count", n + 1));
			l.add(c);
		}
		return map("list", hot ? new ArrayList<>(regions.values()) : l, "count", clients.size(), "total", clients.size(), "hasmore", false,
				"distribution_types", new ArrayList<>(new LinkedHashSet<>(chips.values())), "distribution_type_other_ids", others);
	}

	/** A visit keeps its fix as visit_location/visit_lat/visit_lng and its client's name, place and visit count as name/cli_name, cli_location/cli_lat/cli_lng, visit_num (what list and detail read). */
	static Map<String, Object> visitPlace(String st, Map<String, Object> rec) {
		if (!st.endsWith("visit")) return rec;
		for (String k : "location,lat,lng".split(",")) if (rec.containsKey(k)) rec.put("visit_" + k, rec.get(k));
		Map<String, Object> c = find(st.replace("visit", "clientele"), str(rec.get("cli_id")));
		if (c != null) rec.putAll(map("name", str(c.get("name")), "cli_name", str(c.get("name")), "cli_location", str(c.get("address")), "cli_lat", str(c.get("lat")), "cli_lng", str(c.get("lng"))));
		if (c != null && !rec.containsKey("id")) { // a new visit is the client's n-th
			int n = 1;
			for (Map<String, Object> v : rows(st)) if (str(c.get("id")).equals(str(v.get("cli_id")))) n++;
			rec.put("visit_num", String.valueOf(n));
		}
		Map<String, Object> pc = find(st.replace("visit", "visitplan_cli"), str(rec.get("plan_cli_id"))); // a visit done from a plan marks the plan's client visited
		if (pc != null) synchronized (Server.class) {
			pc.put("status", 2);
			save(st.replace("visit", "visitplan_cli"));
		}
		return rec;
	}

	/** A record with goods lines ("data": [{amount, sin_price|price}]) gets total_num (lines) and total_price unless sent. */
	static Map<String, Object> totals(Map<String, Object> rec) {
		if (!(rec.get("data") instanceof List)) return rec;
		double sum = 0;
		for (Object o : list(rec.get("data"))) sum += dbl(obj(o).get("amount")) * dbl(obj(o).get(obj(o).containsKey("sin_price") ? "sin_price" : "price"));
		rec.putIfAbsent("total_num", String.valueOf(list(rec.get("data")).size()));
		rec.putIfAbsent("total_price", String.valueOf(Math.round(sum * 100) / 100.0));
		return rec;
	}

	/** Seconds in the forms' words: "N小时", "N小时M分钟" or "M分钟". */
	static String hoursText(long s) {
		long h = s / 3600, m = s / 60 % 60;
		return h > 0 ? h + "小时" + (m > 0 ? m + "分钟" : "") : m + "分钟";
	}

	/** A fee application's or reimbursement's detail lines (added or changed): each line's type by name, the record's types and its total (cost). */
	static void costs(String st, Map<String, Object> rec) {
		if (!st.equals("rec_cost") && !st.equals("rec_restitution")) return;
		Set<String> names = new LinkedHashSet<>(); // each type once
		double cost = 0;
		for (Object o : list(rec.get("data"))) {
			Map<String, Object> t = find(st + "_type", str(obj(o).get("type_id")));
			if (t != null) {
				obj(o).put("typename", t.get("name"));
				names.add(str(t.get("name")));
			}
			cost += dbl(obj(o).get("cost"));
		}
		rec.putAll(map("typename", String.join(",", names), "cost", String.format("%.2f", cost)));
	}

	static Map<String, Object> edit(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = own(r, st, me);
		synchronized (Server.class) {
			rec.putAll(visitPlace(st, totals(fields(r))));
			costs(st, rec);
			Map<String, Object> type = find(st + "_type", r.get("type_id")); // a changed type by name, as add() names it
			if (type != null) rec.put("typename", type.get("name"));
			if ("3".equals(str(rec.get("status"))) && !r.get("approval_id").isEmpty()) { // a rejected application sent again to its approvers waits for them anew
				List<Object> steps = new ArrayList<>();
				for (String a : r.get("approval_id").split(",")) steps.add(step(a));
				rec.putAll(map("process_list", steps, "status", "2"));
			}
			rec.put("time_modified", now());
			save(st);
		}
		return rec;
	}

	/** Request params that are not common ones; a value holding a JSON array or object is kept as JSON. */
	static Map<String, Object> fields(Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			if (reserved.contains(e.getKey())) continue;
			Object v = e.getValue();
			if (e.getValue().startsWith("[") || e.getValue().startsWith("{")) {
				try { v = Json.parse(e.getValue()); } catch (RuntimeException x) { /* plain text */ }
			}
			m.put(e.getKey(), v);
		}
		return m;
	}

	static Map<String, Object> step(String uid) {
		return map("user", List.of(map("id", uid, "name", str(user(uid).get("name")))), "status", "2", "remark", "", "time", 0);
	}

	/** The ids of an application's approvers (its steps' users). */
	static String approvers(Map<String, Object> rec) {
		StringJoiner j = new StringJoiner(",");
		for (Object s : list(rec.get("process_list"))) for (Object u : list(obj(s).get("user"))) j.add(str(obj(u).get("id")));
		return j.toString();
	}

	/** When an application passed (its last agreed step), 0 while it hasn't. */
	static long passed(Map<String, Object> rec) {
		long t = 0;
		if ("1".equals(str(rec.get("status")))) for (Object s : list(rec.get("process_list"))) if ("1".equals(str(obj(s).get("status")))) t = Math.max(t, num(obj(s).get("time")));
		return t;
	}

	/** One of the people (ids, comma separated) is among those chosen (users) or in one of the chosen departments (or their sub-departments). */
	static boolean staff(String users, String depts, String people) {
		for (String id : people.split(",")) {
			Map<String, Object> u = find("user", id);
			if (Arrays.asList(users.split(",")).contains(id) || u != null && Arrays.stream(depts.split(",")).anyMatch(d -> !d.isEmpty() && hasMember(d, List.of(u)))) return true;
		}
		return false;
	}

	/** The client list's work filters: visited or not (visit_status; plan_visit_status its store visits), visited N times (visit_num, patrol_num) in
	 * visit_time_*, patrol_time_*; 未标注位置 (is_location 2) no location. */
	static boolean work(Req r, String st, Map<String, Object> rec) {
		for (String w : new String[] {"visit", "patrol"}) {
			String kind = w.equals("visit") ? st.replace("clientele", "visit") : "rec_patrol", done = r.get(w.equals("visit") ? "visit_status" : "plan_visit_status"), n = r.get(w + "_num");
			if (done.matches("[12]") && (works(kind, rec, 0, 0) > 0) != done.equals("1")) return false;
			if (!n.isEmpty() && works(kind, rec, num(r.get(w + "_time_start")), num(r.get(w + "_time_end"))) != num(n)) return false;
		}
		return !r.get("is_location").matches("[12]") || (dbl(rec.get("lat")) != 0) == r.get("is_location").equals("1");
	}

	/** How many records of the kind the client has in from..to (0: open). */
	static int works(String st, Map<String, Object> cli, long from, long to) {
		int n = 0;
		for (Map<String, Object> w : rows(st)) if (str(cli.get("id")).equals(str(w.get("cli_id"))) && (from <= 0 || num(w.get("time")) >= from) && (to <= 0 || num(w.get("time")) <= to)) n++;
		return n;
	}

	/** Creator in the caller's scope, or the caller named in a uid field or an approval step. */
	static boolean sees(Map<String, Object> rec, Map<String, Object> me, Set<String> scope) {
		String id = str(me.get("id"));
		if (!rec.containsKey("create_uid") || scope.contains(str(rec.get("create_uid")))) return true;
		for (Map.Entry<String, Object> e : rec.entrySet()) {
			if ((e.getKey().endsWith("uid") || e.getKey().endsWith("uids") || e.getKey().equals("approval_id") || e.getKey().equals("delivery_id"))
					&& Arrays.asList(str(e.getValue()).split(",")).contains(id)) return true;
		}
		for (Object s : list(rec.get("process_list")))
			for (Object u : list(obj(s).get("user"))) if (id.equals(str(obj(u).get("id")))) return true;
		return false;
	}

	/** A client's photos (setphoto): add_pics (a JSON list of pic, location, lat, lng) joins them, remove_pics (a photo id) drops one; answers the photos. */
	static Map<String, Object> pics(Req r, String st, Map<String, Object> me) {
		synchronized (Server.class) {
			Map<String, Object> rec = visible(r, st, me);
			List<Object> pics = new ArrayList<>(list(rec.get("pics")));
			pics.removeIf(p -> str(obj(p).get("id")).equals(r.get("remove_pics")));
			for (Object o : list(Json.parse(r.get("add_pics").isEmpty() ? "[]" : r.get("add_pics")))) {
				Map<String, Object> p = new LinkedHashMap<>(obj(o));
				p.put("id", String.valueOf(System.nanoTime()));
				p.put("time", now());
				pics.add(p);
			}
			rec.put("pics", pics);
			save(st);
			return map("pics", pics);
		}
	}

	static Map<String, Object> visible(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = find(st, r.get("id"));
		if (rec == null || !shared.contains(st) && !sees(rec, me, scope(me))) throw new Fail(rec == null ? 11000 : 30000, "记录不存在或已删除");
		return rec;
	}

	static Map<String, Object> own(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = visible(r, st, me);
		if (!scope(me).contains(str(rec.get("create_uid")))) throw new Fail(30000, "没有修改该记录的权限");
		return rec;
	}

	static double dist(Map<String, Object> rec, Req r) {
		try {
			double dy = Double.parseDouble(str(rec.get("lat"))) - Double.parseDouble(r.get("lat"));
			double dx = (Double.parseDouble(str(rec.get("lng"))) - Double.parseDouble(r.get("lng"))) * Math.cos(Math.toRadians(Double.parseDouble(r.get("lat"))));
			return Math.sqrt(dx * dx + dy * dy) * 111320;
		} catch (NumberFormatException e) { return Double.MAX_VALUE; }
	}

	/** The record's lat/lng lies in the box of two "lat,lng" corners. */
	static boolean inside(Map<String, Object> rec, String sw, String ne) {
		String[] a = sw.split(","), b = ne.split(",");
		double lat = dbl(rec.get("lat")), lng = dbl(rec.get("lng"));
		return a.length == 2 && b.length == 2 && lat >= dbl(a[0]) && lat <= dbl(b[0]) && lng >= dbl(a[1]) && lng <= dbl(b[1]);
	}

	/** Filtered page of visible records, newest first, or nearest first (to the request's lat/lng; each gets its "distance" in metres). */
	static Object listRecords(Req r, String st, Map<String, Object> me, String mode) { return page(r, matching(r, st, me, mode)); }

	static List<Object> matching(Req r, String st, Map<String, Object> me, String mode) {
		boolean near = mode.equals("near") || st.endsWith("clientele") && r.get("sort").equals("2"); // the client list's sort: 1 newest first, 2 nearest first (3 to 5 below)
		Set<String> scope = scope(me);
		List<Object> out = new ArrayList<>();
		String search = r.get("search").isEmpty() ? r.get("keyword") : r.get("search");
		if (search.isEmpty() && st.startsWith("rec_workreport_")) search = r.get("summary"); // the work report search (SearchFilterItem2 "summary"): a word in the report
		boolean byId = st.endsWith("clientele") && !search.isEmpty() && find(st, search) != null; // the list's client filter sends the chosen client's id
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		if (from == 0 && to == 0) { from = num(r.get("time_start")); to = num(r.get("time_end")); }
		from = firstDay(from, to);
		if (r.p.containsKey("view_range")) r.p.put("type", String.valueOf(num(r.p.remove("view_range")) + 1)); // the 调休 and 补卡 lists' look range: 0 all, 1 those I approve, 2 mine (type 1 to 3)
		Set<String> must = new HashSet<>(st.endsWith("clientele") ? List.of("area_id", "cli_type", "cli_passage_id", "cli_level_id", "cli_classify_id", "cli_source_id", "cli_progress_id", "superior_id") : List.of());
		for (Object f : list(extField(st, new LinkedHashMap<>()).get("ext_field"))) if (!bool(obj(f).get("is_system"))) must.add(str(obj(f).get("name"))); // filters a record must hold (未选择 "0": none): the client attributes and the kind's custom fields
		List<Map<String, Object>> rows = rows(st);
		rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
		if (near) rows.sort(Comparator.comparingDouble(a -> dist(a, r)));
		next:
		for (Map<String, Object> rec : rows) {
			if (!mode.equals("check") && !shared.contains(st) && !sees(rec, me, scope)) continue;
			boolean appr = rec.get("process_list") instanceof List, own = str(me.get("id")).equals(str(rec.get("create_uid")));
			String look = st.equals("rec_task") ? "" : appr || !rec.containsKey("type") || st.endsWith("clientele") ? r.get("type") : ""; // look range: approvals 2 those I approve (我审批的: waiting for me, passed or refused), 3 mine; others 2 mine, 3 subordinates' (a client's own type is its 客户类型)
			String tl = st.equals("rec_task") ? r.get("type") : ""; // tasks: 1 assigned by me, 2 assigned to me, 3 all, 4 my subordinates'
			if (tl.equals("1") && !own || tl.equals("2") && !Arrays.asList(str(rec.get("uid")).split(",")).contains(str(me.get("id")))
					|| tl.equals("4") && (own || !scope.contains(str(rec.get("create_uid"))))) continue;
			if (look.equals("3") && appr != own || look.equals("2") && (appr ? !Arrays.asList(approvers(rec).split(",")).contains(str(me.get("id"))) : !own)) continue;
			if (r.get("uid").equals("0") && own) continue; // a look range sent as uid (client visits): -1 all, 0 subordinates'
			String who = r.p.containsKey("submit_id") || tl.matches("[24]") ? "create_uid" : "uid", users = r.get(r.p.containsKey("submit_id") ? "submit_id" : "uid").replaceAll("^-1$|^0$", "");
			if (rec.containsKey(who) && (!users.isEmpty() || !r.get("dept").isEmpty()) && !staff(users, r.get("dept"), str(rec.get(who)))) continue; // the people chosen (a task's assigner where the look is what was assigned to me or by my subordinates), or their departments
			String by = r.get("approval_id_str").isEmpty() && appr ? r.get("approval_id") : r.get("approval_id_str");
			if (!by.isEmpty() && !staff(by, "", approvers(rec))) continue; // 审批人: one of its steps'
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				String k = e.getKey(), v = e.getValue(), f = st.endsWith("clientele") && k.matches("cli_(type|passage_id|progress_id)") ? (k.equals("cli_type") ? "type" : k + "s") : k; // 类型 is the client's type, 渠道 and 进展 its lists
				if (v.isEmpty() || reserved.contains(k) || !rec.containsKey(f) && !r.strict.contains(k) && !must.contains(k) || k.matches("lat|lng|uid|submit_id|dept|approval_id_str") || appr && k.equals("approval_id")
						|| k.equals("type") && !look.isEmpty() || appr && k.equals("status") && v.equals("0") || st.equals("rec_task") && k.equals("status")
						|| st.endsWith("clientele") && k.matches("(plan_)?visit_status|(visit|patrol)_num|is_location")) continue; // approval status "0": all (ApprovalStatusFilterItem); a task's status and the client's work as shown (below)
				if (Collections.disjoint(Arrays.asList(v.split(",")), Arrays.asList((must.contains(k) && str(rec.get(f)).isEmpty() ? "0" : str(rec.get(f))).split(",")))) continue next;
			}
			for (Map.Entry<String, String> e : r.p.entrySet()) { // the other ranges (<field>_start, _end) over the record's field, or what the range names
				String k = e.getKey(), f = k.replaceAll("_start$", "");
				long b = num(r.get(f + "_end")), a = firstDay(num(e.getValue()), b);
				if (k.equals(f) || k.equals("time_start") || f.matches("(visit|patrol)_time") || a <= 0 && b <= 0) continue;
				long[] t = f.equals("ot_time") ? new long[] {num(rec.get("start_time")), num(rec.get("end_time"))} : new long[] {f.matches("approval_(time|pass)") ? passed(rec)
						: num(rec.get(Map.of("submit_time", "time", "firstuptime", "time", "lastuptime", "time_modified", "presence_day", "presence_time").getOrDefault(f, f))), 0};
				if (t[0] <= 0 || b > 0 && t[0] > b || Math.max(t[0], t[1]) < a) continue next;
			}
			long t0 = num(rec.get(st.equals("rec_task") ? "end_time" : "time")), t1 = t0; // a task's range is its deadline (最后期限), a report's its day, week or month
			if (st.startsWith("rec_workreport_")) { java.time.LocalDate[] d = period(st, rec); t0 = sec(d[0]); t1 = sec(d[1]) - 1; }
			if (from > 0 && t1 < from || to > 0 && t0 > to) continue;
			if (st.endsWith("clientele") && !work(r, st, rec)) continue;
			String kf = r.get("cli_fun"); // the analysis lists: the terminals (101) or the clients (!101), as their page counts them; an order by its client
			if (!kf.isEmpty() && kf.startsWith("!") == kf.replace("!", "").equals(str((st.equals("rec_clientele") ? rec : obj(find("rec_clientele", str(rec.get("cli_id"))))).get("fun_id")))) continue;
			if (!search.isEmpty() && (byId ? !search.equals(str(rec.get("id"))) : !Json.write(rec.values()).contains(search))) continue;
			if (!r.get("leftdown").isEmpty() && !inside(rec, r.get("leftdown"), r.get("righttop"))) continue; // a map's visible region
			if (near) {
				rec = new LinkedHashMap<>(rec);
				double d = dist(rec, r);
				if (d < Double.MAX_VALUE) rec.put("distance", Math.round(d));
				else if (mode.equals("near") && !r.get("lat").isEmpty()) continue; // a nearby list holds the records that have a position (the map's, sent no lat, keeps its box)
			}
			int n = comments(st, rec);
			if (n > 0) (rec = new LinkedHashMap<>(rec)).put("comm_num", n); // a row's comments show from their count
			if (st.equals("rec_farmerpig_pig")) (rec = new LinkedHashMap<>(rec)).put("is_add_end", str(me.get("id")).equals(str(rec.get("create_uid"))) && num(rec.get("end_time")) <= 0); // 添加结束信息 on its maker's rows until it has ended
			Map<String, Object> row = client(st, rec, me);
			String state = st.equals("rec_task") ? r.get("status") : "", mk = st.startsWith("rec_workreport_") ? r.get("is_make_up") : ""; // as the row shows them: a task's status, a report 补写 (1) or not (2)
			if (!state.isEmpty() && !Arrays.asList(state.split(",")).contains(str(row.get("status"))) || mk.matches("[123]") && !mk.equals(bool(row.get("is_make_up")) ? "1" : "2")) continue;
			out.add(row);
		}
		String sort = st.endsWith("clientele") ? r.get("sort") : ""; // 3 fewest visits first, 4 most first, 5 unvisited longest first
		if (sort.matches("[345]")) out.sort(Comparator.comparingLong(o -> sort.equals("5") ? num(obj(o).get("visit_last_time")) : (sort.equals("3") ? 1 : -1) * num(obj(o).get("visit_num"))));
		return out;
	}

	/** A range of days (its end a day's last second) starts at its first day's start, whatever the hour the date picker kept. */
	static long firstDay(long from, long to) {
		return from > 0 && to > 0 && to == sec(date(to).plusDays(1)) - 1 ? sec(date(from)) : from;
	}

	/** How many stored comments a record of the store has. */
	static int comments(String st, Map<String, Object> rec) {
		int n = 0;
		for (Map<String, Object> c : rows("comment")) if (st.substring(4).equals(c.get("kind")) && str(rec.get("id")).equals(str(c.get("rid")))) n++;
		return n;
	}

	/** A client row as the client screens read it: its name also as "company", open to the caller (is_enter), editable by its creator's chain. */
	static Map<String, Object> client(String st, Map<String, Object> rec, Map<String, Object> me) {
		if (st.startsWith("rec_workreport_")) return report(st, rec, me);
		if (st.equals("rec_task")) return task(rec, me);
		Map<String, Object> cli = st.matches("rec_(report_order|farmerpig_pig|promotion_inspection|cost|restitution|approve_diyapprove)") ? find("rec_clientele", str(rec.get("cli_id"))) : null;
		if (cli != null) { // an order (a pig-farm record, a promotion inspection, a fee, a reimbursement, a custom approval) keeps only cli_id; lists and details show the client's name (cli_name), an order's detail its place (客户位置)
			rec = new LinkedHashMap<>(rec);
			if (str(rec.get("cli_name")).isEmpty()) rec.put("cli_name", str(cli.get("name")));
			if (st.equals("rec_report_order")) rec.putAll(map("cli_location", str(cli.get(cli.containsKey("location") ? "location" : "address")), "cli_lat", str(cli.get("lat")), "cli_lng", str(cli.get("lng"))));
		}
		if (st.equals("rec_approve_diyapprove")) { // and a custom approval its goods (商品) by name, empty where none was picked, as its detail and its 修改 read them
			rec = new LinkedHashMap<>(rec);
			rec.putIfAbsent("mer_id", "");
			rec.putIfAbsent("mer_name", str(obj(find("rec_report_goods", str(rec.get("mer_id")))).get("name")));
		}
		Map<String, Object> rc = (st.startsWith("rec_report_") && !st.equals("rec_report_order") || st.equals("rec_payment_record")) && str(rec.get("name")).isEmpty() ? find("rec_clientele", str(rec.get("cli_id"))) : null;
		if (rc != null) { // the other reports and the payments keep cli_id too; their lists and details show the client as "name" (a payment's rows as cli_name)
			rec = new LinkedHashMap<>(rec);
			rec.put("name", str(rc.get("name")));
			if (st.equals("rec_payment_record")) rec.put("cli_name", str(rc.get("name")));
		}
		if (st.matches("rec_report_(storage|daysale|return|date|arrival)") && rec.get("data") instanceof List) { // stock, sales, returns, shelf-life, arrival: the goods lines as the list (mer_count) and detail (mer_list, the amount as mer_num; arrival's "list") read them
			rec = new LinkedHashMap<>(rec);
			List<Object> l = new ArrayList<>();
			for (Object o : list(rec.get("data"))) {
				Map<String, Object> m = new LinkedHashMap<>(obj(o));
				m.put("mer_num", m.get("number"));
				l.add(m);
			}
			rec.put(st.endsWith("arrival") ? "list" : "mer_list", l);
			rec.put("mer_count", String.valueOf(l.size()));
		}
		if (st.equals("rec_patrol_route")) { // a patrol route as its list and detail read it (Route: route_id, route_name, the executor's name, its client count and clients)
			rec = new LinkedHashMap<>(rec);
			Map<String, Object> u = find("user", str(rec.get("uid")));
			List<Object> cl = new ArrayList<>();
			for (Object o : list(rec.get("client"))) {
				Map<String, Object> c = find("rec_clientele", str(obj(o).get("id")));
				if (c != null) cl.add(map("id", c.get("id"), "name", c.get("name"), "lat", c.get("lat"), "lng", c.get("lng"), "location", c.get("address"), "is_important", bool(obj(o).get("is_important"))));
			}
			rec.putAll(map("route_id", rec.get("id"), "route_name", rec.get("name"), "user_name", u == null ? "" : u.get("name"),
					"cli_num", list(rec.get("client")).size(), "cli_list", cl, "is_have_join", scope(me).contains(str(rec.get("uid"))))); // the caller may put it on his or his subordinate's plan days
		}
		if (st.matches("rec_(leave|travel)")) (rec = new LinkedHashMap<>(rec)).put(st.substring(4) + "_info", str(rec.get("typename")) + " " + applyInfo(st, rec)); // a leave's or trip's line in the lists (AskLeave, Travel: "<type> <the rest>"): its type, then its days as its card gives them
		if (!st.endsWith("clientele")) return rec;
		rec = new LinkedHashMap<>(rec);
		rec.putIfAbsent("company", rec.get("name"));
		if (rec.get("address") != null) rec.putIfAbsent("location", rec.get("address")); // its place as the app reads it (Company.location, the 地址 field)
		for (Map<String, Object> c : rows(st.replace("clientele", "contact"))) if (str(rec.get("id")).equals(str(c.get("cli_id"))) && bool(c.get("is_major"))) rec.put("contact_json", c); // its main contact (打电话, the form)
		for (String k : new String[] {"classify", "source"}) { // its 客户类别 and 客户来源 by name, as the form and the detail read them
			Map<String, Object> a = find("rec_cli_" + k, str(rec.get("cli_" + k + "_id")));
			if (a != null) rec.put("cli_" + k + "_name", str(a.get("name")));
		}
		for (String[] k : new String[][] {{"area", "area_id"}, {"type", "type"}, {"passage", "cli_passage_ids"}, {"progress", "cli_progress_ids"}}) { // its 区域, 类型, 渠道 and 客户进展 as lists
			List<Object> l = new ArrayList<>();
			for (String id : str(rec.get(k[1])).split(",")) if (find("rec_cli_" + k[0], id) != null) l.add(map("id", id, "name", str(find("rec_cli_" + k[0], id).get("name"))));
			if (!l.isEmpty()) rec.put("cli_" + k[0] + "_list", l);
		}
		rec.put("is_enter", "1");
		for (String w : new String[] {"visit", "patrol"}) { // its visits and store visits, as its list row tells them and the list's sorts 3 to 5 order them
			int n = 0;
			long last = 0;
			for (Map<String, Object> v : rows(w.equals("visit") ? st.replace("clientele", "visit") : "rec_patrol")) if (str(rec.get("id")).equals(str(v.get("cli_id")))) { n++; last = Math.max(last, num(v.get("time"))); }
			rec.putAll(map(w + "_num", n, w + "_last_time", last));
		}
		boolean mine = scope(me).contains(str(rec.get("create_uid")));
		rec.putIfAbsent("edit", mine);
		rec.putIfAbsent("auth", map("edit", mine, "delete", mine, "verify", bool(me.get("is_manage")) || mine && !str(me.get("id")).equals(str(rec.get("create_uid"))))); // as the detail's, also on an edit's reply (the detail shows it again)
		return rec;
	}

	/** A task as its list and detail show it: the lead (creator) and the workers (uid), who of them has not seen it (view_uids),
	 * works on it or summed it up (task_summary); the caller's part (is_lead, summa_id, type 1 when assigned to the caller) and
	 * status 1 not seen, 2 to be completed, 3 completed (the caller's own as a worker, else of all workers). */
	static Map<String, Object> task(Map<String, Object> rec, Map<String, Object> me) {
		rec = new LinkedHashMap<>(rec);
		List<Object> users = new ArrayList<>(), noView = new ArrayList<>(), will = new ArrayList<>(), fin = new ArrayList<>();
		List<String> seen = Arrays.asList(str(rec.get("view_uids")).split(","));
		String id = str(me.get("id")), mine = "", own = "", names = "";
		for (String u : str(rec.get("uid")).split(",")) {
			Map<String, Object> usr = find("user", u), sum = null;
			if (usr == null) continue;
			for (Map<String, Object> o : rows("rec_task_summary")) if (str(rec.get("id")).equals(str(o.get("task_id"))) && u.equals(str(o.get("create_uid")))) sum = o;
			String state = sum != null ? "3" : seen.contains(u) ? "2" : "1";
			(sum != null ? fin : seen.contains(u) ? will : noView).add(pub(usr));
			users.add(pub(usr));
			if (users.size() <= 3) names += (names.isEmpty() ? "" : ",") + str(usr.get("name"));
			if (u.equals(id)) { own = state; mine = sum == null ? "" : str(sum.get("id")); }
		}
		Map<String, Object> lead = find("user", str(rec.get("create_uid")));
		rec.putAll(map("task_user", users, "lead_user", lead == null ? List.of() : List.of(pub(lead)), "no_view", noView, "will", will, "finish", fin,
				"person_num", String.valueOf(users.size()), "finish_num", String.valueOf(fin.size()), "is_lead", id.equals(str(rec.get("create_uid"))),
				"is_del", id.equals(str(rec.get("create_uid"))), "is_edit", id.equals(str(rec.get("create_uid"))), // the lead's buttons on the detail
				"summa_id", mine, "type", own.isEmpty() ? 0 : 1, "uname", names, "create_time", num(rec.get("time")),
				"assign_uname", lead == null ? "" : str(lead.get("name")), "assign_avatar", lead == null ? "" : str(lead.get("avatar")),
				"status", !own.isEmpty() ? own : !users.isEmpty() && fin.size() == users.size() ? "3" : noView.isEmpty() ? "2" : "1"));
		return rec;
	}

	/** A work report as its list rows and detail show it: times as text, the writer's department, is_edit for the writer, and
	 * diy_show_list: {title, data} of each text field of its template's field list (fun 35/36/37) that holds a value. */
	static Map<String, Object> report(String st, Map<String, Object> rec, Map<String, Object> me) {
		rec = new LinkedHashMap<>(rec);
		java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		rec.put("time_create", java.time.Instant.ofEpochSecond(num(rec.get("time"))).atZone(ZONE).format(f));
		rec.put("firstupdate", rec.get("time_create"));
		rec.put("lastupdate", java.time.Instant.ofEpochSecond(num(rec.get("time_modified"))).atZone(ZONE).format(f));
		rec.put("is_edit", str(me.get("id")).equals(str(rec.get("create_uid"))));
		rec.put("is_make_up", num(rec.get("time")) >= sec(period(st, rec)[1])); // 补写: written after its day (week, month) ended
		Map<String, Object> u = find("user", str(rec.get("create_uid"))), d = u == null ? null : find("dept", str(u.get("dept_id")));
		if (d != null) rec.putIfAbsent("dept_name", str(d.get("name")));
		String fun = String.valueOf(34 + st.charAt(st.length() - 1) - '0');
		Map<String, Object> fl = null;
		for (Map<String, Object> o : store("field")) if (fun.equals(str(o.get("fun_id"))) && (fl == null || str(rec.get("templet_id")).equals(str(o.get("templet_id"))))) fl = o;
		List<Object> show = new ArrayList<>();
		if (fl != null) for (Object o : list(fl.get("list"))) {
			String type = str(obj(o).get("type")), v = str(rec.get(str(obj(o).get("name"))));
			if (!type.equals("date") && !type.equals("pic") && !v.isEmpty()) show.add(map("title", str(obj(o).get("alias")), "data", v));
		}
		rec.put("diy_show_list", show);
		if (fl != null) rec.put("ext_field", fl.get("list")); // the detail builds its rows from the field list
		return rec;
	}

	/** A client's name is taken by another client: error 11001 with that client's id. */
	static Req unique(Req r, String st) {
		if (!st.endsWith("clientele") || r.get("name").isEmpty()) return r;
		for (Map<String, Object> c : rows(st)) {
			if (r.get("name").equals(str(c.get("name"))) && !r.get("id").equals(str(c.get("id")))) {
				Fail f = new Fail(11001, "客户名称已存在");
				f.more.put("id", str(c.get("id")));
				throw f;
			}
		}
		return r;
	}

	/** One page from "offset" (the count already shown): {list, offset, hasmore, total}. */
	static Map<String, Object> page(Req r, List<Object> all) {
		int off = (int) Math.max(0, num(r.get("offset")));
		int size = (int) num(r.get("pagesize").isEmpty() ? r.get("page_size") : r.get("pagesize"));
		if (size <= 0) size = "0".equals(r.get("is_page")) ? Math.max(1, all.size()) : PAGE; // a map asks for all (is_page 0)
		int end = Math.min(all.size(), off + size);
		return map("list", off >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(off, end)),
				"offset", String.valueOf(end), "hasmore", end < all.size(), "total", all.size(), "count", all.size(), "servertime", now());
	}

	/** An application's editmode for the caller: 1 its applicant changes and sends it again once refused, 2 the approver who passed it on to the
	 * waiting last approver he chose (chooser) may change him (自由审批), else 0. */
	static int editmode(Map<String, Object> rec, Map<String, Object> me) {
		List<Object> steps = list(rec.get("process_list"));
		if ("3".equals(str(rec.get("status")))) return str(me.get("id")).equals(str(rec.get("create_uid"))) ? 1 : 0;
		Map<String, Object> last = steps.isEmpty() ? map() : obj(steps.get(steps.size() - 1));
		return "2".equals(str(rec.get("status"))) && "2".equals(str(last.get("status"))) && str(me.get("id")).equals(str(last.get("chooser"))) ? 2 : 0;
	}

	/** type 1 passes the waiting step (to approval_id's new step, or done), 2 rejects, 3 hands the step on to approval_id. */
	static Object approve(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = visible(r, st, me);
		synchronized (Server.class) {
			List<Object> steps = list(rec.get("process_list"));
			Map<String, Object> wait = null;
			for (Object s : steps) if ("2".equals(str(obj(s).get("status")))) { wait = obj(s); break; }
			boolean mine = "3".equals(r.get("type")) && editmode(rec, me) == 2; // type 3: who chose the waiting approver changes him
			if (wait != null && !"3".equals(r.get("type"))) for (Object u : list(wait.get("user"))) mine |= str(me.get("id")).equals(str(obj(u).get("id")));
			if (!mine) throw new Fail(30000, "当前不是您审批");
			String type = r.get("type"), next = r.get("approval_id");
			wait.put("remark", r.get("approve_remark"));
			wait.put("time", now());
			if ("2".equals(type)) {
				wait.put("status", "3");
				rec.put("status", "3");
			} else if ("1".equals(type) || "3".equals(type)) {
				if ("1".equals(type)) wait.put("status", "1");
				else steps.remove(wait);
				if (!next.isEmpty()) { Map<String, Object> ns = step(next); ns.put("chooser", str(me.get("id"))); steps.add(ns); } // who chose him may change him (editmode 2)
				boolean waiting = false;
				for (Object s : steps) waiting |= "2".equals(str(obj(s).get("status")));
				rec.put("status", waiting ? "2" : "1");
				if (st.equals("rec_report_order") && !waiting) rec.putAll(map("delivery_status", "2", "is_deliver_goods", true)); // an approved order waits for delivery (report setting "3")
			} else throw new Fail(30000, "审批类型错误");
			rec.put("process_list", steps);
			Map<String, Object> c = st.equals("rec_approve_abnormal") && "1".equals(rec.get("status")) ? find("rec_attendance", str(rec.get("presence_id"))) : null;
			if (c != null) { // a passed correction makes the clock-in it names normal
				c.put("status", "1");
				c.put("is_click_rang", "true");
				save("rec_attendance");
			}
			save(st);
		}
		if ("1".equals(r.get("send_im")) && cards.containsKey(st) && !"3".equals(r.get("type"))) // the applicant's chat with the approver gets the result card
			chat(str(me.get("id")), str(rec.get("create_uid")), str(rec.get("typename")).isEmpty() ? "审批" : str(rec.get("typename")), map("name", str(me.get("name")), "body.type", cards.get(st)[1],
					"body.json", Json.write(map("agree", "1".equals(r.get("type")) ? "1" : "0", "remark", r.get("approve_remark"), "typename", str(rec.get(st.endsWith("overtime") ? "duration" : "typename")) + str(rec.get("templet_name")),
							"applyinfo", applyInfo(st, rec), "cost", str(rec.get("cost")), "to_uid", str(rec.get("create_uid")), "to_uname", str(rec.get("create_name"))))));
		return rec;
	}

	// ---------------------------------------------------------------- http

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
			into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, head = indexOf(body, crlf2, start), next = indexOf(body, sep, start);
			if (head < 0 || next < 0) break;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(h, "name"), file = attr(h, "filename");
			if (name != null) {
				if (file != null) { r.files.put(name, data); r.fileNames.put(name, file); }
				else r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.ex = ex;
		r.path = ex.getRequestURI().getPath().replaceAll("/+$", "").replaceAll("//+", "/");
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		int code = HttpURLConnection.HTTP_OK;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Path oss = dir.resolve("oss").resolve(r.path.replaceFirst("^/", "")).normalize();
			if ("PUT".equals(ex.getRequestMethod())) { // OSS stand-in: PUT /<bucket>/<key...> stores the body
				if (!oss.startsWith(dir.resolve("oss")) || r.path.indexOf('/', 1) < 0) throw new Fail(30000, "对象路径错误");
				byte[] body = ex.getRequestBody().readAllBytes();
				Files.createDirectories(oss.getParent());
				Files.write(oss, body);
				ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase() + "\"");
				out = new byte[0];
			} else if ("GET".equals(ex.getRequestMethod()) && oss.startsWith(dir.resolve("oss")) && Files.isRegularFile(oss)) { // and GET returns it
				out = Files.readAllBytes(oss);
				type = Files.probeContentType(oss) == null ? "application/octet-stream" : Files.probeContentType(oss);
			} else if (r.path.startsWith("/files/")) {
				Path f = dir.resolve("files").resolve(r.path.substring(7).replaceAll("[/\\\\]", ""));
				if (!Files.exists(f)) throw new Fail(40400, "文件不存在");
				out = Files.readAllBytes(f);
				type = Files.probeContentType(f) == null ? "application/octet-stream" : Files.probeContentType(f);
			} else {
				parseQuery(ex.getRequestURI().getRawQuery(), r.p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (ct.startsWith("multipart/form-data")) parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
				else parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
				Function<Req, Object> h = routes.getOrDefault(r.path.toLowerCase(), Server::generic);
				Object res = h.apply(r);
				if (res instanceof Html) type = "text/html; charset=utf-8";
				out = (res instanceof Html ? ((Html) res).s : Json.write(res)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			if (f.id == 40400) code = HttpURLConnection.HTTP_NOT_FOUND;
			Map<String, Object> m = map("errorid", f.id, "error", f.getMessage());
			m.putAll(f.more);
			out = Json.write(m).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = Json.write(map("errorid", 50000, "error", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + r.path + " " + r.p.keySet() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	interface IoRoute { Object apply(Req r) throws IOException; }

	static void route(String path, IoRoute h) {
		routes.put(path.toLowerCase(), r -> {
			try { return h.apply(r); } catch (IOException e) { throw new UncheckedIOException(e); }
		});
	}

	static {
		route("", r -> map("servertime", now()));
		route("/special/getapi", Server::getapi);
		route("/index/login", Server::login);
		route("/index/logout", Server::logout);
		route("/index/auth", Server::auth);
		route("/index/opauth", Server::opauth);
		route("/index/info", Server::info);
		route("/index/leader", Server::leader);
		route("/index/subordinate", Server::subordinate);
		route("/index/searchsubordinate", Server::subordinate);
		route("/index/guidance", Server::guidance);
		route("/workreport/notice/sendnotice", r -> { // the reminded users also get it as the work reports' system reminder (a nameless sender, WorkReportFunctionConfiguration)
			Object res = generic(r);
			String t = r.get("report_type"), kind = t.equals("2") ? "weekly" : t.equals("3") ? "monthly" : "daily";
			Map<String, Object> tpl = find("templet", r.get("templet_id"));
			String json = Json.write(map("templet_id", r.get("templet_id"), "templet_name", tpl == null ? "" : str(tpl.get("name")), "value", r.get("value"),
					"date_text", t.equals("1") ? date(num(r.get("value"))).toString() : r.get("value")));
			List<String> uids = new ArrayList<>(Arrays.asList(r.get("uids").split(",")));
			if (uids.remove("all")) for (Object o : list(((Map<?, ?>) reportPeriods(r, "rec_workreport_" + t, "workreport_" + t, r.me(), false)).get("list")))
				uids.add(str(obj(o).get("id"))); // remind all: the caller's users without a report of the period
			for (String uid : uids) if (!uid.isEmpty()) chat(str(r.me().get("id")), uid, "工作汇报提醒", map("body.type", "reports_" + kind + "_new_data", "body.json", json));
			return res;
		});
		route("/attendance/timeparam", Server::dakaInfo);
		route("/attendance/clockin", Server::clockin);
		route("/attendance/attendance/vacation", Server::tuneOff);
		route("/attendance/monthusers", Server::monthUsers);
		route("/attendance/day", Server::dakaDayAll);
		route("/attendance/monthstat", Server::monthStat);
		route("/attendance/monthuser", Server::monthUser);
		route("/attendance/daydet", Server::dayDet);
		route("/attendance/explain", Server::explain);
		route("/presence/calendar/getinfo", Server::calendar);
		route("/vacation/manage/userinfo", Server::vacation);
		for (String p : "/clientele/setmajor,/farmer/clientelecontact/setmajor".split(",")) route(p, r -> { // a client has one main contact: the one set, no longer the one before
			Map<String, Object> c = obj(generic(r));
			synchronized (Server.class) {
				String st = p.startsWith("/farmer/") ? "rec_farmer_contact" : "rec_contact";
				for (Map<String, Object> o : store(st)) if (!str(c.get("cli_id")).isEmpty() && str(c.get("cli_id")).equals(str(o.get("cli_id"))) && !str(c.get("id")).equals(str(o.get("id")))) o.put("is_major", false);
				save(st);
			}
			return c;
		});
		route("/approve/abnormal/edit", Server::abnormalEdit);
		route("/approve/abnormal/gettype", r -> map("data", matching(r, "rec_abnormal_type", r.me(), "list"))); // AbnormalMultilevelActivity reads the types under data
		route("/approve/otleave/edit", Server::otleaveEdit);
		// ApprovalSearchActivity: one search path for every approval type: the type's records by fun_id, without one across the types
		route("/approve/diyapprove/search", r -> {
			Map<String, String> kinds = Map.of("2", "leave", "3", "travel", "6", "cost", "7", "restitution", "104", "approve_overtime",
					"107", "approve_otleave", "108", "approve_abnormal", "106", "approve_diyapprove");
			List<Object> all = new ArrayList<>();
			for (String k : r.get("fun_id").isEmpty() ? kinds.values() : List.of(kinds.getOrDefault(r.get("fun_id"), "approve_diyapprove")))
				all.addAll(matching(r, "rec_" + k, r.me(), "list"));
			return page(r, all);
		});
		route("/payment/client/list", Server::payClients);
		route("/payment/client/info", Server::payClient);
		route("/payment/record/add", Server::payAdd);
		route("/report/goodsrecord", Server::goodsRecord);
		route("/report/clistock", Server::cliStock);
		route("/report/typegoodsrecord", Server::goodsRecordOf);
		route("/report/searchgoodsrecord", Server::goodsRecordOf);
		route("/report/goodsinfo", Server::goodsInfo);
		route("/report/goodscliprice", Server::cliPrice);
		route("/patrol/sign", Server::sign);
		route("/patrol/det", Server::patrolDetail);
		route("/patrol/planuser", Server::patrolPlanUser);
		route("/clientele/getlistcontact", Server::listContact);
		route("/client/clientele/distribution", Server::distribution);
		route("/farmer/clientele/distribution", Server::distribution);
		route("/farmer/clientelecontact/getlistcontact", Server::listContact);
		route("/patrol/hasplan", Server::patrolHasPlan);
		route("/locus/track", Server::track);
		route("/locus/history", Server::history);
		route("/index/location", Server::locateInfo);
		route("/loc/locus/powerlist", Server::powerList);
		route("/loc/locus/businesslist", Server::businessList);
		route("/loc/locus/locationanalyse", Server::trackAnalysis);
		route("/loc/locus/getfence", r -> r.me() == null ? null : map("fence_list", list(obj(find("rec_setting", "fence")).get("list")))); // the company's fences (type 1 circle: lat, lng, radius m; 2 polygon: list of lat, lng)
		route("/locus/location", Server::locate);
		route("/locus/locationstatus", Server::locate);
		route("/common/companybiz/getdirectleader", Server::directLeader);
		route("/message/sync", Server::sync);
		route("/message/branch", Server::org);
		route("/message/searchpeople", Server::searchPeople);
		for (String p : "list,add,del".split(",")) route("/message/colleague" + p, Server::colleagues);
		route("/common/group/create", Server::group);
		route("/common/group/invit", Server::group);
		route("/common/basedata/getavoiddisturblist", Server::avoidDisturb);
		route("/common/basedata/setavoiddisturb", Server::avoidDisturb);
		for (String p : "avatar,pwd,push".split(",")) route("/setting/" + p, Server::setting);
		route("/index/search", Server::search);
		route("/patrol/searchlist", Server::search); // the inspection records' search: staff and clients
		for (String f : ",/farmer".split(",")) {
			route(f + "/visitplan/add", Server::planSave);
			route(f + "/visitplan/edit", Server::planSave);
			route(f + "/visitplan/list", Server::planList);
			route(f + "/visitplan/search", Server::planSearch);
		}
		route("/index/field", Server::field);
		route("/index/getlanguagepack", Server::languagePack);
		route("/templet/base/list", Server::templets);
		route("/update/update", Server::update);
		route("/chart/manage/get", Server::manageSet);
		route("/common/basedata/weather", Server::weather);
		route("/common/basedata/weatherweb", Server::weatherWeb);
		route("/manage/home", Server::manageHome);
		route("/fun/analyze", Server::analyze);
		route("/chart/analyze", Server::chart);
		for (String p : "clianalyzee,teranalyzee".split(",")) route("/web/tab/" + p, Server::cliAnalyzee);
		for (String f : ",/farmer".split(",")) route(f + "/analyzee/visit", Server::visitAnalyzee);
		for (String p : "clibusiness,agencybusiness".split(",")) route("/web/chart/" + p, Server::cliBusiness);
		route("/web/chart/patrol", Server::patrolChart);
		route("/web/page/staffmileage", Server::staffMileage);
		route("/web/manage/login", r -> { // the analysis pages sign in again after their hour: the caller's session, also as the web view's cookie
			r.me();
			r.ex.getResponseHeaders().add("Set-Cookie", "key=" + r.session + "; Path=/");
			return map("key", r.session);
		});
		for (String p : "/locus/offdutysummary,/locus/offdutydet,/loc/locus/historyoffdutydet".split(",")) route(p, Server::offDutySummary);
		route("/app/privateinfo/index", Server::privacy);
		route("/fun/intro", Server::intro);
		route("/special/web", r -> map("url", r.base + "/fun/intro")); // the function intro before login (LoginFunctionActivity)
		route("/fun/security", Server::security);
		route("/dynamic/dynamic/page", Server::dynamicPage);
		route("/dynamic/dynamic/list", r -> { // a news item's page is kept as a path on this server (the seed can't know its port)
			Map<String, Object> res = obj(generic(r));
			List<Object> l = new ArrayList<>();
			for (Object o : list(res.get("list"))) {
				Map<String, Object> d = new LinkedHashMap<>(obj(o));
				if (str(d.get("url")).startsWith("/")) d.put("url", r.base + d.get("url"));
				l.add(d);
			}
			res.put("list", l);
			return res;
		});
		route("/experience/hasenter", r -> map("has", bool(trialSet().get("has"))));
		route("/experience/code", Server::trialCode);
		route("/experience/login", Server::trialLogin);
		route("/fun/expenter", Server::trialTypes);
		route("/chart/manage/save", Server::manageSet);
		route("/common/enter/safetypackage", r -> { // the package names of the security apps that have a guide
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : rows("rec_safety_package")) l.add(str(o.get("pkg")));
			return map("list", l);
		});
		route("/common/enter/safetyconfig", r -> { // the phone's settings guide, and the guides of the security apps sent (safety_package)
			Map<String, Object> out = new LinkedHashMap<>(obj(find("rec_setting", "safety")));
			Object sent = Json.parse(r.get("safety_package").isEmpty() ? "[]" : r.get("safety_package"));
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : rows("rec_safety_package"))
				if (sent instanceof List && ((List<?>) sent).contains(str(o.get("pkg")))) l.add(map("packages", str(o.get("pkg")), "step", o.get("step")));
			out.put("safety_list", l);
			return out;
		});
		route("/common/enter/iosblacklist", r -> { // the package names of the mock-location apps
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : rows("rec_blacklist")) l.add(str(o.get("pkg")));
			return map("list", l);
		});
		route("/common/basedata/favorites", Server::favorites);
		route("/loc/report/pushack", Server::pushAck);
		route("/common/upfile/index", Server::upload);
		route("/common/baseData/wordRecognition", Server::wordRecognition);
		route("/offline/downclient", Server::offlineClients);
		route("/offline/downgoods", Server::offlineGoods);
		route("/offline/downclientorder", Server::offlineClientOrders);
		route("/offline/downpatrol", Server::offlinePatrol);
		route("/offline/uppatrol", Server::offlinePatrolUpload);
		route("/locus/timeupload", Server::timeUpload);
		route("/locus/upstatus", Server::upStatus);
		route("/loc/locus/onlinelocate", Server::onlineLocate);
		route("/locus/online", Server::onlineAnswer);
		route("/loc/locus/offdutynotification", Server::offDutyNotices);
		route("/loc/locus/clearoffdutynotice", Server::clearOffDutyNotices);
		for (String p : "addplan,editplan".split(",")) route("/patrol/" + p, Server::patrolPlanSave);
		route("/patrol/planlist", Server::patrolPlanList);
		route("/patrol/addtoplan", Server::patrolAddToPlan);
		route("/patrol/patrol/clientlist", Server::patrolClientList);
		route("/distribution/deliveryup/deliverygoods", Server::deliver);
		route("/distribution/deliveryup/arrivalsureadd", Server::deliver);
		route("/distribution/deliverylist/ordermap", Server::orderMap);
		route("/distribution/deliverylist/orderdelivelist", Server::orderDelive);
		route("/report/goods/edit", Server::goodsEdit);
		route("/order/distribution/addapply", Server::deliver);
		for (String v : "list,clilist".split(",")) verbs.put(v, "list");
		for (String v : "add,adds,create".split(",")) verbs.put(v, "add");
		for (String v : "edit,update,modify".split(",")) verbs.put(v, "edit");
		for (String v : "detail,details,det,info".split(",")) verbs.put(v, "detail");
		for (String v : "del,delete".split(",")) verbs.put(v, "delete");
		verbs.put("approve", "approve");
		verbs.put("branch", "branch");
		for (String v : "comm,addcomm".split(",")) verbs.put(v, "comment");
		verbs.put("commlist", "comments");
		verbs.put("delcomm", "delcomment");
		for (String v : "search,newadd,totallist".split(",")) verbs.put(v, "list");
		for (String v : "selectnear,nearby,distribution".split(",")) verbs.put(v, "near");
		families.put("/client/clientele/", "clientele");
		families.put("/farmer/clientele/", "farmer_clientele");
		families.put("/farmer/choose/", "farmer_clientele");
		families.put("/farmerpig/pigcomm/", "farmerpig_pig"); // comments on a pig-farm record
		families.put("/farmer/visitcomm/", "farmer_visit"); // comments on a farmer visit
		families.put("/approve/cost/", "cost");
		for (String f : "list,ups,edit,detail,del".split(",")) families.put("/report" + f + "/", "report");
		families.put("/patrol/patrol/", "patrol");
		for (String t : "1daily,2weekly,3monthly".split(",")) families.put("/workreport/" + t.substring(1) + "/", "workreport_" + t.charAt(0));
		String[] table = {
				// clients (9): attribute lists are seeded company-wide records
				"/client/clienteleattr/gettype", "cli_type:list", "/client/clienteleattr/level", "cli_level:list",
				"/client/clienteleattr/getarea", "cli_area:list:area_id=parent_id=0", "/client/clienteleattr/superior", "clientele:list",
				"/clientele/classify", "cli_classify:list", "/clientele/passage", "cli_passage:list",
				"/clientele/source", "cli_source:list", "/clientele/progress", "cli_progress:list",
				"/client/clientele/check", "clientele:check", "/client/clientele/editlocation", "clientele:edit",
				"/client/clientele/add", "clientele:add:+status=1", "/client/clientele/setphoto", "clientele:pics", "/client/clientele/setting", "setting:get:+id=clientele",
				"/client/clientele/auth", "clientele:auth:+fun_id=9", "/client/clientele/verify", "clientele:verify:cli_id=id",
				"/clientele/remark", "clientele_remark:list:id=cli_id", "/clientele/delremark", "clientele_remark:delete:rid=id",
				"/clientele/upsertremark", "clientele_remark:upsert:id=cli_id,rid=id",
				"/clientele/contactlist", "contact:list:id=cli_id",
				"/clientele/setmajor", "contact:edit:+is_major=true", "/clientele/cancelmajor", "contact:edit:+is_major=false",
				"/clientele/majorcontact", "contact:first:id=cli_id,+is_major=true", "/clientele/contactdel", "contact:delete",
				"/message/contactlist", "contact:list", "/message/contactadd", "contact:add", "/message/contactedit", "contact:edit",
				"/message/contactdel", "contact:delete", "/client/clientelecontact/contactdetail", "contact:detail",
				"/client/clientelecontact/getcontact", "contact:detail",
				// farmers (47): the same screens on their own paths
				"/farmer/clienteleattr/gettype", "cli_type:list", "/farmer/clienteleattr/level", "cli_level:list",
				"/farmer/clienteleattr/getarea", "cli_area:list:area_id=parent_id=0", "/farmer/clienteleattr/superior", "farmer_clientele:list",
				"/farmer/clienteleattr/classify", "cli_classify:list", "/farmer/clienteleattr/passage", "cli_passage:list",
				"/farmer/clienteleattr/source", "cli_source:list", "/farmer/clienteleattr/progress", "cli_progress:list",
				"/farmer/clientele/check", "farmer_clientele:check", "/farmer/clientele/editlocation", "farmer_clientele:edit",
				"/farmer/clientele/add", "farmer_clientele:add:+status=1", "/farmer/clientele/setphoto", "farmer_clientele:pics", "/farmer/clientele/setting", "setting:get:+id=farmer_clientele",
				"/farmer/clientele/auth", "farmer_clientele:auth:+fun_id=47", "/farmer/clientele/verify", "farmer_clientele:verify:cli_id=id",
				"/farmer/clientele/remark", "farmer_remark:list:id=cli_id", "/farmer/clientele/delremark", "farmer_remark:delete:rid=id",
				"/farmer/clientele/upsertremark", "farmer_remark:upsert:id=cli_id,rid=id",
				"/farmer/clientelecontact/contactlist", "farmer_contact:list:id=cli_id",
				"/farmer/clientelecontact/setmajor", "farmer_contact:edit:+is_major=true",
				"/farmer/clientelecontact/cancelmajor", "farmer_contact:edit:+is_major=false",
				"/farmer/clientelecontact/majorcontact", "farmer_contact:first:id=cli_id,+is_major=true",
				"/farmer/clientelecontact/contactdel", "farmer_contact:delete", "/farmer/clientelecontact/contactadd", "farmer_contact:add",
				"/farmer/clientelecontact/contactedit", "farmer_contact:edit", "/farmer/clientelecontact/contactdetail", "farmer_contact:detail",
				"/farmer/clientelecontact/getcontact", "farmer_contact:detail", "/farmer/phonebook/contactlist", "farmer_contact:list",
				"/farmer/phonebook/contactdel", "farmer_contact:delete",
				"/farmerpig/pig/setexcellent", "farmerpig_pig:edit:+is_excellent=1", "/farmerpig/pig/cancelexcellent", "farmerpig_pig:edit:+is_excellent=0", // a leader marks a pig-farm record excellent
				// visits (8, 51) and plans
				"/visit/add", "visit:add:fun_id=fun_id=8", "/visit/list", "visit:list:fun_id=fun_id=8", // client (8) and terminal (102) visits share these paths, told apart by fun_id
				"/visit/draft", "visit_draft:upsert", "/visit/msgcomm", "visit:mycomments", "/farmerpig/pigcomm/msgcomm", "farmerpig_pig:mycomments", "/farmer/visitcomm/msgcomm", "farmer_visit:mycomments",
				"/visitplan/markalert", "visitplan_cli:edit:time=alert_time=0", "/visitplan/important", "visitplan_cli:edit", "/visitplan/delcli", "visitplan_cli:edit:+status=3",
				"/client/cliplanvisit/planremark", "visitplan_cli:edit", "/clientele/planlist", "clientele:list",
				"/clientele/list", "clientele:list:fun_id=fun_id=9", // the client list (tile 客户) without a fun_id lists the clients (9): not the terminals (101) of their store
				"/client/clientele/distribution", "clientele:near:fun_id=fun_id=9", // and so does the client map
				"/farmer/visitplan/markalert", "farmer_visitplan_cli:edit:time=alert_time=0", "/farmer/visitplan/important", "farmer_visitplan_cli:edit",
				"/farmer/visitplan/delcli", "farmer_visitplan_cli:edit:+status=3", "/farmer/cliplanvisit/planremark", "farmer_visitplan_cli:edit",
				// approvals (9): type lists are seeded company-wide records
				"/leave/gettype", "leave_type:list", "/travel/gettype", "travel_type:list", "/cost/gettype", "cost_type:list",
				"/restitution/gettype", "restitution_type:list",

				// tasks (21)
				"/task/finishlist", "task_summary:list", "/task/finishdet", "task_summary:detail",
				"/task/addsummarize", "task_summary:upsert", "/task/addsummacomm", "task_summary:comment:summa_id=id",
				"/task/delsummacomm", "task_summary:delcomment:summa_id=rid", "/task/newreply", "task_summary:mycomments",
				// work reports (35, 36, 37)
				"/workreport/daily/edit_daily", "workreport_1:edit", "/workreport/weekly/edit_weekly", "workreport_2:edit",
				"/workreport/monthly/editmonthly", "workreport_3:edit", "/workreport/reviews/addcomm", "workreport_{type}:comment:reports_id=id",
				"/workreport/reviews/list", "workreport_{type}:comments:reports_id=id", "/workreport/reviews/del", "workreport_{type}:delcomment:data_id=rid",
				"/workreport/daily/branch", "workreport_1:group", "/workreport/weekly/branch", "workreport_2:group", "/workreport/monthly/branch", "workreport_3:group",
				"/workreport/daily/edit", "workreport_1:report::tomorrow_content", "/workreport/weekly/edit", "workreport_2:report::next_content",
				"/workreport/monthly/edit", "workreport_3:report::next_content", "/workreport/daily/unsubmitlist", "workreport_1:unsubmit",
				"/workreport/weekly/unsubmitlist", "workreport_2:unsubmit", "/workreport/monthly/unsubmitlist", "workreport_3:unsubmit",
				"/workreport/statistics/dailylist", "workreport_1:wrstat", "/workreport/statistics/weeklylist", "workreport_2:wrstat",
				"/workreport/statistics/monthlylist", "workreport_3:wrstat", "/workreport/branch", "workreport_{type}:branch",
				"/workreport/setuser", "workreport_{type}:setuser", "/workreport/user/setting", "workreport_{type}:setuser",
				"/workreport/notice/sendnotice", "notice:add:+fun_id=workreport", "/task/notice", "notice:add:+fun_id=21",
				// analysis and coverage (3, 4): orders are kind report_order (total_price), visits visit
				"/client/staff/follow", "clientele:rank:+cli_fun=!101:uid", "/client/staff/develop", "clientele:list:+cli_fun=!101", "/client/staff/developrank", "clientele:rank:+cli_fun=!101:uid",
				"/client/staff/salesrank", "report_order:rank:+cli_fun=!101:uid,total_price", "/client/clientele/sales", "report_order:rank:+cli_fun=!101:cli_id,total_price", // the clients' analysis lists: theirs alone
				"/client/clientele/nosales", "clientele:cover:+cli_fun=!101:report_order", "/client/visit/cover", "clientele:cover:fun_id=fun_id=9:visit", // the clients' (9), as their list
				"/visit/setuser", "visit:setuser", "/visit/timecli", "visit:rank:fun_id=fun_id=8:cli_id",
				"/farmer/staff/follow", "farmer_clientele:rank::uid", "/farmer/staff/develop", "farmer_clientele:list",
				"/farmer/staff/developrank", "farmer_clientele:rank::uid", "/farmer/staff/salesrank", "report_order:rank::uid,total_price",
				"/farmer/clientele/sales", "farmer_report_order:rank::cli_id,total_price", "/farmer/clientele/nosales", "farmer_clientele:cover::farmer_report_order", // a farmer's orders are its own records (none): not the orders of the client of its id
				"/farmer/visit/cover", "farmer_clientele:cover::farmer_visit", "/farmer/visit/setuser", "farmer_visit:setuser",
				"/farmer/visit/timecli", "farmer_visit:rank::cli_id",
				"/client/dealer/develop", "clientele:list:+cli_fun=101", "/client/dealer/developrank", "clientele:rank:+cli_fun=101:uid", "/client/dealer/terminal", "clientele:rank:+cli_fun=101:superior_id", // the terminals' (101) alone
				"/client/dealer/sale", "report_order:rank:+cli_fun=101:cli_id,total_price", "/client/dealer/salerank", "report_order:rank:+cli_fun=101:uid,total_price",
				"/client/dealer/nosale", "clientele:cover:+cli_fun=101,farmer_id=uid:report_order", "/client/dealer/nosalerank", "clientele:rank:+cli_fun=101:uid,,report_order", // a no-sale rank row (a follower's farmer_id) opens his own
				"/factory/dealer/merlist", "report_goods:list:name=search",
				// orders, goods, reports, payment, promotions, photos (8): report kinds report_<type>; goods and categories seeded
				"/reportlist/ordercfylist", "report_order:list", "/reportedit/ordercfyedit", "report_order:edit", "/reportdetail/ordercfydet", "report_order:detail",
				"/report/approveorder", "report_order:approve", "/report/reportorder/returnverify", "report_return:approve",
				"/report/goodsrecord", "report_order:list", "/report/reportorder/record", "report_order:list",
				"/report/goods", "report_goods:tree::goods_type", "/report/searchgoods", "report_goods:list:name=search", "/report/scan", "report_goods:list",
				"/report/goodsdetail", "report_goods:detail", 
				"/report/mer/commonlist", "report_goods:list", "/report/mer/history", "report_goods:list", "/report/mer/storage", "report_goods:list",
				"/report/warehouse", "warehouse:list", "/more/setting/get", "setting:get:+id=more",
				"/distribution/deliveryman/deliverymanlist", "deliveryman:list:word=search", "/distribution/deliveryman/deliverymanlistsearch", "deliveryman:list:word=search",
				"/payment/record/getpaymentstatusset", "setting:get:+id=payment", "/common/basedata/search", "clientele:list",
				"/sales/promotion", "promotion:list", "/sales/promotionadd", "promotion:add", "/sales/promotionsumma", "promotion:add",
				"/sales/inspection", "promotion_inspection:list", "/sales/inspectionadd", "promotion_inspection:add", "/sale/inspection/info", "promotion_inspection:detail",
				"/photo/typelist", "photo_type:list", "/hold/photo/photoset", "setting:get:+id=photo",
				// store inspection (11): visits (sign in/out) kind patrol, plans patrol_plan, routes patrol_route
				"/patrol/det", "patrol:detail", "/patrol/recordlist", "patrol:list", "/patrol/patrol/newrecordlist", "patrol:list",
				"/patrol/plan", "patrol_plan:list",
				"/patrol/altroute", "patrol_route:edit:route_id=id", "/patrol/routeinfo", "patrol_route:detail:route_id=id", "/patrol/routedel", "patrol_route:delete:route_id=id",
				"/patrol/patrol/cycleinfo", "patrol_route:detail:route_id=id",
				// tracks (12): points kind locus, abnormal states locus_status
				"/locus/timeupload", "locus:add", "/loc/locus/specialtimeupload", "locus:add", "/locus/online", "locus_online:add:id=req_id",
				"/locus/upstatus", "locus_status:add", "/locus/agree", "locus_agree:add",
				"/loc/locus/offdutynotification", "locus_status:list",
				"/loc/locus/onlinelocate", "locus_online:add", "/loc/locus/onlinefix", "locus_online:add",
				// messages and notices (13, 14): bulletins, news seeded company-wide
				"/message/noticelist", "bulletin:list", "/message/getnotice", "bulletin:detail", "/message/gethistory", "chatmsg:some:id=chat_id",
				"/dynamic/dynamic/list", "dynamic:list", "/dynamic/dynamic/share", "dynamic_share:add", "/questionfeedback/sendmsg", "feedback:add",
				// offline (16)
				"/offline/downclient", "clientele:list", "/offline/downgoods", "report_goods:list", "/offline/downclientorder", "report_order:list",
				"/offline/downpatrol", "patrol_plan:list", "/offline/uppatrol", "patrol:add",
				"/patrol/patrol/cover", "clientele:cover::patrol", "/patrol/modules", "setting:get:+id=patrol_modules",
				// the trial (experience) mode: the seconds spent in each function
				"/experience/funtime", "experience_funtime:add:time=seconds",
		};
		for (int i = 0; i < table.length; i += 2) paths.put(table[i], table[i + 1]);
	}

	public static void main(String[] a) throws Exception {
		if (a.length < 2) {
			System.err.println("usage: Server <port> <datadir> [seed.json]");
			System.exit(2);
		}
		dir = Files.createDirectories(Paths.get(a[1]));
		seed(Paths.get(a.length > 2 ? a[2] : "seed.json"));
		chatConfig = Paths.get(a.length > 2 ? a[2] : "seed.json").toAbsolutePath().getParent().resolveSibling("prosody/prosody.cfg.lua");
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(a[0])), 50);
		s.createContext("/", ex -> {
			try { handle(ex); } catch (Throwable t) { t.printStackTrace(); ex.close(); }
		});
		s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		s.start();
		System.out.println("stubs/server ready on http://127.0.0.1:" + s.getAddress().getPort() + " data " + dir.toAbsolutePath());
	}
}
