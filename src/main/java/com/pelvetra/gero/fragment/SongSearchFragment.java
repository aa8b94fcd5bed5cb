/*
 * Runs a song search screen in which a typed query is sent to the music search service, and the
 * JSON results are parsed into Song objects and appended to the adapter of an endless list. The
 * first search clears the list only once a response succeeds. Later pages are fetched when the
 * list asks for more, using the stored query, the last page number and a flag saying more pages
 * remain. These three values and the current results are saved to and restored from the instance
 * state. A single MediaPlayer plays song previews, and playingPosition records which row is
 * previewing so that another tap on that row pauses or resumes it.
 */
package com.pelvetra.gero.fragment;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.BaseActivity;
import com.pelvetra.gero.adapter.SongSearchResultsAdapter;
import com.pelvetra.gero.http.CTMRestClient;
import com.pelvetra.gero.model.Song;
import com.jafarkhq.views.EndlessListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListFragment for Song Search.
 */
public class SongSearchFragment extends ListFragment implements
        EndlessListView.OnLoadMoreListener, SongSearchResultsAdapter.SongActionListener {
    /**
     * Bundle keys under which onSaveInstanceState stores the result list, the page state and the
     * last query, read back in onActivityCreated.
     */
    private static final String DATA = "data";

    private static final String HAS_MORE_DATA = "has_more_data";

    private static final String PAGE = "page";

    private static final String QUERY = "query";

    private static final String TAG = ".fragment.SongSearchFragment";

    private BaseActivity mActivity;

    private SongSearchResultsAdapter mAdapter;

    private ImageButton mBtnSearch;

    private EndlessListView mLv;

    private MediaPlayer mPlayer;

    private EditText mSearchField;

    /**
     * Non-null only while a search dialog is showing; hideProgressDialog dismisses it and sets it
     * back to null.
     */
    private ProgressDialog mProgress = null;

    /**
     * When no listener is set, taps on result rows do nothing.
     */
    private SongSearchActionListener mListener = null;

    /**
     * Text of the last search, reused by onLoadMore so that every further page comes from the same
     * query.
     */
    private String prevQuery = null;

    /**
     * Last page number the server reported, or 0 before any search or after a response that could
     * not be parsed; onLoadMore requests the next one, so after page 2 it sends "3".
     */
    private int prevPage = 0;

    /**
     * True while total_pages exceeds the reported page; it starts true, so the first load-more
     * request is allowed.
     */
    private boolean hasMoreData = true;

    /**
     * Adapter position of the row whose preview is loaded, or -1 when none is.
     */
    private int playingPosition = -1;

    /**
     * Creates a new instance of SongSearchFragment.
     * @return the newly created instance of SongSearchFragment
     */
    public static SongSearchFragment init() {
        SongSearchFragment f = new SongSearchFragment();
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.fragment_songsearch, container, false);

        mSearchField = (EditText) layoutView.findViewById(R.id.et_search);
        mBtnSearch = (ImageButton) layoutView.findViewById(R.id.btn_search);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must be a BaseActivity, because showProgressDialog calls
        // lockCurrentOrientation on it.
        mActivity = (BaseActivity)getActivity();

        // The layout's list must be an EndlessListView, or this cast throws.
        mLv = (EndlessListView)getListView();
        mLv.setFastScrollEnabled(true);
        mLv.setOnLoadMoreListener(this);

        // The adapter starts with no items; results arrive through addItems after a restore or a
        // search.
        mAdapter = new SongSearchResultsAdapter(getActivity(), null, this);
        mLv.setAdapter(mAdapter);

        // Restored results are added only when the list is non-empty; the page defaults to 0 and
        // hasMoreData to true.
        if (savedInstanceState != null) {
            List<Song> songs = (List<Song>) savedInstanceState.getSerializable(DATA);
            if (songs != null && songs.size() > 0) {
                mAdapter.addItems(songs);
            }
            prevPage = savedInstanceState.getInt(PAGE, 0);
            prevQuery = savedInstanceState.getString(QUERY);
            hasMoreData = savedInstanceState.getBoolean(HAS_MORE_DATA, true);
        }

        // Any editor action, Enter included, starts a search, and returning true consumes the
        // event.
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchSong();
                return true;
            }

        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchSong();
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Song song = mAdapter.getItem(position);
                if (mListener != null) {
                    mListener.onSongSelected(song);
                }
            }
        });

        // A new player is made each time the activity is created and released in onDestroy.
        mPlayer = new MediaPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAdapter != null) {
            // getItems must return a Serializable list, or this cast throws ClassCastException.
            outState.putSerializable(DATA, (Serializable) mAdapter.getItems());
        }
        outState.putInt(PAGE, prevPage);
        outState.putBoolean(HAS_MORE_DATA, hasMoreData);
        outState.putString(QUERY, prevQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops any preview and clears the previewing row before each search. Empty text sends no
     * request, although prevQuery is still overwritten with it.
     */
    private void searchSong() {
        playingPosition = -1;
        mPlayer.stop();
        mAdapter.setPreviewPos(-1);
        prevQuery = mSearchField.getText().toString();
        if (!TextUtils.isEmpty(prevQuery)) {
            showProgressDialog();
            CTMRestClient.SmartMusic.searchAll(prevQuery, null,
                    new SongSearchHttpRequestHandler() {
                        @Override
                        public void onSuccess(final int statusCode, final String response) {
                            // Old results are cleared only on success and before parsing, so page
                            // one replaces the list while a failed search leaves the old results
                            // in place.
                            if (mAdapter != null) {
                                mAdapter.clearItems();
                            }
                            super.onSuccess(statusCode, response);
                        }
                    });
            // Runs right after the request is queued, so the empty view is visible and attached
            // while the list has no rows.
            showEmptyView();
        }
    }

    /**
     * Every key is read with getString, which throws JSONException if a key is missing. Songs are
     * passed to the adapter only after the whole loop finishes, so one bad entry discards the
     * entire page.
     */
    private void parseResults(final JSONArray results) throws JSONException {
        int count = results.length();
        ArrayList<Song> songs = new ArrayList<Song>(count);
        for (int i = 0; i < count; i++) {
            Song song = new Song();
            JSONObject result = results.getJSONObject(i);
            song.genre = result.getString("genre");
            song.title = result.getString("title");
            song.albumArtUri = result.getString("thumbnail");
            song.artist = result.getString("artist");
            song.previewUri = result.getString("music_url");
            song.storeUri = result.getString("src");
            songs.add(song);
        }

        mAdapter.addItems(songs);
    }

    private void showProgressDialog() {
        // Orientation stays locked until hideProgressDialog sets it back to unspecified.
        mActivity.lockCurrentOrientation();
        mProgress = new ProgressDialog(mActivity);
        mProgress.setMessage(mActivity.getString(R.string.pd_lbl_searching));
        mProgress.setIndeterminate(true);
        mProgress.show();
    }

    private void hideProgressDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Signals the end of loading to the endless list after both success and failure, for
        // first-page searches as well as load-more requests.
        mLv.loadMoreCompleat();
    }

    /**
     * Shared by the first search and every load-more request. The page state is updated even when
     * the fragment has detached; only the UI steps are skipped.
     */
    class SongSearchHttpRequestHandler extends AsyncHttpResponseHandler {

          @Override
        public void onSuccess(int statusCode, String response) {
            try {
                JSONObject responseObject = new JSONObject(response);
                JSONArray results = responseObject.getJSONArray("results");
                if (results != null) {
                    if (mAdapter != null) {
                        parseResults(results);
                    }
                }

                // Example: page 2 of 5 sets hasMoreData to true, and page 5 of 5 sets it to false,
                // which ends paging.
                int page = responseObject.getInt("page");
                int totalPages = responseObject.getInt("total_pages");

                prevPage = page;
                hasMoreData = (totalPages > page);
            } catch (JSONException e) {
                // Any parse error, including a missing page field, resets paging so that
                // onLoadMore stops sending requests.
                prevPage = 0;
                hasMoreData = false;
            }

            if (getActivity() == null) {
                return;
            }
            hideProgressDialog();
            // The header is shown after a successful response and hidden after a failure.
            getActivity().findViewById(R.id.view_header).setVisibility(View.VISIBLE);
        }
          
          @Override
        public void onFailure(final Throwable error, final String content) {
            if (getActivity() == null) {
                return;
            }
            hideProgressDialog();
            getActivity().findViewById(R.id.view_header).setVisibility(View.GONE);
        }
    }

    /**
     * Listener interface for SongSearchFragment.
     */
    public interface SongSearchActionListener {
        /**
         * Called when a song has been selected.
         * @param song song that has been selected.
         */
        void onSongSelected(Song song);
    }

    /**
     * Set the listener for SongSearchFragment
     * @param listener listener instance.
     */
    public void setListener(final SongSearchActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Registering the view as the list's empty view lets the ListView show it only while the
     * adapter has no rows.
     */
    private void showEmptyView() {
        View v = getActivity().findViewById(R.id.empty);
        v.setVisibility(View.VISIBLE);
        mLv.setEmptyView(v);
    }

    /**
     * Returns true only when a request for the next page was sent; false tells the list that
     * nothing more is coming. No progress dialog appears for these pages.
     */
    @Override
    public boolean onLoadMore() {
        boolean hasMore = false;
        
        if (hasMoreData) {
            CTMRestClient.SmartMusic.searchAll(prevQuery, (prevPage + 1) + "",
                    new SongSearchHttpRequestHandler());
            hasMore = true;
        }

        return hasMore;
    }

    @Override
    public void previewSong(final Song song, final ImageView view, final SongSearchResultsAdapter adapter, final int position) {
        // Three cases: a tap on a different row switches the preview to it, a tap on the loaded
        // row while it plays pauses it, and any other tap resumes it.
        if (playingPosition != position) {
            view.setImageResource(R.drawable.btn_paused);
            // The child index is the adapter position minus the first visible position, e.g. 7 - 5
            // = 2. A position of -1 or an off-screen row gives an index outside the children, so
            // getChildAt returns null and no icon is reset.
            View v = mLv.getChildAt(playingPosition - mLv.getFirstVisiblePosition());
            if (v!=null) {
                ImageButton previewButton = (ImageButton) v.findViewById(R.id.btn_preview);
                previewButton.setImageResource(R.drawable.btn_play);
            }
            setPreviewSong(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The position is recorded only after preparation, so a second tap on the same
                    // row before then counts as a new row and restarts loading.
                    playPreview();
                    playingPosition = (position);
                    adapter.setPreviewPos(playingPosition);
                }
            }, new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a preview finishes, no row is playing any more, and the icon goes back
                    // to play.
                    playingPosition = (-1);
                    view.setImageResource(R.drawable.btn_play);
                    adapter.setPreviewPos(playingPosition);
                }
            }, null, song);
        } else if (mPlayer.isPlaying()) {
            pausePreview();
            view.setImageResource(R.drawable.btn_play);
        } else {
            playPreview();
            view.setImageResource(R.drawable.btn_paused);
        }
    }

    /**
     * Sets the uri and listener for the preview
     * 
     * @param preparedListener prepare listener
     * @param completionListener completion listener
     * @param bufferingUpdateListener updates on buffer
     * @param song song to be previewed
     */
    public void setPreviewSong(final MediaPlayer.OnPreparedListener preparedListener,
            final MediaPlayer.OnCompletionListener completionListener,
            final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener, final Song song) {
        // Resetting returns the reused player to the idle state, which setDataSource requires.
        mPlayer.reset();
        mPlayer.setOnPreparedListener(preparedListener);
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        try {
            mPlayer.setDataSource(song.previewUri);
            // Preparation is asynchronous, and the prepared listener starts playback. If either
            // call throws, the exception is caught and ignored, so no callback follows and
            // playingPosition keeps its old value.
            mPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    /**
     * Play the preview song
     */
    public void playPreview() {
        mPlayer.start();
    }

    /**
     * Pause the preview
     */
    public void pausePreview() {
        mPlayer.pause();
    }

    @Override
    public void onDestroy() {
        // After release the player can no longer be used.
        mPlayer.stop();
        mPlayer.release();
        super.onDestroy();
    }

}
