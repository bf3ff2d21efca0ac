/*
 * Checks one round trip through MyDatabase's favorites on the Robolectric application: insert, a
 * rejected duplicate, read back, and a delete that only counts the first time.
 */
package com.ixrirex.englishconversationforkids.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixrirex.englishconversationforkids.object.PlaylistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    @Test
    public void savesListsAndDeletesAFavoritePlaylistOnce() {
        MyDatabase database = new MyDatabase(RuntimeEnvironment.getApplication()).open();
        assertTrue(database.getFavoritePlaylist().isEmpty());

        // Insert returns the new row id, or -1 when the row is not stored.
        assertNotEquals(-1, database.insertFavorite("PL1", "Animals", 4, "http://img/1.png"));
        // A second insert with the same playlist id gives -1. The reads below show the first
        // title, count and image are kept.
        assertEquals(-1, database.insertFavorite("PL1", "Animals again", 5, "http://img/2.png"));
        List<PlaylistInfo> saved = database.getFavoritePlaylist();
        assertEquals(1, saved.size());
        assertEquals("PL1", saved.get(0).getPlaylistId());
        assertEquals("Animals", saved.get(0).getTitle());
        assertEquals(4, saved.get(0).getCount());
        assertEquals("http://img/1.png", saved.get(0).getImgUrl());
        assertTrue(database.isFavoritePlaylist("PL1"));

        // Delete returns how many rows it removed: 1 the first time, then 0 once the playlist is
        // gone.
        assertEquals(1, database.deleteFavoritePlaylist("PL1"));
        assertEquals(0, database.deleteFavoritePlaylist("PL1"));
        assertFalse(database.isFavoritePlaylist("PL1"));
        assertTrue(database.getFavoritePlaylist().isEmpty());
        database.close();
    }
}
