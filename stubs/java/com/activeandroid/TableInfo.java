// Part of the ActiveAndroid stand-in: a model class's table name and columns, and the mapping of
// field values to and from SQLite (boolean as 1/0, Date as epoch ms).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    final String name;
    private final List<Field> fields = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    fields.add(field);
                    columns.add(column);
                }
            }
        }
    }

    private String columnName(int i) {
        return columns.get(i).name().isEmpty() ? fields.get(i).getName() : columns.get(i).name();
    }

    /**
     * Enum and Model fields get INTEGER here, whereas ActiveAndroid stores enums as TEXT by name
     * and a related Model as its id.
     */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            sql.append(", ").append(columnName(i)).append(type == String.class ? " TEXT"
                    : type == double.class || type == Double.class || type == float.class || type == Float.class ? " REAL"
                    : " INTEGER");
            if (columns.get(i).unique())
                sql.append(" UNIQUE ON CONFLICT ").append(columns.get(i).onUniqueConflict().name());
        }
        return sql.append(')').toString();
    }

    /**
     * A field holding another Model is stored as its toString() text here, where ActiveAndroid
     * stores that model's id.
     */
    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Object value = fields.get(i).get(model);
            String column = columnName(i);
            if (value == null)
                values.putNull(column);
            else if (value instanceof Boolean)
                values.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Date)
                values.put(column, ((Date) value).getTime());
            else if (value instanceof Double || value instanceof Float)
                values.put(column, ((Number) value).doubleValue());
            else if (value instanceof Number)
                values.put(column, ((Number) value).longValue());
            else
                values.put(column, value.toString());
        }
        return values;
    }

    /**
     * Fields of any other type, such as enums or Model references, are left unset here, while
     * ActiveAndroid reads enums by name and loads the referenced model.
     */
    void fromCursor(Model model, Cursor cursor) throws IllegalAccessException {
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int index = cursor.getColumnIndex(columnName(i));
            if (cursor.isNull(index)) {
                if (!field.getType().isPrimitive())
                    field.set(model, null);
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class)
                field.set(model, cursor.getString(index));
            else if (type == boolean.class || type == Boolean.class)
                field.set(model, cursor.getLong(index) != 0);
            else if (type == int.class || type == Integer.class)
                field.set(model, cursor.getInt(index));
            else if (type == long.class || type == Long.class)
                field.set(model, cursor.getLong(index));
            else if (type == double.class || type == Double.class)
                field.set(model, cursor.getDouble(index));
            else if (type == float.class || type == Float.class)
                field.set(model, cursor.getFloat(index));
            else if (type == Date.class)
                field.set(model, new Date(cursor.getLong(index)));
        }
    }
}
