/*
 * Keeps a local SQLite table of notes. Each note is a map point with a title, text, up and down
 * vote counts, the user's vote type, a creator ID and a marker ID. An achievements table is also
 * created, but nothing here reads or writes it. onCreate builds both tables, and any version
 * change drops them and builds empty ones, so local rows do not survive an upgrade. Callers insert
 * notes, can check for an existing markerId first, read rows by vote type or creator, count rows,
 * and delete rows by markerId or all at once. Several methods close the database handle; the next
 * getReadableDatabase or getWritableDatabase call reopens it.
 */
package us.lorlania.soapstoneorange.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import us.lorlania.soapstoneorange.database.model.Note;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes the next open run onUpgrade, which deletes every stored note.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "notes_db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // markerId has no UNIQUE constraint, so the table itself allows duplicate marker IDs; only
        // a caller that checks isDuplicate before insertNote avoids them.
        String CREATE_NOTES_TABLE = "CREATE TABLE notes"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lat REAL,lng REAL,title TEXT,"
                + "note TEXT,votesUp INT,votesDown INT,"
                + "userVoteType TEXT,creatorID TEXT,"
                + "markerId TEXT)";
        db.execSQL(CREATE_NOTES_TABLE);


        String CREATE_ACHIEVEMENTS_TABLE = "CREATE TABLE achievements"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,description TEXT,"
                + "locked INT,numUsersUnlocked INT)";
        db.execSQL(CREATE_ACHIEVEMENTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is missing; onCreate then recreates
        // both tables empty.
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL("DROP TABLE IF EXISTS achievements");
        onCreate(db);
    }

    public boolean isDuplicate (String id) {
        boolean success = false;
        // The id is bound as a query argument. The method returns true as soon as at least one row
        // has that markerId. It closes the cursor but leaves the database open.
        Cursor c = this.getReadableDatabase().query("notes", null, "markerId = ?", new String[] { id }, null, null, null);
        if (c!=null && c.moveToFirst()) {
            success = true;
        }
        if (c != null) c.close();
        return success;
    }

    // Inserting new note in db and returns
    // insert row
    public long insertNote(Double lat, Double lng, String title, String note, int votesUp,  int votesDown, String userVoteType, String creatorId, String markerId) {

        // db.insert returns the new row id, or -1 if the insert fails. That value is returned
        // after the handle is closed.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("title", title);
        values.put("note", note);
        values.put("votesUp", votesUp);
        values.put("votesDown", votesDown);
        values.put("userVoteType", userVoteType);
        values.put("creatorID", creatorId);
        values.put("markerId", markerId);



        // insert row
        long id = db.insert("notes", null, values);

        // close db connection
        db.close();

        // return
        return id;
    }


    public List<Note> getUserVotedUpItems() {
        try {
            List<Note> notes = new ArrayList<Note>();
            // LIKE '%1%' matches any userVoteType containing the character 1 anywhere, so "1" and
            // "12" both match; a value holding both 1 and 2 would also appear in the voted-down
            // list.
            String[] selectionArgs = {"%1%"};
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query("notes", null, "userVoteType LIKE ?", selectionArgs, null, null, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Note note = new Note();
                    // Each column is looked up by name on every row. The same row-to-Note mapping
                    // is repeated in three methods, so a schema change has to be made in each of
                    // them.
                    note.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    note.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    note.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    note.setNote(cursor.getString(cursor.getColumnIndex("note")));
                    note.setVotesUp(cursor.getInt(cursor.getColumnIndex("votesUp")));
                    note.setVotesDown(cursor.getInt(cursor.getColumnIndex("votesDown")));
                    note.setUserVoteType(cursor.getString(cursor.getColumnIndex("userVoteType")));
                    note.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorID")));
                    note.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));

                    // Adding note to list
                    notes.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // close db connection
            db.close();

            // return notes list
            return notes;
        } catch (Exception e) {
            // Any exception yields null rather than an empty list, so callers must check for null
            // separately from "no rows".
            return null;
        }
    }

    public List<Note> getUserVotedDownItems() {
        try {
            List<Note> notes = new ArrayList<Note>();
            // Same matching as the voted-up query, but on the character 2: "2" and "21" both
            // match.
            String[] selectionArgs = {"%2%"};
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query("notes", null, "userVoteType LIKE ?", selectionArgs, null, null, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Note note = new Note();
                    note.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    note.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    note.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    note.setNote(cursor.getString(cursor.getColumnIndex("note")));
                    note.setVotesUp(cursor.getInt(cursor.getColumnIndex("votesUp")));
                    note.setVotesDown(cursor.getInt(cursor.getColumnIndex("votesDown")));
                    note.setUserVoteType(cursor.getString(cursor.getColumnIndex("userVoteType")));
                    note.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorID")));
                    note.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));

                    // Adding note to list
                    notes.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // close db connection
            db.close();

            // return notes list
            return notes;
        } catch (Exception e) {
            // Returns null on any failure, the same as the voted-up query.
            return null;
        }
    }

    // Getting all Own Created Items Count
    public int getUserCreatedItemsCount(String uid) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Counts by fetching every matching row and taking the cursor size. A failure returns
            // 0, which looks the same as a creator with no notes.
            Cursor cursor = db.query("notes",null,"creatorID=?",new String[] {uid},null,null,null);
            int count = cursor.getCount();
            cursor.close();

            // return count
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    // Getting all Own Created Items
    public List<Note> getUserCreatedItems(String uid) {
        // Unlike the vote queries, this has no try/catch, so exceptions reach the caller. When
        // nothing matches, it returns an empty list.
        List<Note> notes = new ArrayList<Note>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("notes",null,"creatorID=?",new String[] {uid},null,null,null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Note note = new Note();
                note.setId(cursor.getInt(cursor.getColumnIndex("id")));
                note.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                note.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                note.setNote(cursor.getString(cursor.getColumnIndex("note")));
                note.setVotesUp(cursor.getInt(cursor.getColumnIndex("votesUp")));
                note.setVotesDown(cursor.getInt(cursor.getColumnIndex("votesDown")));
                note.setUserVoteType(cursor.getString(cursor.getColumnIndex("userVoteType")));
                note.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorID")));
                note.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));

                // Adding note to list
                notes.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // close db connection
        db.close();

        // return notes list
        return notes;
    }

    // Getting note Count
    public int getNotesCount() {
        // Counts every note by loading all rows into a cursor. The database is left open
        // afterwards.
        String countQuery = "SELECT  * FROM " + "notes";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Deletes every row whose markerId equals t; if none match, nothing is removed. The number of
     * deleted rows is discarded.
     */
    public void deleteNote(String t) {
        SQLiteDatabase db = this.getWritableDatabase();

// Define 'where' part of query.
        String selection = "markerId" + " = ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(t) };
// Issue SQL statement.
        db.delete("notes", selection, selectionArgs);
        db.close();

    }



    // Deleting all notes
    public int deleteAllResults() {
        try {
            int deleteCount = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            // A where clause of "1" matches every row and makes delete return how many rows it
            // removed. Any exception returns 0, the same result as an empty table.
            deleteCount = db.delete("notes", "1", null);

            // close db connection
            db.close();

            // return number of deleted rows
            return deleteCount;
        } catch (Exception e) {
            return 0;
        }
    }
}
