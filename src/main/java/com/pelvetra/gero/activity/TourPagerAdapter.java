/*
 * Feeds the tour ViewPager and its icon indicator with one TourFragment per tour screen. Four
 * parallel arrays hold the image, description, title and caption resources, and index i of each
 * describes page i, so all four must keep the same length and order. getItem builds each page from
 * those ids, and getPageTitle returns an empty title.
 */
package com.pelvetra.gero.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvetra.gero.R;
import com.pelvetra.gero.ui.TourFragment;

final class TourPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {
	final TourActivity activity;

	protected final int[] imageIds = { R.drawable.img_tour_sync, R.drawable.img_tour_link,
			R.drawable.img_tour_archive, R.drawable.img_tour_offline, R.drawable.img_tour_voice,
			R.drawable.img_tour_group };
	protected final int[] descriptionIds = { R.string.description_tour_sync,
			R.string.description_tour_link, R.string.description_tour_archive,
			R.string.description_tour_offline, R.string.description_tour_voice,
			R.string.description_tour_group };
	protected final int[] titleIds = { R.string.title_tour_sync, R.string.title_tour_link,
			R.string.title_tour_archive, R.string.title_tour_offline, R.string.title_tour_voice,
			R.string.title_tour_group };

	protected final int[] captionIds = { R.string.caption_tour_sync, R.string.caption_tour_link,
			R.string.caption_tour_archive, R.string.caption_tour_offline, R.string.caption_tour_voice,
			R.string.caption_tour_group };

	/**
	 * The page count comes from imageIds, so adding a page means adding an entry to all four
	 * arrays.
	 */
	private int pageCount = imageIds.length;

	public TourPagerAdapter(TourActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public final Fragment getItem(final int position) {
		int pos = position;
		// The modulo keeps the index inside the arrays. With six images, position 7 maps to 1,
		// while positions 0 to 5 map to themselves.
		pos %= imageIds.length;

		return TourFragment.newInstance(imageIds[pos], descriptionIds[pos], titleIds[pos],
			captionIds[pos]);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return "";
	}
}
