/*
 * Stand-in for xUtils 2 DbUtils: stores plain objects in the SQLite database "xUtils.db" of the app,
 * one table per class (its full name with '.' and '$' as '_'), created on first use.
 * Columns are the class's non-static, non-transient fields (superclasses included) that lack
 * @Transient; field types: long, int, boolean, float, double (and their boxes), String, enums (stored by name).
 * The key is the field "id" (long): INTEGER PRIMARY KEY AUTOINCREMENT; an object with id 0 is new,
 * and saving it sets its id. The class needs a no-argument constructor for findAll.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	public static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase database;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(Context context) {
		this.context = context;
		this.database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** One database per application: every call with the same application gives the same DbUtils. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app || !instance.database.isOpen()) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	/** Inserts the entity when its id is 0 (then sets the id), otherwise writes the row with its id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		if (getId(entity) == 0) {
			save(entity);
			return;
		}
		try {
			database.insertWithOnConflict(table(entity.getClass()), null, values(entity, true),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Inserts the entity as a new row and sets its id. */
	public synchronized void save(Object entity) throws DbException {
		try {
			long id = database.insertOrThrow(table(entity.getClass()), null, values(entity, false));
			idField(entity.getClass()).setLong(entity, id);
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		try {
			database.delete(table(entity.getClass()), ID + "=?", new String[] { String.valueOf(getId(entity)) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** All rows of the class, in id order (an empty list when there are none). */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.query(table(entityType), null, null, null, null, null, ID, null);
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> fields = columns(entityType);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private String table(Class<?> type) throws DbException {
		String name = type.getName().replace('.', '_').replace('$', '_');
		if (!tables.contains(type)) {
			idField(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
			boolean first = true;
			for (Field field : columns(type)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append('"').append(field.getName()).append("\" ");
				if (field.getName().equals(ID)) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(field));
				}
			}
			sql.append(')');
			try {
				database.execSQL(sql.toString());
			} catch (SQLException e) {
				throw new DbException(e);
			}
			tables.add(type);
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field field : columns(type)) {
			if (field.getName().equals(ID) && field.getType() == long.class) {
				return field;
			}
		}
		throw new DbException(type.getName() + " has no long field named id");
	}

	private static long getId(Object entity) throws DbException {
		try {
			return idField(entity.getClass()).getLong(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String sqlType(Field field) throws DbException {
		Class<?> t = field.getType();
		if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t.isEnum()) {
			return "TEXT";
		}
		throw new DbException("unsupported field type " + t.getName() + " of " + field);
	}

	private ContentValues values(Object entity, boolean withId) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				String name = field.getName();
				if (name.equals(ID) && !withId) {
					continue;
				}
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Long || value instanceof Integer) {
					values.put(name, ((Number) value).longValue());
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Enum) {
					values.put(name, ((Enum<?>) value).name());
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else {
					throw new DbException("unsupported field type " + field);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index));
		}
		return cursor.getString(index);
	}
}
