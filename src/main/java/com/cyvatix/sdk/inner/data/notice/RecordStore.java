package com.cyvatix.sdk.inner.data.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvatix.sdk.inner.notice.NoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice kept on the device (SQLite), with the player's choice whether to show it again (need_shown "1" or "0").
 * Use between open() and close().
 */
public class RecordStore extends SQLiteOpenHelper {
    private static RecordStore instance;
    private SQLiteDatabase db;

    private RecordStore(Context context) {
        // Uses the application context, so the helper does not hold on to an activity. The schema
        // is version 1.
        super(context.getApplicationContext(), "qiqu_notice.db", null, 1);
    }

    public static RecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecordStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY is the rowid, so the first row inserted into an empty table gets
        // id 1.
        db.execSQL("CREATE TABLE notice (id INTEGER PRIMARY KEY, message_id TEXT, content TEXT, need_shown TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Must be called before any query or write; until then db is null.
     */
    public void open() {
        db = getWritableDatabase();
    }

    public List<NoticeItem> getNotices() {
        List<NoticeItem> notices = new ArrayList<>();
        // Rows come in id order; with no notice stored the list is empty.
        try (Cursor c = db.rawQuery("SELECT id, message_id, content, need_shown FROM notice ORDER BY id", null)) {
            while (c.moveToNext()) {
                NoticeItem item = new NoticeItem();
                item.setNoticeId(c.getInt(0));
                item.setMessageId(c.getString(1));
                item.setContent(c.getString(2));
                item.setNeedShown(c.getString(3));
                notices.add(item);
            }
        }
        return notices;
    }

    /**
     * id is the notice id that getNotices put into the NoticeItem.
     */
    public void update(long id, String needShown) {
        ContentValues values = new ContentValues();
        values.put("need_shown", needShown);
        db.update("notice", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Keeps the server's current notice. New text of the same notice keeps the player's choice; another notice
     * replaces the old one (as record 1) and is shown again.
     */
    public void put(String messageId, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // update returns the number of rows it changed. 0 means no stored notice has this
        // messageId, so this is a new notice.
        if (db.update("notice", values, "message_id = ?", new String[]{messageId}) == 0) {
            // Every row is deleted first, so the table never holds more than one notice.
            db.delete("notice", null, null);
            values.put("message_id", messageId);
            // A new notice always starts as one to show.
            values.put("need_shown", "1");
            db.insert("notice", null, values);
        }
    }
}
