/*
 * Keeps the app's local SQLite store in six tables: one user profile row, saved profile ids, block
 * records, notification markers, per-message conversation rows and one summary row per chat
 * partner. Each write method first probes for an existing row with a SELECT and then chooses
 * update or insert, so the existence checks decide what counts as a duplicate. Read methods take
 * cursor columns by position, which ties them to the column order written in onCreate. Changing
 * DATABASE_VERSION makes every table drop and come back empty.
 */
package com.cydatec.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.s50.model.UserProfile;
import com.s50.model.chat.ChatMessage;
import com.s50.model.chat.ChatThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade discards all stored
     * rows.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "matrimonial.db";

    /**
     * These table names must match the literal names in the CREATE and DROP statements below,
     * which spell them out instead of using these constants.
     */
    private static final String CHATS = "CHATS";
    private static final String USERS = "USERS";
    private static final String SAVES = "SAVES";
    private static final String BLOCKS = "BLOCKS";
    private static final String NOTIFICATIONS = "NOTIFICATIONS";
    private static final String CONVERSATIONS = "CONVERSATIONS";

    /**
     * The SQL in onCreate spells these column names out literally, so renaming one here needs the
     * same change there.
     */
    private static final String ID_COLUMN = "ID";
    private static final String UID_COLUMN = "UID";
    private static final String PID_COLUMN = "PID";
    private static final String RID_COLUMN = "RID";
    private static final String FID_COLUMN = "FID";
    private static final String TOK_COLUMN = "TOKEN";
    private static final String DATE_COLUMN = "DATE";
    private static final String TYPE_COLUMN = "TYPE";
    private static final String BADGE_COLUMN = "BADGE";
    private static final String NAME_COLUMN = "NAME";
    private static final String IMGS_COLUMN = "IMG";
    private static final String SEEN_COLUMN = "SEEN_TIME";
    private static final String MESSAGE_COLUMN = "MESSAGE";
    private static final String RECEIVER_COLUMN = "RECEIVER";
    private static final String SENDER_COLUMN = "SENDER";
    private static final String STATUS_COLUMN = "STATUS";
    private static final String CONVERSATION_ID_COLUMN = "CONVERSATION_ID";


    /**
     * These are the CHATS summary columns, and getChats reads them as cursor positions 1 to 6 in
     * this order.
     */
    private static final String PARTNER_ID_COLUMN = "PARTNER_ID";
    private static final String LAST_MESSAGE_COLUMN = "LAST_MESSAGE";
    private static final String LAST_MESSAGE_TIME_COLUMN = "LAST_MESSAGE_TIME";
    private static final String LAST_MESSAGE_SENDER_COLUMN = "LAST_MESSAGE_SENDER";
    private static final String LAST_MESSAGE_STATUS_COLUMN = "LAST_MESSAGE_STATUS";
    private static final String UNREAD_MESSAGE_COUNT_COLUMN = "UNREAD_MESSAGES";


    /**
     * SQLiteOpenHelper opens lazily: the file and tables are created or upgraded only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * User operations
     * */
    public void saveUser(long uid, String name, String avatar, String token, int badge_count) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(UID_COLUMN, uid);
        values.put(NAME_COLUMN, name);
        values.put(IMGS_COLUMN, avatar);
        values.put(TOK_COLUMN, token);
        values.put(BADGE_COLUMN, badge_count);

        // userExists decides the branch. When it reports a row, that row is rewritten with all
        // five values. Otherwise a new row is inserted and its ID is assigned by AUTOINCREMENT.
        if (userExists(uid)) {
            db.update(USERS, values, UID_COLUMN + " = '" + uid + "'", null);
        } else {
            db.insert(USERS, null, values);
        }
    }

    public UserProfile getUser(long uid) {
        SQLiteDatabase db = getWritableDatabase();

        String query = "SELECT * FROM " + USERS + " WHERE " + UID_COLUMN + " = '" + uid + "'";
        Cursor cursor = db.rawQuery(query, null);
        // An unknown uid yields null, and the cursor is closed on that path too.
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        // Index 0 is the auto ID, so positions 1 to 5 are UID, NAME, IMG, TOKEN and BADGE in
        // onCreate order.
        UserProfile profile = new UserProfile(
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5)
        );

        cursor.close();

        return profile;
    }

    public boolean userExists(long uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + ID_COLUMN + " FROM " + USERS + " WHERE " + UID_COLUMN + " = '" + uid + "'";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        // This is true only when exactly one row carries the uid.
        return count == 1;
    }

    public void clearAll() {
        // All six tables are emptied but their schema stays, and SQLite keeps the AUTOINCREMENT
        // counters, so new IDs continue from the old highest value.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(CHATS, null, null);
        db.delete(BLOCKS, null, null);
        db.delete(CONVERSATIONS, null, null);
        db.delete(NOTIFICATIONS, null, null);
        db.delete(SAVES, null, null);
        db.delete(USERS, null, null);
    }

    void clearUserData() {
        // SessionManager.logout calls this. Unlike clearAll, it leaves CHATS and CONVERSATIONS
        // untouched.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(USERS, null, null);
        db.delete(BLOCKS, null, null);
        db.delete(NOTIFICATIONS, null, null);
        db.delete(SAVES, null, null);
    }

    public void clearChats() {
        // Only the per-partner summaries go; CONVERSATIONS rows stay.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(CHATS, null, null);
    }

    /*
     * Save Profile operations
     * */
    public boolean isSaved(long pid) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // SAVES.PID is declared TEXT, so a long stored by addSave is held as text, and the quoted
        // literal here matches it. Any number of matching rows counts as saved.
        String existsQuery = "SELECT " + ID_COLUMN + " FROM " + SAVES + " WHERE " + PID_COLUMN + " = '" + pid + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(existsQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    public void addSave(long pid) {
        SQLiteDatabase db = getWritableDatabase();

        // Because of this check, calling addSave again for the same pid adds no second row.
        if (!isSaved(pid)) {
            ContentValues values = new ContentValues();
            values.put(PID_COLUMN, pid);
            db.insert(SAVES, null, values);
        }
    }

    public void removeSave(long pid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this pid is removed. The pid is bound as a string argument.
        String whereClause = PID_COLUMN + "=?";
        String[] whereArgs = new String[]{String.valueOf(pid)};
        db.delete(SAVES, whereClause, whereArgs);
    }
    /* end of Save Profile operations */


    /*
     * Blocked Profile operations
     * */
    public void saveBlock(String rid, String type) {
        // There is no existence check, so each call adds a row. RID is declared INTEGER, so SQLite
        // stores a numeric rid string as a number.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RID_COLUMN, rid);
        values.put(TYPE_COLUMN, type);

        db.insert(BLOCKS, null, values);
    }

    /* end of Blocked Profile operations */


    /*
     * Notification operations
     * */
    public boolean hasNotification(long pid) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT " + ID_COLUMN + " FROM " + NOTIFICATIONS + " WHERE " + PID_COLUMN + " = '" + pid + "'";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    public void addNotification(long pid) {
        // The once-only rule matches addSave: a row is inserted only when hasNotification finds
        // none.
        if (!hasNotification(pid)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PID_COLUMN, pid);
            db.insert(NOTIFICATIONS, null, values);
        }
    }

    public void removeNotification(long pid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PID_COLUMN + "=?";
        // All rows for the pid are deleted, not just one.
        String[] whereArgs = new String[]{String.valueOf(pid)};
        db.delete(NOTIFICATIONS, whereClause, whereArgs);
    }
    /* end of Notification operations */


    /*
     * Chat operations
     * */
    private boolean conversationExists(String fid, String conv_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A conversation row is identified by the pair of conversation id and FID, so one
        // conversation spans several rows, one per FID. The result is true only when exactly one
        // row has that pair.
        String query = "SELECT " + ID_COLUMN + " FROM " + CONVERSATIONS + " WHERE " + CONVERSATION_ID_COLUMN + " = ?"
                + " AND " + FID_COLUMN + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(conv_id), String.valueOf(fid)});
        int count = cursor.getCount();
        cursor.close();
        return count == 1;
    }

    public void saveConversation(String fid, String conversationId, String date, String message, String sender, String recipient, String status, String seen_time) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // The placeholder order is conversation id, then FID, and the argument arrays below must
        // follow the same order.
        String CONVERSATION_WHERE_CLAUSE = CONVERSATION_ID_COLUMN + " = ? AND " + FID_COLUMN + " = ?";
        values.put(FID_COLUMN, fid);
        values.put(CONVERSATION_ID_COLUMN, conversationId);
        values.put(DATE_COLUMN, date);
        values.put(MESSAGE_COLUMN, message);
        values.put(SEEN_COLUMN, seen_time);
        values.put(SENDER_COLUMN, sender);
        values.put(RECEIVER_COLUMN, recipient);
        values.put(STATUS_COLUMN, status);

        // Insert or update chat history
        if (conversationExists(fid, conversationId)) {
            // On a match, every column is overwritten with the new values, including FID and the
            // conversation id.
            db.update(CONVERSATIONS, values, CONVERSATION_WHERE_CLAUSE,
                    new String[]{String.valueOf(conversationId), String.valueOf(fid)});
        } else {
            db.insert(CONVERSATIONS, null, values);
        }
    }

    public List<ChatMessage> getConversations(String conversationId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Rows for every FID in the conversation are returned, in whatever order SQLite yields
        // since there is no ORDER BY. An unknown id gives an empty list.
        String getQuery = "SELECT * FROM " + CONVERSATIONS + " WHERE " + CONVERSATION_ID_COLUMN + " = ?";
        Cursor cursor = db.rawQuery(getQuery, new String[]{String.valueOf(conversationId)});
        // CopyOnWriteArrayList lets a caller change the list while iterating it without a
        // ConcurrentModificationException.
        List<ChatMessage> ls = new CopyOnWriteArrayList<>();

        while (cursor.moveToNext()) {
            // Positions 1 and 2, FID and CONVERSATION_ID, are skipped; the rest follow the CREATE
            // TABLE order.
            ChatMessage data = new ChatMessage(
                    cursor.getInt(0), // ID Column
                    cursor.getString(3), // Date Column
                    cursor.getString(4),  // Message Column
                    cursor.getString(5),  // Seen Time Column
                    cursor.getString(6),  // Sender Column
                    cursor.getString(7),  // Receiver Column
                    cursor.getString(8)  // Status Column
            );

            ls.add(data);
        }

        cursor.close();
        db.close();

        return ls;
    }

    public boolean hasSenderConversation(String conversationId, String sender) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + CONVERSATIONS + " WHERE " + CONVERSATION_ID_COLUMN + " = ?"
                + " AND " + SENDER_COLUMN + " = ?" + " LIMIT 1";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(conversationId), String.valueOf(sender)});
        int count = cursor.getCount();
        cursor.close();
        return count == 1;
    }

    public void saveChat(String partnerId, String lastMessage, String lastMessageTime, String lastMessageSender, String lastMessageStatus, int unreadMessages) {
        // This upserts the single summary row per partner. All fields are replaced, and the unread
        // count is stored as given, not added to the old value.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        String CHAT_WHERE_CLAUSE = PARTNER_ID_COLUMN + " = ?";

        values.put(PARTNER_ID_COLUMN, partnerId);
        values.put(LAST_MESSAGE_COLUMN, lastMessage);
        values.put(LAST_MESSAGE_TIME_COLUMN, lastMessageTime);
        values.put(LAST_MESSAGE_SENDER_COLUMN, lastMessageSender);
        values.put(LAST_MESSAGE_STATUS_COLUMN, lastMessageStatus);
        values.put(UNREAD_MESSAGE_COUNT_COLUMN, unreadMessages);

        if (chatExists(partnerId)) {
            db.update(CHATS, values, CHAT_WHERE_CLAUSE, new String[]{String.valueOf(partnerId)});
        } else {
            db.insert(CHATS, null, values);
        }
    }

    private boolean chatExists(String partnerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + ID_COLUMN + " FROM " + CHATS + " WHERE " + PARTNER_ID_COLUMN + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partnerId)});
        int count = cursor.getCount();
        cursor.close();
        // Any count above zero counts as existing, so if several rows share a partner, the update
        // in saveChat rewrites all of them.
        return count != 0;
    }

    public ArrayList<ChatThread> getChats() {
        ArrayList<ChatThread> chats = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Every partner summary is listed, unsorted, and positions 1 to 6 skip the ID at 0.
        String query = "SELECT * FROM " + CHATS;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            ChatThread chat = new ChatThread(
                    cursor.getString(1),  // Partner ID
                    cursor.getString(2), // Last Message
                    cursor.getString(3), // Last Message Time
                    cursor.getString(4), // Last Message Sender
                    cursor.getString(5), // Last Message status
                    cursor.getInt(6) // Unread Messages count
            );

            chats.add(chat);
        }

        cursor.close();
        return chats;
    }
    /* end of Chat operations */


    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs when the database file is first created and again from onUpgrade. Every
        // positional cursor read in this class relies on the column order here.
        db.execSQL("CREATE TABLE USERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, UID INTEGER, NAME TEXT, IMG TEXT, TOKEN TEXT, BADGE INTEGER)");
        db.execSQL("CREATE TABLE BLOCKS (ID INTEGER PRIMARY KEY AUTOINCREMENT, RID INTEGER, TYPE TEXT)");
        // The same long id ends up as TEXT in SAVES.PID but as INTEGER in NOTIFICATIONS.PID,
        // because the declared types differ.
        db.execSQL("CREATE TABLE SAVES (ID INTEGER PRIMARY KEY AUTOINCREMENT, PID TEXT, TYPE TEXT)");
        db.execSQL("CREATE TABLE NOTIFICATIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT, PID INTEGER, TYPE TEXT)");
        db.execSQL("CREATE TABLE CONVERSATIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT, FID TEXT, CONVERSATION_ID TEXT, DATE TEXT, MESSAGE TEXT, SEEN_TIME TEXT, SENDER TEXT, RECEIVER TEXT, STATUS TEXT)");
        db.execSQL("CREATE TABLE CHATS (ID INTEGER PRIMARY KEY AUTOINCREMENT, PARTNER_ID TEXT, LAST_MESSAGE TEXT, LAST_MESSAGE_TIME TEXT," +
                " LAST_MESSAGE_SENDER TEXT, LAST_MESSAGE_STATUS TEXT, UNREAD_MESSAGES INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: any upgrade, from any old version, drops all local
        // data before onCreate rebuilds the schema.
        db.execSQL("DROP TABLE IF EXISTS USERS");
        db.execSQL("DROP TABLE IF EXISTS BLOCKS");
        db.execSQL("DROP TABLE IF EXISTS SAVES");
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        db.execSQL("DROP TABLE IF EXISTS CONVERSATIONS");
        db.execSQL("DROP TABLE IF EXISTS CHATS");
        onCreate(db);
    }
}
