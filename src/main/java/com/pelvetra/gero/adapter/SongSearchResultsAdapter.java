package com.pelvetra.gero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The song search results of fragment/SongSearchFragment, one row per song with a preview button.
 * The row at the preview position shows the paused icon; a tap on a preview button goes to the
 * listener.
 */
public class SongSearchResultsAdapter extends BaseAdapter {

	/** Host of the results list (SongSearchFragment). */
	public interface SongActionListener {
		void previewSong(Song song, ImageView view, SongSearchResultsAdapter adapter, int position);
	}

	private final LayoutInflater inflater;
	private final ArrayList<Song> items = new ArrayList<Song>();
	private final SongActionListener listener;
	private int previewPos = -1;

	public SongSearchResultsAdapter(Context context, List<Song> songs, SongActionListener listener) {
		inflater = LayoutInflater.from(context);
		if (songs != null) {
			items.addAll(songs);
		}
		this.listener = listener;
	}

	public void addItems(List<Song> songs) {
		items.addAll(songs);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public List<Song> getItems() {
		return items;
	}

	public void setPreviewPos(int position) {
		previewPos = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Song getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_song, parent, false);
		}
		final Song song = items.get(position);
		((TextView) view.findViewById(R.id.song_title_txt)).setText(song.title);
		((TextView) view.findViewById(R.id.song_artist_txt)).setText(song.artist);
		ImageButton previewButton = (ImageButton) view.findViewById(R.id.btn_preview);
		previewButton.setImageResource(position == previewPos ? R.drawable.btn_paused : R.drawable.btn_play);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.previewSong(song, (ImageView) v, SongSearchResultsAdapter.this, position);
			}
		});
		return view;
	}
}
