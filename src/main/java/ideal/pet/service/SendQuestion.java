/*
 * Collects a pet's age, kind, sex, vaccination state, optional weight and past treatment, a
 * description and up to nine photos, then submits them as a question. A submit click runs
 * validateInput, then submitQuestion shows the sending dialog and starts SubmitQuestionRunnable on
 * a new thread. Replies arrive in onResult keyed by action number and are turned into messages for
 * the handler. When the question reply parses and photos were picked, the photo list is passed to
 * uploadImageList twice, and doneCount tallies action-12 results so action 13 can tell whether
 * every upload ended. openChat then starts ChatActivity with a text summary from
 * buildTreatmentDetail and closes this screen.
 */
package ideal.pet.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.DragGridAdapter;
import ideal.pet.api.ImageUtils;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.send.ImageReviewActivity;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.model.TreatmentInfo;
import ideal.pet.model2.ChildItem;
import ideal.oss.HttpHelper;
import ideal.view.DragGrid;
import ideal.view.MessageDialogs;
import ideal.view.MyScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SendQuestion extends DialogActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, ResultCallback {
	private MyScrollView scrollView;
	private DragGrid imageGrid;
	private DragGridAdapter imageAdapter;
	private Spinner typeSpinner;
	private ArrayAdapter<CharSequence> typeAdapter;
	private TextView submitView;
	private EditText ageEdit, messageEdit, pastEdit, weightEdit;
	private LinearLayout chooseLayout;
	private SwitchCompat weightSwitch;
	private RadioGroup sexGroup, vaccinGroup;
	private RadioButton maleButton, femaleButton, vaccinYesButton,
			vaccinNoButton;
	private RelativeLayout moreLayout;
	/**
	 * Incremented once per action-12 callback whose result is null; reset to zero in
	 * submitQuestion and compared with twice the photo count when action 13 arrives.
	 */
	private int doneCount = 0;
	/**
	 * Paths of the picked photos; replaced as a whole in onActivityResult, and its size decides
	 * both whether onResult uploads anything and the doneCount target.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Backing list shared with imageAdapter, so it is cleared and refilled in place rather than
	 * reassigned.
	 */
	private ArrayList<ChildItem> imageItems = new ArrayList<ChildItem>();
	private AlertDialog progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View dialogView;

	/**
	 * While true, onItemClick ignores taps on the photo grid.
	 */
	boolean inSelectMode = false;
	String doctorType = "1";
	/**
	 * Codes set by the radio groups in onCheckedChanged; the defaults match the male and
	 * vaccinated-yes buttons that initViews checks.
	 */
	int vaccinated = 0;
	int sexValue = 1;
	String dogAge = "";
	String weight = "";
	String dogKind = "";
	String pastTreatment = "";
	String message = "";
	SharedPreferences prefs;
	private String nick = "";
	private String avatarSmall = "";
	private String userId = "";
	TreatmentInfo treatment;
	/**
	 * Treatment saved when uploads start; action 13 posts this one, because the upload path
	 * returns without posting treatment itself.
	 */
	private TreatmentInfo sentTreatment;
	/**
	 * Raw reply text kept from a parsed action-56 result so handleTaskResult can look for a
	 * task-status block; null until then.
	 */
	private String resultJson = null;

	/**
	 * Sets the title of the custom dialog view and shows the dialog; progressDialog and dialogView
	 * must already exist from initViews.
	 */
	private void showSendingDialog(String text) {
		TextView titleTv = (TextView) dialogView
				.findViewById(R.id.dialog_layout_tv);
		titleTv.setText(getResources().getString(R.string.sending));
		progressDialog.show();
	}

	/**
	 * Receives the message codes posted by onResult; what each code does is decided in
	 * SendQuestionHandler.
	 */
	private Handler handler = new SendQuestionHandler(this);

	/**
	 * Reads the chat partner's nick, id and avatar for openChat; when the "doctor" extra is
	 * missing, the int default 1 makes doctorType the string "1".
	 */
	private void readIntent() {
		Intent intent = getIntent();
		nick = intent.getStringExtra("nick");
		userId = intent.getStringExtra("userId");
		avatarSmall = intent.getStringExtra("avatarSmall");
		doctorType = String.valueOf(intent.getIntExtra("doctor", 1));
	}

	/**
	 * Hands info, value and tipColor to SendQuestionRunnable on TaskExecutor, then checks the
	 * saved reply. Example: {"taskstatus":{"errorcode":0,"points":"5"}} shows the value dialog
	 * with "5"; a nonzero errorcode, a missing block or a null resultJson shows nothing, and
	 * malformed JSON only prints a stack trace.
	 */
	final void handleTaskResult(final String info, final String value,
			final int tipColor) {
		TaskExecutor.execute(new SendQuestionRunnable(this, info, value, tipColor));
		if (resultJson != null) {
			try {
				JSONObject json = new JSONObject(resultJson);
				if (json.has("taskstatus")) {
					json = json.getJSONObject("taskstatus");
					if (json.getInt("errorcode") == 0) {
						String earc = json.getString("points");
						MessageDialogs.showValueDialog(this,
								getString(R.string.finish_newbietask_inquiry),
								earc,
								getString(R.string.finish_newbietask_inquiry),
								0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Finds every widget, attaches the photo grid and kind spinner to their adapters, and builds
	 * the progress dialog without showing it.
	 */
	private void initViews() {
		imageGrid = (DragGrid) findViewById(R.id.send_question_imagephoto_gv);
		imageAdapter = new DragGridAdapter(this, imageItems, imageLoader);
		imageGrid.setAdapter(imageAdapter);
		typeSpinner = (Spinner) findViewById(R.id.treat_doctor_type_sp);
		typeAdapter = ArrayAdapter.createFromResource(this,
				R.array.type_data, R.layout.spinner_data_show);
		typeAdapter.setDropDownViewResource(R.layout.spinner_bottom);
		typeSpinner.setAdapter(typeAdapter);
		submitView = (TextView) findViewById(R.id.treat_doctor_treat_tv);
		ageEdit = (EditText) findViewById(R.id.treat_doctor_dog_age_edt);
		messageEdit = (EditText) findViewById(R.id.treat_doctor_message_edt);
		pastEdit = (EditText) findViewById(R.id.treat_doctor_past_edt);
		chooseLayout = (LinearLayout) findViewById(R.id.treat_doctor_choose_layout);
		weightEdit = (EditText) findViewById(R.id.treat_doctor_weight_edt);
		scrollView = (MyScrollView) findViewById(R.id.treat_doctor_sl);
		weightSwitch = (SwitchCompat) findViewById(R.id.treat_doctor_sw);
		sexGroup = (RadioGroup) findViewById(R.id.treat_docotr_sex_rg);
		maleButton = (RadioButton) findViewById(R.id.treat_doctor_sex_rb1);
		femaleButton = (RadioButton) findViewById(R.id.treat_doctor_sex_rb2);
		vaccinGroup = (RadioGroup) findViewById(R.id.treat_doctor_vaccin_rg);
		vaccinYesButton = (RadioButton) findViewById(R.id.treat_dcotro_vaccin_rb1);
		vaccinNoButton = (RadioButton) findViewById(R.id.treat_dcotro_vaccin_rb2);
		// Checked before listeners are bound, so these initial choices do not reach
		// onCheckedChanged and the field defaults stand.
		maleButton.setChecked(true);
		vaccinYesButton.setChecked(true);
		moreLayout = (RelativeLayout) findViewById(R.id.treat_doctor_more_message);
		progressDialog = new AlertDialog.Builder(this).create();
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.my_dialog_layout, null);

		progressDialog.setView(dialogView);
	}

	/**
	 * Must run after initViews, since each call uses a widget it finds, and after onCreate has
	 * created uploader.
	 */
	private void bindListeners() {
		imageGrid.setOnItemClickListener(this);
		uploader.addListener(this);
		submitView.setOnClickListener(this);
		sexGroup.setOnCheckedChangeListener(this);
		vaccinGroup.setOnCheckedChangeListener(this);
		moreLayout.setOnClickListener(this);

	}

	/**
	 * Checks fields in a fixed order and stops at the first problem with a long toast: empty age,
	 * then a spinner still on the placeholder kind text, then an empty description. Only on
	 * success are weight and past treatment read and true returned.
	 */
	private boolean validateInput() {
		boolean finish = false;
		dogAge = ageEdit.getText().toString();
		if (dogAge.length() == 0) {
			Toast.makeText(this, getString(R.string.input_dog_age),
					Toast.LENGTH_LONG).show();
		} else if ((dogKind = typeSpinner.getSelectedItem().toString())
				.equals(getString(R.string.dog_kind))) {
			Toast.makeText(this, getString(R.string.choose_dog_kind),
					Toast.LENGTH_LONG).show();
		} else {
			message = messageEdit.getText().toString();
			if (message.length() == 0) {
				Toast.makeText(this,
						getString(R.string.input_treat_message),
						Toast.LENGTH_LONG).show();
			} else {
				// Weight is read only while the switch is on; otherwise it keeps whatever value it
				// already had.
				if (weightSwitch.isChecked()) {
					weight = weightEdit.getText().toString();

				}

				pastTreatment = pastEdit.getText().toString();
				// replace removes every space, inner ones too, so "ate grass" becomes "ategrass".
				pastTreatment = pastTreatment.replace(" ", "");
				message = message.replace(" ", "");
				finish = true;
			}
		}
		return finish;
	}

	final void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * doneCount is reset before the worker thread starts so counts from an earlier attempt cannot
	 * satisfy the action-13 check.
	 */
	private void submitQuestion() {
		showSendingDialog(getString(R.string.sending));
		doneCount = 0;
		new Thread(new SubmitQuestionRunnable(this)).start();
	}

	/**
	 * Needs treatment from a parsed action-56 reply. Example: imageCount 2 and imageName "q1" give
	 * treatmentPic "/q1_0s.jpg"; with no images the extra is left out. finish() closes this form
	 * once the chat starts.
	 */
	final void openChat() {
		Intent intent = new Intent(SendQuestion.this, ChatActivity.class);
		intent.putExtra("nick", nick);
		intent.putExtra("avatarSmall", avatarSmall);
		intent.putExtra("userId", userId);
		intent.putExtra("treatmentDetail", buildTreatmentDetail());
		if (treatment.imageCount > 0) {
			intent.putExtra("treatmentPic", "/" + treatment.imageName + "_0s.jpg");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Builds a newline-separated summary: id, asker nick, age plus the month label, sex,
	 * vaccination, optional weight in kg, blood type, description and optional past treatment. The
	 * four branches differ only in whether the weight line (after vaccination) and the
	 * past-treatment line (last) appear, chosen with TextUtils.isEmpty, which treats null like an
	 * empty string.
	 */
	public String buildTreatmentDetail() {
		String petId = treatment.questionId;
		String old = treatment.age + getString(R.string.month);
		String sex;
		// sex 0 gives "GG"; any other value gives "MM".
		if(treatment.sex==0) {
			sex = "GG";
		}else {
			sex="MM";
		}
		String vac;
		if (treatment.vaccinated == 0) {
			vac = getString(R.string.have_no);
		} else {
			vac = getString(R.string.have);
		}
		String type = treatment.bloodType;
		String detail = treatment.detail;
		String weight = treatment.weight;
		String pastTreat = treatment.pastTreatment;
		StringBuffer sb = new StringBuffer();
		Log.w("ARZE", "run sendQuestion --->" + weight+"or");
		if (TextUtils.isEmpty(weight) && TextUtils.isEmpty(pastTreat)) {
			sb.append(getString(R.string.pet_id)).append("\n")
					.append(petId).append("\n")
					.append(getString(R.string.question_custom)).append(nick)
					.append("\n").append(getString(R.string.pet_old))
					.append(old).append("\n")
					.append(getString(R.string.pet_sex)).append(sex)
					.append("\n")
					.append(getString(R.string.choose_vaccined_boolean))
					.append(vac).append("\n")
					.append(getString(R.string.pet_blood))
					.append(type).append("\n")
					.append(getString(R.string.treat_detail_message))
					.append(detail);
		} else if (!TextUtils.isEmpty(weight) && TextUtils.isEmpty(pastTreat)) {
			sb.append(getString(R.string.pet_id)).append("\n")
					.append(petId).append("\n")
					.append(getString(R.string.question_custom)).append(nick)
					.append("\n").append(getString(R.string.pet_old))
					.append(old).append("\n")
					.append(getString(R.string.pet_sex)).append(sex)
					.append("\n")
					.append(getString(R.string.choose_vaccined_boolean))
					.append(vac).append("\n")
					.append(getString(R.string.pet_weight))
					.append(weight).append("kg").append("\n")
					.append(getString(R.string.pet_blood))
					.append(type).append("\n")
					.append(getString(R.string.treat_detail_message))
					.append(detail);
		} else if (TextUtils.isEmpty(weight) && !TextUtils.isEmpty(pastTreat)) {
			sb.append(getString(R.string.pet_id)).append("\n")
					.append(petId).append("\n")
					.append(getString(R.string.question_custom)).append(nick)
					.append("\n").append(getString(R.string.pet_old))
					.append(old).append("\n")
					.append(getString(R.string.pet_sex)).append(sex)
					.append("\n")
					.append(getString(R.string.choose_vaccined_boolean))
					.append(vac).append("\n")
					.append(getString(R.string.pet_blood))
					.append(type).append("\n")
					.append(getString(R.string.treat_detail_message))
					.append(detail).append("\n")
					.append(getString(R.string.treat_past))
					.append(pastTreat);
		} else {
			sb.append(getString(R.string.pet_id)).append("\n")
					.append(petId).append("\n")
					.append(getString(R.string.question_custom)).append(nick)
					.append("\n").append(getString(R.string.pet_old))
					.append(old).append("\n")
					.append(getString(R.string.pet_sex)).append(sex)
					.append("\n")
					.append(getString(R.string.choose_vaccined_boolean))
					.append(vac).append("\n")
					.append(getString(R.string.pet_weight))
					.append(weight).append("kg").append("\n")
					.append(getString(R.string.pet_blood))
					.append(type).append("\n")
					.append(getString(R.string.treat_detail_message))
					.append(detail).append("\n")
					.append(getString(R.string.treat_past))
					.append(pastTreat);
		}
		Log.w("ARZE", "run sendQuestion----->" + sb);
		return sb.toString();
	}

	/**
	 * Created in onCreate and registered in bindListeners so callbacks reach onResult; onDestroy
	 * unregisters this activity.
	 */
	TreatmentManager uploader;

	/**
	 * Maps each action number to a handler message: 56 is the question reply, 12 and 13 drive the
	 * upload tally, and 74 carries a status text. Widgets are not touched here; the handler does
	 * that.
	 */
	@Override
	public void onResult(int action, TaskHolder result) {
		if (action == 56) {
			if (result == null) {
				// fail
				handler.sendEmptyMessage(1003);
			} else {
				// A reply that does not parse is handled like a missing one, so both send 1003.
				treatment = JsonParser.parseTreatment(result.name);
				if (treatment == null) {
					// fail
					handler.sendEmptyMessage(1003);
					return;
				}
				// 解析返回数据
				resultJson = result.name;

				// With no photos nothing is uploaded, so the treatment is posted at once as 1002.
				if (imagePaths.size() == 0) {
					Message msg = handler.obtainMessage();
					msg.obj = treatment;
					msg.what = 1002;
					handler.sendMessage(msg);
					return;
				}
				sentTreatment = treatment;
				ArrayList<String> list = new ArrayList<String>();
				// A cached copy is used when ImageUtils returns a non-empty path; otherwise the
				// original file path is used.
				for (String filePath : imagePaths) {
					String path = ImageUtils.getCachedImagePath(filePath);
					Log.i("Ivanwu", "decodepath path:" + path);
					if (!TextUtils.isEmpty(path) && path != null) {
						Log.i("Ivanwu", "path:" + filePath);
						list.add(path);
					} else {
						list.add(filePath);
					}
				}
				// 上传图片
				TreatmentManager
						.createOssService(getApplicationContext())
						.uploadImageList(
								list,
								"http://pethouse.oss-cn-hangzhou.aliyuncs.com/"
										+ treatment.imageName, list.size(), 480,
								680, false);
				TreatmentManager
						.createOssService(getApplicationContext())
						.uploadImageList(
								list,
								"http://pethouse.oss-cn-hangzhou.aliyuncs.com/"
										+ treatment.imageName, list.size(), 600,
								1024, true);
			}
		}
		if (action == 13) {
			Log.w("suntest", "" + action);
			Message msg = handler.obtainMessage();
			msg.obj = sentTreatment;

			// Example: 3 photos need doneCount 6; if only 5 null action-12 results arrived, 1001
			// is sent instead of 1002.
			if (doneCount == (imagePaths.size() * 2)) {
				msg.what = 1002;

			} else {
				msg.what = 1001;
			}
			handler.sendMessage(msg);
		} else if (action == 12) {
			if (result == null) {
				doneCount++;
			}

		} else if (action == 74) {
			if (result == null) {
				// fail
				handler.sendEmptyMessage(3002);
			} else {
				Log.w("ARZE", "run the post ---->" + result.name);
				// The text "400" maps to 3001; any other text, like a null result, maps to 3002.
				if(result.name.equals("400")){
					handler.sendEmptyMessage(3001);
				}else {
					handler.sendEmptyMessage(3002);
				}
			}
		}

	}

	/**
	 * Switches on resultCode, not requestCode. Codes 1001 and 1004 reload paths from the
	 * HttpHelper singleton and rebuild the grid; 1002 takes the review screen's "imagelist" and
	 * prunes the grid only when its size differs from the adapter's.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imgRetIntent) {
		super.onActivityResult(requestCode, resultCode, imgRetIntent);
		switch (resultCode) {
		case 1001:
		case 1004:
			imagePaths = HttpHelper.getInstance().getEntries();
			imageItems.clear();
			for (int i = 0; i < imagePaths.size(); i++) {
				if (imageItems.size() < 9) {
					// Example: the third path becomes ChildItem(3, path, 3, 3); once nine items
					// exist, later paths get no grid item.
					ChildItem item = new ChildItem(i + 1, imagePaths.get(i), i
							+ 1, i + 1);
					this.imageItems.add(item);
				}
			}
			imageAdapter.notifyDataSetChanged();
			break;
		case 1002:
			ArrayList<String> iamgePaths = imgRetIntent
			.getStringArrayListExtra("imagelist");
			if (iamgePaths.size() != imageAdapter.getItems().size()) {
				imageAdapter.removeMissing(iamgePaths);
				imageAdapter.notifyDataSetChanged();
				// A new list is built so imagePaths does not share the list taken from the
				// returned intent.
				imagePaths = new ArrayList<String>(iamgePaths);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the extra weight and past-treatment section while the button is on and hides it when
	 * off.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			chooseLayout.setVisibility(View.VISIBLE);
		} else {
			chooseLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the checked id to a code: male 1, female 0; vaccinated yes 0, no 1.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.treat_docotr_sex_rg:
			if (maleButton.getId() == checkedId) {
				sexValue = 1;

			} else if (femaleButton.getId() == checkedId) {
				sexValue = 0;

			}
			break;
		case R.id.treat_doctor_vaccin_rg:
			if (vaccinYesButton.getId() == checkedId) {
				vaccinated = 0;
			} else if (vaccinNoButton.getId() == checkedId) {
				vaccinated = 1;
			}
			break;
		case R.id.treat_doctor_sw:
			Log.w("ARZE", "run the id ---->" + checkedId);
		}
	}

	/**
	 * Submit runs only after validateInput passes, logging the analytics event first; the
	 * more-info row flips the switch and the section's visibility together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treat_doctor_treat_tv:
			if (validateInput()) {
				Analytics.onEvent(this, "askTreatConfirm");
				submitQuestion();
			}
			break;
		case R.id.treat_doctor_more_message:
			if (weightSwitch.isChecked()) {
				weightSwitch.setChecked(false);
				chooseLayout.setVisibility(View.GONE);
			} else {
				weightSwitch.setChecked(true);
				chooseLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_treat_doctor1);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// uploader must exist before bindListeners calls addListener on it.
		uploader = TreatmentManager.createOssService(this);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		initViews();
		bindListeners();
		// Runs last, so the intent's doctor value replaces the field default.
		readIntent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Removing this activity from uploader stops later results from calling onResult.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		uploader.removeListener(this);
	}

	/**
	 * The last grid cell opens the picker with request code 1 and a limit of one less than the
	 * child count; any other cell opens the reviewer at that position with request code 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.send_question_imagephoto_gv:
			if (!inSelectMode) {
				// the last cell of the grid is the "add image" entry
				if (position != imageGrid.getChildCount() - 1) {
					Intent intent = new Intent(this, ImageReviewActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("data",
							imageAdapter.getItemUrls());
					startActivityForResult(intent, 0);
				} else {
					BaseApplication.setMaxCount(imageGrid.getChildCount() - 1);
					Intent intent = new Intent(this, ImageScanActivity.class);
					intent.putExtra("Position", position);
					intent.putExtra("ImageMode", 1002);
					startActivityForResult(intent, 1);

				}
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Paired with onResume so the analytics agent sees when this screen is in front.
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
