/*
 * Shows the details of one user task chosen by the launching intent. onCreate sets the layout,
 * installs the toolbar with an up button, finds the text views and fills them from the intent
 * extras. The selected_item extra picks one of eleven task kinds, 0 to 10, each setting its own
 * title, state, category and second explanation step, while all of them share the same first step.
 * The TaskStatus extra is a done flag for kinds 0 to 8 and a count compared with max_award for
 * kinds 9 and 10.
 */
package ideal.pet.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import ideal.pet.R;

public class UserTaskDetailActivity extends AppCompatActivity{
    private TextView titleText;
    private TextView stateText;
    private TextView typeText;
    private TextView coinInfoText;
    private TextView fenInfoText;
    private TextView stepOneText;
    private TextView stepTwoText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it; the up button is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Must run after setContentView, since findViewById searches the layout set there, and before
     * fillTaskDetail, which writes to these fields.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.usertask_detailinfo_title_txt);
        stateText = (TextView) findViewById(R.id.usertask_detailinfo_state_txt);
        typeText = (TextView) findViewById(R.id.usertask_type_txt);
        coinInfoText = (TextView) findViewById(R.id.usertask_coin_info_txt);
        fenInfoText = (TextView) findViewById(R.id.usertask_fen_info_txt);
        stepOneText = (TextView) findViewById(R.id.usertask_explain_step_one_txt);
        stepTwoText = (TextView) findViewById(R.id.usertask_explain_step_two_txt);
    }

    private void fillTaskDetail() {
        Intent data = getIntent();
        // Defaults to 0, so an intent without selected_item shows the daily sign-in task; a value
        // outside 0 to 10 matches no case and leaves only the award texts set before the switch.
        int type = data.getIntExtra("selected_item", 0);
        // For kinds 0 to 8 only the value 1 counts as finished; for kinds 9 and 10 it is a count
        // checked against maxAward.
        int totalReceive = data.getIntExtra("TaskStatus", 0);
        // Read as a string and used only as a format argument in the award texts.
        String award = data.getStringExtra("award");
        // Used only by kinds 9 and 10, as the finish threshold and a format argument; when it
        // defaults to 0, any count of 0 or more shows those kinds as finished.
        int maxAward = data.getIntExtra("max_award", 0);

        // Default reward text for both the coin and points lines; kinds 0, 9 and 10 overwrite both
        // with their own formats, the other kinds keep it.
        coinInfoText.setText(getString(R.string.award, award));
        fenInfoText.setText(getString(R.string.award, award));
        switch (type) {
            case 0:
                titleText.setText(R.string.daily_sign);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_dailysign_state_notdown);
                }
                typeText.setText(R.string.usertask_daily_type_info);
                // Kind 0 swaps the default reward text for the sign-in hint format on both lines.
                coinInfoText.setText(getString(R.string.sigin_hint, award));
                fenInfoText.setText(getString(R.string.sigin_hint, award));
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_sign);
                break;
            // Kinds 1 to 8 follow the pattern of kind 0: a title, the finished text when
            // TaskStatus is 1 or a kind-specific pending text otherwise, a category text and a
            // kind-specific second step.
            case 1:
                titleText.setText(R.string.daily_share);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_dailyshare_state_notdown);
                }
                typeText.setText(R.string.usertask_daily_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_share);
                break;
            case 2:
                titleText.setText(R.string.update_avatar);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_update_avatar_state_notdown);
                }
                // Kinds 2 to 7 share the newcomer category text; kinds 0, 1, 9 and 10 use the
                // daily category and kind 8 the award category.
                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_update_avatar);
                break;
            case 3:
                titleText.setText(R.string.update_nickname);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_update_nickname_state_notdown);
                }
                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_update_nickname);
                break;
            case 4:
                titleText.setText(R.string.first_point_praise);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_update_pointpraise_state_notdown);
                }
                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_pointpraise);
                break;
            case 5:
                titleText.setText(R.string.fisrt_send_petcircle);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_send_petcircle_state_notdown);
                }

                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_send_petcircle);
                break;
            case 6:
                titleText.setText(R.string.first_inquiry);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_inquiry_state_notdown);
                }
                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_inquiry);
                break;
            case 7:
                titleText.setText(R.string.first_shopping);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_first_shopping_state_notdown);
                }
                typeText.setText(R.string.usertask_newuser_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_step_first_shopping);
                break;
            case 8:
                titleText.setText(R.string.win_essence_post);
                if (totalReceive == 1) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(R.string.usertask_win_essence_post_state_notdown);
                }
                typeText.setText(R.string.usertask_award_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_win_essence_post);
                break;
            case 9:
                titleText.setText(R.string.daily_comment);
                // Counted task: with maxAward 5, a TaskStatus of 3 shows the progress text
                // formatted with 3, while 5 or more shows finished.
                if (totalReceive >= maxAward) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(getString(R.string.usertask_daily_comment, totalReceive));
                }
                // The reward line carries both the per-action award and the cap maxAward, on the
                // coin and points lines alike.
                coinInfoText.setText(getString(R.string.award_darly_comment_praise, award, maxAward));
                fenInfoText.setText(getString(R.string.award_darly_comment_praise, award, maxAward));
                typeText.setText(R.string.usertask_daily_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_comment);
                break;
            case 10:
                titleText.setText(R.string.daily_parise);
                // Same counting rule as kind 9: finished once TaskStatus reaches maxAward,
                // otherwise the praise progress text formatted with the count.
                if (totalReceive >= maxAward) {
                    stateText.setText(R.string.order_finish);
                } else {
                    stateText.setText(getString(R.string.usertask_daily_praise, totalReceive));
                }
                coinInfoText.setText(getString(R.string.award_darly_comment_praise, award, maxAward));
                fenInfoText.setText(getString(R.string.award_darly_comment_praise, award, maxAward));
                typeText.setText(R.string.usertask_daily_type_info);
                stepOneText.setText(R.string.usertask_explain_step_login);
                stepTwoText.setText(R.string.usertask_explain_praise);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since setupToolbar and bindViews look up views in it, and
        // fillTaskDetail writes to the views bindViews found.
        setContentView(R.layout.activity_user_task_details);

        setupToolbar();
        bindViews();
        fillTaskDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button arrives as android.R.id.home and closes this screen; any other
        // item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics tracking is paired: paused here and resumed in onResume for this activity.
        com.stats.agent.Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }
}
