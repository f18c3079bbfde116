/*
 * Shows the logged-in user's level, points and progress toward the next level, and the point
 * rewards for various actions. showLevel fills the level views at once from user data held by
 * SessionManager. The rewards come from a UserLevelTask; onResult fills the shared prize object
 * and posts to LevelHandler, so showPrizes runs on the handler's thread. Without a login, the
 * level name shows a not-logged-in label and no task is started.
 */
package ideal.pet.personal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;
import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.userInfo.PrizeInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOwnLevelActivity extends DialogActivity implements ResultCallback {
    private TextView levelName;
    private TextView levelView;
    private TextView levelPointView;
    private TextView upgradePointView;
    private ImageView levelImage;
    private ProgressBar levelProgress;
    private TextView signinView;
    private TextView shareView;
    private TextView commentStepView;
    private TextView praiseStepView;
    private TextView nickView;
    private TextView avatarView;
    private TextView pointPraiseView;
    private TextView sendPetcircleView;
    private TextView inquiryView;
    private TextView essenceView;

    /**
     * Created in onCreate before any load, so onResult writes into this same object. showPrizes
     * finds it non-null even when the response has no prize block, and then shows whatever a new
     * PrizeInfo holds.
     */
    private PrizeInfo prize;
    private LevelHandler handler = new LevelHandler(this);

    /**
     * Holds the activity weakly, so a pending message does not keep a closed activity reachable.
     * 8001, the only message handled, shows the prizes.
     */
    private static class LevelHandler extends Handler {
        private final WeakReference<UserOwnLevelActivity> activityRef;

        public LevelHandler(UserOwnLevelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(activityRef.get() != null) {
                switch (msg.what) {
                    case 8001:
                        activityRef.get().showPrizes();
                        break;
                }
            }
        }
    }

    private void loadLevel(String id) {
        // Runs UserLevelTask on TaskExecutor; the reward views keep their layout text until a
        // result arrives.
        TaskExecutor.execute(new UserLevelTask(this, id));
    }

    private void initViews() {
        levelName = (TextView) findViewById(R.id.user_level_name);
        levelView = (TextView) findViewById(R.id.my_level_txte);
        levelPointView = (TextView) findViewById(R.id.my_levelpoint_txte);
        upgradePointView = (TextView) findViewById(R.id.my_upgradepoint_txte);
        levelImage = (ImageView) findViewById(R.id.user_level_img);
        levelProgress = (ProgressBar) findViewById(R.id.level_progress);

        // The ids do not follow the field names, so match them by the ids here when editing the
        // layout.
        signinView = (TextView) findViewById(R.id.award_description_txt11);
        shareView = (TextView) findViewById(R.id.award_description_txt33);
        commentStepView = (TextView) findViewById(R.id.award_description_txt44);
        praiseStepView = (TextView) findViewById(R.id.award_description_txt55);

        nickView = (TextView) findViewById(R.id.award_description_txt);
        avatarView = (TextView) findViewById(R.id.award_description_txt2);
        pointPraiseView = (TextView) findViewById(R.id.award_description_txt3);
        sendPetcircleView = (TextView) findViewById(R.id.award_description_txt4);
        inquiryView = (TextView) findViewById(R.id.award_description_txt5);
        essenceView = (TextView) findViewById(R.id.award_description_txt111);
    }

    /**
     * The user string is parsed into UserInfo; if it is missing or parses to null, the views stay
     * as laid out.
     */
    private void showLevel() {
        if (SessionManager.getInstance(this).isLoggedIn()) {
            String user = SessionManager.getInstance(this).getUserName();
            if (!TextUtils.isEmpty(user)) {
                UserInfo u = ResponseParser.parseUserInfo(user);
                if (u != null) {
                    try {
                        // Integer.valueOf throws NumberFormatException on text that is not a
                        // number, and the catch below absorbs it.
                        int score = Integer.valueOf(u.rankPoints);
                        int level = UserLevel.getLevelIndex(score);

                        levelName.setText(u.rankName);
                        levelPointView.setText(getString(R.string.own_level_fen, u.rankPoints));

                        // needUpgradePoint is the number of points still missing for the next
                        // level, and needPoint is the span of the current level. For example, a
                        // level from 100 to 199 with a score of 150 gives 199 - 150 + 1 = 50 and
                        // 199 - 100 = 99, so progress is (1 - 50/99) * 100 = 49.49, truncated to
                        // 49.
                        int needUpgradePoint = UserLevel.levelRanges[level].max - score + 1;
                        int needPoint = UserLevel.levelRanges[level].max -
                                UserLevel.levelRanges[level].min;

                        levelProgress.setProgress((int) ((1 - needUpgradePoint / (float) needPoint) * 100));
                        upgradePointView.setText(getString(R.string.upgrade_fen, needUpgradePoint));
                        // Levels are shown one-based, so index 0 appears as LV1.
                        levelView.setText("LV" + (level + 1));

                        if (!TextUtils.isEmpty(u.rankPoints)) {
                            levelImage.setImageResource(UserLevel.bigIcons[level]);
                        }
                    } catch (Exception e) {
                        // unparsable points leave the level views unchanged
                    }
                }
            }
        } else {
            // Without a login, levelImage and levelProgress are left as laid out; only the text
            // views change.
            levelName.setText(getString(R.string.none_login));
            levelView.setVisibility(View.INVISIBLE);
            levelPointView.setVisibility(View.INVISIBLE);
            upgradePointView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every reward uses the same award format string. maxCommentCount and maxPraiseCount are
     * parsed in onResult but not displayed here.
     */
    private void showPrizes() {
        if (prize != null) {
            signinView.setText(getString(R.string.award, prize.signin));
            shareView.setText(getString(R.string.award, prize.share));
            commentStepView.setText(getString(R.string.award, prize.stepComment));
            praiseStepView.setText(getString(R.string.award, prize.stepPraise));

            nickView.setText(getString(R.string.award, prize.firstUpdateNick));
            avatarView.setText(getString(R.string.award, prize.firstUpdateAvatar));
            pointPraiseView.setText(getString(R.string.award, prize.firstPointPraise));
            sendPetcircleView.setText(getString(R.string.award, prize.firstSendPetcircle));
            inquiryView.setText(getString(R.string.award, prize.firstInquiry));
            essenceView.setText(getString(R.string.award, prize.winEssencePost));
        }
    }

    @Override
    public void onResult(int callBackType, TaskHolder data) {
        switch (callBackType) {
            case 4903:
                if (data != null) {
                    try {
                        JSONObject o = new JSONObject(data.name);
                        if (o.getInt("errorcode") == 0) {
                            if (o.has("prize")) {
                                if (prize == null) {
                                    prize = new PrizeInfo();
                                }
                                JSONObject p = o.getJSONObject("prize");
                                // getString throws JSONException when a key is missing. Fields
                                // assigned before that point keep their new values, while later
                                // fields and the handler message are skipped.
                                prize.signin = p.getString("signin");
                                prize.share = p.getString("share");
                                prize.maxCommentCount = p.getString("max_comment_count");
                                prize.stepComment = p.getString("step_comment");
                                prize.maxPraiseCount = p.getString("max_praise_count");
                                prize.stepPraise = p.getString("step_praise");

                                prize.firstUpdateAvatar = p.getString("firstUpdateAvatar");
                                prize.firstUpdateNick = p.getString("firstUpdateNick");
                                prize.firstPointPraise = p.getString("firstPointPraise");
                                prize.firstSendPetcircle = p.getString("firstSendPetcircle");
                                prize.firstInquiry = p.getString("firstInquiry");
                                prize.winEssencePost = p.getString("winEssencePost");
                            }
                            // Sent whenever errorcode is 0, whether or not a prize object was
                            // present.
                            handler.sendEmptyMessage(8001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_own_level_new);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        initViews();
        // Runs before the network load because it needs only session data.
        showLevel();

        prize = new PrizeInfo();

        // The listener is added before the load starts and removed in onDestroy.
        NotificationApi.getInstance().addListener(this);
        if(SessionManager.getInstance(this).isLoggedIn()) {
            loadLevel(BaseApplication.userId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationApi.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Analytics pause and resume calls bracket each period in which the activity is in the
        // foreground.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
