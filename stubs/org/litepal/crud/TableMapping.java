/*
 * Stand-in for the LitePal ORM, which is not served: the plumbing shared by LitePal, FluentQuery
 * and LitePalSupport. It holds the open SQLite database and maps a model class to its table:
 * one table per class named after the class, an "id" INTEGER PRIMARY KEY AUTOINCREMENT taken from
 * the model's own "id" field, and one column per other non-static field of a supported type
 * (String, int/Integer, long/Long, float/Float, double/Double, boolean/Boolean).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class TableMapping {
    private static final String ID = "id";
    private static SQLiteDatabase database;

    private TableMapping() {
    }

    /** Opens (creating if needed) the database file and a table for each mapped class. */
    public static void open(Context context, String dbName, int version, List<Class<?>> classes) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created below, for a new file and an existing one alike.
            }

            // Fields added to a model get no column in an existing table, unlike LitePal, which
            // alters tables to match the models when the version rises.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables of newly mapped classes are created below; existing ones are kept.
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<?> cls : classes) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(cls))
                    .append(" (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(cls)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        database = db;
    }

    static SQLiteDatabase database() {
        if (database == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return database;
    }

    static String tableName(Class<?> cls) {
        return cls.getSimpleName();
    }

    /** The model's own "id" field, which holds the row id. */
    static Field idField(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(ID);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(cls.getName() + " has no id field");
    }

    /** The stored fields of a model class, other than id. */
    static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equals(ID) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Date, short, char and byte[] fields thus get no column here, although LitePal stores
        // them.
        return null;
    }

    /** The model's current values for every column but id. */
    static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = field.getName();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    static long getId(Object model) {
        try {
            return ((Number) idField(model.getClass()).get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void setId(Object model, long id) {
        Field field = idField(model.getClass());
        try {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(model, (int) id);
            } else {
                field.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Rows of cls's table matching selection (may be null), as new model objects. */
    public static <T> List<T> query(Class<T> cls, String selection, String[] args, String orderBy,
                                    String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = database().query(tableName(cls), null, selection, args, null, null, orderBy, limit);
        try {
            List<Field> columns = columns(cls);
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                for (Field field : columns) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i >= 0) {
                        read(cursor, i, field, model);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void read(Cursor cursor, int i, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(i)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(i));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(i));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(i));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(i) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(i));
        } else {
            field.set(model, cursor.getDouble(i));
        }
    }
}
