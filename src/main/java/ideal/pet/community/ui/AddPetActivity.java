/*
 * Screen for adding a pet. The user picks an avatar by camera or gallery, enters a name, birthday
 * and sex, chooses dog or cat, picks a breed from a side drawer, and then submits. Each chosen
 * image is uploaded at once, and the value returned is stored in the pet record. checkInput fills
 * that record from the form before submitPet starts a background task. Results arrive through
 * onResult while the screen is resumed and become messages for ResultHandler, which shows the
 * outcome and, on success, finishes with RESULT_OK.
 */
package ideal.pet.community.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ImageUrls;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.AvatarUploader;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.model.BirthDate;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.model.PetKind;
import ideal.pet.contact.view.PinyinHelper;
import ideal.pet.contact.view.SideBar;
import ideal.pet.discovery.ui.send.ImageScanActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPetActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		DatePicker.OnDateChangedListener, PopupSelector.ItemSelectListener,
		SideBar.OnLetterChangedListener, ResultCallback {

	/**
	 * Number of null results from task 12 that are counted before a retry message is sent; the
	 * counter then starts again from zero.
	 */
	private static final int MAX_FAIL_NUMBER = 2;

	private DrawerLayout drawerLayout;
	private ImageView avatarImage;
	private TextView providerTextView;
	private TextView birthdayTextView;
	private TextView styleTextView;
	private CheckBox manCheckBox;
	private CheckBox womanCheckBox;
	private RelativeLayout dogLayout;
	private RelativeLayout catLayout;
	private CheckBox dogCheckBox;
	private CheckBox catCheckBox;
	private SideBar sideBar;
	private TextView letterTextView;
	private ListView kindListView;
	private PetKindAdapter kindAdapter;
	/**
	 * The same list instance is handed to PetKindAdapter, so loadKindItems refills it in place and
	 * the adapter sees the new contents without being rebuilt.
	 */
	private List<PetKind> kindList = new ArrayList<PetKind>();
	private AlertDialog timeDialog;
	/**
	 * Holds the confirmed birthday plus the pending and current values that the date dialog writes
	 * into it.
	 */
	private BirthDate birthDate;
	private DatePicker datePicker;
	private PopupSelector avatarPicker;
	private CommentDialog loadingDialog;
	private File imageFile;
	private LinearLayout providerLayout;
	/**
	 * Passed to BaseApplication.setMaxCount before the camera or gallery is opened.
	 */
	private final int limit = 8;
	private EditText nameEditText;
	/**
	 * Filled as a side effect of checkInput, except avatar, which onActivityResult sets from the
	 * uploader's return value.
	 */
	PetInfo pet = new PetInfo();
	private int failCount = 0;
	/**
	 * The handler is built during activity construction, so the work it posts runs on the thread
	 * that created the activity.
	 */
	private ResultHandler handler = new ResultHandler(this);
	private PetType petType = PetType.NONE;

	/**
	 * The index of each option is the id that onItemSelected receives: 0 opens the camera, 1 opens
	 * the gallery.
	 */
	String[] avatarOptions = new String[] { "拍照", "相册" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setupData();
		// Views must be found before setListeners attaches listeners to them.
		findViews();
		setListeners();
	}

	private void setupData() {

	}

	private void findViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.pet_detail_drawerlayout);
		dogCheckBox = (CheckBox) findViewById(R.id.pet_detail_kind_dog_cb);
		catCheckBox = (CheckBox) findViewById(R.id.pet_detail_kind_cat_cb);
		styleTextView = (TextView) findViewById(R.id.pet_detail_style_data_tv);
		avatarImage = (ImageView) findViewById(R.id.pet_detail_pet_avatar_img);
		providerTextView = (TextView) findViewById(R.id.pet_detail_provider_tv);
		nameEditText = (EditText) findViewById(R.id.pet_detail_name_edit);
		birthdayTextView = (TextView) findViewById(R.id.pet_detail_birthday_data_tv);
		// Gives initial focus to the drawer layout rather than to the name field.
		drawerLayout.requestFocus();
		manCheckBox = (CheckBox) findViewById(R.id.pet_detail_man_checkbox);
		womanCheckBox = (CheckBox) findViewById(R.id.pet_detail_woman_checkbox);
		dogLayout = (RelativeLayout) findViewById(R.id.pet_detail_kind_dog_layout);
		catLayout = (RelativeLayout) findViewById(R.id.pet_detail_kind_cat_layout);
		kindListView = (ListView) findViewById(R.id.pet_detail_kind_listview);
		kindAdapter = new PetKindAdapter(this, kindList);
		kindListView.setAdapter(kindAdapter);
		sideBar = (SideBar) findViewById(R.id.pet_detail_sidebar);
		letterTextView = (TextView) findViewById(R.id.pet_detail_letter_tv);
		sideBar.setTextView(letterTextView);
		timeDialog = new AlertDialog.Builder(this).create();
		birthDate = new BirthDate();
		loadingDialog = new CommentDialog(this);
		providerLayout = (LinearLayout) findViewById(R.id.pet_detail_provider_layout);
		avatarPicker = new PopupSelector();
	}

	private void setListeners() {
		dogCheckBox.setOnCheckedChangeListener(this);
		catCheckBox.setOnCheckedChangeListener(this);
		styleTextView.setOnClickListener(this);
		kindListView.setOnItemClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
		avatarImage.setOnClickListener(this);
		manCheckBox.setOnCheckedChangeListener(this);
		womanCheckBox.setOnCheckedChangeListener(this);
		providerTextView.setOnClickListener(this);
		birthdayTextView.setOnClickListener(this);
		providerLayout.setOnClickListener(this);
		dogLayout.setOnClickListener(this);
		catLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pet_detail_pet_avatar_img:
			avatarPicker.show(this, avatarOptions, this);
			break;
		case R.id.pet_detail_birthday_data_tv:
			showBirthdayPicker();
			break;
		case R.id.pet_detail_provider_tv:
		case R.id.pet_detail_provider_layout:
			// A failed check shows its own toast, so the progress dialog and the task start only
			// when every field is filled.
			if (checkInput()) {
				loadingDialog.showProgress(getString(R.string.pet_adding));
				submitPet();
			}
			break;
		case R.id.pet_detail_style_data_tv:
			// The breed list depends on dog or cat, so the drawer is refused until one of them is
			// checked.
			if (dogCheckBox.isChecked() || catCheckBox.isChecked()) {
				openKindDrawer();
			} else {
				Toast.makeText(this,
						getString(R.string.pet_detail_choose_kind),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pet_detail_kind_dog_layout:
			// Checking the box triggers onCheckedChanged, which opens the drawer. Tapping the row
			// of an already checked box does nothing.
			if (!dogCheckBox.isChecked()) {
				dogCheckBox.setChecked(true);
			}
			break;
		case R.id.pet_detail_kind_cat_layout:
			if (!catCheckBox.isChecked()) {
				catCheckBox.setChecked(true);
			}
			break;
		// datePicker is set in showBirthdayPicker, so this click can only come after that dialog
		// has been built. The picked values become pending first, and are copied into the
		// confirmed fields only if isValid accepts them.
		case R.id.select_time_sure:
			if (timeDialog.isShowing()) {
				timeDialog.dismiss();
			}
			birthDate.pendingYear = datePicker.getYear();
			birthDate.pendingMonth = datePicker.getMonth();
			birthDate.pendingDay = datePicker.getDayOfMonth();
			if (birthDate.isValid()) {
				birthDate.year = datePicker.getYear();
				birthDate.month = datePicker.getMonth();
				birthDate.day = datePicker.getDayOfMonth();
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, so month 0 is shown as 1.
				sb.append(birthDate.year).append("-")
						.append(birthDate.month + 1).append("-")
						.append(birthDate.day);
				birthdayTextView.setText(sb.toString());
			} else {
				showOutOfDateToast();
			}
			break;
		case R.id.select_time_canecel:
			if (timeDialog.isShowing()) {
				timeDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提醒不能选择过去的日期
	 */
	private void showOutOfDateToast() {
		Toast.makeText(this, getString(R.string.can_not_out_of_date),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检测输入是否合法，返回false不合法。true合法
	 */
	private boolean checkInput() {
		boolean flag = false;
		// Checks run in this order, and only the first failing one shows a toast. Fields assigned
		// inside the conditions stay set even when a later check fails.
		if (TextUtils.isEmpty(pet.avatar)) {
			showToast(getString(R.string.choose_pet_avatar));
		} else if (TextUtils.isEmpty(pet.name = nameEditText.getText()
				.toString())) {
			showToast(getString(R.string.input_pet_nick));
		} else if (TextUtils.isEmpty(pet.birthday = birthdayTextView.getText()
				.toString())) {
			showToast(getString(R.string.choose_pet_birthday));
		} else if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
			showToast(getString(R.string.choose_pet_sex));
		} else if (!dogCheckBox.isChecked() && !catCheckBox.isChecked()) {
			showToast(getString(R.string.choose_pet_kind));
		} else if (TextUtils.isEmpty(pet.breed = styleTextView.getText()
				.toString())) {
			showToast(getString(R.string.choose_pet_style));
		} else {
			// Only one of the two kind boxes can be checked at a time, so exactly one branch
			// applies. Dog gives kind 1 and species "0"; cat gives kind 0 and species "1". The
			// two fields use opposite numbering.
			pet.sex = manCheckBox.isChecked() ? 1 : 0;
			if (dogCheckBox.isChecked()) {
				pet.kind = 1;
			}
			if (catCheckBox.isChecked()) {
				pet.kind = 0;
			}
			if (dogCheckBox.isChecked()) {
				pet.species = "0";
			} else if (catCheckBox.isChecked()) {
				pet.species = "1";
			}
			flag = true;
		}
		return flag;
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void showBirthdayPicker() {
		if (!timeDialog.isShowing()) {
			// The layout is set after show() because AlertDialog installs its own content when it
			// is first shown. The picker and buttons are looked up again each time the dialog
			// opens.
			timeDialog.show();
			timeDialog.setContentView(R.layout.select_time);
			datePicker = (DatePicker) timeDialog.getWindow().findViewById(
					R.id.select_time_picker);
			datePicker.setCalendarViewShown(false);
			TextView sureTime = (TextView) timeDialog.getWindow().findViewById(
					R.id.select_time_sure);
			TextView cancel = (TextView) timeDialog.getWindow().findViewById(
					R.id.select_time_canecel);
			// When a birthday was confirmed before, the picker starts on it. Otherwise the
			// picker's starting values are recorded as the current date.
			if (birthDate.year != 0 && birthDate.month != 0
					&& birthDate.day != 0) {
				datePicker.init(birthDate.year, birthDate.month, birthDate.day,
						this);
			} else {
				birthDate.currentYear = datePicker.getYear();
				birthDate.currentMonth = datePicker.getMonth();
				birthDate.currentDay = datePicker.getDayOfMonth();
			}
			sureTime.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}
	}

	private void openKindDrawer() {
		drawerLayout.openDrawer(Gravity.RIGHT);
		loadKindItems();
	}

	private void loadKindItems() {
		PinyinHelper helper = new PinyinHelper();
		String[] kindData = null;
		// With NONE no array is chosen, kindData stays null, and the list keeps its previous
		// contents.
		switch (petType) {
		case DOG:
			kindData = getResources().getStringArray(R.array.type_data);
			// item 0 is the breed spinners' prompt (R.string.dog_kind), no breed
			kindData = Arrays.copyOfRange(kindData, 1, kindData.length);
			break;
		case CAT:
			kindData = getResources().getStringArray(R.array.type_cat);
			break;
		case OTHER_PET:
			kindData = getResources().getStringArray(R.array.type_other);
			break;
		default:
			break;
		}
		if (kindData != null) {
			PetKind[] pets = new PetKind[kindData.length];
			for (int i = 0; i < kindData.length; i++) {
				PetKind petKind = new PetKind();
				petKind.name = kindData[i];
				petKind.pinyin = helper.toPinyin(kindData[i]);
				pets[i] = petKind;
			}
			// Sorting uses PetKind's natural ordering. The adapter's letter index is built by
			// scanning neighbouring entries, so it relies on this order.
			Arrays.sort(pets);
			kindList.clear();
			kindList.addAll(Arrays.asList(pets));
			kindAdapter.notifyDataSetChanged();
			// Redraws the side bar so it picks up the letters that notifyDataSetChanged has just
			// written into SideBar.LETTERS.
			sideBar.invalidate();
		}
	}

	/**
	 * Breed taps are handled by the click listener that the adapter sets on each row's data view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private static class ResultHandler extends Handler {

		/**
		 * A weak reference keeps queued messages from holding a closed activity in memory;
		 * messages that arrive after it is gone are dropped.
		 */
		private WeakReference<AddPetActivity> activityRef;

		public ResultHandler(AddPetActivity activity) {
			activityRef = new WeakReference<AddPetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			case 4107: // adding failed
				activityRef.get().loadingDialog.dismissDialog();
				Toast.makeText(activityRef.get(),
						activityRef.get().getString(R.string.add_pet_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 4106: // adding succeeded
				Toast.makeText(activityRef.get(),
						activityRef.get().getString(R.string.add_pet_succ),
						Toast.LENGTH_SHORT).show();
				activityRef.get().loadingDialog.dismissDialog();
				// Tells the caller the pet was added before the screen closes.
				activityRef.get().setResult(Activity.RESULT_OK);
				activityRef.get().finish();
				break;
			case 4104: // retry the upload
				activityRef.get().retryUpload();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.pet_detail_man_checkbox:
			if (isChecked) {
				// Unchecking the other box calls this method again with isChecked false, which
				// changes nothing, so the two boxes of each pair exclude each other without
				// looping.
				womanCheckBox.setChecked(false);
			}
			break;
		case R.id.pet_detail_woman_checkbox:
			if (isChecked) {
				manCheckBox.setChecked(false);
			}
			break;
		case R.id.pet_detail_kind_dog_cb:
			if (isChecked) {
				petType = PetType.DOG;
				catCheckBox.setChecked(false);
				// Checking a kind box sets petType first, so the drawer that opens loads the
				// breeds for that kind.
				openKindDrawer();
			}
			break;
		case R.id.pet_detail_kind_cat_cb:
			if (isChecked) {
				petType = PetType.CAT;
				dogCheckBox.setChecked(false);
				openKindDrawer();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listeners are registered only between onResume and onPause, so results that arrive while
		// the screen is in the background are not delivered to it.
		FosterPetFetcher.getInstance().removeListener(this);
		CommunityApi.getInstance().removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FosterPetFetcher.getInstance().addListener(this);
		CommunityApi.getInstance().addListener(this);
	}

	@Override
	public void onItemSelected(int id, Bundle extras) {
		if (id == 0) {
			takePhoto();
		} else if (id == 1) {
			Intent i = new Intent(this, ImageScanActivity.class);
			// Gallery results come back with request code 3, which onActivityResult matches.
			i.putExtra("ImageMode", 1003);
			startActivityForResult(i, 3);
			BaseApplication.setMaxCount(limit);
		}

	}

	private void takePhoto() {
		if (!SdCardUtil.isSdCardAvailable()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The file name is the user id followed by the current time in milliseconds, so each
			// new photo gets its own file. Its parent directories are created before the camera
			// writes to it.
			imageFile = new File(PathUtil.getInstance().getImagePath(),
					BaseApplication.userId + System.currentTimeMillis() + ".jpg");
			imageFile.getParentFile().mkdirs();
			BaseApplication.setMaxCount(limit);
			// With EXTRA_OUTPUT set, the camera writes the photo into imageFile, so
			// onActivityResult reads that field instead of the result intent.
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, imageFile)),
					1);
		}

	}

	@Override
	public void onResult(int id, TaskHolder holder) {
		switch (id) {
		// A null holder raises failCount. On the second one, a retry message is sent and the count
		// is reset. A non-null holder is reported as a failure.
		case 12: {
			if (holder == null) {
				failCount++;
				if (failCount == MAX_FAIL_NUMBER) {
					handler.sendEmptyMessage(4104);
					failCount = 0;
				}
			} else {
				handler.sendEmptyMessage(4107);
			}
			break;
		}
		case 8215: {
			if (holder == null) {
				handler.sendEmptyMessage(4107);
			} else {
				JSONObject jsonObject;
				try {
					// The reply text in holder.name is parsed as JSON. An errorcode of 0 means
					// success, any other value means failure, and a missing code or bad JSON
					// throws JSONException, which is also reported as failure.
					jsonObject = new JSONObject(holder.name);
					int errorPetCode = jsonObject.getInt("errorcode");
					if (errorPetCode == 0) {
						handler.sendEmptyMessage(4106);
					} else {
						handler.sendEmptyMessage(4107);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4107);
				}
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Lists breeds with a letter header on the first breed of each initial, and publishes those
	 * initials to SideBar.LETTERS for the side bar.
	 */
	private static class PetKindAdapter extends BaseAdapter implements
			View.OnClickListener {

		private WeakReference<AddPetActivity> activityRef;
		private List<PetKind> pets;
		/**
		 * Maps each initial to the list position of its first breed; onLetterChanged reads it to
		 * scroll the list.
		 */
		private HashMap<String, Integer> letterPositions;

		public PetKindAdapter(AddPetActivity activity, List<PetKind> data) {
			activityRef = new WeakReference<AddPetActivity>(activity);
			this.pets = data;
			letterPositions = new HashMap<String, Integer>();
			buildLetterIndex();
		}

		/**
		 * last starts at '1', so the first entry always starts a new group. For initials A, A, B
		 * the map gets A→0 and B→2, and the side bar array becomes ↑, A, B, #. An empty list
		 * yields just ↑ and #.
		 */
		private void buildLetterIndex() {
			List<String> letters = new ArrayList<String>();
			char last = '1';
			for (int i = 0; i < pets.size(); i++) {
				char letter = pets.get(i).initial;
				if (last != letter) {
					letters.add(String.valueOf(letter));
					letterPositions.put(String.valueOf(letter), i);
					pets.get(i).showLetter = true;
					last = letter;
				}
			}
			String[] ls = new String[letterPositions.size() + 2];
			ls[0] = "↑";
			for (int i = 0; i < ls.length - 2; i++) {
				ls[i + 1] = letters.get(i);
			}
			ls[ls.length - 1] = "#";
			// LETTERS is assigned through the class name, so every SideBar sees this array.
			SideBar.LETTERS = ls;
		}

		public HashMap<String, Integer> getLetterPositions() {
			return letterPositions;
		}

		@Override
		public int getCount() {
			return pets.size();
		}

		@Override
		public Object getItem(int position) {
			return pets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				if (activityRef.get() == null) {
					return null;
				}
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activityRef.get()).inflate(
						R.layout.style_select_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.select_item_title_item);
				holder.dataView = (TextView) convertView
						.findViewById(R.id.select_item_data_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PetKind petKind = pets.get(position);
			if (petKind.showLetter) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(petKind.initial + "");
				holder.dataView.setText(petKind.name);
			} else {
				holder.titleView.setVisibility(View.GONE);
				holder.dataView.setText(petKind.name);
			}
			// The position is stored on the view so that onClick can find the breed that was
			// tapped.
			holder.dataView.setTag(position);
			holder.dataView.setOnClickListener(this);
			return convertView;
		}

		/**
		 * 记录显示字母的位置
		 */
		@Override
		public void notifyDataSetChanged() {
			// The index is cleared and rebuilt before the list is redrawn, so the headers and the
			// side bar match the refilled list.
			letterPositions.clear();
			buildLetterIndex();
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			public TextView titleView;
			public TextView dataView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Shows the chosen breed in the form, which checkInput later copies into pet.breed,
			// then closes the drawer.
			activityRef.get().styleTextView.setText(pets.get(position).name);
			activityRef.get().drawerLayout.closeDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

	@Override
	public void onLetterChanged(String letter) {
		// The ↑ and # entries are never keys in the index, so touching them does not scroll.
		Object object = kindAdapter.getLetterPositions().get(letter);
		if (object != null && object instanceof Integer) {
			int selection = ((Integer) object).intValue();
			kindListView.smoothScrollToPositionFromTop(selection, 0);
		}
	}

	// The camera app may outlive this screen: the file it writes to is kept when it is recreated.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera_file", imageFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The value is null when no photo was started before the state was saved.
		imageFile = (File) savedInstanceState.getSerializable("camera_file");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (1 == requestCode) { // 拍照
			// imageFile is null if the camera was never started, and also after a restore with no
			// saved file.
			if (resultCode == Activity.RESULT_OK && imageFile != null) {
				String local = imageFile.getAbsolutePath();
				ImageLoader.getInstance().displayImage(
						ImageUrls.toImageUri(local), avatarImage);
				File avatar = new File(local);
				AvatarUploader uploader = new AvatarUploader();
				// The uploader's return value becomes pet.avatar, which checkInput needs to be
				// non-empty before submitting.
				pet.avatar = uploader.upload(this, avatar);
			}
		} else if (3 == requestCode) {
			// The gallery screen reports a chosen image with result code 1004 and puts the image
			// path in the avatarPath extra.
			if (resultCode == 1004) {
				String local = result.getStringExtra("avatarPath");
				ImageLoader.getInstance().displayImage(
						ImageUrls.toImageUri(local), avatarImage);
				File avatar = new File(local);
				AvatarUploader uploader = new AvatarUploader();
				pet.avatar = uploader.upload(this, avatar);
			}
		}
	}

	private static enum PetType {
		DOG, CAT, OTHER_PET, NONE
	}

	private void submitPet() {
		TaskExecutor.execute(new UploadPetImageTask(this));
	}

	private void retryUpload() {
		// Sent by ResultHandler after the second null result from task 12.
		TaskExecutor.execute(new UploadAddPetTask(this));
	}
}
