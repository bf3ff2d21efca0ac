/*
 * Robolectric tests drive the app end to end through its launcher activity, against a local HTTP
 * server started once per class on the port from the youtube.api.url system property. Before each
 * test, AsyncTasks are routed into a paused executor, so network fetches run only when finishTasks
 * drains it and then idles the main looper; launch(true) does this right after setup. The helpers
 * tap rows and read each RecyclerView row back as "title | count | saved/not saved", so assertions
 * compare what the screen shows. The database is seeded and checked through fresh MyDatabase
 * instances on the Robolectric application.
 */
package com.ixrirex.englishconversationforkids.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirex.englishconversationforkids.R;
import com.ixrirex.englishconversationforkids.database.MyDatabase;
import com.ixrirex.englishconversationforkids.fragment.HomeFragment;
import com.ixrirex.englishconversationforkids.utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import youtube.YouTubeStub;

/**
 * Starts the app through its launcher activity against the YouTube stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer server;
    /**
     * Each test gets its own executor. Tasks queued on it do nothing until runAll is called.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Config is not read here: its screen size needs the Android environment, set up per test.
        server = YouTubeStub.start(URI.create(System.getProperty("youtube.api.url")).getPort());
    }

    @AfterClass
    public static void stopStandIn() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Before
    public void pauseAsyncTasks() {
        // This must run before any activity is built, or the tasks started in onCreate would not
        // be held back.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @Test
    public void startShowsBothLists() throws Exception {
        Activity activity = launch(false);
        // launch(false) has not run the fetch yet, so the spinner is still showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_home_fragment).getVisibility());
        finishTasks();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_home_fragment).getVisibility());

        List<String> home = rows(activity, R.id.recycler_watch_video_home);
        List<String> favorite = rows(activity, R.id.recycler_watch_video_favorite);
        // Printing both lists makes a failing assertion easier to read.
        System.out.println("Home:" + home.stream().map(row -> "\n  " + row).collect(Collectors.joining())
                + "\nFavorite:" + favorite.stream().map(row -> "\n  " + row).collect(Collectors.joining()));
        // My Family is private: its count request answers 404, so it shows 10 lessons.
        assertEquals(Arrays.asList("Hello and Goodbye | 3 lesson | not saved", "Colours Around Us | 2 lesson | not saved",
                "My Family | 10 lesson | not saved"), home);
        // Nothing has been saved in this test, so the favorite list is empty.
        assertTrue(favorite.isEmpty());

        // A Home added by newInstance makes its view again on attach: done while its fetch runs,
        // the list still holds each playlist once.
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = HomeFragment.newInstance(null, null);
        // commitNow applies each transaction at once. Detaching and then attaching recreates the
        // fragment's view while its first fetch is still queued.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // This runs the fetches queued by both view creations. The check below expects 3 rows
        // rather than 6.
        finishTasks();
        assertEquals(3, ((RecyclerView) fragment.getView().findViewById(R.id.recycler_watch_video_home)).getAdapter().getItemCount());
    }

    @Test
    public void homeIconSavesAndDeletesThePlaylist() throws Exception {
        Activity activity = launch(true);
        // Row 0 is Hello and Goodbye, playlist PLgreetings01. Its icon toggles the saved state,
        // and the second tap below undoes the first.
        tap(activity, R.id.recycler_watch_video_home, 0, R.id.image_button_favorite);
        assertTrue(database().isFavoritePlaylist("PLgreetings01"));
        // The toast text is compared exactly, as the app shows it.
        assertEquals("Đã thêm video vào mục yêu thích", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello and Goodbye | 3 lesson | saved", rows(activity, R.id.recycler_watch_video_home).get(0));
        assertEquals(Arrays.asList("Hello and Goodbye | 3 lesson | saved"), rows(activity, R.id.recycler_watch_video_favorite));

        tap(activity, R.id.recycler_watch_video_home, 0, R.id.image_button_favorite);
        assertFalse(database().isFavoritePlaylist("PLgreetings01"));
        assertEquals("Đã xóa video khỏi mục yêu thích", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello and Goodbye | 3 lesson | not saved", rows(activity, R.id.recycler_watch_video_home).get(0));
        assertTrue(rows(activity, R.id.recycler_watch_video_favorite).isEmpty());
    }

    @Test
    public void favoriteIconRemovesThePlaylistAndClearsItOnHome() throws Exception {
        // Seeding happens before launch so the loaded rows reflect it. Colours Around Us is
        // inserted first and appears at position 0 of the favorite list below.
        database().insertFavorite("PLcolours02", "Colours Around Us", 2, "http://127.0.0.1/thumbnails/PLcolours02.png");
        database().insertFavorite("PLgreetings01", "Hello and Goodbye", 3, "http://127.0.0.1/thumbnails/PLgreetings01.png");
        Activity activity = launch(true);
        // Home position 1 is Colours Around Us, shown as saved because it is in the database.
        assertEquals("Colours Around Us | 2 lesson | saved", rows(activity, R.id.recycler_watch_video_home).get(1));

        // A quick second tap, before the rows are bound again, removes nothing more.
        View icon = ((RecyclerView) activity.findViewById(R.id.recycler_watch_video_favorite))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_button_favorite);
        icon.performClick();
        // The second click comes before the looper runs, so the row has not been rebound. It must
        // not remove Hello and Goodbye.
        icon.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Hello and Goodbye | 3 lesson | saved"), rows(activity, R.id.recycler_watch_video_favorite));
        assertFalse(database().isFavoritePlaylist("PLcolours02"));
        assertTrue(database().isFavoritePlaylist("PLgreetings01"));
        assertEquals("Đã xóa video khỏi mục yêu thích", ShadowToast.getTextOfLatestToast());
        // Removing Colours Around Us from the favorites also clears its icon on Home, while Hello
        // and Goodbye stays saved.
        assertEquals(Arrays.asList("Hello and Goodbye | 3 lesson | saved", "Colours Around Us | 2 lesson | not saved",
                "My Family | 10 lesson | not saved"), rows(activity, R.id.recycler_watch_video_home));
    }

    @Test
    public void homeRowOpensThePlaylistWithItsVideos() throws Exception {
        Activity activity = launch(true);
        // A view id of 0 clicks the row itself rather than its icon.
        tap(activity, R.id.recycler_watch_video_home, 0, 0);
        // Robolectric records the started intent instead of opening the activity, so the test
        // reads the intent and builds the activity itself below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListVideoItem.class.getName(), intent.getComponent().getClassName());
        assertEquals("PLgreetings01", intent.getStringExtra("playlistId"));
        assertEquals("Hello and Goodbye", intent.getStringExtra("title"));
        assertEquals(Config.YOUTUBE_API_URL.replace("youtube/v3/", "thumbnails/PLgreetings01.png"), intent.getStringExtra("imageURL"));
        assertEquals(3, intent.getIntExtra("count", 0));

        Activity playlist = Robolectric.buildActivity(ListVideoItem.class, intent).setup().get();
        // This runs the playlist's video fetch that onCreate queued.
        finishTasks();
        assertEquals("Hello and Goodbye", ((TextView) playlist.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("3 lesson", ((TextView) playlist.findViewById(R.id.text_view_count)).getText().toString());
        assertEquals(View.GONE, playlist.findViewById(R.id.progress_bar_list_video).getVisibility());
        assertEquals(Arrays.asList("Saying hello", "Good morning, good night", "How are you?"), videos(playlist));

        // The private playlist's videos can't be read: its list stays empty.
        tap(activity, R.id.recycler_watch_video_home, 2, 0);
        playlist = Robolectric.buildActivity(ListVideoItem.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        finishTasks();
        assertTrue(videos(playlist).isEmpty());
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    private Activity launch(boolean loaded) throws Exception {
        // The launcher is resolved through the package manager, so the test follows whichever
        // activity the manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        if (loaded) {
            // With loaded false, the fetches stay queued so a test can check the spinner first.
            finishTasks();
        }
        return activity;
    }

    /** Runs the AsyncTasks' background work, then their onPostExecute and the layout that follows. */
    private void finishTasks() {
        // runAll runs each queued doInBackground. The onPostExecute calls are then posted to the
        // main looper, which the next line runs.
        executor.runAll();
        // Idling for a second also runs delayed posts, such as layout passes that follow adapter
        // changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MyDatabase database() {
        return new MyDatabase(RuntimeEnvironment.getApplication()).open();
    }

    /** Clicks a row of the list, or the view of that row with the given id. */
    private static void tap(Activity activity, int listId, int position, int viewId) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the given
        // position must be on screen.
        View row = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // This runs what the click posted, such as toasts, database updates and the fragments
        // refreshing each other.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Each row as the screen shows it: title, count and whether its icon is the saved one. */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ImageView icon = (ImageView) row.findViewById(R.id.image_button_favorite);
            // The saved state is read from the resource the icon's drawable was created from,
            // because the screen shows no text for it.
            boolean saved = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_turned_in_yellow_24dp;
            rows.add(((TextView) row.findViewById(R.id.text_view_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.text_view_count)).getText() + (saved ? " | saved" : " | not saved"));
        }
        return rows;
    }

    private static List<String> videos(Activity playlist) {
        ListView list = (ListView) playlist.findViewById(R.id.list_view_video);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read in adapter order, which is the order onPostExecute added them.
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }
}
