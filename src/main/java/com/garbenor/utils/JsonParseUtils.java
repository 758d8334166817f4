package com.garbenor.utils;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.core.IDProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills objects from JSON by their fields (see {@link JsonAnnotation}) and builds objects and lists
 * of them (see {@link JsonImplementation}).
 */
public class JsonParseUtils {

	// ---- objects

	/**
	 * Fills the object's fields (its class and super classes) from the JSON object.
	 */
	public static void parse(JSONObject jo, Object item) {
		parseAll(jo, item);
	}

	public static <T> T parseAll(JSONObject jo, T item) {
		if (jo == null || item == null) {
			return item;
		}
		for (Class<?> c = item.getClass(); c != null && !isSystemClass(c); c = c.getSuperclass()) {
			if (c == IDObject.class && getId(item.getClass(), jo) != null) {
				break; // the id key wins over a copied "mId" (WUtils.itemToJsonObject writes both, e.g. a plan's clients handed to its edit form)
			}
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				parseField(f, jo, item);
			}
		}
		onJsonParseEnd(jo, item);
		return item;
	}

	/**
	 * Calls the item's public onJsonParseEnd(JSONObject), if it has one, once its fields are filled.
	 */
	private static void onJsonParseEnd(JSONObject jo, Object item) {
		java.lang.reflect.Method m;
		try {
			m = item.getClass().getMethod("onJsonParseEnd", JSONObject.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			m.setAccessible(true);
			m.invoke(item, jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isSystemClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("java.") || n.startsWith("android.") || n.startsWith("org.json.");
	}

	/** The object's key that differs from key only in case ("istype", as the offline goods answers write it, for Goods.isType), else null. */
	private static String keyIgnoringCase(JSONObject jo, String key) {
		for (Iterator<String> it = jo.keys(); it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(key)) {
				return k;
			}
		}
		return null;
	}

	/**
	 * Sets one field from its key of the JSON object; a missing key leaves it as it is.
	 */
	public static void parseField(Field field, JSONObject jo, Object item) {
		JsonAnnotation a = field.getAnnotation(JsonAnnotation.class);
		try {
			field.setAccessible(true);
			Class<?> type = field.getType();
			java.lang.reflect.Type elementType = field.getGenericType() instanceof java.lang.reflect.ParameterizedType ? ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : null;
			if (a == null && List.class.isAssignableFrom(type) && elementType instanceof Class && !isSystemClass((Class<?>) elementType)) {
				return; // a list of the app's objects is built only by its listItem: OffDutyDetailActivity's CircleInfo keeps its circles beside the reply's "items"
			}
			if (a != null && a.buildItem()) {
				Class<?> c = a.listItem() == Object.class ? type : a.listItem();
				field.set(item, buildObject(c, jo));
				return;
			}
			String key = a != null && !TextUtils.isEmpty(a.jsonKey()) ? a.jsonKey() : field.getName();
			for (String k : key.split(",")) { // "a,b": the first of the keys that the object has
				if (jo.has(k)) {
					key = k;
					break;
				}
			}
			if (!jo.has(key) && (key = keyIgnoringCase(jo, key)) == null) {
				return;
			}
			Object v = jo.opt(key);
			if (v == JSONObject.NULL) {
				if (!type.isPrimitive()) {
					field.set(item, null);
				}
				return;
			}
			Object value = convert(v, type, a == null ? Object.class : a.listItem());
			if (value != null || !type.isPrimitive()) {
				field.set(item, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object convert(Object v, Class<?> type, Class<?> listItem) throws JSONException {
		if (type == String.class || type == CharSequence.class) {
			return String.valueOf(v);
		}
		if (type == int.class || type == Integer.class) {
			return v instanceof Number ? ((Number) v).intValue() : (int) parseDouble(v);
		}
		if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : (long) parseDouble(v);
		}
		if (type == double.class || type == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : parseDouble(v);
		}
		if (type == float.class || type == Float.class) {
			return v instanceof Number ? ((Number) v).floatValue() : (float) parseDouble(v);
		}
		if (type == short.class || type == Short.class) {
			return v instanceof Number ? ((Number) v).shortValue() : (short) parseDouble(v);
		}
		if (type == boolean.class || type == Boolean.class) {
			return toBoolean(v);
		}
		if (type == JSONObject.class) {
			return v instanceof JSONObject ? v : new JSONObject(String.valueOf(v));
		}
		if (type == JSONArray.class) {
			return v instanceof JSONArray ? v : new JSONArray(String.valueOf(v));
		}
		if (List.class.isAssignableFrom(type) || type == Collection.class) {
			JSONArray ja = v instanceof JSONArray ? (JSONArray) v : toJSONArray(v);
			if (ja == null) {
				return null;
			}
			Class<?> c = listItem == Object.class ? String.class : listItem;
			return parseArrays(ja, c);
		}
		if (type == Object.class) {
			return v;
		}
		if (v instanceof JSONObject) {
			return buildObject(type, (JSONObject) v);
		}
		if (v instanceof String && ((String) v).startsWith("{")) {
			return buildObject(type, new JSONObject((String) v));
		}
		return null;
	}

	private static double parseDouble(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		String s = String.valueOf(v).trim();
		return "true".equalsIgnoreCase(s) || (s.length() > 0 && parseDouble(s) != 0);
	}

	private static JSONArray toJSONArray(Object v) {
		try {
			String s = String.valueOf(v);
			return s.startsWith("[") ? new JSONArray(s) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Builds an instance of the class from the JSON object: through its (JSONObject) constructor,
	 * else (for an IDProtocol) its (String id) constructor with the id from the
	 * {@link JsonImplementation} keys, else its no-argument constructor; the fields are then filled.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T buildObject(Class<T> cls, JSONObject jo) {
		try {
			if (cls == String.class) {
				return (T) jo.toString();
			}
			if (cls == JSONObject.class) {
				return (T) jo;
			}
			Constructor<T> ct = findConstructor(cls, JSONObject.class);
			if (ct != null) {
				return ct.newInstance(jo);
			}
			Constructor<T> idCt = findConstructor(cls, String.class);
			if (idCt != null && IDProtocol.class.isAssignableFrom(cls)) {
				return parseAll(jo, idCt.newInstance(getId(cls, jo)));
			}
			ct = findConstructor(cls);
			if (ct != null) {
				T item = ct.newInstance();
				if (item instanceof IDObject && ((IDObject) item).getId() == null) {
					((IDObject) item).setId(getId(cls, jo));
				}
				return parseAll(jo, item);
			}
			if (idCt != null) {
				return parseAll(jo, idCt.newInstance(getId(cls, jo)));
			}
			throw new IllegalArgumentException("no constructor to build " + cls.getName());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("build " + cls.getName() + " fail", e);
		}
	}

	public static <T> T buildObject(Class<T> cls, String json) {
		try {
			return buildObject(cls, new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String getId(Class<?> cls, JSONObject jo) {
		JsonImplementation ji = null;
		for (Class<?> c = cls; c != null && ji == null; c = c.getSuperclass()) {
			ji = c.getAnnotation(JsonImplementation.class);
		}
		String keys = ji == null ? "id" : ji.idJsonKey();
		for (String key : keys.split(",")) {
			String id = jo.optString(key.trim(), null);
			if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
				return id;
			}
		}
		return null;
	}

	private static <T> Constructor<T> findConstructor(Class<T> cls, Class<?>... params) {
		try {
			Constructor<T> ct = cls.getDeclaredConstructor(params);
			ct.setAccessible(true);
			return ct;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The fields of the object as a JSON object (the reverse of parseAll).
	 */
	public static JSONObject itemToJSONObject(Object item) {
		JSONObject jo = new JSONObject();
		if (item instanceof IDProtocol && ((IDProtocol) item).getId() != null) {
			try {
				jo.put("id", ((IDProtocol) item).getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (Class<?> c = item.getClass(); c != null && c != IDObject.class && !isSystemClass(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				JsonAnnotation a = f.getAnnotation(JsonAnnotation.class);
				if (a != null && a.buildItem()) {
					continue;
				}
				String key = (a != null && !TextUtils.isEmpty(a.jsonKey()) ? a.jsonKey() : f.getName()).split(",")[0];
				try {
					f.setAccessible(true);
					Object v = f.get(item);
					if (v instanceof Collection) {
						JSONArray ja = new JSONArray();
						for (Object o : (Collection<?>) v) {
							ja.put(isSimple(o) ? o : itemToJSONObject(o));
						}
						v = ja;
					} else if (v != null && !isSimple(v) && !(v instanceof JSONObject) && !(v instanceof JSONArray)) {
						v = itemToJSONObject(v);
					}
					if (v != null && !jo.has(key)) {
						jo.put(key, v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jo;
	}

	private static boolean isSimple(Object o) {
		return o == null || o instanceof String || o instanceof Number || o instanceof Boolean;
	}

	// ---- lists

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseArrays(JSONArray ja, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		if (ja == null) {
			return list;
		}
		for (int i = 0; i < ja.length(); i++) {
			Object o = ja.opt(i);
			if (o == null || o == JSONObject.NULL) {
				continue;
			}
			try {
				if (o instanceof JSONObject && cls != String.class) {
					list.add(buildObject(cls, (JSONObject) o));
				} else {
					Object v = convert(o, cls, Object.class);
					if (v != null) {
						list.add((T) v);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The key's array (also when it is given as a JSON string); empty when missing.
	 */
	public static <T> ArrayList<T> parseArrays(JSONObject jo, String key, Class<T> cls) {
		return parseArrays(getJSONArray(jo, key), cls);
	}

	/**
	 * Adds the array's items to the list.
	 */
	public static <T> void parseArrays(JSONArray ja, List<T> list, Class<T> cls) {
		list.addAll(parseArrays(ja, cls));
	}

	public static <T> void parseArrays(JSONObject jo, List<T> list, String key, Class<T> cls) {
		list.addAll(parseArrays(jo, key, cls));
	}

	public static <T> ArrayList<T> parseArrays(String json, String key, Class<T> cls) {
		try {
			return parseArrays(new JSONObject(json), key, cls);
		} catch (JSONException e) {
			return new ArrayList<T>();
		}
	}

	public static List<String> parseStringArray(JSONArray ja) {
		return parseArrays(ja, String.class);
	}

	public static List<String> parseStringArray(JSONObject jo, String key) {
		return parseArrays(jo, key, String.class);
	}

	// ---- safe access

	/**
	 * The key's object, also when it is given as a JSON string; null when missing or invalid.
	 */
	public static JSONObject getJSONObject(JSONObject jo, String key) {
		if (jo == null) {
			return null;
		}
		Object o = jo.opt(key);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		if (o instanceof String && ((String) o).trim().startsWith("{")) {
			try {
				return new JSONObject((String) o);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		if (jo == null) {
			return null;
		}
		Object o = jo.opt(key);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		return o instanceof String ? toJSONArray(((String) o).trim()) : null;
	}

	/**
	 * True for true, "true" or a non-zero number.
	 */
	public static boolean safeGetBoolean(JSONObject jo, String key) {
		if (jo == null) {
			return false;
		}
		Object o = jo.opt(key);
		return o != null && o != JSONObject.NULL && toBoolean(o);
	}

	/**
	 * Puts the map's entries into the JSON object (a new one when null) and returns it.
	 */
	public static JSONObject safePutMapToJsonObject(JSONObject jo, Map<?, ?> map) {
		if (jo == null) {
			jo = new JSONObject();
		}
		if (map != null) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				try {
					jo.put(String.valueOf(e.getKey()), e.getValue());
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
		return jo;
	}

	/**
	 * Puts the JSON object's values, as strings, into the map (a new one when null) and returns it.
	 */
	public static HashMap<String, String> safePutJsonObjectToMap(HashMap<String, String> map, JSONObject jo) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		if (jo != null) {
			Iterator<String> it = jo.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object v = jo.opt(key);
				map.put(key, v == null || v == JSONObject.NULL ? null : String.valueOf(v));
			}
		}
		return map;
	}
}
