/*
 * Keeps a local SQLite table of favorite playlists keyed by playlist id, with a title, lesson
 * count and image URL for each. Callers construct the wrapper with a Context and call open() to
 * build the helper and get a writable handle. They then insert, query, delete or check rows, and
 * finish with close(). The handle lives in a static field, so every instance uses whichever
 * database was opened most recently. The query methods need open() to have run first.
 */
package com.ixrirex.englishconversationforkids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrirex.englishconversationforkids.object.PlaylistInfo;

import java.util.ArrayList;

public class MyDatabase {
    private static final String DATABASE_NAME = "DB_USER";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "FAVORITE";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PLAYLIST_ID = "playlistid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_URL= "url";
    static SQLiteDatabase db;
    private static Context context;
    private OpenHelper openHelper;

    public MyDatabase(Context c){
        context = c;
    }

    /**
     * On the first open of a new database file the helper runs onCreate to build the table; later
     * opens reuse the existing file.
     */
    public MyDatabase open() throws SQLException {
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        openHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Because playlistid is the primary key,
     * inserting an id that is already stored returns -1 and leaves the stored row unchanged.
     */
    public long insertFavorite(String playlistId, String title, int count, String imgUrl){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_ID, playlistId);
        cv.put(COLUMN_TITLE, title);
        cv.put(COLUMN_COUNT, count);
        cv.put(COLUMN_URL,imgUrl);

        return db.insert(TABLE_FAVORITE,null, cv);
    }

    /**
     * Reads every row, in the table's natural order, into a PlaylistInfo object. On an empty table
     * moveToFirst leaves the cursor after the last row, so the loop body never runs and an empty
     * list comes back.
     */
    public ArrayList<PlaylistInfo> getFavoritePlaylist(){
        String[] columns = new String[]{COLUMN_PLAYLIST_ID,COLUMN_TITLE,COLUMN_COUNT,COLUMN_URL};
        Cursor c = db.query(TABLE_FAVORITE,columns,null,null,null,null,null);

        ArrayList<PlaylistInfo> playlistFavorite = new ArrayList<PlaylistInfo>();
        // Column indexes are looked up once, before the loop, rather than for each row.
        int iID = c.getColumnIndex(COLUMN_PLAYLIST_ID);
        int iTITLE = c.getColumnIndex(COLUMN_TITLE);
        int iCOUNT = c.getColumnIndex(COLUMN_COUNT);
        int iURL = c.getColumnIndex(COLUMN_URL);
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            String id = c.getString(iID);
            String title = c.getString(iTITLE);
            int count = c.getInt(iCOUNT);
            String url = c.getString(iURL);
            PlaylistInfo playlistInfo = new PlaylistInfo(count,title,url,id);
            playlistFavorite.add(playlistInfo);
        }
        c.close();

        return playlistFavorite;
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because playlistid is unique.
     */
    public int deleteFavoritePlaylist(String id){
        return db.delete(TABLE_FAVORITE,COLUMN_PLAYLIST_ID + "=?", new String[]{id});
    }

    public boolean isFavoritePlaylist(String id){
        Cursor c = db.rawQuery("SELECT * FROM FAVORITE WHERE playlistid =?",new String[]{id});
        int result = c.getCount();
        c.close();
        return (result > 0);
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlFavorite = "CREATE TABLE "
                    + TABLE_FAVORITE
                    + " ("
                    + COLUMN_PLAYLIST_ID
                    + " TEXT PRIMARY KEY, "
                    + COLUMN_TITLE
                    + " TEXT NOT NULL, "
                    + COLUMN_COUNT
                    + " INT NOT NULL, "
                    + COLUMN_URL
                    + " TEXT NOT NULL);";
            db.execSQL(sqlFavorite);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION discards all stored favorites and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_FAVORITE);
            onCreate(db);
        }
    }

}
