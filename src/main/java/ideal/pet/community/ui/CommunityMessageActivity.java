/*
 * Shows two message lists in a swipeable pager, each a NotiHistoryFragment, with two text tabs
 * above it that switch pages and are recolored to mark the current one. Both fragments are created
 * with the activity and put into one list that the pager adapter shares, and only the first is put
 * into edit mode. Tab clicks call setCurrentItem, and page changes from swipes or clicks reach
 * onPageSelected, which sets the tab colors.
 */
package ideal.pet.community.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ideal.pet.BaseActivity;
import ideal.pet.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityMessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private MessagePagerAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<>();
    private NotiHistoryFragment newMessageFragment = new NotiHistoryFragment();
    private NotiHistoryFragment communityFragment = new NotiHistoryFragment();

    private TextView newMessageTab;
    private TextView communityMessageTab;

    /**
     * Keeps the list it is given rather than a copy, so its page count follows the activity's
     * fragments list.
     */
    private static class MessagePagerAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> fragments;

        public MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Empties the shared list, so the activity's fragments list is emptied too and getCount
         * then returns 0.
         */
        public void clearFragments() {
            this.fragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.community_messag_viewpager);
        FragmentManager fm = getSupportFragmentManager();
        fragments.add(newMessageFragment);
        // Edit mode is turned on only for the first page's fragment.
        newMessageFragment.setEditMode(true);
        fragments.add(communityFragment);
        pagerAdapter = new MessagePagerAdapter(fm, fragments);
        pager.setAdapter(pagerAdapter);

        newMessageTab = (TextView) findViewById(R.id.community_message_new_tv);
        communityMessageTab = (TextView) findViewById(R.id.community_message_tv);
    }

    private void bindListeners() {
        // Added after the adapter is set, and nothing here colors the tabs for the starting page
        // 0.
        pager.addOnPageChangeListener(this);
        newMessageTab.setOnClickListener(this);
        communityMessageTab.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter.clearFragments();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The selected tab gets the primary color and the other gets apply_for_text_color; positions
     * other than 0 and 1 change neither.
     */
    @Override
    public void onPageSelected(int position) {
        if (0 == position) {
            newMessageTab.setTextColor(getResources().getColor(R.color.primary));
            communityMessageTab.setTextColor(getResources().getColor(R.color.apply_for_text_color));
        } else if (1 == position) {
            newMessageTab.setTextColor(getResources().getColor(R.color.apply_for_text_color));
            communityMessageTab.setTextColor(getResources().getColor(R.color.primary));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // setCurrentItem moves the pager, and a change of page then reaches onPageSelected, which
        // recolors the tabs.
        switch (v.getId()) {
            case R.id.community_message_new_tv:
                pager.setCurrentItem(0);
                break;

            case R.id.community_message_tv:
                pager.setCurrentItem(1);
                break;

        }
    }
}
