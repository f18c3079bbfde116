/*
 * Shows one pet adoption entry passed in the launching intent and lets the viewer open the
 * publisher's profile, follow them, chat with them or, for their own entry, delete it. onCreate
 * fills the views from the PetAdopt extra, builds the photo pager and issues a request through the
 * inherited submitPet. Server replies reach onResult, which parses the JSON and turns each outcome
 * into a numbered message for MainHandler. The handler updates the follow button, shows toasts and
 * dismisses progress; after a successful delete it returns list_id with result code 1007 and
 * finishes. initViews must run before the intent data is read, because later steps write into the
 * views it looks up.
 */
package ideal.pet.petService;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskHolder;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.petService.api.PetAdopt;
import ideal.pet.petService.list.PicPagerAdapter;
import ideal.util.Logger;
import ideal.util.ToastHelper;
import ideal.view.CircleImageView;
import ideal.view.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宠物领养的详情
 */
public class PetAdoptDetailActivity extends BasePetServiceActivity {
	private CircleImageView avatarView;
	private TextView nameView,timeView,petNameView, varietiesView, sexAgeView,locationView,detailView;
	private Button concernButton;
    private TextView chatView;
	/**
	 * Read from the "pet_adopt_item" extra in onCreate; if the extra is missing it stays null, the
	 * views stay unfilled and no request is sent.
	 */
	PetAdopt petItem;
	private PicPagerAdapter photoAdapter;
	private ViewPager viewPager;
	private PageIndicator pageIndicator;

	/**
	 * Built in onCreate on the main thread, so its messages run there; onResult posts to it, and
	 * onDestroy clears its queue.
	 */
	private MainHandler handler;
	/**
	 * Taken from the "list_id" extra, defaulting to 0, and handed back unchanged in the result
	 * intent of a successful delete.
	 */
	private int listId;

    /**
     * Cancelable, so Back closes the dialog without calling either button listener; both listeners
     * receive this activity.
     */
    private void showConfirmDialog(String msg){
        new AlertDialog.Builder(this).setTitle(R.string.tips)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.cancel), new PetAdoptCancelClickListener(this)).
                        setPositiveButton(getString(R.string.confirm), new PetAdoptDeleteClickListener(this))
                        .setCancelable(true).create().show();
    }

	private void initViews(){
		avatarView = (CircleImageView) findViewById(R.id.img_user_avatar);
		nameView = (TextView) findViewById(R.id.txt_user_name);
		timeView = (TextView) findViewById(R.id.txt_time);
		petNameView = (TextView) findViewById(R.id.txt_pet_name);
		varietiesView = (TextView) findViewById(R.id.txt_pet_varieties);
		sexAgeView = (TextView) findViewById(R.id.txt_pet_sex_age);
		locationView = (TextView) findViewById(R.id.txt_pet_location);
		detailView = (TextView) findViewById(R.id.txt_pet_detail);

		concernButton = (Button) findViewById(R.id.btn_concern);
        chatView = (TextView) findViewById(R.id.txt_chat);

		pageIndicator=(PageIndicator) findViewById(R.id.indicator);
		pageIndicator.setFocusDot(R.drawable.dot_focus);
		pageIndicator.setNormalDot(R.drawable.dot_normal);

		viewPager=(ViewPager)findViewById(R.id.pager);
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
		// 1080*4/5 = 864 pixels of pager height.
		viewPager.getLayoutParams().height = AppUtil.getScreenWidth(this) * 4/5;
		// The activity is the single click listener for these three views; onClick tells them
		// apart by view id.
		avatarView.setOnClickListener(this);
		concernButton.setOnClickListener(this);
        chatView.setOnClickListener(this);
	}

	@Override
	public void onResult(int key, TaskHolder result) {
		// Keys not listed here are ignored. In each case a null result, an errorcode other than
		// "0" and malformed JSON all lead to the same failure message.
		switch (key) {
			case 1062: // query whether the current user already follows
				if (result == null)
					handler.sendEmptyMessage(1001);
				else {
					JSONObject jResult;
					try {
						// result.name carries the response body as JSON text; "content" is itself
						// a JSON string and is parsed a second time below.
						jResult = new JSONObject(result.name);
						if (jResult.getString("errorcode")
								.equalsIgnoreCase("0")) {
							JSONObject content = new JSONObject(
									jResult.getString("content"));
							// A missing or non-integer is_concern throws JSONException, which
							// falls into the failure message 1001.
							int is_concern=content.getInt("is_concern");
							Message msg=handler.obtainMessage(1000);
							// Stored boxed as an Integer; the handler casts it back in case 1000.
							msg.obj=is_concern;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(1001);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1001);
					}
				}
				break;
			case 255: // follow the publisher
				if (result == null)
					handler.sendEmptyMessage(1003);
				else {
					JSONObject jResult;
					try {
						jResult = new JSONObject(result.name);
						if (jResult.getString("errorcode").equalsIgnoreCase("0")) {
							handler.sendEmptyMessage(1002);
						} else {
							handler.sendEmptyMessage(1003);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1003);
					}
				}
				break;
			case 1060: // delete the adoption entry
				if (result == null)
					handler.sendEmptyMessage(1005);
				else {
					JSONObject jResult;
					try {
						jResult = new JSONObject(result.name);
						// Only success (1004) finishes the screen; 1005 keeps it open.
						if (jResult.getString("errorcode").equalsIgnoreCase("0")) {
							handler.sendEmptyMessage(1004);
						} else {
							handler.sendEmptyMessage(1005);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1005);
					}

				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		Logger.log("onClick-");
		Intent intent;

			switch (view.getId()) {
				case R.id.img_user_avatar:
					// The profile screen gets a BlogItem with just the publisher's id, nickname
					// and avatar, plus "type" passed as the string "3".
					intent = new Intent(this, BlogPersonalActivity.class);
					BlogItem bindItem = new BlogItem();
					bindItem.userId = petItem.userId;
					bindItem.nickname = petItem.userName;
					bindItem.avatar = petItem.avatar;
					intent.putExtra("blog_item", bindItem);
					intent.putExtra("type", String.valueOf(3));
					startActivity(intent);
					break;
				case R.id.btn_concern:
					// When not logged in, only the login screen opens and no follow request is
					// made.
					if (SessionManager.getInstance(this).isLoggedIn()) {
						// The handler dismisses this progress when message 1002 or 1003 arrives.
						showProgress(getString(R.string.user_concern_ing), false);
						submitComment(BaseApplication.getCurrentUser()
								.getUserId(), petItem.userId);
					} else {
						intent = new Intent(this, UserLoginActivity.class);
						startActivity(intent);
					}
					break;
                case R.id.txt_chat:

                    if (SessionManager.getInstance(this).isLoggedIn()) {
                        intent = new Intent(getApplicationContext(),ChatActivity.class);
                        intent.putExtra("nick",petItem.userName);
                        intent.putExtra("avatarSmall",petItem.avatar);
                        intent.putExtra("userId",petItem.userId);

                        // If the "from" extra is absent, getStringExtra returns null and the
                        // resulting exception is swallowed, so the chat still opens. When it
                        // matches, this screen finishes before the chat starts.
                        try{if(getIntent().getStringExtra("from").equalsIgnoreCase("from_chatactivity_adapter")) {
                           finish();
                        }}catch(Exception e)
                        {

                        }
                        startActivity(intent);

                    } else {
                        intent = new Intent(this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
				default:
					break;
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_adopt_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		initViews();
		handler = new MainHandler(this);
		petItem = (PetAdopt) getIntent().getSerializableExtra("pet_adopt_item");
		// Passed as the second argument to AlertDialog? No: this is only echoed back in the delete
		// result, see MainHandler case 1004.
		listId = getIntent().getIntExtra("list_id", 0);
		// 初始化宠物详情数据
		if (petItem != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The avatar path is appended to a fixed server prefix. Images are cached on disk but
			// not in memory, decoded as RGB_565 (2 bytes per pixel instead of 4), and the default
			// avatar covers loading, empty and failed cases.
			ImageLoader.getInstance().displayImage("http://api.pethouse.example/pethouse" + petItem.avatar,
					avatarView,options);
			// The user name goes through maskPhone before display.
			nameView.setText(AppUtil.maskPhone(petItem.userName));
			timeView.setText(DateTimeUtils.formatDate(this, petItem.time));
			petNameView.setText(petItem.petName);
			varietiesView.setText(petItem.variety);
			// Only sex 1 gets the first suffix; every other value, including 0 or unknown, gets
			// the second.
			if(petItem.sex==1){
				sexAgeView.setText(DateTimeUtils.formatAge(this,petItem.age)+" "+"GG");
			}else{
				sexAgeView.setText(DateTimeUtils.formatAge(this, petItem.age)+" "+"MM");
			}
			// Set when either part is non-empty; otherwise the layout's own text stays.
			if(!TextUtils.isEmpty(petItem.province) || !TextUtils.isEmpty(petItem.city)){
				locationView.setText(petItem.province+" "+petItem.city);
			}
			detailView.setText(petItem.detail);
			ArrayList<String> imagelist=new ArrayList<String>();
			// Photo names are built from picId and an index: picId "abc" with imageCount 3 gives
			// abc_0.jpg, abc_1.jpg and abc_2.jpg. A count of 0 leaves the pager empty.
			for(int i=0;i<petItem.imageCount;i++)
			{
				imagelist.add(petItem.picId+"_"+i+".jpg");
			}
			// The adapter is created only when none exists yet, so an existing one is reused.
			if (photoAdapter == null) {
				 photoAdapter = new PicPagerAdapter(this, imagelist);
			}
			viewPager.setAdapter(photoAdapter);
			pageIndicator.setViewPager(viewPager);

			// Entries the user published themselves hide follow and chat, and then no progress is
			// shown. For other users' entries the progress waits for handler message 1000 or 1001.
			if(!BaseApplication.getCurrentUser().getUserId().equalsIgnoreCase(petItem.userId)){ // 自己发的不能关注
				concernButton.setVisibility(View.VISIBLE);
                chatView.setVisibility(View.VISIBLE);
				showProgress("",true);
			}else{
				concernButton.setVisibility(View.GONE);
                chatView.setVisibility(View.GONE);
			}
			// Sent for both own and other users' entries.
			submitPet(BaseApplication.getCurrentUser().getUserId(),petItem.userId,petItem.id,adoptAction);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_pet_service_detial, menu);
		// The delete item stays visible only when the entry's userId matches
		// BaseApplication.userId, ignoring case; a null petItem always hides it.
		if(petItem == null || !petItem.userId.equalsIgnoreCase(BaseApplication.userId)){
			MenuItem item = menu.findItem(R.id.menu_pet_service_delete);
			item.setEnabled(false);
			item.setVisible(false);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches the handler after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menu_pet_service_delete:
				PetAdoptDetailActivity.this.showConfirmDialog(PetAdoptDetailActivity.this.getString(R.string.dialog_delete_pet_adopt));
				break;
		}
		// The delete choice still falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; when the reference is cleared, every message is ignored.
	 */
	private static class MainHandler extends Handler {
		private WeakReference<PetAdoptDetailActivity> activityRef;

		private MainHandler(PetAdoptDetailActivity activity) {
			activityRef = new WeakReference<PetAdoptDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
		
			super.handleMessage(msg);
			 if (activityRef.get() != null) {
				switch (msg.what) {
					case 1004: // delete succeeded
						// The launching intent is reused as the result data, with list_id added so
						// the caller can identify the removed entry.
						Intent data = activityRef.get().getIntent();
						data.putExtra("list_id", activityRef.get().listId);
						activityRef.get().setResult(1007, data);
						activityRef.get().dismissProgress();
						ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletesucc));
						activityRef.get().finish();
						// The transition is applied right after finish so it animates this
						// screen's exit.
						activityRef.get().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						break;
					case 1005: // delete failed
						ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletefail));
						activityRef.get().dismissProgress();
						break;
				case 1000: { // follow state received
					activityRef.get().dismissProgress();
					int is_concern=(Integer) msg.obj;
					// 1 means the user already follows: the button shows the followed text, is
					// disabled and gets the pressed background. Any other value re-enables it.
					if (is_concern == 1) {
						activityRef.get().concernButton
								.setText(R.string.had_concern);
						activityRef.get().concernButton.setEnabled(false);
						activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);
					} else {
						activityRef.get().concernButton
								.setText(R.string.user_concern);
						activityRef.get().concernButton.setEnabled(true);
						activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_selector);
					}
				}
				break;
				case 1001: { // follow state query failed
					activityRef.get().dismissProgress();
				}
				break;
				case 1002: { // follow succeeded
					// After a successful follow the button takes the same look as is_concern 1 and
					// stays disabled.
					activityRef.get().dismissProgress();
					activityRef.get().concernButton
							.setText(R.string.had_concern);
					activityRef.get().concernButton.setEnabled(false);
					activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);
					ToastHelper.showToast(activityRef.get(),
							activityRef.get().getString(R.string.user_concern_succ));
				}
				break;
				case 1003: { // follow failed
					// On failure the button is left as it was, so the user can try again.
					activityRef.get().dismissProgress();
					ToastHelper.showToast(activityRef.get(),
							activityRef.get().getString(R.string.user_concern_fail));
				}
				break;
			}

		}
		}
	
	}
}
