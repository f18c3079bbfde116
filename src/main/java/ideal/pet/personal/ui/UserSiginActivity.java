/*
 * Shows the signed-in user's sign-in calendar and lets them sign in for the day. onCreate builds
 * the list with an inflated header, then creates a CalendarPresenter that reports back through the
 * PersonalView callbacks implemented here. onSignInInfo fills the header and the shared items list
 * behind the adapter. A tap on the sign-in entry calls presenter.signIn, and the result returns in
 * onItemChanged, which may reload the calendar and shows a result dialog. The rule URL saved from
 * the calendar is used later by the rule entry's click handler.
 */
package ideal.pet.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.adapter.DarenListAdapter;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model.ActivityInfo;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Record;
import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signin.SignInCalendar;
import ideal.pet.personal.ui.signin.SignInReward;
import ideal.pet.personal.ui.signinpresenter.CalendarActions;
import ideal.pet.personal.ui.signinpresenter.CalendarPresenter;
import ideal.pet.personal.ui.view.PersonalView;
import ideal.view.MessageDialogs;
import ideal.view.TimeLine.PointList;
import ideal.view.TimeLine.TimeLine;

import java.util.ArrayList;

public class UserSiginActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PersonalView {
    private ProgressBar loadingBar = null;
    private ListView listView = null;
    private TextView emptyView = null;
    private TextView failView = null;
    private DarenListAdapter adapter;
    /**
     * Handed to the adapter in initAdapter. onSignInInfo clears and refills this same instance
     * rather than replacing it, then notifies the adapter.
     */
    public ArrayList<Record> items = new ArrayList<Record>();
    private View headerView;
    private TextView userIntegral;
    private TimeLine timeLine;
    private TextView signinStatus;
    private TextView signinDays;
    /**
     * Stays null until the first calendar arrives, so taps on the rule entry do nothing before
     * then.
     */
    private String ruleUrl;

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps. The negative button has a
     * null listener, so it only closes the dialog; only the positive button acts, through
     * SignClickListener.
     */
    void showMessageDialog(NewbieInfo info) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setNegativeButton(R.string.newbie_order_giveup_cancel, null)
                .setPositiveButton(R.string.newbie_order_giveup_confirm, new SignClickListener(this))
                .setTitle(R.string.tips)
                .setMessage(info.getContent()).create();
        dialog.show();
    }

    /**
     * The empty, fail and list views start hidden. onSignInInfo reveals the list, and onResult
     * reveals the fail text.
     */
    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        emptyView = (TextView) findViewById(R.id.user_empty);
        emptyView.setVisibility(View.GONE);
        failView = (TextView) findViewById(R.id.fail_tv);
        failView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.activity_list);
        listView.setVisibility(View.GONE);
        // The header is inflated with no parent and added to the list as position 0, which is why
        // onItemClick subtracts one from the position.
        headerView = getLayoutInflater().inflate(R.layout.header_activity_usersigin, null);
        userIntegral = (TextView) headerView.findViewById(R.id.userintegral);
        timeLine = (TimeLine) headerView.findViewById(R.id.timeline);
        signinStatus = (TextView) headerView.findViewById(R.id.signin_status);
        signinDays = (TextView) headerView.findViewById(R.id.signin_days);
        headerView.findViewById(R.id.signin_info).setOnClickListener(this);
        headerView.findViewById(R.id.signin_rule).setOnClickListener(this);
        // The header is added here, before initAdapter calls setAdapter. Older Android releases
        // reject addHeaderView after an adapter has been set.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        adapter = new DarenListAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    /**
     * Assigned in onCreate before the first load. The click and result paths call it without a
     * null check, so it must be set before any of them run.
     */
    CalendarActions presenter;

    /**
     * Despite its name, this only shows the loading bar; it does not touch items. onRefreshDone
     * hides the bar again.
     */
    @Override
    public void clearItems() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemChanged(int code, SignInReward reward) {
        if (reward != null) {
            // 411: already signed in
            if (code != 411) {
                // For any code other than 411, the calendar is reloaded so the header's points,
                // days and status reflect the new sign-in. For 411 nothing is reloaded.
                presenter.loadCalendar(BaseApplication.userId);
            }
            ActivityInfo activityInfo = reward.getActivity();
            if (activityInfo != null) {
                // With 411 the title is the repeat text; otherwise the title is formatted with the
                // reward points. The message uses only the day count when userEnable is 1, and
                // also the activity's remainDays for any other value.
                String title = code == 411 ? getString(R.string.SIGN_repeat1) : getString(R.string.SIGN_SUCC_TITLE1, reward.getPoints());
                String message = activityInfo.userEnable == 1 ? getString(R.string.SIGN_SUCC_MESSAGE1, reward.getDays()) : getString(R.string.SIGN_SUCC_MESSAGE2, reward.getDays(), activityInfo.remainDays);
                MessageDialogs.showDiaryDialog(this, title, message, activityInfo);
            } else {
                String message;
                String title;
                // resultType goes to showValueDialog as 1 for the repeat case and stays 0 for a
                // fresh sign-in.
                int resultType = 0;
                if (code == 411) {
                    message = getString(R.string.SIGN_repeat);
                    title = getString(R.string.tips);
                    resultType = 1;
                } else {
                    message = getString(R.string.SIGN_SUCC_MESSAGE, reward.getDays(), reward.getPoints());
                    title = getString(R.string.SIGN_SUCC_TITLE);
                }
                MessageDialogs.showValueDialog(this, title, String.valueOf(reward.getPoints()), message, resultType);
            }
        }
    }

    @Override
    public void onActivityInfo(NewbieInfo info) {
        // Each button's listener receives the same NewbieInfo, so either choice can act on it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.newbie_signin_tips)
                .setPositiveButton(R.string.newbie_dialog_comfire, new NewBieClickListener(this, info))
                .setNegativeButton(R.string.newbie_order_giveup_confirm, new SignRecordClickListener(this, info)).create();
        dialog.show();

    }

    @Override
    public void onSignInInfo(SignInCalendar calendar, PointList data) {
        if (calendar != null) {
            // getStatus() is dereferenced for every header field, so a non-null calendar is
            // expected to carry a status.
            ruleUrl = calendar.getStatus().getRuleUrl();
            listView.setVisibility(View.VISIBLE);
            userIntegral.setText(calendar.getStatus().getIntegral());
            items.clear();
            items.addAll(calendar.getDays());
            adapter.notifyDataSetChanged();
            signinDays.setText(getString(R.string.signin_days, calendar.getStatus().getSigninDays()));
            // Only a status of exactly 1 shows the signed-in text; any other value shows the
            // not-signed-in text.
            signinStatus.setText(calendar.getStatus().getSigninStatus() == 1 ? R.string.had_signin : R.string.none_signin);
            // When data is null, the timeline keeps whatever points it already had.
            if (data != null) {
                timeLine.setPointData(data);
            }
        }
    }

    @Override
    public void onResult(Object o) {
        // The fail text is shown for every result, including a null one, before any toast. An
        // Integer is passed to the resource-id overload of makeText, so it must be a string
        // resource id.
        if (failView != null) {
            failView.setVisibility(View.VISIBLE);
        }
        if (o != null) {
            if (o instanceof String) {
                Toast.makeText(this, (String) o, Toast.LENGTH_SHORT).show();
            } else if (o instanceof Integer) {
                Toast.makeText(this, (Integer) o, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onRefreshDone() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_info:
                // No UI change happens here; the outcome arrives later in onItemChanged.
                presenter.signIn(BaseApplication.userId);
                break;
            case R.id.signin_rule:
                if (ruleUrl != null) {
                    Intent ruleIntent = new Intent();
                    ruleIntent.setClass(this, WebViewActivity.class);
                    ruleIntent.putExtra("web_url", ruleUrl);
                    startActivity(ruleIntent);
                }
                break;
        }
    }

    /**
     * The order matters. The layout must exist before initViews looks up views, and initViews must
     * add the header before initAdapter sets the adapter. The presenter is created last, so its
     * callbacks find every view ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sigin);
        initToolbar();
        initViews();
        initAdapter();
        presenter = new CalendarPresenter(this);
        presenter.loadCalendar(BaseApplication.userId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Example: a tap on the first record row gives i = 1 and index 0. A tap on the header
        // gives i = 0 and index -1, which the check below ignores.
        int index = i;
        switch (adapterView.getId()) {
            case R.id.activity_list:
                // position 0 is the list header
                (index) = i - 1;
                if ((index) >= 0) {
                    Record record = items.get((index));
                    BlogItem blogItem = new BlogItem();
                    // The record's imageUrl, title and subtitle are copied into the BlogItem's
                    // userId, nickname and avatar. The item is sent with a type extra of "3".
                    blogItem.userId = record.imageUrl;
                    blogItem.nickname = record.title;
                    blogItem.avatar = record.subtitle;
                    Intent intent = new Intent(this, BlogPersonalActivity.class);
                    intent.putExtra("blog_item", blogItem);
                    intent.putExtra("type", String.valueOf(3));
                    startActivity(intent);
                }
                break;
        }
    }
}
