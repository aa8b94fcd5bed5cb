/*
 * One page of a tour, showing an image, title, description and caption taken from resource ids.
 * newInstance stores the ids both in fields and in the argument bundle. onCreate reloads them from
 * the arguments, so a fragment rebuilt by the system still has them. onCreateView then binds them
 * to the inflated layout.
 */
package com.pelvetra.gero.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetra.gero.R;

public final class TourFragment extends Fragment {
	/**
	 * Only written to and restored from saved state; the shown views never read it.
	 */
	private String content = "???";

	private int imageRes = 0;
	private int titleRes = 0;
	private int descriptionRes = 0;
	private int captionRes = 0;

	/**
	 * Parameter order is image, description, title, caption, which differs from the field order.
	 */
	public static TourFragment newInstance(int image, int description, int title,
			int caption) {
		TourFragment f = new TourFragment();

		// These ids are also kept in the arguments, so a fragment recreated by the system gets them back.
		f.imageRes = image;
		f.descriptionRes = description;
		f.titleRes = title;
		f.captionRes = caption;
		Bundle args = new Bundle();
		args.putInt("TourFragment:Image", image);
		args.putInt("TourFragment:Description", description);
		args.putInt("TourFragment:Title", title);
		args.putInt("TourFragment:Caption", caption);
		f.setArguments(args);

		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Each field's current value is the fallback when a key is absent.
			imageRes = args.getInt("TourFragment:Image", imageRes);
			descriptionRes = args.getInt("TourFragment:Description", descriptionRes);
			titleRes = args.getInt("TourFragment:Title", titleRes);
			captionRes = args.getInt("TourFragment:Caption", captionRes);
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("TourFragment:Content")) {
				content = savedInstanceState.getString("TourFragment:Content");
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tour, container, false);
		ImageView i = (ImageView) view.findViewById(R.id.img_tour);
		i.setImageResource(imageRes);

		TextView header = (TextView) view.findViewById(R.id.tv_segment_title);
		// A titleRes of 0, the default, makes getString throw Resources.NotFoundException; the
		// same holds for the two texts below.
		header.setText(getActivity().getString(titleRes));

		TextView description = (TextView) view.findViewById(R.id.tv_description);
		description.setText(getActivity().getString(descriptionRes));

		TextView extra = (TextView) view.findViewById(R.id.tv_caption);
		extra.setText(getActivity().getString(captionRes));

		return view;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TourFragment:Content", content);
	}
}
