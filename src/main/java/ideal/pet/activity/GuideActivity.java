/*
 * Shows a three-page swipeable guide with a page indicator on first launch. When the stored
 * preference flag is already false it starts MainActivity and closes. GuidePagerAdapter builds all
 * three GuidePage objects up front and attaches their views to the ViewPager as pages are
 * instantiated and destroyed.
 */
package ideal.pet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.stats.agent.Analytics;

import ideal.pet.R;
import ideal.view.GuidePage;
import ideal.view.PageIndicator;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private ViewPager viewPager = null;
	private GuidePagerAdapter pagerAdapter = null;
	private PageIndicator indicator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the guide's last page writes the flag false once it has been passed
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run_v2.0.0", true)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here skips the layout setup for an activity that is already finishing.
			return;
		}

		setContentView(R.layout.activity_guide);

		viewPager = (ViewPager) this.findViewById(R.id.guide_ViewPager);
		pagerAdapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);

		indicator = (PageIndicator) this.findViewById(R.id.guide_pageindicator);
		// The indicator is bound after the adapter is set, so it can read the page count.
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	public class GuidePagerAdapter extends PagerAdapter {
		public ArrayList<GuidePage> pages = new ArrayList<GuidePage>();
		private Context context;

		public GuidePagerAdapter(Context context) {
			super();
			this.context = context;

			pages.add(new GuidePage(this.context, R.drawable.guide1, View.GONE));
			pages.add(new GuidePage(this.context, R.drawable.guide2, View.GONE));
			// Only the third page passes View.VISIBLE, where the first two pass View.GONE.
			pages.add(new GuidePage(this.context, R.drawable.guide3, View.VISIBLE));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached. The GuidePage stays in the list and its view is attached
			// again when the page comes back.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pages.get(position).getView();
			container.addView(v);
			// The returned object is the page's key. isViewFromObject matches it by identity
			// against the view in the container.
			return pages.get(position).getView();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
