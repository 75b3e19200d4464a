// Stand-in for ActiveAndroid's com.activeandroid.query.From: the table and the where clauses (chained
// ones are ANDed). Arguments are bound as parameters; Boolean binds as 1/0, Date as epoch ms.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This stub has no orderBy, groupBy, limit, offset or join, which ActiveAndroid's From has, so
 * rows come in SQLite's order.
 */
public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... whereArgs) {
        clauses.add("(" + clause + ")");
        for (Object arg : whereArgs)
            args.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0")
                    : arg instanceof Date ? String.valueOf(((Date) arg).getTime()) : String.valueOf(arg));
        return this;
    }

    /**
     * The matching rows as a new mutable list; a Delete removes them and gives an empty list.
     */
    public <T extends Model> List<T> execute() {
        // For a Delete, ActiveAndroid's execute() returns null; this stub returns an empty list.
        return run("");
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = run(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        String where = clauses.isEmpty() ? "" : " WHERE " + String.join(" AND ", clauses);
        String name = table.getAnnotation(Table.class).name();
        String[] bound = args.toArray(new String[0]);
        List<T> rows = new ArrayList<>();
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + name + where, bound);
            return rows;
        }
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + name + where + limit, bound)) {
            Constructor<? extends Model> constructor = table.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
