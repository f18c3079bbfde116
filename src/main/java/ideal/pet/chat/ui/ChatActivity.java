/*
 * Runs one chat screen, for either a one-to-one or a group conversation: it shows the message
 * history a page at a time, sends text, image, voice, location and product messages, and refreshes
 * when message events arrive. onCreate builds the views and then initData, which uses the intent
 * extras to set chatType, userId, the conversation and the list adapter. Every send path reads
 * those fields, so initData must finish before any of them runs. Each send method builds an
 * EMMessage, adds the sender and recipient profile attributes and an optional queue attribute,
 * adds the message to the conversation and refreshes the list. Results from the camera, gallery,
 * map, context menu and confirmation dialogs all come back through onActivityResult, which picks
 * the branch by request code and result code.
 */
package ideal.pet.chat.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.model2.GoodDetail;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXGlobalUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.hx.adapter.MessageAdapter;
import com.easemob.hx.adapter.VoicePlayClickListener;
import com.easemob.hx.tools.ImageUtils;
import com.easemob.util.VoiceRecorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.api.AppUtil;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.view.PasteEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 聊天页面Activity
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener, 
		MessageAdapter.OnResendClickListenr,PopupSelector.ItemSelectListener,EmojiPanel.EmojiPanelListener{
	/**
	 * Set to the screen in initData and reset to null in onDestroy, so a second screen initialized
	 * later overwrites it.
	 */
	public static ChatActivity instance = null;
	/**
	 * Created once in onCreate and reused for each resend prompt; showResendDialog replaces its
	 * window content every time it is shown.
	 */
	private AlertDialog confirmDialog;
	/**
	 * A screen-dim lock held only while voice is being recorded. It is acquired in
	 * startVoiceRecording and released on finger-up, on a failed start, or in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	ListView messageList;
	private PasteEditText inputEditText;
	ImageView emoticonsNormal, emoticonsChecked;
	RelativeLayout editTextLayout;
	private View pressToSpeakButton, voiceModeButton, keyboardModeButton;
	MessageAdapter messageAdapter;
	View moreContainer, sendButton;
	Button moreButton;
	LinearLayout faceContainer,buttonContainer;
	private ImageView locationButton;

	/**
	 * 1 means a one-to-one chat and 2 a group chat; every send method checks for 2 and marks the
	 * message GroupChat.
	 */
	private int chatType;
	/**
	 * Holds the peer's id in a one-to-one chat and the group id in a group chat. It is the
	 * conversation key, the message receipt, the recorder's file key and the input to
	 * attachWeichatQueue.
	 */
	String userId;
	private String nick,toAvatarSmall;
	private EMConversation conversation;

	private ClipboardManager clipboardManager;

	/**
	 * Fourteen microphone frames indexed directly by msg.what in ChatHandler's default branch, so
	 * recorder messages must carry values 0 to 13.
	 */
	private Drawable[] recordAnimations;
	private InputMethodManager inputMethodManager;
	private List<String> emojiNames;
	private EMGroup group;
	/**
	 * The page size for both the first history load in initData and each load when the list is
	 * scrolled to the top; a page shorter than this marks the end of history.
	 */
	private final int pageSize = 20;
	/**
	 * Static, so the position saved by resendClick is still there when resendMessage runs after
	 * the dialog is confirmed or an activity result comes back.
	 */
	static int resendPosition;
	private GroupRemoveListener groupRemoveListener;
	/**
	 * Becomes false once a history load returns fewer than pageSize messages, which stops any
	 * further loading at the top of the list.
	 */
	private boolean pendingText = true;// 是否还加载更多文本
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private String pendingTextValue = "";
	private ProgressBar loadMoreProgress;

	private VoiceRecorder voiceRecorder;
	private boolean loadingMore;


	/**
	 * Index 0 deletes and index 1 copies; the order matches the cases in onItemSelected, which
	 * receives the chosen index.
	 */
	String[] textMenuItems = { "删除消息", "复制消息" };

	/**
	 * Messages other than text get only entry 0, so the copy case in onItemSelected, which casts
	 * to TextMessageBody, is never offered for them.
	 */
	String[] voiceMenuItems = { "删除消息" };

    /**
     * Path of a bitmap that ChatHandler writes to disk on SNAP_IMAGE just before sending it as an
     * image.
     */
    private String capturedImagePath;
    private String treatmentDetail;

    /**
     * The file the camera app writes into. It survives recreation through the instance-state
     * methods and is checked for existence when CAMERA_IMAGE_CAPTURE_RC comes back.
     */
    private File cameraImageFile;

	private PopupSelector popupMenu = new PopupSelector();
    private EmojiPanel emojiPanel;

    private TextView titleView;

    String treatmentPic;

    public String extraText;

	/**
	 * initViews runs before initData because initData writes to titleView and messageList. The
	 * product and treatment sends come after both, because sending needs conversation,
	 * messageAdapter and inputEditText to be set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(ideal.pet.R.layout.activity_chat);
        Toolbar toolbar = (Toolbar)findViewById(ideal.pet.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        Intent intent2=getIntent();
        treatmentDetail=intent2.getStringExtra("treatmentDetail");
        treatmentPic=intent2.getStringExtra("treatmentPic");
		initViews();
		initData();
		
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.setCancelable(false);

		// A serialized product in the intent is sent at once as a custom order message. Its text
		// is the product brief followed by its page address, and its JSON card carries title,
		// price, description, image and address.
		GoodDetail goodDetail = (GoodDetail) intent2.getSerializableExtra("goodDetail");
		if (goodDetail != null) {
			JSONObject msgObj = new JSONObject();

			// Any exception while building the card skips the product message and is otherwise
			// ignored.
			try {
				String url = "http://shop.example/goods.php?id=" + goodDetail.goodsId;

				msgObj.put("title", getString(ideal.pet.R.string.chat_good_detail_title));
				msgObj.put("price", goodDetail.shopPrice);
				msgObj.put("desc", goodDetail.goodsBrief);
				msgObj.put("img_url", goodDetail.goodsThumb);
				msgObj.put("item_url", url);

				String content = goodDetail.goodsBrief + url;
				sendOrderMessage(content, msgObj);

			} catch (Exception e) {

			}
		}

        // If either treatment extra is present, the treatment text (when non-null) goes out as a
        // plain text message and a LoadAvatarRunnable holding this screen is queued on
        // TaskExecutor.
        if(treatmentDetail!=null||treatmentPic!=null){
            if (treatmentDetail != null) {
                sendTextMessage(treatmentDetail);
            }
            Logger.log("==treatmentDetail!=null || treatmentPic!=null==");
            Logger.log("==treatmentPic=="+treatmentPic);
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(ideal.pet.R.drawable.ic_empty)
                    .showImageForEmptyUri(ideal.pet.R.drawable.ic_empty)
                    .showImageOnFail(ideal.pet.R.drawable.ic_empty)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            TaskExecutor.execute(new LoadAvatarRunnable(this));
        }
	}


	/**
	 * 初始化view
	 */
	protected void initViews() {
        // Only looks up views and sets their starting state and listeners; it reads no
        // conversation data, so it is safe to call before initData.
        titleView = (TextView) findViewById(ideal.pet.R.id.toolbar_title);
		recordingContainer = findViewById(ideal.pet.R.id.recording_container);
		micImage = (ImageView) findViewById(ideal.pet.R.id.mic_image);
		recordingHint = (TextView) findViewById(ideal.pet.R.id.recording_hint);
		messageList = (ListView) findViewById(ideal.pet.R.id.list);
		inputEditText = (PasteEditText) findViewById(ideal.pet.R.id.et_sendmessage);
		keyboardModeButton = findViewById(ideal.pet.R.id.btn_set_mode_keyboard);
		editTextLayout = (RelativeLayout) findViewById(ideal.pet.R.id.edittext_layout);
		voiceModeButton = findViewById(ideal.pet.R.id.btn_set_mode_voice);
		sendButton = findViewById(ideal.pet.R.id.btn_send);
		pressToSpeakButton = findViewById(ideal.pet.R.id.btn_press_to_speak);
		faceContainer = (LinearLayout) findViewById(ideal.pet.R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(ideal.pet.R.id.ll_btn_container);
		locationButton = (ImageView) findViewById(ideal.pet.R.id.btn_location);
		emoticonsNormal = (ImageView) findViewById(ideal.pet.R.id.iv_emoticons_normal);
		emoticonsChecked = (ImageView) findViewById(ideal.pet.R.id.iv_emoticons_checked);
		loadMoreProgress = (ProgressBar) findViewById(ideal.pet.R.id.pb_load_more);
		moreButton = (Button) findViewById(ideal.pet.R.id.btn_more);
        // The emoji toggle starts in its closed state: the normal icon shows and the checked icon
        // is hidden. onClick, more, editClick and onBackPressed all swap the pair back and forth.
        emoticonsNormal.setVisibility(View.VISIBLE);
        emoticonsChecked.setVisibility(View.INVISIBLE);
		moreContainer = findViewById(ideal.pet.R.id.more);
		editTextLayout.setBackgroundResource(ideal.pet.R.drawable.input_bar_bg_normal);
		// Frames for the recording overlay, chosen by ChatHandler from the index the VoiceRecorder
		// posts.
		recordAnimations = new Drawable[] {
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_01),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_02),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_03),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_04),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_05),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_06),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_07),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_08),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_09),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_10),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_11),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_12),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_13),
				getResources().getDrawable(ideal.pet.R.drawable.record_animate_14) };
		// Gives the names ee_1 through ee_35.
		emojiNames = buildEmojiNames(35);
        //加载表情
        if (emojiPanel == null) {
            emojiPanel = new EmojiPanel(ChatActivity.this, faceContainer);
            emojiPanel.setListener(this);
        }

		editTextLayout.requestFocus();
		// handler is a field initialized when the object is constructed, before onCreate, so the
		// recorder gets a live handler here and its messages reach ChatHandler.
		voiceRecorder = new VoiceRecorder(handler);
		pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());
		// Switches the input bar background between the active and normal drawables as the text
		// box gains and loses focus.
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editTextLayout.setBackgroundResource(ideal.pet.R.drawable.input_bar_bg_active);
				} else {
					editTextLayout.setBackgroundResource(ideal.pet.R.drawable.input_bar_bg_normal);
				}

			}
		});
        inputEditText.setOnClickListener(new ResetInputBarListener(this));
        inputEditText.addTextChangedListener(new InputTextWatcher(this));
	}

	private void initData() {
		// instance is set here rather than in onCreate, so it stays null if initViews throws.
		instance = this;
        emoticonsNormal.setOnClickListener(this);
        emoticonsChecked.setOnClickListener(this);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard stays hidden when the screen opens; the user has to tap the text box to
		// raise it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; it is acquired only while recording in startVoiceRecording.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// 1 is a single chat and 2 a group chat, with 1 as the default. userId and nick are read
		// only for single chats; a group chat is keyed by its groupId.
		chatType = getIntent().getIntExtra("chatType", 1);
        // In a one-to-one chat the title first shows the masked userId and is then replaced by the
        // masked nick. If that second step throws, the exception is swallowed and the userId title
        // remains.
        if (chatType == 1) {
            userId = getIntent().getStringExtra("userId");
            titleView.setText(AppUtil.maskPhone(userId));
            try {
                nick = getIntent().getStringExtra("nick");
                toAvatarSmall=getIntent().getStringExtra("avatarSmall");
                titleView.setText(AppUtil.maskPhone(nick));
            } catch (Exception e) {
            }
        } else {
            // In a group chat userId holds the group id and group is looked up from it; group
            // stays null in a one-to-one chat, which onResume checks before showing a group name.
            userId = getIntent().getStringExtra("groupId");
            group = EMGroupManager.getInstance().getGroup(userId);
        }
		// The conversation is fetched by userId; it is marked read at once, so opening the screen
		// clears its unread count.
		conversation = EMChatManager.getInstance().getConversation(userId);
		// 把此会话的未读数置为0
		conversation.resetUnreadMsgCount();
        conversation.markAllMessagesAsRead();
		// Preloads one page only when memory holds fewer than pageSize messages and fewer than the
		// stored total. For example, 5 in memory and 50 stored loads 20 older than the first
		// message in memory; 25 in memory loads nothing. With none in memory msgId stays null.
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (msgs != null&&msgs.size()>0) {
				msgId = msgs.get(0).getMsgId();
			}
			if (chatType == 1) {
				conversation.loadMoreMsgFromDB(msgId, pageSize);

			} else {
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}
		}

        // The adapter gets the peer's nick and avatar for display, and sends resend taps back to
        // resendClick on this screen.
        messageAdapter = new MessageAdapter(ChatActivity.this, userId, nick,toAvatarSmall,
                chatType);
        // 显示消息
        messageAdapter.setOnResendClickListener(this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new MessageScrollListener());
        // Jumps to the newest message, the last row, when the list is not empty.
        int count = messageList.getCount();
        if (count > 0) {
            messageList.setSelection(count - 1);
        }
        messageList.setOnTouchListener(new HideKeyboardTouchListener(this));
		// Registered here and removed in onDestroy.
		groupRemoveListener = new GroupRemoveListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupRemoveListener);



		// show forward message if possible
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// A forward_msg_id extra makes the screen resend that message into this conversation as
		// soon as it opens.
		if (forward_msg_id != null) {
			// 显示发送要转发的消息
			forwardMessage(forward_msg_id);
		}
	}

	/**
	 * The same peer keeps this screen; a different peer finishes it and starts a fresh one with
	 * the new intent. The comparison reads the userId extra, and userId.equals means userId must
	 * be non-null here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String newUserId = intent.getStringExtra("userId");
		if (userId.equals(newUserId)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}

	}

	/**
	 * Pausing stops everything tied to the screen: the wake lock is released, voice playback
	 * stops, and any recording in progress is discarded with its overlay hidden. Errors from the
	 * recorder are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		
		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
        Analytics.onPause(this);
	}

    /**
     * Builds count names numbered from 1; count 3 gives ee_1, ee_2, ee_3, and count 0 or less
     * gives an empty list.
     */
    public List<String> buildEmojiNames(int count) {
        List<String> l = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            l.add("ee_" +i);
        }
        return l;
    }

    /**
     * Sends a synthetic DEL key event to the text box, so deletion follows the widget's normal
     * backspace handling.
     */
    @Override
    public void onDelete() {
        if (inputEditText != null) {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            inputEditText.dispatchKeyEvent(event);
        }
    }

	/**
	 * 消息图标点击事件
	 */
	@Override
	public void onClick(View view) {
		// Dispatches on view id. The send button sends the typed text, the camera button goes
		// through the permission check first, the two emoji icons open or close the face panel
		// inside moreContainer, and the dialog buttons belong to the layout that showResendDialog
		// installs with this screen as listener.
		String st2 = getResources().getString(ideal.pet.R.string.not_connect_to_server);
		if(view.getId()==ideal.pet.R.id.btn_send){// 点击发送按钮(发文字和表情)
			String s = inputEditText.getText().toString();
			sendTextMessage(s);
		}else if(view.getId()==ideal.pet.R.id.btn_take_picture){ // 照相
			checkCameraPermission();
		} else if(view.getId()==ideal.pet.R.id.btn_picture){ // 图片
			pickImage();

		}
		else if(view.getId()==ideal.pet.R.id.iv_emoticons_normal){ // 点击显示表情框
            // Opening the emoji panel shows the whole bottom container, swaps the icon pair, hides
            // the button grid in favour of the faces, and hides the keyboard.
            moreContainer.setVisibility(View.VISIBLE);
            emoticonsNormal.setVisibility(View.INVISIBLE);
            emoticonsChecked.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            faceContainer.setVisibility(View.VISIBLE);
            hideKeyboard();
		} else if(view.getId()==ideal.pet.R.id.iv_emoticons_checked) {// 点击隐藏表情框
            // Closing it restores the button grid and then hides the whole bottom container.
            emoticonsNormal.setVisibility(View.VISIBLE);
            emoticonsChecked.setVisibility(View.INVISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
			moreContainer.setVisibility(View.GONE);

		}
		else if(view.getId()==ideal.pet.R.id.dialog_confirm){
            // Confirm resends the message at resendPosition; both buttons close the dialog.
            resendMessage();
            dismissDialog();
		} else if(view.getId()==ideal.pet.R.id.dialog_cancel){
            dismissDialog();
		}
	}
	
	/**
	 * 照相获取图片
	 */
	public void openCamera() {
		// The capture needs external storage; without it the user gets a toast and nothing is
		// launched.
		if (!SdCardUtil.isSdCardAvailable()) {
			String st = getResources().getString(ideal.pet.R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new temporary path is taken for every capture. The result arrives as
		// CAMERA_IMAGE_CAPTURE_RC, and the file is sent only if it exists by then.
		cameraImageFile = new File(MediaPathManager.getInstance(this).getImageTempPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app gets a shareable URI for the file and not its raw path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, cameraImageFile));
		startActivityForResult(intent, CAMERA_IMAGE_CAPTURE_RC);
	}

    /**
     * Request codes that onActivityResult switches on; they must stay distinct from the other
     * request codes used in that method.
     */
    public static final int CAMERA_IMAGE_CAPTURE_RC = 18;
    public static final int GET_IMAGE_FROM_GALLERY_236 = 19;
    /**
     * emptyHistory also feeds this code straight into onActivityResult when its dialog is
     * confirmed.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/**
	 * 从图库选择图片
	 */
	public void pickImage() {
		// Below API 19 a GET_CONTENT chooser filtered to images is used, and from 19 on a PICK on
		// the external image store. Both results reach sendImageFromUri through
		// GET_IMAGE_FROM_GALLERY_236.
		Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
		startActivityForResult(intent, GET_IMAGE_FROM_GALLERY_236);
	}

    /**
     * Chosen well above the 0 to 13 frame indexes so ChatHandler can tell it apart from recorder
     * frames.
     */
    private static final int  SNAP_IMAGE = 1000;

    Bitmap pendingBitmap;
    /**
     * Holds the screen only weakly, so queued messages do not keep a finished screen alive; a
     * message that arrives after the screen is collected is dropped. onDestroy also clears the
     * queue.
     */
    static class ChatHandler extends Handler {
        private final WeakReference<ChatActivity> activityRef;
        public ChatHandler(ChatActivity activity) {
            activityRef = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() != null){
                switch (msg.what) {
                    // Writes pendingBitmap to a timestamped PNG under /sdcard/pethouse, sends that
                    // file as an image, and then recycles the bitmap, so the bitmap must not be
                    // used after this message.
                    case SNAP_IMAGE:
                        activityRef.get().capturedImagePath= "/sdcard/pethouse/pet_"+System.currentTimeMillis()
                    +".png";
                        activityRef.get().saveBitmap(activityRef.get().pendingBitmap, activityRef.get().capturedImagePath);

                        activityRef.get().sendImageMessage(activityRef.get().capturedImagePath);
                        if (activityRef.get().pendingBitmap != null) {
                            activityRef.get().pendingBitmap.recycle();
                        }
                        break;
                    default:
                        // Any other value is taken as a recording frame index and shown on the
                        // microphone image.
                        activityRef.get().micImage.setImageDrawable(activityRef.get().recordAnimations[msg.what]);
                        break;
                }
            }
        }
    }

    /**
     * Created with the object and passed to the VoiceRecorder in initViews.
     */
    ChatHandler handler=new ChatHandler(this);
	/**
	 * 将地图信息发送出去
	 */
	private void sendLocationMessage(double latitude, double longitude, String imagePath, String locationAddress){
		// Follows the same steps as the other send methods. It differs in resetting the list
		// adapter and calling notifyDataSetChanged instead of refresh, and in ignoring the image
		// path it is given.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);
        // Sender attributes are added only when someone is logged in; recipient attributes only
        // when a nick came with the intent, so group chats carry no to_nick.
        if (BaseApplication.getCurrentUser() != null) {
            message.setAttribute("nick", BaseApplication.getCurrentUser().getNickname());
            message.setAttribute("avatarSmall", BaseApplication.getCurrentUser().getAvatarSmall());
        }
        if (!TextUtils.isEmpty(nick)) {
            message.setAttribute("to_nick", nick);
            message.setAttribute("to_avatarSmall", toAvatarSmall);
        }

        // Must run before addMessage, because the queue attribute is part of what is stored and
        // sent.
        attachWeichatQueue(message, userId);
        message.setReceipt(userId);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);

	}
    
    /**
     * 发送图片
     * 
     * @param selectedImage
     */
    private void sendImageFromUri(Uri selectedImage) {
		// Resolves a gallery URI to a file path through the DATA column of the content resolver. A
		// null cursor means the URI is treated as a plain file path. A missing column, a null
		// value or the literal text null all count as not found and show a centred toast.
		String st1 = getResources().getString(ideal.pet.R.string.cant_find_pictures);
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        String filePath = null;
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        		if (columnIndex >= 0) {
        			filePath = cursor.getString(columnIndex);
        		}
        	}
        	cursor.close();
        	if (filePath == null || filePath.equals("null")) {
    			Toast toast = Toast.makeText(this, st1, Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			return;
            }
            sendImageMessage(filePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, st1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
            sendImageMessage(file.getAbsolutePath());

		}



	}

    /**
     * Hides the keyboard unless the window's softInputMode equals STATE_HIDDEN exactly or nothing
     * has focus. The comparison uses the whole mode value, so the ALWAYS_HIDDEN value set in
     * initData does not match and hiding still goes ahead.
     */
    final void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces any file already at the path, creates the single directory level /sdcard/pethouse,
     * and writes the bitmap as PNG. PNG is lossless, so the quality value 80 has no effect. IO
     * errors are printed or ignored rather than reported to the caller.
     */
    public void saveBitmap(Bitmap mBitmap, String filePath) {// 保存图片至本地路径下
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
            f = new File(filePath);
        }
        File dir = new File("/sdcard/pethouse/");
        if (!dir.exists())
            dir.mkdir();
        try {
            f.createNewFile();
        } catch (IOException e) {
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Boolean result = mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/***
	 * 发送语音
	 * 
	 * @param filePath
	 * @param fileName
	 * @param length
	 *            录音时间(秒)
	 * @param isResend
	 *            是否重发
	 */
	private void sendVoiceMessage(String filePath, String fileName, String length,
			boolean isResend) {
		// Returns silently when the recorded file is missing. length is parsed as whole seconds,
		// and any failure, including a non-numeric length, is caught and printed; fileName and
		// isResend are not read.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);

			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
            if (BaseApplication.getCurrentUser() != null) {
                message.setAttribute("nick", BaseApplication.getCurrentUser().getNickname());
                message.setAttribute("avatarSmall", BaseApplication.getCurrentUser().getAvatarSmall());
            }
            if (!TextUtils.isEmpty(nick)) {
                message.setAttribute("to_nick", nick);
                message.setAttribute("to_avatarSmall", toAvatarSmall);
            }
            attachWeichatQueue(message, userId);
            message.setReceipt(userId);
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);
			conversation.addMessage(message);
            messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Adds a weichat JSON attribute naming a queue, chosen by peer id. official_0, in any letter
     * case, gets KEFU. Any other id containing official or the digit 0 gets DOCTOR, so official_12
     * and a10 both get DOCTOR. Ids with neither, such as user5, get no attribute.
     */
    private void attachWeichatQueue(EMMessage message, String userId) {
        JSONObject weichat = new JSONObject();
        if (userId.equalsIgnoreCase("official_0")) {
            String queueName = HXGlobalUtils.KEFU;
            try {
                weichat.put("queueName", queueName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setAttribute("weichat", weichat);
        }
        else if (userId.contains("official") || userId.contains("0")) {
            String queueName = HXGlobalUtils.DOCTOR;

            try {
                weichat.put("queueName", queueName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setAttribute("weichat", weichat);
        }
    }  // attachWeichatQueue


    /**
     * Sends nothing when msgObj is null. Otherwise the text body carries the readable content,
     * msgtype carries the card wrapped as an order object, and type is set to custom.
     */
    private void sendOrderMessage(String content, JSONObject msgObj) {
		if (msgObj != null) {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}

			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);

			JSONObject extObj = new JSONObject();

			try {
				extObj.put("order", msgObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			message.setAttribute("msgtype", extObj);
			message.setAttribute("type", "custom");

			if (BaseApplication.getCurrentUser() != null) {
				message.setAttribute("nick", BaseApplication.getCurrentUser().getNickname());
				message.setAttribute("avatarSmall", BaseApplication.getCurrentUser().getAvatarSmall());
			}

            if (!TextUtils.isEmpty(nick)) {
                message.setAttribute("to_nick", nick);
                message.setAttribute("to_avatarSmall", toAvatarSmall);
            }

            attachWeichatQueue(message, userId);
            message.setReceipt(userId);
			conversation.addMessage(message);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			inputEditText.setText("");

			setResult(RESULT_OK);
		}

	}

	/**
	 * 发送文字消息
	 * 
	 * @param content
	 *            message content
	 */
	private void sendTextMessage(String content) {
		// An empty string sends nothing and leaves the input as it is; the input is cleared only
		// after a message has been added.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
            if (BaseApplication.getCurrentUser() != null) {
                message.setAttribute("nick", BaseApplication.getCurrentUser().getNickname());
                message.setAttribute("avatarSmall", BaseApplication.getCurrentUser().getAvatarSmall());
            }
			if (!TextUtils.isEmpty(nick)) {
				message.setAttribute("to_nick", nick);
                message.setAttribute("to_avatarSmall", toAvatarSmall);
			}
            attachWeichatQueue(message, userId);
            message.setReceipt(userId);
			conversation.addMessage(message);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			inputEditText.setText("");
			setResult(RESULT_OK);
		}
	}

	/**
	 * 发送图片
	 * @param filePath
	 */
	private void sendImageMessage(String filePath) {
		// Does not check that the file exists. The camera path checks before calling, the gallery
		// path checks its resolved path, and ChatHandler writes the file just before.
		String to = userId;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
        if (BaseApplication.getCurrentUser() != null) {
            message.setAttribute("nick", BaseApplication.getCurrentUser().getNickname());
            message.setAttribute("avatarSmall", BaseApplication.getCurrentUser().getAvatarSmall());
        }
        if (!TextUtils.isEmpty(nick)) {
            message.setAttribute("to_nick", nick);
            message.setAttribute("to_avatarSmall", toAvatarSmall);
        }
        attachWeichatQueue(message, userId);
        message.setReceipt(to);
        ImageMessageBody body = new ImageMessageBody(new File(filePath));

		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);

        messageAdapter.refresh();

		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);

	}

    /**
     * Only text and image messages are forwarded; other types are ignored. An image whose
     * full-size local file is gone is sent from its thumbnail path, and one with no local path is
     * skipped.
     */
    protected void forwardMessage(String forward_msg_id) {
		final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			sendTextMessage(content);
			break;
		case IMAGE:
			// 发送图片
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					filePath = ImageUtils.getThumbnailImagePath(filePath);

				}
				sendImageMessage(filePath);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 监测群组解散或者被T事件
	 * 
	 */
	class GroupRemoveListener extends GroupReomveListener {
		/**
		 * Both callbacks move to the UI thread through runOnUiThread before touching the screen.
		 */
		final ChatActivity activity = ChatActivity.this;

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			runOnUiThread(new GroupHintRunnable(this));
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			runOnUiThread(new CurrentGroupCheckRunnable(this, groupId));
		}
	}

	/**
	 * 列表滑动监听
	 * 
	 */
    private class MessageScrollListener implements AbsListView.OnScrollListener {
        /**
         * No work on each scroll frame; loading waits until scrolling stops.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        /**
         * When scrolling stops with the first row visible and pendingText still true, one older
         * page is loaded, anchored at the id of the adapter's first item. For example, 20 loaded
         * rows set the selection to 19, the newest of the new rows, so the list stays near where
         * the reader was. Any exception, such as an empty adapter, hides the progress bar and
         * leaves pendingText unchanged.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 是否滑动到第一条消息
                    if (view.getFirstVisiblePosition() == 0 && !loadingMore && pendingText) {
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        List<EMMessage> messages;
                        try {
                            if (chatType == 1) {
                                messages = conversation.loadMoreMsgFromDB(
                                        messageAdapter.getItem(0).getMsgId(), pageSize);
                            } else {
                                messages = conversation.loadMoreGroupMsgFromDB(
                                        messageAdapter.getItem(0).getMsgId(), pageSize);
                            }
                        } catch (Exception e) {
                            loadMoreProgress.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        if (messages.size() != 0) {
                            messageAdapter.notifyDataSetChanged();
                            messageList.setSelection(messages.size() - 1);
                            if (messages.size() != pageSize) {
                                pendingText = false;
                            }
                        } else {
                            pendingText = false;
                        }
                        loadMoreProgress.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                    break;
            }

        }
    }

    /**
     * onEvent compares an incoming message's conversation id with this value.
     */
    public String getChatUserId() {
        return userId;
    } // getChatUserId

	/**
	 * Only saves the position and opens the confirmation; the resend itself happens in
	 * resendMessage after Confirm.
	 */
	@Override
	public void resendClick(final int position) {
		resendPosition = position;
		showResendDialog(getString(ideal.pet.R.string.confirm_resend));
	} // resendClick

	/**
	 * Resets the saved message's status to CREATE and refreshes, so the adapter redraws it in its
	 * initial state, then scrolls to it. It reads the static resendPosition, so resendClick must
	 * have run first.
	 */
	private void resendMessage() {
		EMMessage msg = null;
        msg = conversation.getMessage(resendPosition);
		msg.status = EMMessage.Status.CREATE;
        messageAdapter.refresh();
		messageList.setSelection(resendPosition);
	}

	private void showResendDialog(String text) {
		// The dialog is shown first and its window content then replaced with common_dialog, so
		// the text and both buttons can be found in that window.
		confirmDialog.show();
		confirmDialog.setCancelable(false);
		Window window = confirmDialog.getWindow();
		window.setContentView(ideal.pet.R.layout.common_dialog);
		((TextView) window.findViewById(ideal.pet.R.id.dialog_content)).setText(text);
		Button confirmButton = (Button) window.findViewById(ideal.pet.R.id.dialog_confirm);
		Button cancelButton = (Button) window.findViewById(ideal.pet.R.id.dialog_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Safe to call when the dialog was never shown.
	 */
	private void dismissDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
	}

	/**
	 * 点击清空聊天记录
	 * @param view
	 */
	public void emptyHistory(View view) {
		// Cancel does nothing; OK clears the whole conversation for userId.
		String st = getResources().getString(ideal.pet.R.string.Whether_to_empty_all_chats);

		// Confirming takes the same path as an OK result for REQUEST_CODE_EMPTY_HISTORY.
		new AlertDialog.Builder(this).setMessage(st).setNegativeButton(ideal.pet.R.string.cancel, null)
				.setPositiveButton(ideal.pet.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onActivityResult(REQUEST_CODE_EMPTY_HISTORY, RESULT_OK, null);
					}
				}).show();
	}

	
	
	/**
	 * 点击进入群组详情
	 * 
	 * @param view
	 */
	public void toGroupDetails(View view) {

	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
    public void back(View view) {
		// Closes the screen with whatever result was last set; the send methods set RESULT_OK.
		finish();
	}

	
	// The camera app may outlive this screen: the file it writes to is kept when it is recreated.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera_file", cameraImageFile);
	}

	/**
	 * Restores the camera file so a capture result that arrives after recreation can still find
	 * it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraImageFile = (File) savedInstanceState.getSerializable("camera_file");
	}

	/**
	 * RESULT_DELETE_USER closes the screen for any request code. Context menu results use result
	 * codes 1 and 2, not RESULT_OK, which is -1, so they never also enter the RESULT_OK chain
	 * below. Inside that chain the first matching request code wins.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_DELETE_USER) { // 关闭聊天页面
			setResult(RESULT_OK);
			finish();
		} else {
			if (requestCode == CONTEXT_MENU_REQUEST_CODE) {
				switch (resultCode) {
				case TEXT_MENU_COPY:// 复制消息
					// The menu result must carry a position extra; the fallback of -1 is passed
					// straight to getItem.
					EMMessage copyMsg = messageAdapter.getItem(data.getIntExtra(
							"position", -1));
					clipboardManager.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
					break;

				case TEXT_MENU_DELETE: // 删除消息
					EMMessage deleteMsg = messageAdapter.getItem(data.getIntExtra("position", -1));
                    conversation.removeMessage(deleteMsg.getMsgId());
					messageAdapter.refresh();
					// Scrolls to the row just above the deleted one; position 5 selects row 4.
					messageList.setSelection(data.getIntExtra("position", messageAdapter.getCount()) - 1);
					break;


				}
			}
            if (resultCode == RESULT_OK) {
                // Clears every stored message for this peer or group and redraws the now empty
                // list.
                if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
                    // 清空会话
                    EMChatManager.getInstance().clearConversation(userId);

                    messageAdapter.refresh();

                } else if (requestCode == CAMERA_IMAGE_CAPTURE_RC) {
                    // A cancelled or failed capture leaves no file, so nothing is sent.
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        sendImageMessage(cameraImageFile.getAbsolutePath());
                    }

                } else if (requestCode == GET_IMAGE_FROM_GALLERY_236) {
                    // Either the intent or its data URI may be null; in both cases nothing is
                    // sent.
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendImageFromUri(selectedImage);
                        }
                    }

                } else if (requestCode == REQUEST_CODE_MAP) { // 地图
                    // Missing coordinates default to 0. An empty address shows a short toast,
                    // since duration 0 is LENGTH_SHORT. A valid one first toggles the bottom panel
                    // through more and then sends the location.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals("")) {
                        more(moreContainer);
                        sendLocationMessage(latitude, longitude, "", locationAddress);
                    } else {
                        String st = getResources().getString(ideal.pet.R.string.unable_to_get_loaction);
                        Toast.makeText(this, st, 0).show();
                    }
                } else if (requestCode == 5
                        || requestCode == 6
                        || requestCode == 7
                        || requestCode == 8
                        || requestCode == 14
                        || requestCode == 10) {
                    // All of these request codes lead to the same action: resending the message at
                    // the saved resendPosition.
                    resendMessage();

                } else if (requestCode == 11) {
                    // 粘贴剪贴板中的图片
                    if (!TextUtils.isEmpty(clipboardManager.getText())) {
                        // Only clipboard text that starts with the EASEMOBIMG marker is used. The
                        // marker is removed and the rest is sent as an image path, so
                        // EASEMOBIMG/path/a.jpg sends /path/a.jpg.
                        String pasteText = clipboardManager.getText().toString();
                        if (pasteText.startsWith("EASEMOBIMG")) {
                            sendImageMessage(pasteText.replace("EASEMOBIMG", ""));
                        }
                    }

                } else if (requestCode == REQUEST_CODE_ADD_TO_BLACKLIST) // 移入黑名单
                {
                    // Blacklists the sender of the message at the position extra, then returns
                    // without setting a result.
                    EMMessage deleteMsg = messageAdapter.getItem(data.getIntExtra("position", -1));
                    addToBlacklist(deleteMsg.getFrom());
                    return;


                } else if (conversation.getMsgCount() > 0) {
                    // Any request code not matched above refreshes the list and sets RESULT_OK
                    // when the conversation holds messages. Code 21 is therefore handled on its
                    // own only when the conversation is empty.
                    messageAdapter.refresh();
                    setResult(RESULT_OK);
                } else if (requestCode == 21) {
                    messageAdapter.refresh();
                }
            }
        }
    }

	/**
	 * 移入黑名单
	 * @param username
	 */
	private void addToBlacklist(String username) {
		// The false flag is passed to the blacklist call as given. Success and failure each show
		// their own toast, and the exception is printed.
		String st = getResources().getString(ideal.pet.R.string.Move_into_blacklist_success);
		String st2 = getResources().getString(ideal.pet.R.string.Move_into_blacklist_failure);
		try {
			EMContactManager.getInstance().addUserToBlackList(username,false);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Moves through three states. When the panel is hidden, the button grid opens and the keyboard
	 * is hidden. When faces are showing, the view switches to the button grid and the emoji icons
	 * are reset. When the button grid is showing, the panel is hidden.
	 */
	public void more(View view) {
		if (moreContainer.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			moreContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);

			faceContainer.setVisibility(View.GONE);

        } else {
			if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.INVISIBLE);
			} else {
				moreContainer.setVisibility(View.GONE);
			}
			
		}
		
		
	}

	/**
	 * Enters voice mode: the text input and the panel are hidden, the tapped voice button is
	 * hidden and the keyboard button shown, and hold-to-talk replaces send, with the more button
	 * shown instead.
	 */
	public void setModeVoice(View view) {
		hideKeyboard();
        editTextLayout.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonsNormal.setVisibility(View.VISIBLE);
		emoticonsChecked.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);

		faceContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Enters text mode. Send or more is shown depending on whether the box already holds text, so
	 * a draft kept across a switch still shows send.
	 */
	public void setModeKeyboard(View view){
		editTextLayout.setVisibility(View.VISIBLE);
        moreContainer.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		inputEditText.requestFocus();
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Tapping the text box scrolls to the newest message and closes the bottom panel if it is
	 * open.
	 */
	public void editClick(View view) {
		messageList.setSelection(messageList.getCount() - 1);
		if (moreContainer.getVisibility() == View.VISIBLE) {
			moreContainer.setVisibility(View.GONE);
            emoticonsNormal.setVisibility(View.VISIBLE);
            emoticonsChecked.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * The first back press only closes an open bottom panel; the next one leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (moreContainer.getVisibility() == View.VISIBLE) {
			moreContainer.setVisibility(View.GONE);
            emoticonsNormal.setVisibility(View.VISIBLE);
            emoticonsChecked.setVisibility(View.INVISIBLE);
        } else {
			super.onBackPressed();
		}

	}



	/**
	 * Devices without runtime permissions open the camera directly, and so does a granted
	 * permission. Otherwise the rationale flag is XORed with a stored flag that records whether
	 * the permission has been requested. Never asked gives false XOR false and requests again.
	 * Denied once gives true XOR true and requests again. Denied with rationale suppressed gives
	 * false XOR true and shows the cancel/open dialog.
	 */
	private void checkCameraPermission() {
        if (!DeviceInfo.supportsRuntimePermissions()) {
            openCamera();
        }
        else {
            if (hasPermission(Manifest.permission.CAMERA)) {
                openCamera();
                return;
            }
            boolean requested = PreferencesHelper.getBoolean(this, Manifest.permission.CAMERA, false);
            if (shouldShowPermissionRationale(Manifest.permission.CAMERA) ^ requested) {
                showConfirmDialog(ideal.pet.R.string.camera_permission_error2, ideal.pet.R.string.cancel,
                        ideal.pet.R.string.open);
            }
            else {
                askPermissions(new String[]{Manifest.permission.CAMERA}, 6);
            }
        }
    }

    /**
     * Code 5 only records that audio was requested, so the user must press the talk button again.
     * Code 6 records the camera request and opens the camera if it was granted, or shows a toast
     * if not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5 && permissions.length > 0) {//audio
            PreferencesHelper.putBoolean(this, permissions[0], true);
        }
        else if (requestCode == 6 && permissions.length > 0 && grantResults.length > 0) {
            PreferencesHelper.putBoolean(this, permissions[0], true);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
            else {
                Toast.makeText(this, ideal.pet.R.string.camera_permission_error3, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Request code for the message context menu, whose results come back as TEXT_MENU_COPY or
     * TEXT_MENU_DELETE.
     */
    public static final int CONTEXT_MENU_REQUEST_CODE = 3;

    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
    public static final int REQUEST_CODE_MAP = 4;


    public static final int TEXT_MENU_COPY = 1;
    public static final int TEXT_MENU_DELETE = 2;
    /**
     * A result code, not a request code; any request that returns it closes the chat.
     */
    public static final int RESULT_DELETE_USER = 7;

    class VoiceTouchListener implements View.OnTouchListener{
		/**
		 * Down starts recording after the permission check. Move switches the hint to
		 * release-to-cancel while the finger is above the button, where Y is below 0. Up above the
		 * button discards the recording; up anywhere else stops it and sends it. Any other action,
		 * such as cancel, discards the recording and returns false.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                checkRecordPermissionAndStart(v);
                break;
			case MotionEvent.ACTION_UP:
				if (voiceRecorder.isRecording()){
					v.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (event.getY() < 0) {
						// discard the recorded audio.
						voiceRecorder.discardRecording();

					} else {
						// stop recording and send voice file
						String st1 = getResources().getString(
								ideal.pet.R.string.Recording_without_permission);
						String st2 = getResources().getString(
								ideal.pet.R.string.The_recording_time_is_too_short);
						String st3 = getResources().getString(ideal.pet.R.string.send_failure_please);
						try {
							int length = voiceRecorder.stopRecoding();
							// A positive length is the duration in seconds and is sent. A result
							// of -1011 shows the Recording_without_permission toast. Zero or any
							// other value shows the too-short toast.
							if (length > 0) {
								sendVoiceMessage(voiceRecorder.getVoiceFilePath(),
										voiceRecorder.getVoiceFileName(userId), Integer.toString(length), false);
							} else if (length == -1011) {
								Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ChatActivity.this, st3, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (voiceRecorder.isRecording()){
					if (event.getY() < 0) {
						recordingHint.setText(getString(ideal.pet.R.string.release_to_cancel));
						recordingHint.setBackgroundResource(ideal.pet.R.drawable.recording_text_hint_bg);
					} else {
						recordingHint.setText(getString(ideal.pet.R.string.move_up_to_cancel));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				break;

			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
			return true;
		}
	}

    /**
     * Uses the same XOR decision between requested and rationale flags as checkCameraPermission,
     * with request code 5 for audio.
     */
    private void checkRecordPermissionAndStart(View v) {
        if (!DeviceInfo.supportsRuntimePermissions()) {
            startVoiceRecording(v);
        }
        else {
            if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                startVoiceRecording(v);
                return;
            }
            boolean requested = PreferencesHelper.getBoolean(this, Manifest.permission.RECORD_AUDIO, false);
            if (shouldShowPermissionRationale(Manifest.permission.RECORD_AUDIO) ^ requested) {
                showConfirmDialog(ideal.pet.R.string.Recording_without_permission, ideal.pet.R.string.cancel,
                        ideal.pet.R.string.open);
            }
            else {
                askPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
            }
        }
    }

    /**
     * Needs external storage. It holds the wake lock, stops any voice playback, shows the overlay
     * and starts a recording keyed by userId. If starting throws, the pressed state, wake lock,
     * recorder and overlay are all rolled back and a toast is shown.
     */
    private boolean startVoiceRecording(View v) {
		if (!SdCardUtil.isSdCardAvailable()) {
			Toast.makeText(this, getResources().getString(ideal.pet.R.string.Send_voice_need_sdcard_support),
					Toast.LENGTH_SHORT).show();
			return false;

		}
		try {
			v.setPressed(true);
			wakeLock.acquire();
			if (VoicePlayClickListener.isPlaying)
				VoicePlayClickListener.currentPlayListener.stopPlayVoice();
			recordingContainer.setVisibility(View.VISIBLE);
			recordingHint.setText(getString(ideal.pet.R.string.move_up_to_cancel));
			recordingHint.setBackgroundColor(Color.TRANSPARENT);
			voiceRecorder.startRecording(null, userId, getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			v.setPressed(false);
			if (wakeLock.isHeld())
				wakeLock.release();
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
			Toast.makeText(this, ideal.pet.R.string.recoding_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
        return false;
	}

	
	@Override
	protected void onResume() {
		// Listens for new messages, read acks and delivery acks only while visible; onStop
		// unregisters, so events while stopped do not reach onEvent.
		super.onResume();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventReadAck,
                EMNotifierEvent.Event.EventDeliveryAck});
		if (group != null)
			((TextView) findViewById(ideal.pet.R.id.name)).setText(group.getGroupName());
        messageAdapter.refresh();
        Analytics.onResume(this);
	}

	@Override
	protected void onStop() {
        // Resets the flag that onEvent sets to true on each event, before listening stops.
        HXGlobalUtils.setHasDone(false);
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static instance, the group listener and any queued handler messages, so
		// nothing calls back into the destroyed screen.
		super.onDestroy();
		instance = null;
		EMGroupManager.getInstance().removeGroupChangeListener(groupRemoveListener);

		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * For group messages the conversation id is the To field, the group, and for one-to-one
	 * messages the From field. A message for this chat only vibrates and plays a tone. One for
	 * another chat that the logged-in user did not send goes through the normal new-message
	 * notification. The list refreshes on the UI thread either way.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
        HXGlobalUtils.setHasDone(true);
		EMMessage msg = (EMMessage) event.getData();
		String username = null;
		if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
			username = msg.getTo();
		} else {
			username = msg.getFrom();
		}
        if(username.equals(getChatUserId())) {
            HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);
        }
        else if(!username.equalsIgnoreCase(BaseApplication.userId)){
            HXSDKHelper.getInstance().getNotifier().onNewMsg(msg);
        }

		runOnUiThread(new RefreshMessagesRunnable(this));

		}

    @Override
    public void onItemSelected(int value, Bundle extras) {
        // Without extras the position is unknown, so the selection is ignored.
        if (extras == null) {
            return;
        }
        int position = extras.getInt("position");
        int type = extras.getInt("type");
        // value is the index into the menu array that was shown: 0 deletes the message and
        // refreshes, 1 copies its text to the clipboard.
        switch (value) {
            case 0: // Delete message.
                EMMessage msgToDelete = messageAdapter.getItem(position);
                conversation.removeMessage(msgToDelete.getMsgId());
                messageAdapter.refresh( );
                break;
            case 1: // Copy message.
                EMMessage copyMsg = messageAdapter.getItem(position);
                clipboardManager.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Text messages get the delete and copy menu; every other type gets delete only. The position
     * and type travel in the extras to onItemSelected.
     */
    public void showMessageMenu(final int type, final int position) {
        Bundle extras = new Bundle();
        extras.putInt("position", position);
        extras.putInt("type", type);

        if (type == EMMessage.Type.TXT.ordinal()) {
            popupMenu.showWithExtras(this, textMenuItems, this, extras);
        }
        else {
            popupMenu.showWithExtras(this, voiceMenuItems, this, extras);
        }

    }

    /**
     * Inserts the emoji name at the cursor and moves the cursor past it. With text ab and the
     * cursor at 1, ee_3 gives aee_3b with the cursor at 5. A cursor of -1 is clamped to 0, so the
     * name goes at the start.
     */
    @Override
    public void onEmojiSelected(String name) {
        if (inputEditText != null && name != null) {
            String s = inputEditText.getText().toString();
            StringBuilder sb = new StringBuilder(s);
            int selectedPos = inputEditText.getSelectionStart();
            selectedPos = Math.max(selectedPos, 0);
            sb.insert(selectedPos, name);
            inputEditText.setText(sb.toString());
            inputEditText.setSelection(selectedPos + name.length());
        }
    }
}
