/*
 * Shows a one-column list of playlists fetched over HTTP, each with a thumbnail, title, lesson
 * count and a favorite toggle stored in MyDatabase. onCreateView builds the adapter on the
 * fragment's shared list and starts GetPlaylistInfoTask. In the background, that task requests the
 * playlist listing, makes one more request per playlist for its item count, and reads each
 * favorite flag from the database. onPostExecute then appends the results to the shared list on
 * the UI thread and refreshes the adapter. Toggling a favorite writes the database and notifies
 * the host activity through OnFragmentInteractionListener, and onDestroyView cancels the fetch and
 * empties the list so the next view starts fresh.
 */
package com.ixrirex.englishconversationforkids.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrirex.englishconversationforkids.R;
import com.ixrirex.englishconversationforkids.activity.ListVideoItem;
import com.ixrirex.englishconversationforkids.database.MyDatabase;
import com.ixrirex.englishconversationforkids.object.PlaylistInfo;
import com.ixrirex.englishconversationforkids.utils.Config;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Highest adapter position already animated; -1 means none yet, so position 0 is the first to
     * animate.
     */
    int lastPosition = -1;

    /**
     * Requests up to 50 playlists with their snippet; doInBackground parses the items array of
     * this response.
     */
    private static final String API1 = Config.YOUTUBE_API_URL + "playlists?part=snippet&maxResults=50&channelId=YOUR_CHANNEL_ID&key=YOUR_API_KEY";
    /**
     * Ends with "playlistId=" so getCountPlaylist can append the id; maxResults=1 keeps the reply
     * small because only its pageInfo is read.
     */
    private static final String API2 = Config.YOUTUBE_API_URL + "playlistItems?part=snippet&maxResults=1&key=YOUR_API_KEY&playlistId=";
    /**
     * The adapter holds this same instance, so it must not be replaced.
     */
    private List<PlaylistInfo> mArrayPlaylistInfo = Collections.synchronizedList(new ArrayList<PlaylistInfo>());

    private CustomAdapter mCustomAdapter;
    /**
     * True from onPreExecute until onPostExecute; while it is true, getVideoInfoProcess starts no
     * new task.
     */
    private boolean isLoading;
    /**
     * Latest task, kept so onDestroyView can cancel it.
     */
    private GetPlaylistInfoTask mGetPlaylistInfoTask;

    /**
     * Stores both strings in the arguments bundle, which onCreate copies back into mParam1 and
     * mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The fragment can outlive its view. Resetting lastPosition lets the new list animate from
        // the top. Clearing isLoading matters because a task cancelled in onDestroyView never
        // reaches onPostExecute to clear it, and without this reset no fetch would start.
        lastPosition = -1;
        isLoading = false;

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_home_fragment);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_watch_video_home);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // The adapter receives the shared list itself, so appending to mArrayPlaylistInfo and
        // notifying is how rows reach the screen.
        mCustomAdapter = new CustomAdapter(getContext(), mArrayPlaylistInfo);
        mRecyclerView.setAdapter(mCustomAdapter);

        // A fetch starts every time the view is created. onDestroyView has cancelled any earlier
        // one.
        getVideoInfoProcess(API1);

        return view;
    }

    /**
     * Finds the first row whose id equals playlistId, clears its favorite flag and redraws only
     * that row. It never sets a flag and leaves the database untouched. It does nothing if no row
     * matches, for example before a fetch finishes or after onDestroyView has emptied the list.
     */
    public void updateHomeFragment(String playlistId) {
        for (int i = 0 ;  i < mArrayPlaylistInfo.size() ; i++) {
            if (mArrayPlaylistInfo.get(i).getPlaylistId().equals(playlistId)) {
                mArrayPlaylistInfo.get(i).setFavorite(false);
                mCustomAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView fetches again and appends to this list. Cancelling the running fetch and
        // clearing the list here keep a recreated view from showing every playlist twice.
        mGetPlaylistInfoTask.cancel(true);
        mArrayPlaylistInfo.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws at once, so favorite
        // changes have a receiver while the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the favorite click checks for null before calling it.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onUpdateFavorite();
    }

    /**
     * Binds each PlaylistInfo in the shared list to a row; its own MyDatabase instance handles
     * favorite writes.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder>  {
        private Context mContext;
        private List<PlaylistInfo> mArrayPlaylistInfo;
        private MyDatabase mDatabase;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public TextView mTextViewTitle;
            public TextView mTextViewCount;
            public ImageView mImageFavorite;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView.findViewById(R.id.image_view);
                mTextViewTitle = (TextView) itemView.findViewById(R.id.text_view_title);
                mTextViewCount = (TextView) itemView.findViewById(R.id.text_view_count);
                mImageFavorite = (ImageView) itemView.findViewById(R.id.image_button_favorite);
            }

        }

        public CustomAdapter(Context context, List<PlaylistInfo> arrayListPlaylistInfo) {
            mContext = context;
            mArrayPlaylistInfo = arrayListPlaylistInfo;
            mDatabase = new MyDatabase(context);
        }

        @Override
        public void onViewDetachedFromWindow(CustomAdapter.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Cleared when a row leaves the window, so a recycled view does not carry a running
            // slide-in animation into its next binding.
            holder.itemView.clearAnimation();
        }

        @Override
        public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_recycleview_layout, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CustomAdapter.ViewHolder holder, final int position) {

            final String id = mArrayPlaylistInfo.get(position).getPlaylistId();
            final int count = mArrayPlaylistInfo.get(position).getCount();
            final String title = mArrayPlaylistInfo.get(position).getTitle();
            final String url = mArrayPlaylistInfo.get(position).getImgUrl();

            // Shows the count followed by " lesson", so 12 becomes "12 lesson".
            holder.mTextViewCount.setText(count + " lesson");
            holder.mTextViewTitle.setText(title);

            // Thumbnails are scaled to a third of Config.MSCREEN_WIDTH by a fifth of
            // Config.MSCREEN_HEIGHT before display.
            Picasso.with(mContext)
                    .load(url)
                    .resize(Config.MSCREEN_WIDTH / 3, Config.MSCREEN_HEIGHT / 5)
                    .into(holder.mImageView);

            // The icon is set from the model on every bind, because a recycled view would
            // otherwise keep the previous row's icon.
            if (mArrayPlaylistInfo.get(position).isFavorite()) {
                holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_yellow_24dp);
            } else {
                holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_black_24dp);
            }

            // Animate only items appearing for the first time, alternating sides
            if (position > lastPosition) {
                if (position % 2 == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.swipe_from_left);
                    holder.itemView.setAnimation(animation);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.swipe_from_right);
                    holder.itemView.setAnimation(animation);
                }
                lastPosition = position;
            }

            // Opens ListVideoItem and passes the row's id, title, image URL and count as extras
            // under the keys playlistId, title, imageURL and count.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PlaylistInfo playlistInfo = mArrayPlaylistInfo.get(position);
                    Intent intent = new Intent(mContext, ListVideoItem.class);
                    intent.putExtra("playlistId", playlistInfo.getPlaylistId());
                    intent.putExtra("title", playlistInfo.getTitle());
                    intent.putExtra("imageURL", playlistInfo.getImgUrl());
                    intent.putExtra("count", playlistInfo.getCount());

                    startActivity(intent);
                }
            });

            // Toggles the favorite flag: icon and model flag first, then the database inside an
            // open/close pair, then a long toast. Removing deletes by id, while adding stores the
            // id, title, count and URL captured when the row was bound.
            holder.mImageFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mArrayPlaylistInfo.get(position).isFavorite()) {
                        holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_black_24dp);
                        mArrayPlaylistInfo.get(position).setFavorite(false);

                        mDatabase.open();
                        mDatabase.deleteFavoritePlaylist(id);
                        mDatabase.close();

                        Toast.makeText(mContext, "Đã xóa video khỏi mục yêu thích", Toast.LENGTH_LONG).show();

                    } else {
                        holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_yellow_24dp);
                        mArrayPlaylistInfo.get(position).setFavorite(true);

                        mDatabase.open();
                        mDatabase.insertFavorite(id, title, count, url);
                        mDatabase.close();

                        Toast.makeText(mContext, "Đã thêm video vào mục yêu thích", Toast.LENGTH_LONG).show();
                    }

                    // After either change the host hears of it through onUpdateFavorite, if the
                    // fragment is still attached.
                    if (mListener != null) {
                        mListener.onUpdateFavorite();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return mArrayPlaylistInfo.size();
        }
    }

    /**
     * A call made while a task is running is ignored. execute runs onPreExecute on the calling
     * thread before it returns, so isLoading is already true, and two back-to-back calls on the UI
     * thread start only one task.
     */
    public void getVideoInfoProcess(String api) {
        if (isLoading == false) {
            mGetPlaylistInfoTask = new GetPlaylistInfoTask();
            mGetPlaylistInfoTask.execute(api);
        }
    }

    /**
     * Does all network and database work off the UI thread and collects rows in its own list. The
     * fragment's list is touched only in onPostExecute.
     */
    private class GetPlaylistInfoTask extends AsyncTask<String, Void, Void> {
        /**
         * Built from the fragment's context when the task is constructed; it is opened and closed
         * around each favorite lookup.
         */
        private MyDatabase myDatabase = new MyDatabase(getContext());
        // Filled off the UI thread; onPostExecute hands it to the adapter's list.
        private List<PlaylistInfo> mLoadedPlaylistInfo = new ArrayList<PlaylistInfo>();

        public GetPlaylistInfoTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isLoading = true;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The whole response is read line by line into one string before it is parsed.
                URL jsonURL = new URL(params[0]);
                URLConnection jc = jsonURL.openConnection();

                InputStream is = jc.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();

                String jsonTxt = sb.toString();

                // Expects an items array whose entries have id, snippet.title and
                // snippet.thumbnails.high.url. A missing key or a network error throws out of the
                // loop into the catch. Rows parsed before that point stay in mLoadedPlaylistInfo
                // and are still shown. Example: if the third of five items lacks a high thumbnail,
                // only the first two appear.
                JSONObject jj = new JSONObject(jsonTxt);
                JSONArray jItems = jj.getJSONArray("items");
                for (int i = 0; i < jItems.length(); i++)
                {
                    JSONObject jItem = jItems.getJSONObject(i);

                    String playlistId = jItem.getString("id");

                    JSONObject jSnippet = jItem.getJSONObject("snippet");
                    String title = jSnippet.getString("title");

                    JSONObject jThumbnails = jSnippet.getJSONObject("thumbnails");
                    JSONObject jHigh = jThumbnails.getJSONObject("high");
                    String thumbnailUrl = jHigh.getString("url");

                    myDatabase.open();
                    boolean isFavorite = myDatabase.isFavoritePlaylist(playlistId);
                    myDatabase.close();

                    // One more blocking request per playlist, so 50 playlists cost 51 sequential
                    // requests before anything is shown.
                    int count = getCountPlaylist(playlistId);

                    PlaylistInfo playlistInfo = new PlaylistInfo(count, title, thumbnailUrl, playlistId, isFavorite);
                    mLoadedPlaylistInfo.add(playlistInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("loi", e.toString());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            super.onProgressUpdate(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Rows are added here, on the UI thread, and this single refresh is what makes them
            // appear.
            mArrayPlaylistInfo.addAll(mLoadedPlaylistInfo);
            mCustomAdapter.notifyDataSetChanged();
            // Clearing the flag here lets a later getVideoInfoProcess call start a new task.
            isLoading = false;
            mProgressBar.setVisibility(View.GONE);
        }

        // Returns 10 when the item count can't be fetched
        private int getCountPlaylist(String playlistId) {
            // 10 stays as the result if the request or the parse fails at any step, so the row
            // still shows a count.
            int count = 10;
            try {
                URL jsonURL = new URL(API2 + playlistId);
                URLConnection jc = jsonURL.openConnection();

                InputStream is = jc.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();

                String jsonTxt = sb.toString();

                JSONObject jj = new JSONObject(jsonTxt);
                // Only pageInfo.totalResults is read; the returned item itself is not used.
                JSONObject jPageInfo = jj.getJSONObject("pageInfo");
                count = jPageInfo.getInt("totalResults");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return count;
        }
    }

}
