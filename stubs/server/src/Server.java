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
	static Path dir;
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
			"offset", "pagesize", "page_size", "send_im", "is_auto"));
	static final int PAGE = 20;

	static class Fail extends RuntimeException {
		final int id;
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
		long max = 0;
		for (Map<String, Object> o : store(name)) max = Math.max(max, num(o.get("id")));
		if (str(r.get("id")).isEmpty()) r.put("id", String.valueOf(max + 1));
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
		for (Map<String, Object> o : store("user")) {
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
		for (Map<String, Object> o : store("user")) {
			if (r.get("account").equals(str(o.get("account")))
					&& (r.get("com_id").isEmpty() || r.get("com_id").equals(str(o.get("com_id"))))) u = o;
		}
		if (u == null || !hash(str(u.get("salt")), r.get("pwd")).equals(str(u.get("pwd_hash"))))
			throw new Fail(10001, "账号或密码错误");
		if (bool(u.get("disabled"))) throw new Fail(10002, "账号已停用");
		String key = hex(SecureRandom.getSeed(16));
		insert("session", map("id", key, "uid", str(u.get("id")), "time", now(), "phonemodel", r.get("phonemodel")));
		r.ex.getResponseHeaders().add("Set-Cookie", "key=" + key + "; Path=/");
		Map<String, Object> out = pub(u);
		Map<String, Object> c = find("company", str(u.get("com_id")));
		out.put("key", key);
		out.put("com_id", str(u.get("com_id")));
		out.put("com_name", c == null ? "" : str(c.get("name")));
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
		return out;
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
			store("session").removeIf(s -> uid.equals(str(s.get("uid"))) && (r.get("key").isEmpty() || r.get("key").equals(str(s.get("id")))));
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
		List<Map<String, Object>> subs = subordinates(r.me(), true);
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
		for (Map<String, Object> c : rows("rec_clientele")) if (str(c.get("name")).contains(k) && sees(c, r.me(), scope)) clis.add(c);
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
		for (Map<String, Object> t : store("templet")) {
			if (r.get("fun_id").isEmpty() || r.get("fun_id").equals(str(t.get("fun_id")))) l.add(t);
		}
		return page(r, l);
	}

	static Object update(Req r) {
		List<Map<String, Object>> u = store("update");
		Map<String, Object> latest = u.isEmpty() ? map() : u.get(u.size() - 1);
		long have = num(r.get("version_code").isEmpty() ? r.get("ver") : r.get("version_code"));
		Map<String, Object> out = new LinkedHashMap<>(latest);
		out.put("is_update", num(latest.get("code")) > have && !str(latest.get("url")).isEmpty());
		out.put("is_must", bool(latest.get("is_must")));
		return out;
	}

	static Object pushAck(Req r) {
		Map<String, Object> me = r.me();
		return insert("pushack", map("log_id", r.get("log_id"), "uid", str(me.get("id")), "time", now()));
	}

	/** Keeps the file in <datadir>/files and answers its address (and a thumbnail's for pictures). */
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
		return out;
	}

	/** Status: 1 normal, 2 late (type 1/3 after the rule time + late_time minutes), 3 early (type 2/4 before it), 4 out of range. */
	static Object clockin(Req r) {
		Map<String, Object> rule = obj(find("rec_setting", "attendance"));
		int type = (int) num(r.get("type"));
		if (type < 1 || type > 4) throw new Fail(30000, "打卡类型错误");
		long at = clock(obj(rule.get("set")).get(new String[] {"", "onduty", "offduty", "onduty_off", "offduty_on"}[type])), t = now();
		String status = "0".equals(r.get("is_rang_normal")) ? "4"
				: at > 0 && type % 2 == 1 && t > at + num(rule.get("late_time")) * 60 ? "2"
				: at > 0 && type % 2 == 0 && t < at - num(rule.get("early_time")) * 60 ? "3" : "1";
		r.p.put("status", status);
		Map<String, Object> rec = add(r, "rec_attendance", r.me());
		return map("checkin_date", t, "status", status, "presence_id", rec.get("id"), "type", type);
	}

	static Object tuneOff(Req r) {
		add(r, "rec_vacation", r.me());
		return dakaInfo(r);
	}

	// ---------------------------------------------------------------- generic records

	static Object generic(Req r) {
		int cut = r.path.lastIndexOf('/');
		String fam = r.path.substring(0, cut + 1).toLowerCase(), verb = r.path.substring(cut + 1).toLowerCase();
		String action = verbs.get(verb);
		String kind = families.getOrDefault(fam, fam.replaceAll("^/|/$", "").replace('/', '_'));
		String spec = paths.get(r.path.toLowerCase());
		if (spec != null) { // kind:action[:param=field,...,+field=value,...]
			String[] sp = spec.split(":");
			kind = sp[0].replace("{type}", r.get("type"));
			action = sp[1];
			if (sp.length > 2) for (String kv : sp[2].split(",")) {
				String[] e = kv.split("=", 2);
				if (e[0].startsWith("+")) {
					r.p.put(e[0].substring(1), e[1]);
					r.strict.add(e[0].substring(1));
				}
				else if (r.p.containsKey(e[0])) r.p.put(e[1], r.p.remove(e[0]));
			}
		}
		if (action == null || cut <= 0) throw new Fail(40400, "接口不存在: " + r.path);
		Map<String, Object> me = r.me();
		String st = "rec_" + kind;
		switch (action) {
			case "list": case "near": case "check": return listRecords(r, st, me, action);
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
			case "add": return add(r, st, me);
			case "upsert": return r.get("id").isEmpty() || find(st, r.get("id")) == null ? add(r, st, me) : edit(r, st, me);
			case "edit": return r.get("id").isEmpty() ? add(r, st, me) : edit(r, st, me);
			case "detail": {
				Map<String, Object> rec = new LinkedHashMap<>(visible(r, st, me));
				Set<String> scope = scope(me);
				int n = 0;
				for (Map<String, Object> c : rows("comment")) if (kind.equals(c.get("kind")) && str(rec.get("id")).equals(str(c.get("rid")))) n++;
				rec.put("comm_num", n);
				boolean mine = scope.contains(str(rec.get("create_uid")));
				boolean lead = bool(me.get("is_manage")) || mine && !str(me.get("id")).equals(str(rec.get("create_uid")));
				rec.putIfAbsent("auth", map("edit", mine, "delete", mine, "verify", lead));
				return rec;
			}
			case "first": {
				List<Object> l = list(((Map<?, ?>) listRecords(r, st, me, "list")).get("list"));
				if (l.isEmpty()) throw new Fail(30000, "没有记录");
				return l.get(0);
			}
			case "delete": {
				Map<String, Object> rec = own(r, st, me);
				synchronized (Server.class) {
					store(st).remove(rec);
					save(st);
				}
				return map("id", rec.get("id"));
			}
			case "approve": return approve(r, st, me);
			case "branch": { // the subordinate org tree; each user row counts the records the user made (in start_time..end_time)
				Map<String, Object> res = obj(subordinate(r));
				long from = num(r.get("start_time")), to = num(r.get("end_time"));
				List<Map<String, Object>> rows = rows(st);
				for (Object o : list(res.get("list"))) {
					Map<String, Object> u = obj(o);
					if (bool(u.get("isdept"))) continue;
					int n = 0;
					for (Map<String, Object> rec : rows) {
						long t = num(rec.get("time"));
						if (str(u.get("id")).equals(str(rec.get("create_uid"))) && (from <= 0 || t >= from) && (to <= 0 || t <= to)) n++;
					}
					u.put("num", n);
					u.put(fam.substring(fam.lastIndexOf('/', fam.length() - 2) + 1, fam.length() - 1) + "_num", n);
				}
				return res;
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
			rec.forEach(m::putIfAbsent);
			l.add(m);
		}
		return page(r, l);
	}

	/** Stores every non-common param; with approvers (approval_id "a,b" or a process_list) the record waits for approval (status "2"). */
	static Map<String, Object> add(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = fields(r);
		rec.remove("id");
		rec.put("create_uid", str(me.get("id")));
		rec.put("create_name", str(me.get("name")));
		if (!rec.containsKey("uid")) {
			rec.put("uid", str(me.get("id")));
			rec.put("uname", str(me.get("name")));
		}
		rec.put("time", now());
		rec.put("time_create", now());
		rec.put("time_modified", now());
		if (!(rec.get("process_list") instanceof List) && !r.get("approval_id").isEmpty()) {
			List<Object> steps = new ArrayList<>();
			for (String a : r.get("approval_id").split(",")) steps.add(step(a));
			rec.put("process_list", steps);
		}
		if (rec.get("process_list") instanceof List) rec.putIfAbsent("status", "2");
		Map<String, Object> set = find("rec_setting", st.substring(4));
		if (set != null && bool(set.get("is_verify"))) rec.put("verify_status", 1);
		return insert(st, rec);
	}

	static Map<String, Object> edit(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = own(r, st, me);
		synchronized (Server.class) {
			rec.putAll(fields(r));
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

	/** Creator in the caller's scope, or the caller named in a uid field or an approval step. */
	static boolean sees(Map<String, Object> rec, Map<String, Object> me, Set<String> scope) {
		String id = str(me.get("id"));
		if (!rec.containsKey("create_uid") || scope.contains(str(rec.get("create_uid")))) return true;
		for (Map.Entry<String, Object> e : rec.entrySet()) {
			if ((e.getKey().endsWith("uid") || e.getKey().endsWith("uids") || e.getKey().equals("approval_id"))
					&& Arrays.asList(str(e.getValue()).split(",")).contains(id)) return true;
		}
		for (Object s : list(rec.get("process_list")))
			for (Object u : list(obj(s).get("user"))) if (id.equals(str(obj(u).get("id")))) return true;
		return false;
	}

	static Map<String, Object> visible(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = find(st, r.get("id"));
		if (rec == null || !sees(rec, me, scope(me))) throw new Fail(30000, "记录不存在或已删除");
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

	/** Filtered page of visible records, newest first, or nearest first (to the request's lat/lng; each gets its "distance" in metres). */
	static Object listRecords(Req r, String st, Map<String, Object> me, String mode) {
		boolean near = mode.equals("near");
		Set<String> scope = scope(me);
		List<Object> out = new ArrayList<>();
		String search = r.get("search").isEmpty() ? r.get("keyword") : r.get("search");
		long from = num(r.get("start_time")), to = num(r.get("end_time"));
		List<Map<String, Object>> rows = rows(st);
		rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
		if (near) rows.sort(Comparator.comparingDouble(a -> dist(a, r)));
		next:
		for (Map<String, Object> rec : rows) {
			if (!mode.equals("check") && !sees(rec, me, scope)) continue;
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				String k = e.getKey(), v = e.getValue();
				if (v.isEmpty() || reserved.contains(k) || !rec.containsKey(k) && !r.strict.contains(k) || near && (k.equals("lat") || k.equals("lng"))) continue;
				if (!Arrays.asList(v.split(",")).contains(str(rec.get(k)))) continue next;
			}
			if (from > 0 && num(rec.get("time")) < from || to > 0 && num(rec.get("time")) > to) continue;
			if (!search.isEmpty() && !Json.write(rec.values()).contains(search)) continue;
			if (near) {
				rec = new LinkedHashMap<>(rec);
				double d = dist(rec, r);
				if (d < Double.MAX_VALUE) rec.put("distance", Math.round(d));
			}
			out.add(rec);
		}
		return page(r, out);
	}

	/** One page from "offset" (the count already shown): {list, offset, hasmore, total}. */
	static Map<String, Object> page(Req r, List<Object> all) {
		int off = (int) Math.max(0, num(r.get("offset")));
		int size = (int) num(r.get("pagesize").isEmpty() ? r.get("page_size") : r.get("pagesize"));
		if (size <= 0) size = PAGE;
		int end = Math.min(all.size(), off + size);
		return map("list", off >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(off, end)),
				"offset", String.valueOf(end), "hasmore", end < all.size(), "total", all.size(), "servertime", now());
	}

	/** type 1 passes the waiting step (to approval_id's new step, or done), 2 rejects, 3 hands the step on to approval_id. */
	static Object approve(Req r, String st, Map<String, Object> me) {
		Map<String, Object> rec = visible(r, st, me);
		synchronized (Server.class) {
			List<Object> steps = list(rec.get("process_list"));
			Map<String, Object> wait = null;
			for (Object s : steps) if ("2".equals(str(obj(s).get("status")))) { wait = obj(s); break; }
			boolean mine = false;
			if (wait != null) for (Object u : list(wait.get("user"))) mine |= str(me.get("id")).equals(str(obj(u).get("id")));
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
				if (!next.isEmpty()) steps.add(step(next));
				boolean waiting = false;
				for (Object s : steps) waiting |= "2".equals(str(obj(s).get("status")));
				rec.put("status", waiting ? "2" : "1");
			} else throw new Fail(30000, "审批类型错误");
			rec.put("process_list", steps);
			rec.put("time_modified", now());
			save(st);
		}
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
		int code = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			if (r.path.startsWith("/files/")) {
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
				out = Json.write(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			if (f.id == 40400) code = 404;
			out = Json.write(map("errorid", f.id, "error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = Json.write(map("errorid", 50000, "error", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + r.path + " " + r.p.keySet() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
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
		route("/attendance/timeparam", Server::dakaInfo);
		route("/attendance/clockin", Server::clockin);
		route("/attendance/attendance/vacation", Server::tuneOff);
		route("/index/search", Server::search);
		route("/index/field", Server::field);
		route("/index/getlanguagepack", Server::languagePack);
		route("/templet/base/list", Server::templets);
		route("/update/update", Server::update);
		route("/loc/report/pushack", Server::pushAck);
		route("/common/upfile/index", Server::upload);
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
		families.put("/approve/cost/", "cost");
		for (String t : "1daily,2weekly,3monthly".split(",")) families.put("/workreport/" + t.substring(1) + "/", "workreport_" + t.charAt(0));
		String[] table = {
				// clients (9): attribute lists are seeded company-wide records
				"/client/clienteleattr/gettype", "cli_type:list", "/client/clienteleattr/level", "cli_level:list",
				"/client/clienteleattr/getarea", "cli_area:list:area_id=parent_id", "/client/clienteleattr/superior", "clientele:list",
				"/clientele/classify", "cli_classify:list", "/clientele/passage", "cli_passage:list",
				"/clientele/source", "cli_source:list", "/clientele/progress", "cli_progress:list",
				"/client/clientele/check", "clientele:check", "/client/clientele/editlocation", "clientele:edit",
				"/client/clientele/setphoto", "clientele:edit", "/client/clientele/setting", "setting:get:+id=clientele",
				"/client/clientele/auth", "clientele:auth:+fun_id=9", "/client/clientele/verify", "clientele:verify:cli_id=id",
				"/clientele/remark", "clientele_remark:list:id=cli_id", "/clientele/delremark", "clientele_remark:delete:rid=id",
				"/clientele/upsertremark", "clientele_remark:upsert:id=cli_id,rid=id",
				"/clientele/contactlist", "contact:list:id=cli_id", "/clientele/getlistcontact", "contact:list:id=cli_id",
				"/clientele/setmajor", "contact:edit:+is_major=true", "/clientele/cancelmajor", "contact:edit:+is_major=false",
				"/clientele/majorcontact", "contact:first:id=cli_id,+is_major=true", "/clientele/contactdel", "contact:delete",
				"/message/contactlist", "contact:list", "/message/contactadd", "contact:add", "/message/contactedit", "contact:edit",
				"/message/contactdel", "contact:delete", "/client/clientelecontact/contactdetail", "contact:detail",
				"/client/clientelecontact/getcontact", "contact:detail",
				// farmers (47): the same screens on their own paths
				"/farmer/clienteleattr/gettype", "cli_type:list", "/farmer/clienteleattr/level", "cli_level:list",
				"/farmer/clienteleattr/getarea", "cli_area:list:area_id=parent_id", "/farmer/clienteleattr/superior", "farmer_clientele:list",
				"/farmer/clienteleattr/classify", "cli_classify:list", "/farmer/clienteleattr/passage", "cli_passage:list",
				"/farmer/clienteleattr/source", "cli_source:list", "/farmer/clienteleattr/progress", "cli_progress:list",
				"/farmer/clientele/check", "farmer_clientele:check", "/farmer/clientele/editlocation", "farmer_clientele:edit",
				"/farmer/clientele/setphoto", "farmer_clientele:edit", "/farmer/clientele/setting", "setting:get:+id=farmer_clientele",
				"/farmer/clientele/auth", "farmer_clientele:auth:+fun_id=47", "/farmer/clientele/verify", "farmer_clientele:verify:cli_id=id",
				"/farmer/clientele/remark", "farmer_remark:list:id=cli_id", "/farmer/clientele/delremark", "farmer_remark:delete:rid=id",
				"/farmer/clientele/upsertremark", "farmer_remark:upsert:id=cli_id,rid=id",
				"/farmer/clientelecontact/contactlist", "farmer_contact:list:id=cli_id",
				"/farmer/clientelecontact/getlistcontact", "farmer_contact:list:id=cli_id",
				"/farmer/clientelecontact/setmajor", "farmer_contact:edit:+is_major=true",
				"/farmer/clientelecontact/cancelmajor", "farmer_contact:edit:+is_major=false",
				"/farmer/clientelecontact/majorcontact", "farmer_contact:first:id=cli_id,+is_major=true",
				"/farmer/clientelecontact/contactdel", "farmer_contact:delete", "/farmer/clientelecontact/contactadd", "farmer_contact:add",
				"/farmer/clientelecontact/contactedit", "farmer_contact:edit", "/farmer/clientelecontact/contactdetail", "farmer_contact:detail",
				"/farmer/clientelecontact/getcontact", "farmer_contact:detail", "/farmer/phonebook/contactlist", "farmer_contact:list",
				"/farmer/phonebook/contactdel", "farmer_contact:delete",
				// visits (8, 51) and plans
				"/visit/draft", "visit_draft:upsert", "/visit/msgcomm", "visit:mycomments", "/farmer/visit/msgcomm", "farmer_visit:mycomments",
				"/visitplan/markalert", "visitplan:edit",
				// approvals (9): type lists are seeded company-wide records
				"/leave/gettype", "leave_type:list", "/travel/gettype", "travel_type:list", "/cost/gettype", "cost_type:list",
				"/restitution/gettype", "restitution_type:list", "/approve/abnormal/gettype", "abnormal_type:list",
				"/approve/otleave/edit", "approve_otleave:upsert", "/approve/abnormal/edit", "approve_abnormal:upsert",
				// tasks (21)
				"/task/finishlist", "task_summary:list", "/task/finishdet", "task_summary:detail",
				"/task/addsummarize", "task_summary:upsert", "/task/addsummacomm", "task_summary:comment:summa_id=id",
				"/task/delsummacomm", "task_summary:delcomment:summa_id=rid", "/task/newreply", "task_summary:mycomments",
				// work reports (35, 36, 37)
				"/workreport/daily/edit_daily", "workreport_1:edit", "/workreport/weekly/edit_weekly", "workreport_2:edit",
				"/workreport/monthly/editmonthly", "workreport_3:edit", "/workreport/reviews/addcomm", "workreport_{type}:comment:reports_id=id",
				"/workreport/reviews/list", "workreport_{type}:comments:reports_id=id", "/workreport/reviews/del", "workreport_{type}:delcomment:data_id=rid",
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
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(a[0])), 50);
		s.createContext("/", ex -> {
			try { handle(ex); } catch (Throwable t) { t.printStackTrace(); ex.close(); }
		});
		s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		s.start();
		System.out.println("stubs/server ready on http://127.0.0.1:" + s.getAddress().getPort() + " data " + dir.toAbsolutePath());
	}
}
