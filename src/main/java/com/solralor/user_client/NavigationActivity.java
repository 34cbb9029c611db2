/*
 * Inflates one image per entry of PAGES into a ViewFlipper and adds one indicator dot for each. A
 * tap moves forward until the last page, and showPage keeps the dots and the start button in step
 * with the page shown. The start button reads navigation_next to decide where to go next.
 */
package com.solralor.user_client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solralor.my_view.MyActivity;

/**
 * The guide: a tap shows the next page; the last page's start button goes on to the main screen,
 * or back to More when the guide was opened from there (is_navigation.navigation_next).
 */
public class NavigationActivity extends MyActivity {
	private static final int[] PAGES = { R.drawable.w01, R.drawable.w02, R.drawable.w03, R.drawable.w04 };
	private ViewFlipper pages;
	private LinearLayout indicator;
	private View startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		pages = (ViewFlipper) findViewById(R.id.ScrollLayout);
		indicator = (LinearLayout) findViewById(R.id.asd);
		startBtn = findViewById(R.id.startBtn);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Pages and dots are added in the same order, so dot i always belongs to page i.
		for (int page : PAGES) {
			ImageView image = (ImageView) inflater.inflate(R.layout.guide, pages, false);
			image.setImageResource(page);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// There is no wrap-around: on the last page a tap does nothing, and the start
					// button is the only way on.
					if (pages.getDisplayedChild() < PAGES.length - 1) {
						pages.showNext();
						showPage();
					}
				}
			});
			pages.addView(image);
			indicator.addView(new ImageView(this));
		}
		startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String next = getSharedPreferences("is_navigation", 0).getString("navigation_next", "");
				// Any value but "More", including the empty default, opens the main screen; with
				// "More" the activity only finishes.
				if (!next.equals("More")) {
					Intent intent = new Intent(NavigationActivity.this, SolralorUserClientMainActivity.class);
					// This passes on the extras this screen was started with, such as isPush and
					// pushMessage from StartupPicture.
					intent.putExtras(getIntent());
					startActivity(intent);
				}
				finish();
			}
		});
		// Called once here so that before any tap the first dot is focused and the button is
		// hidden, since child 0 is not the last of four.
		showPage();
	}

	private void showPage() {
		int current = pages.getDisplayedChild();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(i == current ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
		startBtn.setVisibility(current == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
