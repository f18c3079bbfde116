/*
 * Shows the user's saved goods and articles as two pages in a ViewPager, with a tab label above
 * each page. Tapping a label switches pages, and each page change recolours the two labels. The
 * intent extra "articletype" chooses which page is shown first.
 */
package ideal.pet.userInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.stats.agent.Analytics;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.FragmentListPagerAdapter;
import ideal.pet.personal.ui.ArticleListFragment;
import ideal.pet.personal.ui.GoodsCollectFragment;

import java.util.ArrayList;

public class UserCollectActivity extends DialogActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager mViewPager;
	private GoodsCollectFragment mGoodsFragment;
	private ArticleListFragment mArticlesFragment;
	private FragmentListPagerAdapter mPaperAdapter;
	private TextView mGoodsTab, mArticlesTab;
	/**
	 * Page list handed to the pager adapter in onCreate. initViews then adds goods at index 0 and
	 * articles at index 1, which the tab handlers rely on.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private int articletype = 0;

	/**
	 * Must run after mPaperAdapter is built, since it attaches that adapter to the pager.
	 */
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.collects_viewpager);
		mGoodsFragment = new GoodsCollectFragment();
		mArticlesFragment = new ArticleListFragment();
		mFragments.add(mGoodsFragment);
		mFragments.add(mArticlesFragment);
		mViewPager.setAdapter(mPaperAdapter);
		mGoodsTab = (TextView) findViewById(R.id.collects_goods);
		mArticlesTab = (TextView) findViewById(R.id.collects_articles);

		mGoodsTab.setOnClickListener(this);
		mArticlesTab.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collects_goods:
				// Switching only when needed avoids re-selecting the current page.
				if (mViewPager.getCurrentItem() != 0) {
					mViewPager.setCurrentItem(0);
				}
				break;

			case R.id.collects_articles:
				if (mViewPager.getCurrentItem() != 1) {
					mViewPager.setCurrentItem(1);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collects);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.my_collect_article);
		}
		mPaperAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments);
		initViews();

		articletype = getIntent().getIntExtra("articletype", 0);
		// Type 5 opens the articles page, and the page-change listener colours the tabs. Otherwise
		// page 0 is already current and no selection event fires, so the goods tab is coloured
		// here directly.
		if (articletype == 5) {
			mViewPager.setCurrentItem(1);
		} else {
			mGoodsTab.setTextColor(getResources().getColor(R.color.primary));
		}
	}

	@Override
	public void onPageScrollStateChanged(int status) {
	}

	@Override
	public void onPageScrolled(int index, float percent, int offest) {
	}

	@Override
	public void onPageSelected(int index) {
		// Highlights the selected tab and resets the other. Indexes other than 0 and 1 change
		// nothing.
		if (index == 0) {
			mGoodsTab.setTextColor(getResources().getColor(R.color.primary));
			mArticlesTab.setTextColor(getResources().getColor(R.color.mytextcolor));
		} else {
			if (index == 1) {
				mArticlesTab.setTextColor(getResources().getColor(R.color.primary));
				mGoodsTab.setTextColor(getResources().getColor(R.color.mytextcolor));
			}
		}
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

}
