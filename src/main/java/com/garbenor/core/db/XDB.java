package com.garbenor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps IDObjects in SQLite tables, one row an object: its id, the serialized object, the time it
 * was written (update_time) and a column for each plain field (see {@link XDBImplementation}), so
 * that the callers' where clauses can use them. The boolean of each call picks the current user's
 * database (true) or the app's (false). Values always go in as parameters; a table name is quoted.
 */
public class XDB implements UserInitialListener, UserReleaseListener {

	private static final String Col_Id = "id";
	private static final String Col_Data = "data";
	private static final String Col_UpdateTime = "update_time";

	private static XDB sInstance;

	public static synchronized XDB getInstance() {
		if (sInstance == null) {
			sInstance = new XDB();
			XApplication.addManager(sInstance);
		}
		return sInstance;
	}

	public static String getTableName(Class<?> cls) {
		return cls.getName().replace('.', '_').replace('$', '_');
	}

	private SQLiteDatabase mAppDB;
	private SQLiteDatabase mUserDB;
	private String mUserId;
	private final HashMap<SQLiteDatabase, HashMap<String, Set<String>>> mColumns = new HashMap<SQLiteDatabase, HashMap<String, Set<String>>>();

	private XDB() {
	}

	@Override
	public synchronized void onUserInitial(String userId, boolean hasLogined) {
		if (mUserId == null ? userId != null : !mUserId.equals(userId)) {
			closeUserDB();
			mUserId = userId;
		}
	}

	@Override
	public synchronized void onUserRelease(String userId) {
		closeUserDB();
		mUserId = null;
	}

	private void closeUserDB() {
		if (mUserDB != null) {
			mColumns.remove(mUserDB);
			mUserDB.close();
			mUserDB = null;
		}
	}

	private SQLiteDatabase getDB(boolean user) {
		if (user) {
			if (mUserDB == null) {
				mUserDB = open("xdb_user_" + (mUserId == null ? "" : mUserId) + ".db");
			}
			return mUserDB;
		}
		if (mAppDB == null) {
			mAppDB = open("xdb.db");
		}
		return mAppDB;
	}

	private SQLiteDatabase open(String name) {
		return SQLiteDatabase.openOrCreateDatabase(XApplication.getApplication().getDatabasePath(name), null);
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// ---- columns

	private Set<String> getColumns(SQLiteDatabase db, String table) {
		HashMap<String, Set<String>> tables = mColumns.get(db);
		if (tables == null) {
			tables = new HashMap<String, Set<String>>();
			mColumns.put(db, tables);
		}
		Set<String> cols = tables.get(table);
		if (cols == null) {
			cols = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
			try {
				while (c.moveToNext()) {
					cols.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			if (cols.isEmpty()) {
				return cols;
			}
			tables.put(table, cols);
		}
		return cols;
	}

	private boolean hasTable(SQLiteDatabase db, String table) {
		return !getColumns(db, table).isEmpty();
	}

	private void ensureTable(SQLiteDatabase db, String table, Collection<String> fieldColumns) {
		if (!hasTable(db, table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (" + Col_Id + " TEXT PRIMARY KEY, "
					+ Col_Data + " BLOB, " + Col_UpdateTime + " INTEGER)");
			mColumns.get(db).remove(table);
		}
		Set<String> cols = getColumns(db, table);
		for (String col : fieldColumns) {
			if (!cols.contains(col)) {
				db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(col));
				cols.add(col);
			}
		}
	}

	/**
	 * The fields that get columns: every plain field, or only the marked ones when the class
	 * carries XDBImplementation.
	 */
	private static HashMap<String, Object> getFieldValues(Object item) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		boolean onlyMarked = item.getClass().isAnnotationPresent(XDBImplementation.class);
		for (Class<?> c = item.getClass(); c != null && c != IDObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isPlain(f.getType())) {
					continue;
				}
				XDBAnnotation a = f.getAnnotation(XDBAnnotation.class);
				if (onlyMarked && (a == null || !a.extField())) {
					continue;
				}
				String name = f.getName();
				if (values.containsKey(name) || Col_Id.equals(name) || Col_Data.equals(name) || Col_UpdateTime.equals(name)) {
					continue;
				}
				try {
					f.setAccessible(true);
					values.put(name, f.get(item));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}

	private static boolean isPlain(Class<?> t) {
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| t == Character.class;
	}

	// ---- writing

	public boolean updateOrInsert(IDObject item, boolean user) {
		return updateOrInsert(getTableName(item.getClass()), item, user);
	}

	public boolean updateOrInsert(String table, IDObject item) {
		return updateOrInsert(table, item, true);
	}

	public synchronized boolean updateOrInsert(String table, IDObject item, boolean user) {
		if (item == null || item.getId() == null) {
			return false;
		}
		try {
			SQLiteDatabase db = getDB(user);
			HashMap<String, Object> fields = getFieldValues(item);
			ensureTable(db, table, fields.keySet());
			ContentValues cv = new ContentValues();
			cv.put(Col_Id, item.getId());
			cv.put(Col_Data, serialize(item));
			cv.put(Col_UpdateTime, System.currentTimeMillis());
			for (java.util.Map.Entry<String, Object> e : fields.entrySet()) {
				Object v = e.getValue();
				if (v == null) {
					cv.putNull(quote(e.getKey()));
				} else if (v instanceof Boolean) {
					cv.put(quote(e.getKey()), ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Number) {
					if (v instanceof Double || v instanceof Float) {
						cv.put(quote(e.getKey()), ((Number) v).doubleValue());
					} else {
						cv.put(quote(e.getKey()), ((Number) v).longValue());
					}
				} else {
					cv.put(quote(e.getKey()), String.valueOf(v));
				}
			}
			return db.insertWithOnConflict(quote(table), null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes each object of the collection to its class's table.
	 */
	public synchronized boolean updateOrInsert(Collection<? extends IDObject> items, boolean user) {
		boolean ret = true;
		SQLiteDatabase db = getDB(user);
		db.beginTransaction();
		try {
			for (IDObject item : items) {
				ret &= updateOrInsert(getTableName(item.getClass()), item, user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	public void delete(String table, String id) {
		delete(table, id, true);
	}

	public synchronized void delete(String table, String id, boolean user) {
		SQLiteDatabase db = getDB(user);
		if (hasTable(db, table)) {
			db.delete(quote(table), Col_Id + "=?", new String[] { id });
		}
	}

	public void delete(String id, Class<?> cls, boolean user) {
		delete(getTableName(cls), id, user);
	}

	public void deleteAll(Class<?> cls, boolean user) {
		deleteAll(getTableName(cls), user);
	}

	public synchronized void deleteAll(String table, boolean user) {
		SQLiteDatabase db = getDB(user);
		if (hasTable(db, table)) {
			db.delete(quote(table), null, null);
		}
	}

	/**
	 * Deletes the rows that the caller's where clause picks.
	 */
	public synchronized void deleteWhere(String table, String where, boolean user) {
		SQLiteDatabase db = getDB(user);
		if (hasTable(db, table)) {
			db.delete(quote(table), where, null);
		}
	}

	// ---- reading

	@SuppressWarnings("unchecked")
	public <T> T readById(String id, Class<T> cls, boolean user) {
		return (T) readById(getTableName(cls), id, user);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T readById(String table, String id, boolean user) {
		if (id == null) {
			return null;
		}
		List<Object> list = query(getDB(user), table, Col_Id + "=?", new String[] { id }, null, 1);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	public <T> List<T> readAll(Class<T> cls, boolean user) {
		return readAll(getTableName(cls), null, user);
	}

	public <T> List<T> readAll(String table, boolean user) {
		return readAll(table, null, user);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> readAll(String table, String where, boolean user) {
		return (List<T>) query(getDB(user), table, where, null, null, 0);
	}

	public <T> List<T> readAllOrderById(Class<T> cls, boolean user, boolean asc) {
		return readAllOrderById(getTableName(cls), null, user, asc);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> readAllOrderById(String table, String where, boolean user, boolean asc) {
		return (List<T>) query(getDB(user), table, where, null, Col_Id + (asc ? " ASC" : " DESC"), 0);
	}

	/**
	 * The objects whose id matches the LIKE pattern.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> readAllIdLike(String table, String like, boolean user) {
		return (List<T>) query(getDB(user), table, Col_Id + " LIKE ?", new String[] { like }, null, 0);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> HashMap<String, T> readAllToMapIdLike(String table, String like, boolean user) {
		HashMap<String, T> map = new HashMap<String, T>();
		for (Object o : query(getDB(user), table, Col_Id + " LIKE ?", new String[] { like }, null, 0)) {
			if (o instanceof IDObject) {
				map.put(((IDObject) o).getId(), (T) o);
			}
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public <T> T readFirst(Class<T> cls, boolean user) {
		return (T) readFirst(getTableName(cls), user);
	}

	public synchronized Object readFirst(String table, boolean user) {
		List<Object> list = query(getDB(user), table, null, null, "rowid ASC", 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized Object readItem(String table, String where) {
		List<Object> list = query(getDB(true), table, where, null, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public int readCount(String table, boolean user) {
		return readCount(table, null, user);
	}

	public synchronized int readCount(String table, String where, boolean user) {
		SQLiteDatabase db = getDB(user);
		if (!hasTable(db, table)) {
			return 0;
		}
		Cursor c = db.query(quote(table), new String[] { "COUNT(*)" }, where, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The greatest value of the column expression, or null when the table is empty.
	 */
	public synchronized String readMaxField(String table, String field, boolean user) {
		SQLiteDatabase db = getDB(user);
		if (!hasTable(db, table)) {
			return null;
		}
		Cursor c = db.query(quote(table), new String[] { "MAX(" + field + ")" }, null, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private List<Object> query(SQLiteDatabase db, String table, String where, String[] args, String order, int limit) {
		List<Object> list = new ArrayList<Object>();
		if (!hasTable(db, table)) {
			return list;
		}
		Cursor c = db.query(quote(table), new String[] { Col_Data }, where, args, null, null, order,
				limit > 0 ? String.valueOf(limit) : null);
		try {
			while (c.moveToNext()) {
				Object o = deserialize(c.getBlob(0));
				if (o != null) {
					list.add(o);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- serialization

	private static byte[] serialize(Object o) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * Null for a row that no longer reads (its class changed).
	 */
	private static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
