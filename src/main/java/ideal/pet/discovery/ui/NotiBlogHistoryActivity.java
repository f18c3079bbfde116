/*
 * Shows two pages of post notifications, new ones and all history, in a ViewPager controlled by
 * two check boxes that act as tabs. Checking a box unchecks the other, recolours both and jumps to
 * its page without animation. A swipe fires onPageSelected, which sets the boxes the same way.
 * Leaving by back or by the toolbar home item clears the consult manager's sessions, and analytics
 * are told about pause and resume.
 */
package ideal.pet.discovery.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.stats.agent.Analytics;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.ConsultManager;

public class NotiBlogHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    private ViewPager viewPager;

    /**
     * Created lazily by the pager adapter and kept here so each page always returns the same
     * fragment.
     */
    private BlogNotificationFragment newFragment;
    private BlogHistoryFragment allFragment;

    private HistoryPagerAdapter pagerAdapter;
    private CheckBox newCheckBox;
    private CheckBox allCheckBox;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and the toolbar home item both clear the consult sessions when leaving.
        ConsultManager.getInstance(this).clearSessions();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a box becoming checked acts. Unchecking the other box calls back here with false
        // and does nothing, which stops the two boxes from toggling each other endlessly.
        switch (compoundButton.getId()) {
            case R.id.blog_news_new:
                if (isChecked) {
                    allCheckBox.setChecked(false);
                    allCheckBox.setTextColor(getResources().getColor(R.color.text_color_38));
                    newCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    // Passing false switches pages without the scroll animation.
                    viewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.blog_news_all:
                if (isChecked) {
                    newCheckBox.setChecked(false);
                    newCheckBox.setTextColor(getResources().getColor(R.color.text_color_38));
                    allCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    viewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_blog_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.fragment_viewpaper);
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        newCheckBox = (CheckBox) findViewById(R.id.blog_news_new);
        allCheckBox = (CheckBox) findViewById(R.id.blog_news_all);

        // The listeners are set after the pager exists, because onCheckedChanged moves it.
        newCheckBox.setOnCheckedChangeListener(this);
        allCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page listener added in onCreate.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation clears the sessions like back does, then continues to the default
                // handling.
                ConsultManager.getInstance(this).clearSessions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the boxes in step with a swipe. setChecked here calls onCheckedChanged, which sets
        // the same page and colours again.
        if (position == 0) {
            newCheckBox.setChecked(true);
            allCheckBox.setChecked(false);
            allCheckBox.setTextColor(getResources().getColor(R.color.text_color_38));
            newCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
            viewPager.setCurrentItem(0, false);
        } else {
            allCheckBox.setChecked(true);
            newCheckBox.setChecked(false);
            newCheckBox.setTextColor(getResources().getColor(R.color.text_color_38));
            allCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
            viewPager.setCurrentItem(1, false);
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

    /**
     * Two fixed pages: 0 is new notifications, 1 is all history.
     */
    private class HistoryPagerAdapter extends FragmentStatePagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                // Reuses the fragment held in the field when one already exists.
                if (newFragment == null) {
                    newFragment = new BlogNotificationFragment();
                }
                fragment = newFragment;
            } else {
                if (allFragment == null) {
                    allFragment = new BlogHistoryFragment();
                }
                fragment = allFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are "blog 0" and "blog 1".
            return "blog " + position;
        }
    }
}
