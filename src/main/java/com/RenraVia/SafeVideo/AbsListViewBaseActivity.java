package com.RenraVia.SafeVideo;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class AbsListViewBaseActivity extends BaseActivity {

	/** Stores reference to the list view */
	AbsListView listView;

	@Override
	public void onResume() {
		super.onResume();
		// The subclass must set listView before the first resume, because it is used here on every
		// resume.
		applyScrollListener();
	}

	/** Sets pause/resume listener to the list view */
	void applyScrollListener() {
		// Both flags false, so image loading never pauses while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
	}
}
