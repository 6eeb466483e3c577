/*
 * Stand-in for the LitePal ORM, which is not served: the base class of stored models. A model
 * keeps its row id in its own "id" field; see TableMapping for how fields map to columns.
 */
package org.litepal.crud;

import android.content.ContentValues;

import java.util.Arrays;

public class LitePalSupport {

    /** Inserts this model as a new row and sets its id to the new row id. */
    public boolean save() {
        long rowId = TableMapping.database().insert(TableMapping.tableName(getClass()), null,
                TableMapping.values(this));
        if (rowId == -1) {
            return false;
        }
        TableMapping.setId(this, rowId);
        return true;
    }

    /**
     * conditions is a where clause followed by its arguments, e.g. ("date = ?", date). Updates the
     * rows matching it with this model's values, or inserts this model when none match. Without
     * conditions it is the same as save().
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        int rows = TableMapping.database().update(TableMapping.tableName(getClass()),
                TableMapping.values(this), conditions[0], args);
        return rows > 0 || save();
    }

    /** Writes all of this model's values to the row with the given id; returns the rows changed. */
    public int update(long id) {
        // Every column is written, defaults and nulls included, unlike LitePal, which skips fields
        // left at their default values unless setToDefault names them.
        ContentValues values = TableMapping.values(this);
        return TableMapping.database().update(TableMapping.tableName(getClass()), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes the row with this model's id; returns the rows deleted. */
    public int delete() {
        return TableMapping.database().delete(TableMapping.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(TableMapping.getId(this))});
    }
}
