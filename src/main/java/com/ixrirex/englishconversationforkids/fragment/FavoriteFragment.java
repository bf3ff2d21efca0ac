/*
 * Shows the stored favorite playlists in a one-column RecyclerView and lets the user open or
 * unfavorite each one. onCreateView loads the rows from MyDatabase into mArrPlaylistInfo and hands
 * that same list to CustomAdapter, so the adapter displays whatever the fragment removes from or
 * reloads into it. Tapping a row starts ListVideoItem with the playlist's id, title, image URL and
 * count. Tapping the bookmark icon removes the entry from the list and the table and reports its
 * id to the host activity. The host must implement OnFragmentInteractionListener, because onAttach
 * throws otherwise.
 */
package com.ixrirex.englishconversationforkids.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrirex.englishconversationforkids.R;
import com.ixrirex.englishconversationforkids.activity.ListVideoItem;
import com.ixrirex.englishconversationforkids.database.MyDatabase;
import com.ixrirex.englishconversationforkids.object.PlaylistInfo;
import com.ixrirex.englishconversationforkids.utils.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private CustomAdapter mCustomAdapter;
    /**
     * onCreateView replaces this with the list the database returns, and from then on the adapter
     * shares that instance.
     */
    public List<PlaylistInfo> mArrPlaylistInfo = Collections.synchronizedList(new ArrayList<PlaylistInfo>());
    private String mVideoId;

    private MyDatabase mDatabase = new MyDatabase(getContext());

    /**
     * Highest position that has played the entry animation; -1 means none has yet.
     */
    int lastPosition = -1;

    public FavoriteFragment() {
    }

    /**
     * Stores both strings in the arguments Bundle so they survive re-creation; onCreate copies
     * them back into the fields.
     */
    public static FavoriteFragment newInstance(String param1, String param2) {
        FavoriteFragment fragment = new FavoriteFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Reset so that each newly created view animates its rows again instead of remembering
        // positions from the previous view.
        lastPosition = -1;
        // The database is opened only for the single read of all favorites and closed right after
        // it. The returned list becomes the adapter's backing data.
        mDatabase =  new MyDatabase(getContext());
        mDatabase.open();
        mArrPlaylistInfo = mDatabase.getFavoritePlaylist();
        mDatabase.close();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_watch_video_favorite);
        // A span count of 1 makes the grid a single vertical column.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCustomAdapter = new CustomAdapter(getContext(), mArrPlaylistInfo);
        mRecyclerView.setAdapter(mCustomAdapter);
        mCustomAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared list when the view goes away; onCreateView loads a new one next time.
        mArrPlaylistInfo.clear();
    }

    /**
     * Reloads the favorites with clear and addAll so that the list object the adapter holds stays
     * the same; assigning a new list would leave the adapter showing the old rows. It needs
     * onCreateView to have run first, because it uses mCustomAdapter and the database wrapper
     * built there.
     */
    public void updateFavoriteFragment(){
        mDatabase.open();
        mArrPlaylistInfo.clear();
        mArrPlaylistInfo.addAll(mDatabase.getFavoritePlaylist());
        mDatabase.close();
        mCustomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time so that the bookmark handler always has a host it can report
        // removals to.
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
        mListener = null;
    }

    /**
     * Binds PlaylistInfo entries to playlist_recycleview_layout rows. The list it holds is the
     * fragment's own list, and it keeps a separate MyDatabase for deletions.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        private List<PlaylistInfo> mArrPlaylistInfo;
        private Context mContext;
        private MyDatabase mDatabase;

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.itemView.clearAnimation();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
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

        public CustomAdapter(Context context, List<PlaylistInfo> arrPlaylistInfo ) {
            this.mContext = context;
            this.mArrPlaylistInfo = arrPlaylistInfo;
            this.mDatabase = new MyDatabase(context);
        }

        @Override
        public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_recycleview_layout, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The click handlers below capture this id and read the row's current position, which
            // is NO_POSITION from a removal until the next layout rebinds the rows.
            final String id = mArrPlaylistInfo.get(position).getPlaylistId();
            int count = mArrPlaylistInfo.get(position).getCount();
            String title = mArrPlaylistInfo.get(position).getTitle();
            String url = mArrPlaylistInfo.get(position).getImgUrl();

            // For example, a count of 12 shows as "12 lesson".
            holder.mTextViewCount.setText(count + " lesson");
            holder.mTextViewTitle.setText(title);
            // Picasso scales the thumbnail to a third of the screen width and a fifth of its
            // height, e.g. 360 by 384 pixels on a 1080 by 1920 screen.
            Picasso.with(mContext)
                    .load(url)
                    .resize(Config.MSCREEN_WIDTH/3,Config.MSCREEN_HEIGHT/5)
                    .into(holder.mImageView);

            // Only positions beyond the furthest one animated so far slide in. After rows 0 to 3
            // have animated, scrolling back to row 1 binds it without animation, while row 4
            // animates and becomes the new lastPosition.
            if(position > lastPosition){
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_from_bottom);
                holder.itemView.startAnimation(animation);
                lastPosition = position;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than taken from bind time, because
                    // rows above this one may have been removed since it was bound.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PlaylistInfo playlistInfo = mArrPlaylistInfo.get(adapterPosition);

                    Intent intent = new Intent(mContext,ListVideoItem.class);
                    intent.putExtra("playlistId",playlistInfo.getPlaylistId());
                    intent.putExtra("title",playlistInfo.getTitle());
                    intent.putExtra("imageURL",playlistInfo.getImgUrl());
                    intent.putExtra("count",playlistInfo.getCount());

                    startActivity(intent);
                }
            });

            // Every bound row starts with the yellow icon, since all entries here come from the
            // favorites table.
            holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_yellow_24dp);
            holder.mImageFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    holder.mImageFavorite.setImageResource(R.drawable.ic_turned_in_black_24dp);
                    mArrPlaylistInfo.get(adapterPosition).setFavorite(false);
                    // The id is read before the item is removed, while adapterPosition still points
                    // at it.
                    if (mListener != null) {
                        mListener.onUpdateHomeFragment(mArrPlaylistInfo.get(adapterPosition).getPlaylistId());
                    }
                    // Removing from the fragment's list also removes the entry from this adapter's
                    // list, because both fields refer to the same object. notifyDataSetChanged
                    // then redraws every row instead of animating a single removal.
                    FavoriteFragment.this.mArrPlaylistInfo.remove(adapterPosition);
                    mCustomAdapter.notifyDataSetChanged();
                    // The table row is deleted by the id captured at bind time, after the
                    // in-memory list has already changed.
                    mDatabase.open();
                    mDatabase.deleteFavoritePlaylist(id);
                    mDatabase.close();
                    Toast.makeText(mContext, "Đã xóa video khỏi mục yêu thích", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrPlaylistInfo.size();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the id of each playlist the user unfavorites in this fragment, before that
         * entry leaves the list.
         */
        void onUpdateHomeFragment(String playlistId);
    }
}
