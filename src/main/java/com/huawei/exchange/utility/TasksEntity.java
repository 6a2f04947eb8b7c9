package com.huawei.exchange.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorEntityIterator;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.android.emailcommon.utility.TasksContract;

/**
 * The tasks of a tasks-provider cursor as entities (written from the task sync's upsync,
 * EasSyncTasks): each task row's values, with its reminder rows as sub-values under the
 * reminders' uri.
 */
public final class TasksEntity {
    private TasksEntity() {
    }

    public static EntityIterator newEntityIterator(Cursor cursor, final ContentResolver resolver) {
        return new CursorEntityIterator(cursor) {
            @Override
            public Entity getEntityAndIncrementCursor(Cursor c) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                Entity entity = new Entity(values);
                Long id = values.getAsLong("_id");
                if (id != null) {
                    try (Cursor reminders = resolver.query(TasksContract.Reminders.CONTENT_URI, null,
                            "task_id=?", new String[] {Long.toString(id)}, null)) {
                        while (reminders != null && reminders.moveToNext()) {
                            ContentValues reminder = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(reminders, reminder);
                            entity.addSubValue(TasksContract.Reminders.CONTENT_URI, reminder);
                        }
                    }
                }
                c.moveToNext();
                return entity;
            }
        };
    }
}
