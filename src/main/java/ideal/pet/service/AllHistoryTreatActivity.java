/*
 * Shows history records in a pull-to-refresh list, with a pager of team entries above it. Loads
 * run on background threads. DataManager calls back onResponse, which parses the data and posts
 * numbered messages to ActivityHandler instead of touching views itself. The offset field is reset
 * by a pull down and raised by 15 per pull up, and onResponse reads it to tag a result as the
 * first page or a later one. Team entries are cached in shared preferences and shown from that
 * cache before the fresh fetch finishes.
 */
package ideal.pet.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import ideal.pet.BaseActivity;
import ideal.pet.ExitApplication;
import ideal.pet.R;
import ideal.pet.adapter.DoctorPagerAdapter;
import ideal.pet.adapter.TreatHistoryAdapter;
import ideal.pet.data.BlogParser;
import ideal.pet.data.BlogResponse;
import ideal.pet.data.BlogResponseListener;
import ideal.pet.data.DataManager;
import ideal.pet.data.ListParser;
import ideal.pet.data.TreatItem;
import ideal.pet.model.PetRecord;
import ideal.view.MyListView;
import ideal.view.PageIndicator;

import java.util.ArrayList;

public class AllHistoryTreatActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>,
        BlogResponseListener {
	PullToRefreshScrollView scrollView;
	RelativeLayout loadingLayout;
	AnimationDrawable loadingAnimation;
	TextView emptyText;
	ArrayList<PetRecord> listItems = new ArrayList<>();
	TreatHistoryAdapter adapter;
	DataManager dataManager;
	int offset = 0;

	private MyListView listView;
	private ImageView loadingImage;

	private ArrayList<TreatItem> treatItems;

	private ViewPager viewPager;
	PageIndicator pageIndicator;
	ArrayList<TreatItem> topItems = new ArrayList<>();
	DoctorPagerAdapter pagerAdapter;
	
	private ActivityHandler handler = new ActivityHandler(this, this);

	private SharedPreferences preferences;

	
	/**
	 * Sizes the pager to 200/750 of the display height, multiplying before dividing so integer
	 * division loses little; a 1334-pixel display gives 200*1334/750 = 355 pixels. The cast
	 * assumes the pager sits in a RelativeLayout.
	 */
	private void adjustPagerHeight() {
		int height=getWindowManager().getDefaultDisplay().getHeight();
		int realHeight=200*height/750;
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		lp.height=realHeight;
		lp.width=RelativeLayout.LayoutParams.MATCH_PARENT;
		viewPager.setLayoutParams(lp);
	}

	/**
	 * Each call starts a new thread. Whether a result counts as the first page is decided later in
	 * onResponse from the offset at that moment.
	 */
	private void loadData() {
		new Thread(new LoadTreatsTask(this)).start();
	}

	/**
	 * Must run after initViews, which assigns scrollView, dataManager and listView; the
	 * DataManager registration is undone in onDestroy.
	 */
	private void bindListeners() {
		scrollView.setOnRefreshListener(this);
		dataManager.addListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initViews() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.show_search_sl);

		adapter = new TreatHistoryAdapter(this, listItems);

		listView = (MyListView) findViewById(R.id.show_search_listview);
		listView.setAdapter(adapter);

		emptyText = (TextView) findViewById(R.id.show_search_tv);

		loadingLayout = (RelativeLayout) findViewById(R.id.show_search_loading_layout);
		loadingImage = (ImageView) findViewById(R.id.show_search_loading_img);
		loadingImage.setImageResource(R.anim.my_loding_anim);
		
		dataManager = DataManager.getInstance(this);
		
		viewPager = (ViewPager) findViewById(R.id.show_search_viewpager);
		pageIndicator = (PageIndicator) findViewById(R.id.show_search_pageindicator);

		pagerAdapter = new DoctorPagerAdapter(this, topItems, 1007);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		
		// The cast needs the resource set on loadingImage just above to be a frame-animation
		// drawable.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingLayout.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		// Team entries saved by an earlier type-65 response are shown at once. If the key is
		// missing nothing changes; if parsing fails the pager is emptied.
		if (preferences == null) {
			preferences = this.getSharedPreferences("TreatKownledge", MODE_PRIVATE);
		}
		String info = preferences.getString("teaminfo", null);
		if (info != null) {
			ArrayList<TreatItem> items = ListParser.parseTeamInfo(info);
			topItems.clear();
			if (items != null) {
				topItems.clear();
				topItems.addAll(items);
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void loadTeam() {
		new Thread(new LoadTeamTask(this)).start();
	}

	@Override
	public void onResponse(int type, BlogResponse response) {
		
		// History results: a null response or an unparseable body posts 1003. Otherwise the parsed
		// list rides in message.obj, tagged 1001 when offset is 0 and 1002 after any pull up, for
		// example at offset 15.
		if (type == 60) {
			if (response == null) {
				handler.sendEmptyMessage(1003);
			} else {
				ArrayList<PetRecord> items = BlogParser.parseHistoryTreats(response.data);
				if (items == null) {
					handler.sendEmptyMessage(1003);
				} else {
					Message message = handler.obtainMessage();
					message.obj = items;
					if (offset == 0) {
						message.what = 1001;
					} else {
						message.what = 1002;
					}
					handler.sendMessage(message);
				}
			}

		} else if (type == 65) {
			
			if (response == null) {
				handler.sendEmptyMessage(1004);
			} else {
				
				// The raw body is saved before parsing, so the cache that initViews reads next
				// time is updated even when parsing fails here and 1004 is posted; a good parse
				// posts 1005 with the list.
				if (preferences == null) {
					preferences = getSharedPreferences("TreatKownledge", MODE_PRIVATE);
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("teaminfo", response.data);
				editor.commit();
				ArrayList<TreatItem> items = ListParser.parseTeamInfo(response.data);
				if (items == null) {
					handler.sendEmptyMessage(1004);
				} else {
					Message message = handler.obtainMessage();
					message.obj = items;
					message.what = 1005;
					handler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		offset = 0;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Each pull up asks for the next block of 15, so the offset goes 0, 15, 30; a pull down
		// resets it to 0.
		offset += 15;
		loadData();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_search);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		ExitApplication.getInstance().addActivity(this);
		dataManager = DataManager.getInstance(this);
		if (treatItems == null) {
			treatItems = (ArrayList<TreatItem>) getIntent()
					.getSerializableExtra("mdatas");
		}
		// initViews must come first, because bindListeners, loadTeam's results and
		// adjustPagerHeight all use views it looks up.
		initViews();
		bindListeners();
		loadTeam();
		adjustPagerHeight();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops DataManager from calling onResponse on a destroyed activity.
		dataManager.removeListener(this);
		topItems.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, TreatDetailActivity.class);
		// position indexes listItems directly, so the adapter's rows must follow that list's
		// order.
		PetRecord item = listItems.get(position);
		intent.putExtra("treat_item", item);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads only when the list is empty, so returning from the detail screen keeps the loaded
		// rows; the first start loads with offset 0.
		if (listItems.size() == 0) {
			loadData();
		}
	}

}
