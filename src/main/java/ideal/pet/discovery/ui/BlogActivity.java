/*
 * Shows a three-page blog browser in which three check boxes act as tab buttons for a ViewPager,
 * with a ScrollTabView indicator under them. The check boxes and the pager drive each other.
 * Checking a box moves the pager, and selecting a page checks the matching box, which then
 * recolours the boxes through onCheckedChanged. A floating button opens the blog composer for
 * logged-in users and the login screen for everyone else, and a post returned from the composer is
 * added to the first page. Analytics starts here with automatic tracking off, so onResume and
 * onPause report to it by hand.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.discovery.ui.send.SendBlogActivity;
import ideal.pet.model2.BlogItem;
import ideal.view.ScrollTabView;

import java.util.ArrayList;

public class BlogActivity extends DialogActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private FloatingActionButton addBlogButton;

    private CheckBox nearCheckBox;
    private CheckBox bestCheckBox;
    private CheckBox focusCheckBox;

    private ScrollTabView tabView;
    /**
     * Receives new posts: onActivityResult adds each returned item to it and refreshes it.
     */
    private BlogFragment blogAdapter;

    private ViewPager viewPager;

    private BlogPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private void initViews() {
        this.addBlogButton = (FloatingActionButton) findViewById(R.id.add_blog_button);
        this.nearCheckBox = (CheckBox) findViewById(R.id.blog_near);
        this.bestCheckBox = (CheckBox) findViewById(R.id.blog_best);
        this.focusCheckBox = (CheckBox) findViewById(R.id.blog_focus);

        tabView = (ScrollTabView) findViewById(R.id.scrollTabView);
        // Three tabs, matching BlogPagerAdapter.getCount, with the first one marked at start.
        tabView.setTabNum(3);
        tabView.setCurrentNum(0);
        // The same colour is passed for both gradient ends, so the indicator is a solid orange.
        tabView.setGradientColors(getResources().getColor(R.color.text_orange),
                getResources().getColor(R.color.text_orange));

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void bindListeners() {
        addBlogButton.setOnClickListener(this);
        nearCheckBox.setOnCheckedChangeListener(this);
        bestCheckBox.setOnCheckedChangeListener(this);
        focusCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code, so any child activity that finishes
        // with code 1004 and a "newItem" extra lands here. The composer itself is started with
        // request code 1000.
        switch (resultCode) {
            case 1004:

                BlogItem item = (BlogItem) data.getSerializableExtra("newItem");
                if (item != null) {
                    // Resets the tabs to the first page by hand, because the post goes into the
                    // first page's list. The text colours are set here too, since near is never
                    // checked here and onCheckedChanged only recolours when a box becomes checked.
                    bestCheckBox.setChecked(false);
                    focusCheckBox.setChecked(false);
                    nearCheckBox.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    bestCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    focusCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    viewPager.setCurrentItem(0);
                    // The author nickname and small avatar are overwritten from the current user
                    // before the item is shown, because the post was just sent by them.
                    item.nickname = BaseApplication.getCurrentUser().getNickname();
                    item.avatar = BaseApplication.getCurrentUser().getAvatarSmall();
                    blogAdapter.addItem(item);
                    blogAdapter.refresh();
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition override must come right after finish() to replace the default exit
        // animation with a slide to the right.
        BlogActivity.this.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_right_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box becoming checked does anything: it unchecks the other two, colours itself
        // orange and the others black, and moves the pager to its page (near 0, best 1, focus 2).
        // Unchecking a box, including the unchecks done here, falls through with no effect, so the
        // nested calls do not recurse.
        switch (buttonView.getId()) {
            case R.id.blog_near:
                if (isChecked) {
                    bestCheckBox.setChecked(false);
                    focusCheckBox.setChecked(false);
                    nearCheckBox.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    bestCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    focusCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.blog_best:
                if (isChecked) {
                    nearCheckBox.setChecked(false);
                    focusCheckBox.setChecked(false);
                    bestCheckBox.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    focusCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    nearCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.blog_focus:
                if (isChecked) {
                    bestCheckBox.setChecked(false);
                    nearCheckBox.setChecked(false);
                    focusCheckBox.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    bestCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    nearCheckBox.setTextColor(getResources().getColor(
                            R.color.black));
                    viewPager.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_blog_button:
                Analytics.onEvent(this, "send_blog_pre");
                // Login is checked at tap time. A user who is not logged in only gets the login
                // screen and has to tap again after signing in.
                if (SessionManager.getInstance(BlogActivity.this).isLoggedIn()) {
                    Intent sendIntent = new Intent(getApplicationContext(),
                            SendBlogActivity.class);
                    // Request code 1000; onActivityResult picks up a new post by result code 1004.
                    startActivityForResult(sendIntent, 1000);
                } else {
                    startActivity(new Intent(BlogActivity.this,
                            UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Automatic tracking is switched off before init, which is why onResume and onPause call
        // Analytics themselves.
        Analytics.setAutoTracking(false);
        Analytics.init(this);

        // Views must be looked up before listeners are bound and before the pager adapter is
        // attached, because each of those steps dereferences the view fields.
        initViews();
        bindListeners();
        pagerAdapter = new BlogPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after the initial setCurrentItem(0), so the starting page does
        // not pass through onPageSelected.
        viewPager.setOnPageChangeListener(this);
        Analytics.onEvent(this, "BlogActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.blog_help, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the memory cache of the inherited image loader when the screen is destroyed.
        imageLoader.clearMemoryCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                Analytics.onEvent(this, "BlogActivity_help");
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                // Opens the help page in WebViewActivity through the "web_url" extra. The
                // superclass result is still returned for every item, including help.
                intent.putExtra("web_url",
                        "http://api.petapp.example/pethouse/help/evaluation_standard.html");
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // currentPage tracks the left-hand page during a drag, and the offset fraction (0 to 1)
        // slides the tab indicator between tabs. For example, position 1 with offset 0.5 places it
        // halfway between the second and third tab.
        currentPage = arg0;
        tabView.setScrollOffset(arg0, arg1);

    }

    int currentPage = 0;

    @Override
    public void onPageSelected(int arg0) {
        // Checks the box for the selected page, which fires onCheckedChanged to recolour the
        // boxes. That handler's setCurrentItem then targets the page already shown.
        if (arg0 == 0) {
            nearCheckBox.setChecked(true);
            bestCheckBox.setChecked(false);
            focusCheckBox.setChecked(false);
        } else if (arg0 == 1) {
            nearCheckBox.setChecked(false);
            bestCheckBox.setChecked(true);
            focusCheckBox.setChecked(false);
        } else if (arg0 == 2) {
            nearCheckBox.setChecked(false);
            bestCheckBox.setChecked(false);
            focusCheckBox.setChecked(true);
        }
        // Places the indicator exactly on the selected tab with zero offset.
        tabView.setScrollOffset(arg0, 0.0F);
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
     * Fixed three-page adapter. FragmentStatePagerAdapter may destroy and recreate the page
     * fragments as the user swipes.
     */
    private class BlogPagerAdapter extends FragmentStatePagerAdapter {

        public BlogPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int arg0) {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are built from the index; for example, position 2 gives "blog 2".
            return "blog " + position;
        }

    }
}
