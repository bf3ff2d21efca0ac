/*
 * Shows a playlist's header from the launching intent and fills a plain text list with its video
 * titles fetched from the YouTube Data API. onCreate binds the header views and creates an empty
 * adapter, then starts GetVideoTitlesTask with a playlistItems URL built from Config and the
 * playlistId extra. The task shows the progress bar, downloads and parses the JSON on a background
 * thread, then hands the titles back to the main thread, which adds them to the adapter and hides
 * the bar. The task reads mProgressBar and mAdapter from the activity, so both must be assigned
 * before execute is called.
 */
package com.ixrirex.englishconversationforkids.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrirex.englishconversationforkids.R;
import com.ixrirex.englishconversationforkids.utils.Config;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Shows one playlist from the extras playlistId, title, imageURL and count, and lists the titles
 * of its videos (the first page of up to 50).
 */
public class ListVideoItem extends Activity {
    private ProgressBar mProgressBar;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video_item);
        Intent intent = getIntent();

        ((TextView) findViewById(R.id.text_view_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.text_view_count)).setText(intent.getIntExtra("count", 0) + " lesson");
        // The thumbnail is scaled to a third of Config's screen width and a fifth of its height
        // before it is shown.
        Picasso.with(this)
                .load(intent.getStringExtra("imageURL"))
                .resize(Config.MSCREEN_WIDTH / 3, Config.MSCREEN_HEIGHT / 5)
                .into((ImageView) findViewById(R.id.image_view));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_list_video);
        // The adapter starts empty and is filled only by the task's onPostExecute, so the list
        // stays blank until the fetch ends.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list_view_video)).setAdapter(mAdapter);

        // maxResults=50 asks for one page only, and no later page is requested. This call must
        // come after both fields above are set, because onPreExecute and onPostExecute use them.
        new GetVideoTitlesTask().execute(Config.YOUTUBE_API_URL + "playlistItems?part=snippet&maxResults=50&key="
                + Config.YOUTUBE_API_KEY + "&playlistId=" + intent.getStringExtra("playlistId"));
    }

    private class GetVideoTitlesTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPreExecute() {
            // This runs on the main thread before the request, so the spinner is visible while the
            // fetch is pending.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // The list is returned even when the request fails, so the caller always gets a list,
            // never null.
            List<String> titles = new ArrayList<String>();
            try {
                // An HTTP error status, such as the 404 for a private playlist, makes
                // getInputStream throw. The catch below then leaves the list empty.
                InputStream is = new URL(params[0]).openConnection().getInputStream();
                // The "\\A" delimiter makes Scanner return the whole stream as one token. The body
                // must be a JSON object with an "items" array, or the parse throws.
                JSONArray jItems = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items");
                is.close();
                for (int i = 0; i < jItems.length(); i++) {
                    // Each item needs snippet.title. If one lacks it, the loop throws and stops,
                    // keeping only the titles added before it.
                    titles.add(jItems.getJSONObject(i).getJSONObject("snippet").getString("title"));
                }
            } catch (Exception e) {
                // Any exception ends the fetch here, is only logged, and falls through to return
                // the titles gathered so far.
                Log.d("loi", e.toString());
            }
            return titles;
        }

        @Override
        protected void onPostExecute(List<String> titles) {
            // This runs on the main thread. An empty list adds nothing, and the bar is hidden
            // whether or not anything was loaded.
            mAdapter.addAll(titles);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
