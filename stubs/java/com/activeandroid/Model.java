// Stand-in for ActiveAndroid's com.activeandroid.Model: a row of its @Table. save() inserts a new row
// (a clash on a unique REPLACE column replaces the old row) or updates the row it was read from or
// saved as; delete() removes that row. The id is transient so Gson leaves it out.
package com.activeandroid;

import android.database.Cursor;

public abstract class Model {
    /**
     * ActiveAndroid's Model exposes this id through getId(); this stub has no getter, and only
     * save() returns the id.
     */
    private transient Long id;

    public Model() {
    }

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        try {
            if (id == null)
                id = ActiveAndroid.getDatabase().insert(info.name, null, info.toValues(this));
            else
                ActiveAndroid.getDatabase().update(info.name, info.toValues(this), "Id = ?", new String[]{id.toString()});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).name, "Id = ?", new String[]{String.valueOf(id)});
    }

    public final void loadFromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("Id"));
        try {
            TableInfo.of(getClass()).fromCursor(this, cursor);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
