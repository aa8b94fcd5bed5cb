package com.pelvetra.gero.model;

import java.io.Serializable;

/**
 * A song attached to a status: the status table's song columns, the stored profile song
 * (PreferencesUtil.putSong/getSong) and one song search result.
 */
public class Song implements Serializable {

	private static final long serialVersionUID = 1L;

	public String albumArtUri;

	public String title;

	public String artist;

	public String genre;

	public String previewUri;

	public String storeUri;

	public String getAlbumArtUri() {
		return albumArtUri;
	}

	public void setAlbumArtUri(String albumArtUri) {
		this.albumArtUri = albumArtUri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getPreviewUri() {
		return previewUri;
	}

	public void setPreviewUri(String previewUri) {
		this.previewUri = previewUri;
	}

	public String getStoreUri() {
		return storeUri;
	}

	public void setStoreUri(String storeUri) {
		this.storeUri = storeUri;
	}
}
