/*
 * Shows a points leaderboard for one of two ranking kinds, chosen by the "points_type" intent
 * extra (0 or 1). onCreate picks the kind and starts a background task, and the activity listens
 * to two shared managers through onResponse. Ranking responses (3801, 3802) fill rankOneItems or
 * rankTwoItems. A contact-list response (258) then gets each contact's points copied in from those
 * rankings, is sorted, and is appended to topItems and listItems. The handler receives a numeric
 * message code for each success or failure, and the three top layouts and the list rows open a
 * user's blog page.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaNex.PointsManager;
import com.welvaNex.parser.ShopParser;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import ideal.pet.BaseActionBarActivity;
import ideal.pet.BaseApplication;
import ideal.pet.ExitApplication;
import ideal.pet.R;
import ideal.pet.adapter.PointsAdapter;
import ideal.pet.model.BlogInfo;
import ideal.pet.model.ContactItem;
import ideal.pet.model.RankOneItem;
import ideal.pet.model.RankTwoItem;
import ideal.pet.net.BlogManager;
import ideal.pet.net.BlogParser;
import ideal.pet.net.BlogResponse;
import ideal.pet.net.BlogResponseListener;
import ideal.pet.api.TaskExecutor;
import ideal.util.Log2;
import ideal.view.CircleImageView;
import ideal.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;

public class PointsActivity extends BaseActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>,
		BlogResponseListener {

	/**
	 * View references are looked up once in initViews; the click and refresh callbacks use them
	 * after that.
	 */
	LinearLayout tipsLayout;
	CircularProgressView loadingView;
	TextView tipsView;
	PullToRefreshScrollView refreshScrollView;
	RelativeLayout firstPointsLayout;
	RelativeLayout secondPointsLayout;
	RelativeLayout thirdPointsLayout;
	CircleImageView firstAvatarView;
	CircleImageView secondAvatarView;
	CircleImageView thirdAvatarView;
	TextView firstNameView;
	TextView secondNameView;
	TextView thirdNameView;
	TextView firstPointsView;
	TextView secondPointsView;
	TextView thirdPointsView;
	TextView ownPointsView;
	MyListView pointsListView;

	/**
	 * Filled only by a 3801 response and read when a 258 contact response is merged, so contact
	 * points depend on a ranking reply having arrived first.
	 */
	ArrayList<RankOneItem> rankOneItems = new ArrayList<RankOneItem>();
	ArrayList<RankTwoItem> rankTwoItems = new ArrayList<RankTwoItem>();
	/**
	 * topItems and listItems receive the same sorted contacts; onClick indexes topItems and
	 * onItemClick indexes listItems.
	 */
	ArrayList<ContactItem> topItems = new ArrayList<ContactItem>();
	ArrayList<ContactItem> listItems = new ArrayList<ContactItem>();

	/**
	 * Read once when the activity object is built, so a later change to BaseApplication.userId
	 * does not affect this screen.
	 */
	private String currentUserId = BaseApplication.userId;
	String nextCursor = "";
	/**
	 * 0 selects the rank-one flow, 1 the rank-two flow; any other value sets no title and starts
	 * no request in onCreate.
	 */
	int pointsType = 0;
	boolean moreAvailable = true;
	/**
	 * Set by pull-down so that the next contact response replaces the shown rows instead of
	 * appending to them.
	 */
	boolean refreshing = false;
	boolean ownEntryFound = false;

	PointsAdapter pointsAdapter;
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

	BlogManager userManager;
	PointsManager shopManager;

	private PointsHandler handler = new PointsHandler(this, this);
	private boolean reachedEnd = false;
	private int loadedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both managers keep this activity as a listener until onDestroy removes it, so responses
		// can arrive while it is alive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		ExitApplication.getInstance().addActivity(this);
		userManager = BlogManager.getInstance(this);
		shopManager = PointsManager.getInstance();
		userManager.addListener(this);
		shopManager.addListener(this);
		// A missing extra gives 0, which is the rank-one leaderboard.
		pointsType = getIntent().getIntExtra("points_type", 0);
		if (pointsType == 0) {
			getSupportActionBar().setTitle(R.string.pet_points);
		}
		initViews();
		bindClickListeners();
		if (pointsType == 0) {
			rankOneItems = new ArrayList<RankOneItem>();
			loadTopPoints();
		} else if (pointsType == 1) {
			rankTwoItems = new ArrayList<RankTwoItem>();
			loadFriendPoints();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Listeners are removed before the lists are dropped so the managers stop calling
		// onResponse on this instance.
		super.onDestroy();
		userManager.removeListener(this);
		shopManager.removeListener(this);
		if (rankOneItems != null) {
			rankOneItems.clear();
			rankOneItems = null;
		}
		if (rankTwoItems != null) {
			rankTwoItems.clear();
			rankTwoItems = null;
		}
		if (topItems != null) {
			topItems.clear();
			topItems = null;
		}
		if (listItems != null) {
			listItems.clear();
			listItems = null;
		}
	}
	
	private void initViews() {
		// Loading, empty-URI and failed avatars all show the same default image; RGB_565 uses two
		// bytes per pixel instead of four.
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_ff)
				.showImageForEmptyUri(R.drawable.default_avatar_ff)
				.showImageOnFail(R.drawable.default_avatar_ff).cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tipsView = (TextView) findViewById(R.id.tips_tv);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.RefleshLinearLayout);
		firstPointsLayout = (RelativeLayout) findViewById(R.id.first_points_layout);
		secondPointsLayout = (RelativeLayout) findViewById(R.id.second_points_layout);
		thirdPointsLayout = (RelativeLayout) findViewById(R.id.third_points_layout);
		firstAvatarView = (CircleImageView) findViewById(R.id.avatar_img1);
		secondAvatarView = (CircleImageView) findViewById(R.id.avatar_img2);
		thirdAvatarView = (CircleImageView) findViewById(R.id.avatar_img3);
		firstNameView = (TextView) findViewById(R.id.name_tv1);
		secondNameView = (TextView) findViewById(R.id.name_tv2);
		thirdNameView = (TextView) findViewById(R.id.name_tv3);
		firstPointsView = (TextView) findViewById(R.id.points_tv1);
		secondPointsView = (TextView) findViewById(R.id.points_tv2);
		thirdPointsView = (TextView) findViewById(R.id.points_tv3);
		ownPointsView = (TextView) findViewById(R.id.own_points_tv);
		pointsListView = (MyListView) findViewById(R.id.tuhao_points_list);
		tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
		loadingView = (CircularProgressView) findViewById(R.id.tips_pb);
		// The adapter is built over listItems, so rows added to that list in onResponse are what
		// it is given to display.
		pointsAdapter = new PointsAdapter(getApplicationContext(), listItems,
				pointsType);
		// Kept hidden at first; nothing here sets it visible, so that is left to the handler after
		// data arrives.
		pointsListView.setVisibility(View.GONE);
		pointsListView.setAdapter(pointsAdapter);
		pointsListView.setOnItemClickListener(this);
		pointsListView.setEnabled(true);
		refreshScrollView.setOnRefreshListener(this);
	}

	private void bindClickListeners() {
		firstPointsLayout.setOnClickListener(this);
		secondPointsLayout.setOnClickListener(this);
		thirdPointsLayout.setOnClickListener(this);
	}

	private String joinRankOneIds(ArrayList<RankOneItem> items) {
		// Each id is followed by a comma, trailing one included: ids "a" and "b" give "a,b,".
		StringBuffer ids = new StringBuffer(512);
		for (int i = 0; i < items.size(); i++) {
			ids.append(items.get(i).userId + ",");
		}
		return ids.toString();
	}

	private String joinRankTwoIds(ArrayList<RankTwoItem> items) {
		StringBuffer ids = new StringBuffer(512);
		for (int i = 0; i < items.size(); i++) {
			ids.append(items.get(i).userId + ",");
		}
		return ids.toString();
	}

	private void loadTopPoints() {
		TaskExecutor.execute(new TopPointsTask(this));
	}

	private void loadFriendPoints() {
		TaskExecutor.execute(new FriendPointsTask(this));
	}

	private void loadRankings(String ids, String type) {
		TaskExecutor.execute(new RankingsTask(this, ids, type));
	}

	@Override
	public void onResponse(int action, BlogResponse response) {
		// Each branch reports failure with a code when the response or its parsed list is null. On
		// success it replaces the stored ranking, records the next cursor and sends the success
		// code.
		if (action == 3801) {
			if (response == null) {
				handler.sendEmptyMessage(1002);
			} else {
				ArrayList<RankOneItem> hs = ShopParser.parseRankOneList(response.content);
				if (hs == null) {
					handler.sendEmptyMessage(1002);
				} else {
					rankOneItems.clear();
					rankOneItems.addAll(hs);
					nextCursor = ShopParser.parseNextCursor(response.content);
					handler.sendEmptyMessage(1001);
				}
			}
		}
		// Not chained with else to the 3801 check, but an action matches at most one branch since
		// the codes differ.
		if (action == 3802) {
			if (response == null) {
				handler.sendEmptyMessage(1004);
			} else {
				ArrayList<RankTwoItem> rs = ShopParser.parseRankTwoList(response.content);
				if (rs == null) {
					handler.sendEmptyMessage(1004);
				} else {
					rankTwoItems.clear();
					rankTwoItems.addAll(rs);
					nextCursor = ShopParser.parseNextCursor(response.content);
					handler.sendEmptyMessage(1003);
				}
			}
		} else if (action == 258) {
			if (response == null) {
				handler.sendEmptyMessage(1006);
			} else {
				// The contact reply is matched against whichever ranking list pointsType selects.
				ArrayList<ContactItem> items = BlogParser.parseContactList(response.content);
				if (items == null) {
					handler.sendEmptyMessage(1006);
				} else {
					if (pointsType == 0) {
						for (int i = 0; i < items.size(); i++) {
							String uid = items.get(i).getUid();
							// Comparison ignores case, so "ABC" matches the current user id "abc".
							if (uid.equalsIgnoreCase(currentUserId)) {
								if (!ownEntryFound) {
									ownEntryFound = true;
								}
							}
							// Linear scan for each contact, stopping at the first ranking entry
							// with the same id. For example, contact "u7" and ranking entry "U7"
							// with points "120" give that contact rank-one points "120"; contacts
							// with no match keep whatever points they had.
							for (int j = 0; j < rankOneItems.size(); j++) {
								String uid2 = rankOneItems.get(j).userId;
								String points = rankOneItems.get(j).points;
								if (uid.equalsIgnoreCase(uid2)) {
									items.get(i).setRankOnePoints(points);
									break;
								}
							}
						}
					} else if (pointsType == 1) {
						for (int i = 0; i < items.size(); i++) {
							String uid = items.get(i).getUid();
							if (uid.equalsIgnoreCase(currentUserId)) {
								if (!ownEntryFound) {
									ownEntryFound = true;
								}
							}
							for (int j = 0; j < rankTwoItems.size(); j++) {
								String uid2 = rankTwoItems.get(j).userId;
								String points = rankTwoItems.get(j).points;
								if (uid.equalsIgnoreCase(uid2)) {
									items.get(i).setRankTwoPoints(points);
									break;
								}
							}
						}
					}
					if (refreshing) {
						topItems.clear();
						listItems.clear();
					}
					// A page of fewer than 15 contacts is taken as the last one; 9 contacts sets
					// reachedEnd, 15 does not.
					if (items.size() < 15) {
						reachedEnd = true;
					}
					loadedCount += items.size();
					// Sorted before being appended, so ordering holds within this page only, not
					// across pages already in the lists.
					Collections.sort(items, new ContactComparator(this));
					for (int i = 0; i < items.size(); i++) {
						Log2.log("list.get(" + i + ")="
								+ items.get(i).getRankPoints());
					}
					topItems.addAll(items);
					listItems.addAll(items);
					handler.sendEmptyMessage(1005);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Clears paging state so the reload starts from the first page; refreshing makes the next
		// contact reply replace the rows.
		reachedEnd = false;
		refreshing = true;
		loadedCount = 0;
		if (pointsType == 0) {
			loadTopPoints();
		} else {
			loadFriendPoints();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadMore();
	}

	public void loadMore() {
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(PointsActivity.this,
				BlogPersonalActivity.class);
		ContactItem uinfo = new ContactItem();
		// The three top layouts map to topItems indices 0, 1 and 2. Another view id leaves a fresh
		// empty ContactItem as the source of the extras.
		switch (view.getId()) {
		case R.id.first_points_layout:
			uinfo = topItems.get(0);
			break;
		case R.id.second_points_layout:
			uinfo = topItems.get(1);
			break;
		case R.id.third_points_layout:
			uinfo = topItems.get(2);
			break;
		default:
			break;
		}
		// Only uid, nickname and avatar are passed on; "type" is sent as the string "3", not an
		// int.
		BlogInfo item = new BlogInfo();
		item.userId = uinfo.getUid();
		item.nickname = uinfo.getNickname();
		item.avatar = uinfo.getAvatar();
		intent.putExtra("blog_item", item);
		intent.putExtra("type", String.valueOf(3));
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// position is used directly as a listItems index, with no header offset applied.
		ContactItem uinfo = listItems.get(position);
		BlogInfo item = new BlogInfo();
		item.userId = uinfo.getUid();
		item.nickname = uinfo.getNickname();
		item.avatar = uinfo.getAvatar();
		Intent intent = new Intent(this, BlogPersonalActivity.class);
		intent.putExtra("blog_item", item);
		intent.putExtra("type", String.valueOf(3));
		startActivity(intent);
	}
}
