/*
 * Shows a list of gallery files in a ViewPager, one page per file, starting at the page given in
 * the intent. The adapter is told of every page change so it can react to the page now shown.
 */
package com.caltelin.tabgame;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.caltelin.tabgame.viewadapter.FullScreenImageAdapter;

import java.util.ArrayList;

/**
 * The images and videos of a waypoint's gallery in full screen, one per page; a tap closes it.
 */
public class ImageScreen extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_screen);

		ArrayList<String> fileNames = getIntent().getStringArrayListExtra("PARAM_FILEPATHS");
		// A missing file list becomes an empty list, so the adapter always receives a list.
		final FullScreenImageAdapter adapter = new FullScreenImageAdapter(getSupportFragmentManager(), this,
				fileNames != null ? fileNames : new ArrayList<String>(), getIntent().getStringExtra("PARAM_BASE_URL"), Constants.PATH_RAETSEL);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.pageChanged(position);
			}
		});
		// onPageSelected does not fire when the pager already stands on the requested page, for
		// example position 0. The adapter is therefore told of the start page directly.
		int position = getIntent().getIntExtra("PARAM_POSITION", 0);
		pager.setCurrentItem(position);
		adapter.pageChanged(position);
	}

	@Override
	protected String getActivityTitle() {
		return "";
	}
}
