/*
 * Shows the user's reward tasks, marks which are done, and opens a detail screen for a tapped
 * task. onCreate registers this activity with NotificationApi as a ResultCallback, builds a fading
 * action bar layout, binds the rows, and, when a session is logged in, queues a UserTaskRunnable
 * on TaskExecutor. A response with state 4903 is parsed in onResult into the shared taskStatus and
 * prize objects. Message 8001 is then posted to a handler that updates the status icons, progress
 * texts and award labels. openTaskDetail reads the same two objects when a row is tapped.
 * onDestroy unregisters the listener and drops pending messages.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.userInfo.PrizeInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskActivity extends Activity implements View.OnClickListener, ResultCallback {
    private RelativeLayout dailySignLayout;
    private RelativeLayout dailyShareLayout;
    private RelativeLayout updateAvatarLayout;
    private RelativeLayout updateNicknameLayout;
    private RelativeLayout firstPointPraiseLayout;
    private RelativeLayout firstSendPetcircleLayout;
    private RelativeLayout firstInquiryLayout;
    private RelativeLayout firstShoppingLayout;
    private RelativeLayout winEssencePostLayout;
    private ImageView dailySignStatus;
    private ImageView dailyShareStatus;
    private ImageView updateAvatarStatus;
    private ImageView updateNicknameStatus;
    private ImageView pointPraiseStatus;
    private ImageView sendCircleStatus;
    private ImageView inquiryStatus;
    private ImageView shoppingStatus;
    private ImageView winEssencePostStatus;
    private TextView dailyCommentStatusText;
    private TextView dailyPraiseStatusText;
    private ImageView dailyCommentStatus;
    private ImageView dailyPraiseStatus;
    /**
     * Created empty in onCreate, then filled in place by onResult when a response carries a prize
     * object. All award values are kept as strings.
     */
    private PrizeInfo prize;
    /**
     * The numbering of awardText1 to awardText10 does not follow their view ids; bindViews and
     * showAwards together define which award each label shows.
     */
    private TextView awardText1;
    private TextView awardText2;
    private TextView awardText3;
    private TextView awardText4;
    private TextView awardText5;
    private TextView awardText6;
    private TextView awardText7;
    private TextView awardText8;
    private TextView awardText9;
    private TextView awardText10;
    /**
     * Every counter starts at 0, so before a response arrives each task reads as not done and
     * openTaskDetail sends status 0.
     */
    private TaskStatus taskStatus = new TaskStatus();

    /**
     * Holds one 0/1 flag per one-off or daily task (winEssencePost is tested as a count above
     * zero). commentNum/commentCount and pariseNum/pariseCount hold daily progress and its target.
     */
    public static class TaskStatus implements Serializable {
        public int dailySignin = 0;
        public int dailyShare = 0;
        public int firstUpdateAvatar = 0;
        public int firstUpdateNick = 0;
        public int firstPointPraise = 0;
        public int firstSendPetcircle = 0;
        public int firstInquiry = 0;
        public int firstShopping = 0;
        public int winEssencePost = 0;
        public int commentNum = 0;
        public int commentCount = 0;
        public int pariseNum = 0;
        public int pariseCount = 0;
    }

    /**
     * The helper builds one view from the header and content layouts. It must become the content
     * view before bindViews runs, because findViewById searches that view. initActionBar is
     * applied after setContentView.
     */
    private void initActionBar() {
        FadingActionBarHelper helper = (FadingActionBarHelper) new FadingActionBarHelper()
                .actionBarBackground(R.drawable.menwoo_overtoolbar_bg_primary)
                .headerLayout(R.layout.header)
                .contentLayout(R.layout.activity_user_task_new);
        setContentView(helper.createView(this));
        helper.initActionBar(this);
        // setHomeButtonEnabled exists only from API 14, so older devices skip it. Home presses are
        // handled in onOptionsItemSelected.
        if (Build.VERSION.SDK_INT >= 14) {
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Maps a row index (0 to 10, as set in onClick) to the award string, a status and a maximum
     * count for the detail screen. For indices 0 to 8, status is a 0/1 flag and max_award stays 0.
     * For 9 and 10, status is the current progress count. Example: commentNum 3 with
     * maxCommentCount "5" sends TaskStatus 3 and max_award 5. An index outside 0 to 10 sends award
     * "0" and zeros.
     */
    private void openTaskDetail(int index) {
        int taskStatus_ = 0;
        String award = "0";
        int taskCount = 0;
        switch (index) {
            case 0:
                award = prize.signin;
                // Only a stored value of exactly 1 becomes 1; any other value, including a larger
                // count, is sent as 0.
                taskStatus_ = taskStatus.dailySignin == 1 ? 1 : 0;
                break;
            case 1:
                award = prize.share;
                taskStatus_ = taskStatus.dailyShare == 1 ? 1 : 0;
                break;
            case 2:
                award = prize.firstUpdateAvatar;
                taskStatus_ = taskStatus.firstUpdateAvatar == 1 ? 1 : 0;
                break;
            case 3:
                award = prize.firstUpdateNick;
                taskStatus_ = taskStatus.firstUpdateNick == 1 ? 1 : 0;
                break;
            case 4:
                award = prize.firstPointPraise;
                taskStatus_ = taskStatus.firstPointPraise == 1 ? 1 : 0;
                break;
            case 5:
                award = prize.firstSendPetcircle;
                taskStatus_ = taskStatus.firstSendPetcircle == 1 ? 1 : 0;
                break;
            case 6:
                award = prize.firstInquiry;
                taskStatus_ = taskStatus.firstInquiry == 1 ? 1 : 0;
                break;
            case 7:
                award = prize.firstShopping;
                taskStatus_ = taskStatus.firstShopping == 1 ? 1 : 0;
                break;
            case 8:
                award = prize.winEssencePost;
                taskStatus_ = taskStatus.winEssencePost == 1 ? 1 : 0;
                break;
            case 9:
                award = prize.stepComment;
                // The maximum is parsed from a string, and Integer.valueOf throws
                // NumberFormatException when that string is not a decimal integer.
                taskCount = Integer.valueOf(prize.maxCommentCount);
                taskStatus_ = taskStatus.commentNum;
                break;
            case 10:
                award = prize.stepPraise;
                taskCount = Integer.valueOf(prize.maxPraiseCount);
                taskStatus_ = taskStatus.pariseNum;
                break;
        }
        Intent taskDetailIntent = new Intent();
        taskDetailIntent.putExtra("selected_item", index);
        taskDetailIntent.putExtra("TaskStatus", taskStatus_);
        taskDetailIntent.putExtra("award", award);
        taskDetailIntent.putExtra("max_award", taskCount);
        taskDetailIntent.setClass(this, UserTaskDetailActivity.class);
        startActivity(taskDetailIntent);
    }

    /**
     * Nothing is returned here. This activity handles state 4903 in onResult, for which it
     * registers with NotificationApi in onCreate.
     */
    private void postTask(String userId) {
        TaskExecutor.execute(new UserTaskRunnable(this, userId));
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a finished
     * activity alive. If the activity has been collected, the message is ignored.
     */
    private static class TaskHandler extends Handler {
        private final WeakReference<UserTaskActivity> activityRef;

        public TaskHandler(UserTaskActivity activity) {
            this.activityRef = new WeakReference<UserTaskActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // task status parsed, refresh the views
                    case 8001:
                        // Each check icon is visible only when its flag is exactly 1, and is
                        // hidden otherwise.
                        activityRef.get().dailySignStatus.setVisibility(activityRef.get().taskStatus.dailySignin == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().dailyShareStatus.setVisibility(activityRef.get().taskStatus.dailyShare == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().updateAvatarStatus.setVisibility(activityRef.get().taskStatus.firstUpdateAvatar == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().updateNicknameStatus.setVisibility(activityRef.get().taskStatus.firstUpdateNick == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().pointPraiseStatus.setVisibility(activityRef.get().taskStatus.firstPointPraise == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().sendCircleStatus.setVisibility(activityRef.get().taskStatus.firstSendPetcircle == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().inquiryStatus.setVisibility(activityRef.get().taskStatus.firstInquiry == 1 ? View.VISIBLE : View.GONE);
                        activityRef.get().shoppingStatus.setVisibility(activityRef.get().taskStatus.firstShopping == 1 ? View.VISIBLE : View.GONE);
                        // Unlike the flags above, any positive winEssencePost value counts as
                        // done.
                        activityRef.get().winEssencePostStatus.setVisibility(activityRef.get().taskStatus.winEssencePost > 0 ? View.VISIBLE : View.GONE);
                        // Example: pariseNum 2 and pariseCount 5 set the text from the format with
                        // 2 and 5; 5 and 5 show the check icon instead. A count of 0 leaves both
                        // views unchanged. This branch only makes views visible and never hides
                        // them again.
                        if(activityRef.get().taskStatus.pariseCount>0){
                            if(activityRef.get().taskStatus.pariseNum<activityRef.get().taskStatus.pariseCount){
                                activityRef.get().dailyPraiseStatusText.setText(activityRef.get().getString(R.string.daily_share_comment_format,activityRef.get().taskStatus.pariseNum,activityRef.get().taskStatus.pariseCount));
                                activityRef.get().dailyPraiseStatusText.setVisibility(View.VISIBLE);
                            }else{
                                activityRef.get().dailyPraiseStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        if(activityRef.get().taskStatus.commentCount>0){
                            if(activityRef.get().taskStatus.commentNum<activityRef.get().taskStatus.commentCount){
                                activityRef.get().dailyCommentStatusText.setText(activityRef.get().getString(R.string.daily_share_comment_format,activityRef.get().taskStatus.commentNum,activityRef.get().taskStatus.commentCount));
                                activityRef.get().dailyCommentStatusText.setVisibility(View.VISIBLE);
                            }else{
                                activityRef.get().dailyCommentStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        // Award labels are refreshed together with the status, after prize may
                        // have been replaced by the same response.
                        activityRef.get().showAwards();
                        break;
                }
            }
        }
    }

    /**
     * Built during field initialisation, so it is tied to the looper of the thread constructing
     * the activity. View updates posted through it therefore run on that thread, whichever thread
     * calls onResult.
     */
    private final TaskHandler handler = new TaskHandler(this);

    /**
     * Every task row uses this activity as its click listener. The daily comment and praise rows
     * are looked up only to attach the listener and are not kept in fields.
     */
    private void bindViews() {
        dailySignLayout = (RelativeLayout) findViewById(R.id.daily_sign_relayout);
        dailyShareLayout = (RelativeLayout) findViewById(R.id.daily_share_relayout);
        updateAvatarLayout = (RelativeLayout) findViewById(R.id.update_avatar_relayout);
        updateNicknameLayout = (RelativeLayout) findViewById(R.id.update_nickname_relayout);
        firstPointPraiseLayout = (RelativeLayout) findViewById(R.id.first_point_praise_relayout);
        firstSendPetcircleLayout = (RelativeLayout) findViewById(R.id.first_send_petcircle_relayout);
        firstInquiryLayout = (RelativeLayout) findViewById(R.id.first_inquiry_relayout);
        firstShoppingLayout = (RelativeLayout) findViewById(R.id.first_shopping_relayout);
        winEssencePostLayout = (RelativeLayout) findViewById(R.id.win_essence_post_relayout);
        dailySignLayout.setOnClickListener(this);
        dailyShareLayout.setOnClickListener(this);
        findViewById(R.id.daily_comment_relayout).setOnClickListener(this);
        findViewById(R.id.daily_parise_relayout).setOnClickListener(this);
        updateAvatarLayout.setOnClickListener(this);
        updateNicknameLayout.setOnClickListener(this);
        firstPointPraiseLayout.setOnClickListener(this);
        firstSendPetcircleLayout.setOnClickListener(this);
        firstInquiryLayout.setOnClickListener(this);
        firstShoppingLayout.setOnClickListener(this);
        winEssencePostLayout.setOnClickListener(this);
        dailySignStatus = (ImageView) findViewById(R.id.daily_signin_status);
        dailyShareStatus = (ImageView) findViewById(R.id.daily_share_status);
        updateAvatarStatus = (ImageView) findViewById(R.id.newbie_updateavatar_status);
        updateNicknameStatus = (ImageView) findViewById(R.id.newbie_updatenick_status);
        pointPraiseStatus = (ImageView) findViewById(R.id.newbie_pointPraise_status);
        sendCircleStatus = (ImageView) findViewById(R.id.newbie_sendcircle_status);
        inquiryStatus = (ImageView) findViewById(R.id.newbie_inquiry_status);
        shoppingStatus = (ImageView) findViewById(R.id.newbie_shopping_status);
        winEssencePostStatus = (ImageView) findViewById(R.id.advanced_winEssencePost_status);
        dailyCommentStatusText = (TextView) findViewById(R.id.daily_comment_status_tv);
        dailyPraiseStatusText = (TextView) findViewById(R.id.daily_parise_status_tv);
        dailyCommentStatus = (ImageView) findViewById(R.id.daily_comment_status);
        dailyPraiseStatus = (ImageView) findViewById(R.id.daily_parise_status);
        // Label fields are matched to ids out of order. For example, awardText5 is the plain
        // award_description_txt view, and showAwards fills it with the nickname award.
        awardText1 = (TextView) findViewById(R.id.award_description_txt11);
        awardText2 = (TextView) findViewById(R.id.award_description_txt33);
        awardText3 = (TextView) findViewById(R.id.award_description_txt44);
        awardText4 = (TextView) findViewById(R.id.award_description_txt55);
        awardText5 = (TextView) findViewById(R.id.award_description_txt);
        awardText6 = (TextView) findViewById(R.id.award_description_txt2);
        awardText7 = (TextView) findViewById(R.id.award_description_txt3);
        awardText8 = (TextView) findViewById(R.id.award_description_txt4);
        awardText9 = (TextView) findViewById(R.id.award_description_txt5);
        awardText10 = (TextView) findViewById(R.id.award_description_txt111);
    }

    /**
     * Does nothing while prize is null. Each label is the award string substituted into the shared
     * award format.
     */
    private void showAwards() {
        if (prize != null) {
            awardText1.setText(getString(R.string.award, prize.signin));
            awardText2.setText(getString(R.string.award, prize.share));
            awardText3.setText(getString(R.string.award, prize.stepComment));
            awardText4.setText(getString(R.string.award, prize.stepPraise));
            awardText5.setText(getString(R.string.award, prize.firstUpdateNick));
            awardText6.setText(getString(R.string.award, prize.firstUpdateAvatar));
            awardText7.setText(getString(R.string.award, prize.firstPointPraise));
            awardText8.setText(getString(R.string.award, prize.firstSendPetcircle));
            awardText9.setText(getString(R.string.award, prize.firstInquiry));
            awardText10.setText(getString(R.string.award, prize.winEssencePost));
        }
    }

    /**
     * Only state 4903 is handled, and the response JSON text is read from holder.name. If
     * errorcode is not 0, nothing is changed and no refresh is posted.
     */
    @Override
    public void onResult(int state, TaskHolder holder) {
        switch (state) {
            // user task status response
            case 4903:
                if (holder != null) {
                    try {
                        JSONObject rootObj = new JSONObject(holder.name);
                        if (rootObj.getInt("errorcode") == 0) {
                            JSONObject taskStatusObj = rootObj.getJSONObject("taskstatus");
                            // These keys are required. A missing key or wrong type throws
                            // JSONException and skips the 8001 refresh, but fields already
                            // assigned keep their new values.
                            taskStatus.dailySignin = taskStatusObj.getJSONObject("dailytask").getInt("signin");
                            taskStatus.dailyShare = taskStatusObj.getJSONObject("dailytask").getInt("share");
                            taskStatus.firstUpdateAvatar = taskStatusObj.getJSONObject("newbietask").getInt("firstUpdateAvatar");
                            taskStatus.firstUpdateNick = taskStatusObj.getJSONObject("newbietask").getInt("firstUpdateNick");
                            taskStatus.firstPointPraise = taskStatusObj.getJSONObject("newbietask").getInt("firstPointPraise");
                            taskStatus.firstSendPetcircle = taskStatusObj.getJSONObject("newbietask").getInt("firstSendPetcircle");
                            taskStatus.firstInquiry = taskStatusObj.getJSONObject("newbietask").getInt("firstInquiry");
                            taskStatus.firstShopping = taskStatusObj.getJSONObject("newbietask").getInt("firstShopping");
                            taskStatus.winEssencePost = taskStatusObj.getJSONObject("advancedtask").getInt("winEssencePost");
                            // The comment and praise sections are optional. When one is absent,
                            // its counters keep their previous values (0 at first), and the row
                            // shows neither text nor icon.
                            if(taskStatusObj.has("commenttask")){
                                JSONObject objComment = taskStatusObj.getJSONObject("commenttask");
                                taskStatus.commentNum = objComment.getInt("comment_num");
                                taskStatus.commentCount=objComment.getInt("comment_count");
                            }
                            if(taskStatusObj.has("parisetask")){
                                JSONObject objParise = taskStatusObj.getJSONObject("parisetask");
                                taskStatus.pariseNum = objParise.getInt("parise_num");
                                taskStatus.pariseCount=objParise.getInt("parise_count");
                            }
                            if (rootObj.has("prize")) {
                                // prize is already set in onCreate, so this only guards a null
                                // value; an existing instance is overwritten field by field.
                                if (prize == null) {
                                    prize = new PrizeInfo();
                                }
                                JSONObject prizeObj = rootObj.getJSONObject("prize");
                                prize.signin = prizeObj.getString("signin");
                                prize.share = prizeObj.getString("share");
                                prize.maxCommentCount = prizeObj.getString("max_comment_count");
                                prize.stepComment = prizeObj.getString("step_comment");
                                prize.maxPraiseCount = prizeObj.getString("max_praise_count");
                                prize.stepPraise = prizeObj.getString("step_praise");
                                prize.firstUpdateAvatar = prizeObj.getString("firstUpdateAvatar");
                                prize.firstUpdateNick = prizeObj.getString("firstUpdateNick");
                                prize.firstPointPraise = prizeObj.getString("firstPointPraise");
                                prize.firstSendPetcircle = prizeObj.getString("firstSendPetcircle");
                                prize.firstInquiry = prizeObj.getString("firstInquiry");
                                prize.winEssencePost = prizeObj.getString("winEssencePost");
                            }
                            // Sent only after parsing succeeds, so the views never read a
                            // half-filled status from this path.
                            handler.sendEmptyMessage(8001);
                        }
                    } catch (JSONException e) {
                        // The error is only printed; the screen keeps its previous state.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Row ids map to openTaskDetail indices, which do not follow screen order. Daily comment and
     * praise are 9 and 10, while the one-off tasks are 2 to 8.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_sign_relayout:
                openTaskDetail(0);
                break;
            case R.id.daily_share_relayout:
                openTaskDetail(1);
                break;
            case R.id.daily_comment_relayout:
                openTaskDetail(9);
                break;
            case R.id.daily_parise_relayout:
                openTaskDetail(10);
                break;
            case R.id.update_avatar_relayout:
                openTaskDetail(2);
                break;
            case R.id.update_nickname_relayout:
                openTaskDetail(3);
                break;
            case R.id.first_point_praise_relayout:
                openTaskDetail(4);
                break;
            case R.id.first_send_petcircle_relayout:
                openTaskDetail(5);
                break;
            case R.id.first_inquiry_relayout:
                openTaskDetail(6);
                break;
            case R.id.first_shopping_relayout:
                openTaskDetail(7);
                break;
            case R.id.win_essence_post_relayout:
                openTaskDetail(8);
                break;
        }
    }

    /**
     * The listener is registered before the request is queued, so a response cannot arrive
     * unheard. The request is sent only for a logged-in session; otherwise every row keeps its
     * default state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationApi.getInstance().addListener(this);
        initActionBar();
        bindViews();
        prize = new PrizeInfo();
        if (SessionManager.getInstance(this).isLoggedIn()) {
            postTask(BaseApplication.userId);
        }
    }

    /**
     * Adds no items; returning true keeps the options menu enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Unregistering stops later responses from reaching this activity. Clearing the handler drops
     * any pending 8001 message, so no view update runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationApi.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The analytics pause and resume calls are paired across the activity's visible lifetime.
     */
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
