/*
 * Shows one consultation record taken from the intent and lets the user change its state, end it,
 * or open a chat with its doctor. onCreate reads the record, initViews prepares the views and
 * dialogs and passes BaseApplication.userId to loadTreatDetail, and bindListeners wires the
 * clicks, the switch and a chat command broadcast receiver. TreatmentManager reports request
 * results through onResult, which maps each state code to a message for uiHandler. The ask button
 * acts on actionCode, which updateActionCode computes from shareId, shareStatus and the record's
 * status. The switch slides the detail layout in or out with a vertical animation, and animState
 * and expandState select how it starts.
 */
package ideal.pet.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.adapter.HistoryAdapter;
import ideal.pet.api.ConsultMessageUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.model.CommunityItem;
import ideal.pet.model.PetRecord;
import ideal.pet.model.UserSettings;
import ideal.view.MyShowLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在线问答详情页面
 */

public class TreatDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback,
        MessageReceiver.MessageListener, MyShowLinearLayout.OnShowListener {

    private SwitchCompat statusSwitch;

    TreatmentManager treatManager;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * The row list backing detailAdapter.
     */
    private ArrayList<HashMap<String, String>> historyRows = new ArrayList<HashMap<String, String>>();
    private PetRecord treatItem;
    private TextView statusTextView;
    private String treatId;
    private String currentUserId;
    /**
     * Copied from treatItem.status in updateActionCode; the value 0 makes openChatWithInfo attach
     * the pet summary.
     */
    private int treatType;
    private TextView askTextView, endTextView;

    // ask button action: 2001 consultation over, 2002 post status, 2003 choice dialog, 2004 network question
    int actionCode = 2004;
    private HistoryAdapter detailAdapter;
    AlertDialog loadingDialog;
    MyShowLinearLayout detailLayout;
    /**
     * Read in initViews during onCreate, before any layout pass, so getHeight returns 0 there.
     */
    private int detailHeight;
    private TextView doctorResultView, resultTimeView;
    private RelativeLayout detailContainer;
    private View detailView;
    LinearLayout bottomLayout;
    LinearLayout animLayout;
    private LinearLayout resultLayout;
    private AlertDialog detailDialog, deleteDialog;
    private View loadingView;

    /**
     * Static, so the callback set through setCallback is shared by every instance of this screen.
     */
    static TreatDetailActivity.TreatCallback sCallback;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.w("ARZE", "run  onCheckChange");
        if (statusSwitch.isChecked()) {
            statusSwitch.setChecked(true);
            showAnimation();
            statusTextView.setText(R.string.close_treat_message);
        } else {
            statusSwitch.setChecked(false);
            hideAnimation();
            statusTextView.setText(R.string.check_treat_message);
        }

    }

    /* 动画状态 */
    int animState = 0;

    /**
     * In state 0 the layout slides in from a fixed 1500 pixels above. Otherwise it starts one
     * layout height above, so a 600 px layout moves from -600 to 0. Both last 900 ms and keep the
     * final position. In state 1 both layouts start at once; otherwise the animation is only
     * attached to detailLayout and begins when that view is next drawn.
     */
    private void showAnimation() {
        if (animState == 0) {
            showAnimation = new TranslateAnimation(0, 0, -1500, 0);
        } else {
            showAnimation = new TranslateAnimation(0, 0, -detailLayout.getHeight(), 0);
        }
        Log.w("ARZE", "run start Animation1 ---->" + detailLayout.getHeight());
        showAnimation.setDuration(900);
        showAnimation.setFillAfter(true);
        // 监听设置动画
        showAnimation.setAnimationListener(new ShowAnimationListener(this));

        if (animState == 1) {
            animLayout.startAnimation(showAnimation);
            detailLayout.startAnimation(showAnimation);
        } else {
            detailLayout.setAnimation(showAnimation);
        }
    }

    /**
     * Slides both layouts up by detailLayout's current height over 900 ms and holds the end
     * position; the two views share one animation object.
     */
    private void hideAnimation() {
        hideAnimation = new TranslateAnimation(0, 0, 0, -detailLayout.getHeight());
        Log.w("ARZE", "run start Animation1 ---->" + detailLayout.getHeight());
        hideAnimation.setDuration(900);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new HideAnimationListener(this));
        detailLayout.startAnimation(hideAnimation);
        animLayout.startAnimation(hideAnimation);
    }

    /**
     * Needs treatItem from readIntentData. A record with status 2 hides the bottom actions and the
     * detail view. The three dialogs start empty: showLoading sets loadingView's text, and the ask
     * and end clicks give the other two their content.
     */
    private void initViews() {

        detailAdapter = new HistoryAdapter(this, historyRows);
        statusSwitch = (SwitchCompat) findViewById(R.id.treat_detail_switch_cb);
        doctorResultView = (TextView) findViewById(R.id.treat_detail_result_of_doctor);
        resultTimeView = (TextView) findViewById(R.id.treat_detail_result_time_tv);
        detailLayout = (MyShowLinearLayout) findViewById(R.id.treat_detail_show_layout);
        resultLayout = (LinearLayout) findViewById(R.id.treat_detail_result_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.treat_detail_bottom_layout);
        askTextView = (TextView) findViewById(R.id.treat_detail_ask_tv);
        endTextView = (TextView) findViewById(R.id.treat_detail_end_tv);
        detailHeight = detailLayout.getHeight();
        animLayout = (LinearLayout) findViewById(R.id.treat_detail_anim_layout);
        statusTextView = (TextView) findViewById(R.id.treat_detail_tv);
        detailContainer = (RelativeLayout) findViewById(R.id.treat_detail_detail_layout);
        detailView = findViewById(R.id.treat_detail_view);

        if (treatItem != null) {

            int status = treatItem.status;
            Log.w("ARZE", "run treatDetailActivity---->" + status);
            if (status == 2) {
                bottomLayout.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);

            }
        }
        Log.w("ARZE", "run the-----> " + treatItem.result);

        detailDialog = new AlertDialog.Builder(this).create();
        loadingDialog = new AlertDialog.Builder(this).create();
        deleteDialog = new AlertDialog.Builder(this).create();
        loadingView = LayoutInflater.from(this).inflate(R.layout.my_dialog_layout, null);
        loadingDialog.setView(loadingView);
        loadTreatDetail(BaseApplication.userId);

    }

    private String formatTime(String time) {
        return DateTimeUtils.formatFriendly(getBaseContext(), time);
    }

    /**
     * postTreatStatus, finishTreat and finishTreatAndNotify differ only in message and runnable:
     * each shows the loading dialog, then runs its task on TaskExecutor.
     */
    private void postTreatStatus(String connectId, String result, int status) {
        showLoading(getString(R.string.conecting_seciver));
        TaskExecutor.execute(new TreatDetailSendRunnable(this, connectId, result, status));
    }

    private void finishTreat(String connectId, String result, int status) {
        showLoading(getString(R.string.overing_treat));
        TaskExecutor.execute(new TreatDetailRetryRunnable(this, connectId, result, status));
    }

    /**
     * The MessageReceiver gets this activity as its listener and is registered for the chat
     * command broadcast action. On API 26 and above it is marked not exported, so broadcasts from
     * other apps do not reach it. onDestroy unregisters it, so this must run once per instance.
     */
    private void bindListeners() {
        animator.setListener(this);
        IntentFilter chatFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(animator, chatFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(animator, chatFilter);
        }
        // The switch gets both a click listener and a checked-change listener, and both run on one
        // tap.
        statusSwitch.setOnClickListener(this);
        detailLayout.setOnShowListener(this);
        statusSwitch.setOnCheckedChangeListener(this);
        askTextView.setOnClickListener(this);
        endTextView.setOnClickListener(this);
    }

    private void loadTreatDetail(String treatId) {
        TaskExecutor.execute(new TreatDetailLoadRunnable(this, treatId));
    }

    private Handler uiHandler = new TreatDetailHandler(this);
    private String ownerId;
    private MessageReceiver animator;
    SharedPreferences.Editor prefEditor;

    private void finishTreatAndNotify(String connectId, String result, int status) {
        showLoading(getString(R.string.overing_treat));
        TaskExecutor.execute(new TreatDetailEndRunnable(this, connectId, result, status));
    }

    /**
     * The null checks allow calls before initViews has built the dialog. The text is set before
     * show so a reused dialog shows the new message.
     */
    private void showLoading(String message) {
        if (loadingView != null) {
            TextView loadTv = (TextView) loadingView.findViewById(R.id.dialog_layout_tv);
            loadTv.setText(message);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * updateActionCode treats an empty shareId or a shareStatus of -1 as having no shared
     * consultation.
     */
    String shareId;
    int shareStatus;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.treat_detail_switch_cb:
                if (statusSwitch.isChecked()) {
                    statusSwitch.setChecked(true);
                    // A click while checked keeps the detail layout visible. onCheckedChanged also
                    // runs for the same switch and handles the animations.
                    detailLayout.setVisibility(View.VISIBLE);
                    statusTextView.setText(R.string.close_treat_message);
                } else {
                    statusSwitch.setChecked(false);
                    statusTextView.setText(R.string.check_treat_message);
                }
                break;

            case R.id.treat_detail_ask_tv:
                // Acts on actionCode as last set by updateActionCode; until then it keeps its
                // starting value 2004.
                switch (actionCode) {

                    case 2001:
                        Toast.makeText(this, R.string.the_treatment_is_over, Toast.LENGTH_SHORT).show();
                        break;
                    case 2002:
                        // Posts status 1 with an empty result for the record id that
                        // updateActionCode stored.
                        postTreatStatus(currentUserId, "", 1);
                        Log.w("ARZE", "run post reat status ");
                        break;
                    case 2003:
                        // The choice view is inflated again on each open, so its three listeners
                        // are set every time.
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.treat_detail_dialog, null);
                        dialogView.findViewById(R.id.detail_dialog_top_tv).setOnClickListener(this);
                        dialogView.findViewById(R.id.detail_dialog_center_tv).setOnClickListener(this);
                        dialogView.findViewById(R.id.detail_dialog_bottom_tv).setOnClickListener(this);
                        detailDialog.setView(dialogView);
                        detailDialog.show();
                        break;
                    case 2004:
                        Toast.makeText(this, R.string.the_web_question, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;

            case R.id.treat_detail_end_tv:
                // Ending asks for confirmation first; only the sure button in this dialog ends the
                // record.
                View deleteDetailView = LayoutInflater.from(this).inflate(R.layout.sure_delete_layout, null);
                deleteDetailView.findViewById(R.id.delete_layout_sure_tv).setOnClickListener(this);
                deleteDetailView.findViewById(R.id.delete_layout_cancel_tv).setOnClickListener(this);
                deleteDialog.setView(deleteDetailView);
                deleteDialog.show();
                break;

            case R.id.delete_layout_sure_tv:
                deleteDialog.dismiss();
                // Ends this record with status 2 and a fixed conclusion text.
                finishTreatAndNotify(treatId, "【咨询结论】已结束", 2);
                break;

            case R.id.delete_layout_cancel_tv:
                deleteDialog.dismiss();
                break;

            case R.id.detail_dialog_top_tv:
                // Ends the shared consultation, not this record, with status 2.
                finishTreat(shareId, "", 2);
                detailDialog.dismiss();
                break;
            case R.id.detail_dialog_center_tv:
                openChat();
                detailDialog.dismiss();
                break;
            case R.id.detail_dialog_bottom_tv:
                detailDialog.dismiss();
                break;
        }
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    final void onConnectFailed() {
        // The loading dialog is closed before the failure toast.
        hideLoading();
        showToast(getString(R.string.connect_seciver_fial));
    }

    /**
     * The first doctor whose status, as text, equals treatItem.doctor (ignoring case) overwrites
     * the nick, the avatar and the doctor, which becomes the doctor's userName. A null list leaves
     * the item unchanged. For treatType 0 the chat also gets the pet summary and, when there is at
     * least one picture, the first picture's path: imageKey "k1" gives "/k1_0s.jpg". This screen
     * finishes after the chat starts.
     */
    final void openChatWithInfo() {
        ArrayList<CommunityItem> doctorList = ConsultMessageUtil.loadDoctorList(this);
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                CommunityItem doctorItem = doctorList.get(i);
                if (String.valueOf(doctorItem.status).equalsIgnoreCase(treatItem.doctor)) {
                    treatItem.nick = doctorItem.nick;
                    treatItem.avatarSmall = doctorItem.avatarSmall;
                    treatItem.doctor = doctorItem.userName;
                    break;
                }
            }
        }

        Intent prearticleIntent = new Intent(this, ChatActivity.class);
        prearticleIntent.putExtra("nick", treatItem.nick);
        prearticleIntent.putExtra("avatarSmall", treatItem.avatarSmall);
        prearticleIntent.putExtra("userId", treatItem.doctor);
        if (treatType == 0) {
            prearticleIntent.putExtra("treatmentDetail", buildTreatInfo());
            if (treatItem.picCount >= 1) {
                prearticleIntent.putExtra("treatmentPic", "/" + treatItem.picName + "_0s.jpg");
            }
        }
        startActivity(prearticleIntent);
        // Finishing removes this screen, so back from the chat skips it.
        finish();
    }

    /**
     * Same doctor lookup as openChatWithInfo, but never adds the pet summary or picture; the
     * choice dialog's centre button calls it.
     */
    private void openChat() {

        ArrayList<CommunityItem> doctorList = ConsultMessageUtil.loadDoctorList(this);
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                CommunityItem doctorItem = doctorList.get(i);
                if (String.valueOf(doctorItem.status).equalsIgnoreCase(treatItem.doctor)) {
                    treatItem.nick = doctorItem.nick;
                    treatItem.avatarSmall = doctorItem.avatarSmall;
                    treatItem.doctor = doctorItem.userName;
                    break;
                }
            }
        }

        Intent prearticleIntent = new Intent(this, ChatActivity.class);
        prearticleIntent.putExtra("nick", treatItem.nick);
        prearticleIntent.putExtra("avatarSmall", treatItem.avatarSmall);
        prearticleIntent.putExtra("userId", treatItem.doctor);

        startActivity(prearticleIntent);
        finish();
    }

    /**
     * Examples: with shareId equal to this record's id and shareStatus 0 or 1, it gives 2002. A
     * different shareId with shareStatus 1 gives 2003 for record status 0, 1 or 2. A different
     * shareId with shareStatus 0 and record status 2 gives 2001. Any unmatched combination keeps
     * the previous actionCode, such as this same record shared with status 2.
     */
    final void updateActionCode() {

        currentUserId = treatItem.id;
        treatType = treatItem.status;
        // the action depends on the shared consultation and the status of this one
        if (!TextUtils.isEmpty(shareId) && shareStatus != -1) {
            if (shareId.equals(currentUserId)) {
                Log.w("ARZE", "run get share new ---->   ==");
                if (shareStatus != 2) {
                    if (shareStatus == 0) {
                        actionCode = 2002;
                    } else if (shareStatus == 1) {
                        actionCode = 2002;
                    }
                }
            } else {
                Log.w("ARZE", "run get share new ---->   ！=");
                if (shareStatus == 2) {
                    if (treatType != 2) {
                        if (treatType == 1) {
                            actionCode = 2002;
                        } else if (treatType == 0) {
                            actionCode = 2002;
                        }
                    }
                } else if (shareStatus == 0) {
                    if (treatType == 2) {
                        actionCode = 2001;
                    } else if (treatType == 1) {
                        actionCode = 2002;
                    } else if (treatType == 0) {
                        actionCode = 2002;
                    }
                } else if (shareStatus == 1) {
                    if (treatType == 2) {
                        actionCode = 2003;
                    } else if (treatType == 1) {
                        actionCode = 2003;
                    } else if (treatType == 0) {
                        actionCode = 2003;
                    }
                }
            }
        } else {
            // An empty shareId or a shareStatus of -1 always selects posting the status.
            actionCode = 2002;
        }
    }

    /**
     * The intent must carry a PetRecord under "treat_item"; treatId takes its id and ownerId its
     * result.
     */
    private void readIntentData() {

        Intent intent = getIntent();
        treatItem = (PetRecord) intent.getSerializableExtra("treat_item");
        treatId = treatItem.id;
        ownerId = treatItem.result;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the picture screen at the tapped position with the whole record; onItemClick3 does
        // the same for an index.
        Intent detailPic = new Intent(this, TreatDetailPicActivity.class);
        detailPic.putExtra("picindex", position);
        detailPic.putExtra("itemInfo", treatItem);
        startActivity(detailPic);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from bindListeners; Android throws IllegalArgumentException for
        // a receiver that was never registered.
        unregisterReceiver(animator);
    }

    @Override
    public void onItemClick3(int index) {
        Intent detailPic = new Intent(this, TreatDetailPicActivity.class);
        detailPic.putExtra("picindex", index);
        detailPic.putExtra("itemInfo", treatItem);
        startActivity(detailPic);
    }


    /**
     * Runs on every start and refreshes the result text: no result shows a placeholder and an
     * empty time. Only while expandState and animState are both 0 does it check the switch and
     * load the pictures. Checking an unchecked switch fires onCheckedChanged and so showAnimation.
     * expandState then becomes 1, so later starts skip this.
     */
    @Override
    protected void onStart() {
        super.onStart();
        detailLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(treatItem.result)) {
            doctorResultView.setText(getString(R.string.pause_no_message));
            resultTimeView.setText("");
        } else {
            doctorResultView.setText(treatItem.result);
            resultTimeView.setText(formatTime(treatItem.answerTime));
        }
        detailLayout.setDataShow(treatItem);
        if ((expandState == 0) && (animState == 0)) {
            statusSwitch.setChecked(true);
            detailLayout.setPictures(treatItem, this.getBaseContext());
            expandState = 1;
        }
    }

    /**
     * Codes 0x003A, 0x0046 and 0x0048 share one pattern. A holder whose name is "400" sends 1002,
     * 1008 or 1010 in turn. A null holder or any other name sends 1001, 1009 or 1011. Code 0x0047
     * parses the name into UserSettings and sends it as 1006, or 1007 when the holder is null.
     */
    @Override
    public void onResult(int stateCode, TaskHolder holder) {

        // maps request results to handler messages
        switch (stateCode) {
            case 0x003A:
                if (holder == null) {
                    uiHandler.sendEmptyMessage(1001);
                } else if (holder.name.equals("400")) {
                    uiHandler.sendEmptyMessage(1002);
                } else {
                    uiHandler.sendEmptyMessage(1001);
                }
                break;
            case 0x0046:
                if (holder == null) {
                    uiHandler.sendEmptyMessage(1009);
                } else if (holder.name.equals("400")) {
                    uiHandler.sendEmptyMessage(1008);
                } else {
                    uiHandler.sendEmptyMessage(1009);
                }
                break;
            case 0x0047:
                if (holder == null) {
                    uiHandler.sendEmptyMessage(1007);
                } else {
                    UserSettings user = JsonParser.parseConsult(holder.name);
                    Message nextMsg = uiHandler.obtainMessage();
                    nextMsg.obj = user;
                    nextMsg.what = 1006;
                    uiHandler.sendMessage(nextMsg);
                }
                break;
            case 0x0048:
                if (holder == null) {
                    uiHandler.sendEmptyMessage(1011);
                } else if (holder.name.equals("400")) {
                    uiHandler.sendEmptyMessage(1010);
                } else {
                    uiHandler.sendEmptyMessage(1011);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: readIntentData fills treatItem before initViews reads it, and initViews and
     * the receiver exist before bindListeners wires them. The preference file name is used exactly
     * as written, trailing space included.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treat_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        animator = new MessageReceiver();
        prefEditor = getSharedPreferences("mTreat_share_status ", MODE_PRIVATE).edit();
        treatManager = TreatmentManager.createOssService(this);
        treatManager.addListener((ResultCallback) this);
        readIntentData();
        initViews();
        bindListeners();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both flags go back to 0 after the back action, so a later onStart takes the first-show
        // path again.
        animState = 0;
        expandState = 0;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results reach this screen only between onResume and onPause; onCreate also adds the
        // listener once.
        treatManager.removeListener(this);
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        treatManager.addListener((ResultCallback) this);
        Analytics.onResume(this);
    }

    /**
     * 0 until onStart has done its first-show setup, then 1; onBackPressed resets it.
     */
    private int expandState = 0;

    @Override
    public void onMessage(EMMessage msg) {
        switch (msg.getType()) {
            case TXT:
                TextMessageBody textBody = (TextMessageBody) msg.getBody();

                break;
            case VOICE:
                VoiceMessageBody voiceBody = (VoiceMessageBody) msg.getBody();

                break;
            case IMAGE:
                ImageMessageBody imageBody = (ImageMessageBody) msg.getBody();
                break;
            case LOCATION:
                LocationMessageBody locationBody = (LocationMessageBody) msg.getBody();
                break;
        }
    }

    public interface TreatCallback {
        void onCallback();
    }

    /**
     * Writes the static field, so this replaces the callback for every instance.
     */
    public void setCallback(TreatDetailActivity.TreatCallback callback) {
        sCallback = callback;
    }

    /**
     * Builds the multi-line pet summary sent to the chat. Age is followed by the month text. Sex 0
     * gives "GG" and any other value "MM". Vaccinated 0 gives the "have no" text and any other
     * value the "have" text.
     */
    public String buildTreatInfo() {
        String petID = treatItem.id;
        String old = treatItem.age + getString(R.string.month);
        String sex;
        if (treatItem.sex == 0) {
            sex = "GG";
        } else {
            sex = "MM";
        }
        String vaccinated;
        if (treatItem.vaccinated == 0) {
            vaccinated = getString(R.string.have_no);
        } else {
            vaccinated = getString(R.string.have);
        }
        String blood = treatItem.blood;
        String detail = treatItem.content;
        String weight = treatItem.weight;
        String past = treatItem.pastHistory;

        StringBuffer sb = new StringBuffer();

        // Weight "0" leaves out the weight line and an empty past history leaves out the last
        // line, giving four forms. For example, weight "5" with no past history adds the weight
        // label then "5kg" before the blood line.
        if (weight.equals("0") && TextUtils.isEmpty(past)) {

            sb.append(getString(R.string.pet_id)).append("\n").append(petID).append(",").append("\n")
                    .append(getString(R.string.pet_old)).append(old)
                    .append("\n").append(getString(R.string.pet_sex)).append(sex)
                    .append("\n").append(getString(R.string.choose_vaccined_boolean)).append(vaccinated)
                    .append("\n").append(getString(R.string.pet_blood)).append(blood).append("\n")
                    .append(getString(R.string.treat_detail_message)).append(detail);
        } else if (!weight.equals("0") && TextUtils.isEmpty(past)) {

            sb.append(getString(R.string.pet_id)).append("\n").append(petID).append(",").append("\n")
                    .append(getString(R.string.pet_old)).append(old)
                    .append("\n").append(getString(R.string.pet_sex)).append(sex)
                    .append("\n").append(getString(R.string.choose_vaccined_boolean)).append(vaccinated)
                    .append("\n").append(getString(R.string.pet_weight)).append(weight).append("kg").append("\n")
                    .append(getString(R.string.pet_blood)).append(blood).append("\n")
                    .append(getString(R.string.treat_detail_message)).append(detail);

        } else if (weight.equals("0") && !TextUtils.isEmpty(past)) {
            sb.append(getString(R.string.pet_id)).append("\n").append(petID).append(",").append("\n")
                    .append(getString(R.string.pet_old)).append(old)
                    .append("\n").append(getString(R.string.pet_sex)).append(sex)
                    .append("\n").append(getString(R.string.choose_vaccined_boolean)).append(vaccinated)
                    .append("\n").append(getString(R.string.pet_blood)).append(blood).append("\n")
                    .append(getString(R.string.treat_detail_message)).append(detail).append("\n")
                    .append(getString(R.string.treat_past)).append(past);

        } else {
            sb.append(getString(R.string.pet_id)).append("\n").append(petID).append(",").append("\n")
                    .append(getString(R.string.pet_old)).append(old)
                    .append("\n").append(getString(R.string.pet_sex)).append(sex)
                    .append("\n").append(getString(R.string.choose_vaccined_boolean)).append(vaccinated)
                    .append("\n").append(getString(R.string.pet_weight)).append(weight).append("kg").append("\n")
                    .append(getString(R.string.pet_blood)).append(blood).append("\n")
                    .append(getString(R.string.treat_detail_message)).append(detail).append("\n")
                    .append(getString(R.string.treat_past)).append(past);
        }


        Log.w("ARZE", sb.toString());
        return sb.toString();

    }


}
