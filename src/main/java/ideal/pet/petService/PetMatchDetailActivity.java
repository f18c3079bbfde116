package ideal.pet.petService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskHolder;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.petService.api.PetMatch;
import ideal.pet.petService.list.PicPagerAdapter;
import ideal.util.ToastHelper;
import ideal.view.CircleImageView;
import ideal.view.PageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match notice: the poster, the pet, the pictures and the text. Another user's notice can be
 * followed and chatted about; the poster can delete it (result 1007 with list_id).
 */
public class PetMatchDetailActivity extends BasePetServiceActivity {
	PetMatch matchItem;
	private int listId;
	private Button concernButton;
	private TextView chatView;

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
		matchItem = (PetMatch) getIntent().getSerializableExtra("pet_match_item");
		listId = getIntent().getIntExtra("list_id", 0);
		CircleImageView avatarView = (CircleImageView) findViewById(R.id.img_user_avatar);
		concernButton = (Button) findViewById(R.id.btn_concern);
		chatView = (TextView) findViewById(R.id.txt_chat);
		avatarView.setOnClickListener(this);
		concernButton.setOnClickListener(this);
		chatView.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.getLayoutParams().height = AppUtil.getScreenWidth(this) * 4 / 5;
		PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
		indicator.setFocusDot(R.drawable.dot_focus);
		indicator.setNormalDot(R.drawable.dot_normal);

		ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + matchItem.avatar, avatarView);
		((TextView) findViewById(R.id.txt_user_name)).setText(AppUtil.maskPhone(matchItem.userName));
		((TextView) findViewById(R.id.txt_time)).setText(DateTimeUtils.formatDate(this, matchItem.time));
		((TextView) findViewById(R.id.txt_pet_name)).setText(matchItem.petName);
		((TextView) findViewById(R.id.txt_pet_varieties)).setText(matchItem.variety);
		((TextView) findViewById(R.id.txt_pet_sex_age)).setText(DateTimeUtils.formatAge(this, matchItem.age)
				+ (matchItem.sex == 1 ? " GG" : " MM"));
		if (!TextUtils.isEmpty(matchItem.province) || !TextUtils.isEmpty(matchItem.city)) {
			((TextView) findViewById(R.id.txt_pet_location)).setText(matchItem.province + " " + matchItem.city);
		}
		((TextView) findViewById(R.id.txt_pet_detail)).setText(matchItem.detail);
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < matchItem.imageCount; i++) {
			images.add(matchItem.picId + "_" + i + ".jpg");
		}
		pager.setAdapter(new PicPagerAdapter(this, images));
		indicator.setViewPager(pager);

		// One's own notice can't be followed or chatted about.
		if (!BaseApplication.getCurrentUser().getUserId().equalsIgnoreCase(matchItem.userId)) {
			concernButton.setVisibility(View.VISIBLE);
			chatView.setVisibility(View.VISIBLE);
			showProgress("", true);
		} else {
			concernButton.setVisibility(View.GONE);
			chatView.setVisibility(View.GONE);
		}
		submitPet(BaseApplication.getCurrentUser().getUserId(), matchItem.userId, matchItem.id, matchAction);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_pet_service_detial, menu);
		if (!matchItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
			MenuItem item = menu.findItem(R.id.menu_pet_service_delete);
			item.setEnabled(false);
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_pet_service_delete) {
			new AlertDialog.Builder(this).setTitle(R.string.tips)
					.setMessage(getString(R.string.dialog_delete_pet_match))
					.setNegativeButton(getString(R.string.cancel), new PetMatchCancelClickListener(this))
					.setPositiveButton(getString(R.string.confirm), new PetMatchDeleteClickListener(this))
					.setCancelable(true).create().show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_user_avatar:
			Intent user = new Intent(this, BlogPersonalActivity.class);
			BlogItem bean = new BlogItem();
			bean.userId = matchItem.userId;
			bean.nickname = matchItem.userName;
			bean.avatar = matchItem.avatar;
			user.putExtra("blog_item", bean);
			user.putExtra("type", String.valueOf(3));
			startActivity(user);
			break;
		case R.id.btn_concern:
			if (SessionManager.getInstance(this).isLoggedIn()) {
				showProgress(getString(R.string.user_concern_ing), false);
				submitComment(BaseApplication.getCurrentUser().getUserId(), matchItem.userId);
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			break;
		case R.id.txt_chat:
			if (SessionManager.getInstance(this).isLoggedIn()) {
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				intent.putExtra("nick", matchItem.userName);
				intent.putExtra("avatarSmall", matchItem.avatar);
				intent.putExtra("userId", matchItem.userId);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 1062 the follow state, 255 the follow, 1059 the delete; each answer is {"errorcode":"0",...}
	 * on success.
	 */
	@Override
	public void onResult(final int key, final TaskHolder result) {
		if (key != 1062 && key != 255 && key != 1059) {
			return;
		}
		int concern = 0;
		boolean ok = false;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result.name);
				ok = json.getString("errorcode").equalsIgnoreCase("0");
				if (ok && key == 1062) {
					concern = new JSONObject(json.getString("content")).getInt("is_concern");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ok = false;
			}
		}
		final boolean success = ok;
		final boolean followed = key == 255 ? ok : concern == 1;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				if (key == 1059) {
					if (success) {
						Intent data = getIntent();
						data.putExtra("list_id", listId);
						setResult(1007, data);
						ToastHelper.showToast(PetMatchDetailActivity.this, getString(R.string.deletesucc));
						finish();
					} else {
						ToastHelper.showToast(PetMatchDetailActivity.this, getString(R.string.deletefail));
					}
					return;
				}
				if (key == 255) {
					ToastHelper.showToast(PetMatchDetailActivity.this,
							getString(success ? R.string.user_concern_succ : R.string.user_concern_fail));
				}
				if (success) {
					concernButton.setText(followed ? R.string.had_concern : R.string.user_concern);
					concernButton.setEnabled(!followed);
					concernButton.setBackgroundResource(followed ? R.drawable.btn_pressed : R.drawable.btn_selector);
				}
			}
		});
	}
}
