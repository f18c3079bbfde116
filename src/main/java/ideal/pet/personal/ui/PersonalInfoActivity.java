/*
 * Shows and edits the signed-in user's profile screen (avatar, name, password, phone, WeChat
 * binding, inviter, points and balance), filled from two different user models. Clicks open
 * dialogs, a picker or other activities, and confirmed edits hand tasks to TaskExecutor. Task
 * outcomes arrive in the task-id onResult, which never touches views itself: it turns each outcome
 * into a message code for MessageHandler, which shows toasts, updates rows and hides the shared
 * progress dialog. Avatar changes chain camera or gallery, then crop, then upload, linked by
 * request codes and the cameraFile and photoPath fields.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.ui.BindPhoneActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.JsonParser;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.community.api.PopupContract;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.model.AppConstants;
import ideal.pet.model2.UserInfo;
import ideal.pet.thirdparty.WeChat.WeChatLogin;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;
import ideal.view.MessageDialogs;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends DialogActivity
    implements View.OnClickListener, PopupSelector.ItemSelectListener, ResultCallback, WeChatLogin.LoginCallback {

  /**
   * Folder for the crop output files named by newPhotoUri; built once, when the class loads, from
   * the external storage directory.
   */
  private static final String CACHE_DIR =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/ideal.pet/cache/";
  private ImageView avatarView;
  private RelativeLayout avatarLayout;
  private RelativeLayout nameLayout;
  private TextView nameView;
  EditText nameEdit;
  EditText oldPasswordEdit;
  String oldPassword;
  String newPassword;
  EditText newPasswordEdit;
  private RelativeLayout passwordLayout;
  private RelativeLayout payPointsLayout;
  private RelativeLayout phoneLayout;
  private RelativeLayout wxLayout;
  private RelativeLayout inviterLayout;
  private TextView phoneView;
  private TextView emailView;
  private TextView rankPointsView;
  private TextView payPointsView;
  private TextView balanceView;
  private TextView wxView;
  private TextView inviterView;
  private TextView passwordTitleView;

  /**
   * Options shared by both avatar loads, in loadUserInfo and message 1001; loading, empty-URI and
   * failure states all fall back to the default avatar drawable.
   */
  private DisplayImageOptions avatarOptions;
  /**
   * Snapshot of the application user taken in loadUserInfo; its getAddress2 value fills the name
   * row and its getWebsite value is appended to the base URL for the avatar image.
   */
  private UserInfo currentUser;
  UserApi2 userManager;
  SessionManager userInfoStore;
  private AlertDialog loadingDialog;
  /**
   * Second user model, holding phone, email, points, balance, the WeChat flag, the password flag
   * and the inviter. It stays null until loadUserInfo finds it in the intent or the session, and
   * it is replaced after successful bind, inviter and phone results. Click handlers that need it
   * return early while it is null.
   */
  com.welvaNex.model2.UserInfo userInfo = null;
  private PopupContract pickerDialog = new PopupSelector();
  /**
   * Picker labels; the chosen index reaches onItemSelected, where 0 leads to the camera and 1 to
   * ImageScanActivity.
   */
  String[] pickOptions = new String[] { "拍照", "相册" };
  /**
   * File the camera app writes into under request 1010; it is kept across recreation through the
   * saved instance state.
   */
  private File cameraFile;
  String phone;
  String email;
  String inviter;
  /**
   * Created while the activity is constructed, so it is bound to that thread's looper and
   * handleMessage runs there, where views may be touched.
   */
  MessageHandler handler = new MessageHandler(this);
  /**
   * Output path of the latest crop intent, set as a side effect of newPhotoUri and read when the
   * crop result (request 1004) arrives.
   */
  private String photoPath;
  private WeChatLogin weChatLogin;

  /**
   * Turns message codes posted by onResult, uploadAvatar and the WeChat callbacks into UI work,
   * and every handled code ends by hiding the progress dialog. Holding the activity only weakly
   * keeps a pending message from keeping a finished screen alive.
   */
  static class MessageHandler extends Handler {
    private final WeakReference<PersonalInfoActivity> activityRef;

    public MessageHandler(PersonalInfoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Nothing is done once the activity has been collected.
      if (activityRef.get() == null) {
        return;
      }
      switch (msg.what) {
        // Avatar upload succeeded, and msg.obj is the raw response body. A taskstatus object with
        // errorcode 0 shows a dialog with its points value. Any other errorcode, or JSON that
        // fails to parse, falls back to the plain success toast. A body without taskstatus shows
        // neither.
        case 1001: {
          String json = (String) msg.obj;
          if (msg != null) {
            try {
              JSONObject jsonObj = new JSONObject(json);
              if (jsonObj.has("taskstatus")) {
                JSONObject json2 = jsonObj.getJSONObject("taskstatus");
                int errorcode = json2.getInt("errorcode");
                if (errorcode == 0) {
                  String points = json2.getString("points");
                  MessageDialogs.showValueDialog(activityRef.get(),
                      activityRef.get().getString(R.string.finish_newbietask_avatar), points,
                      activityRef.get().getString(R.string.finish_newbietask_avatar), 0);
                } else {
                  ToastHelper.showToast(activityRef.get().getApplicationContext(),
                      activityRef.get().getString(R.string.uploadAvatarSucc));
                }
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
              ToastHelper.showToast(activityRef.get().getApplicationContext(),
                  activityRef.get().getString(R.string.uploadAvatarSucc));
            }
          }
          activityRef.get().hideProgress();
          // Reloads the avatar from the store's user, which onResult refreshed before posting this
          // message, so the new image appears without reopening the screen.
          ImageLoader.getInstance()
              .displayImage("http://api.shop.example/pethouse" + PetInfoStore.getInstance(activityRef.get().getApplicationContext())
                  .getUserInfo()
                  .getWebsite(), activityRef.get().avatarView, activityRef.get().avatarOptions, null);
          break;
        }
        case 1002: {
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.uploadAvatarFail));
          activityRef.get().hideProgress();
          break;
        }
        // Name update succeeded. msg.obj holds the taskstatus string from the response, or is null
        // when the response had none; in that case getInt fails to find its key and no points
        // dialog appears.
        case 1005: {
          String returnJson = (String) msg.obj;
          if (returnJson != null) {
            try {
              JSONObject resultDatas = new JSONObject(returnJson);

              int errorcode = resultDatas.getInt("errorcode");
              if (errorcode == 0) {
                String points = resultDatas.getString("points");
                MessageDialogs.showValueDialog(activityRef.get(),
                    activityRef.get().getString(R.string.finish_newbietask_nick), points,
                    activityRef.get().getString(R.string.finish_newbietask_nick), 0);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // Both the label and the cached currentUser are refreshed from the application user,
          // which onResult reloaded from the store just before posting this message.
          activityRef.get().nameView.setText(BaseApplication.getCurrentUser().getAddress2());
          activityRef.get().currentUser.setAddress(BaseApplication.getCurrentUser().getAddress2());
          activityRef.get().hideProgress();
          break;
        }
        case 1006:
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.update_name_fail));
          activityRef.get().hideProgress();
          break;
        // Password saved. The hasPassword flag picks the wording. A first-time set also flips the
        // flag and retitles the row, so the next tap opens the change-password dialog instead of
        // the set-password one.
        case 1007:
          if (activityRef.get().userInfo.hasPassword) {
            ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.update_pwd_succ));
          } else {
            ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.set_pwd_succ));
            activityRef.get().userInfo.hasPassword = true;
            activityRef.get().passwordTitleView.setText(R.string.personal_info_change_password);
          }
          activityRef.get().hideProgress();
          break;
        case 1008:
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.update_pwd_fail));
          activityRef.get().hideProgress();
          break;
        case 1009:
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.update_pwd_old_error));
          activityRef.get().hideProgress();
          break;
        case 1010:
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.update_name_exist));
          activityRef.get().hideProgress();
          break;
        // WeChat binding failed, with the server error code in arg1. Empty messages carry arg1 0,
        // which shows the generic bind error; a nonzero code is looked up in
        // ShopConstants.errorMessages. Example: a missing key in the token callbacks posts an
        // empty 1012, giving the generic text.
        case 1012: {
          int errYorCode = msg.arg1;
          if (errYorCode == 0) {
            ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.binderror));
          } else {
            ToastHelper.showToast(activityRef.get().getApplicationContext(), ShopConstants.errorMessages.get(errYorCode));
          }
          activityRef.get().hideProgress();
          break;
        }
        // WeChat binding succeeded: the row is shown as bound, disabled and given the
        // rightarrow_no arrow, matching what loadUserInfo does for an already-bound account.
        case 1013: {
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.bindsucc));
          activityRef.get().hideProgress();
          activityRef.get().wxView.setText(R.string.binded);
          activityRef.get().wxLayout.setClickable(false);
          activityRef.get().wxLayout.setEnabled(false);
          activityRef.get()
              .wxView
              .setCompoundDrawablesWithIntrinsicBounds(null, null,
                  activityRef.get().getResources().getDrawable(R.drawable.rightarrow_no), null);
          break;
        }
        // Inviter saved. The value is read from the userInfo that onResult replaced before
        // posting, and the row is then locked the same way loadUserInfo locks it.
        case 1014: {
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.set_succ));
          activityRef.get().inviterView.setText(activityRef.get().userInfo.inviter);
          activityRef.get().inviterLayout.setClickable(false);
          activityRef.get().inviterLayout.setEnabled(false);
          activityRef.get()
              .inviterView
              .setCompoundDrawablesWithIntrinsicBounds(null, null,
                  activityRef.get().getResources().getDrawable(R.drawable.rightarrow_no), null);
          activityRef.get().hideProgress();
          break;
        }
        // Inviter failed. The same arg1 rule as 1012 applies: 0 gives the generic failure text,
        // any other code a mapped message.
        case 1015: {
          int errYorCode = msg.arg1;
          if (errYorCode != 0) {
            ToastHelper.showToast(activityRef.get(), ShopConstants.errorMessages.get(errYorCode));
          } else {
            ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.dofail));
          }

          activityRef.get().hideProgress();
        }
      }
    }
  }

  /**
   * Name dialog that back presses and outside taps cannot dismiss, only its buttons. The confirm
   * listener receives only the activity, while the input view is kept in the nameEdit field.
   */
  private void showNameDialog(String title) {
    AlertDialog dialog_add_bonus = new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.confirm, new NameEditClickListener(this))
        .setTitle(title)
        .create();
    dialog_add_bonus.setCancelable(false);
    nameEdit = (EditText) getLayoutInflater().inflate(R.layout.dialog_update_name_edittext, null);
    nameEdit.setText(currentUser.getAddress2());
    // Preselects the whole current name so that typing replaces it.
    nameEdit.setSelection(0, currentUser.getAddress2().length());
    dialog_add_bonus.setView(nameEdit);
    dialog_add_bonus.show();
  }

  /**
   * Change-password dialog. Its two inputs are kept in oldPasswordEdit and newPasswordEdit, and
   * the confirm listener receives only the activity.
   */
  private void showPasswordDialog(String title) {
    AlertDialog dialog_add_bonus = new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.confirm, new PasswordDialogClickListener(this))
        .setTitle(title)
        .create();
    dialog_add_bonus.setCancelable(false);
    LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_update_password_edittext, null);
    oldPasswordEdit = (EditText) view.findViewById(R.id.old_password_edit);
    newPasswordEdit = (EditText) view.findViewById(R.id.new_password_edit);
    dialog_add_bonus.setView(view);
    dialog_add_bonus.show();
  }

  /**
   * Dialog for accounts without a password. Unlike the change dialog it has a single input, which
   * is handed straight to the confirm listener, and it keeps the default cancelable behaviour.
   */
  private void showSetPasswordDialog() {

    View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_bonus, null);
    final EditText mEdit = (EditText) view.findViewById(R.id.edittext);
    mEdit.setHint(R.string.input_password_hint);
    mEdit.setInputType(129);

    new AlertDialog.Builder(this).setTitle(R.string.set_password)
        .setPositiveButton(R.string.confirm, new PasswordConfirmClickListener(this, mEdit))
        .setView(view)
        .create()
        .show();
  }

  final void submitPassword(String userName, String oldPwd, String newPwd) {
    // Hands UpdatePasswordTask, built from the three arguments, to TaskExecutor; nothing on screen
    // changes here.
    TaskExecutor.execute(new UpdatePasswordTask(this, userName, oldPwd, newPwd));
  }

  /**
   * onResult passes the user id, the WeChat openid and the unionid in that order.
   */
  final void submitWeChatBind(String userId, String openId, String unionId) {
    // Called from the Access_UserInfo branch of the WeChat callback with BaseApplication.userId.
    // The progress dialog shown in onResume stays up until a handler message hides it.
    TaskExecutor.execute(new WeChatBindTask(this, userId, openId, unionId));
  }

  private void showInviterDialog() {

    // Inviter dialog with one input, handed straight to the confirm listener; the row that opens
    // it is disabled once an inviter is set.
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_bonus, null);
    final EditText mEdit = (EditText) view.findViewById(R.id.edittext);
    mEdit.setHint(R.string.inviter_hint1);
    mEdit.setMaxWidth(10);

    new AlertDialog.Builder(this).setTitle(R.string.inviter)
        .setPositiveButton(R.string.confirm, new InviterDialogListener(this, mEdit))
        .setView(view)
        .create()
        .show();
  }

  final void submitNickname(String userName, String phone, String email) {
    // Passes the three arguments to BindPhoneTask, run through TaskExecutor.
    TaskExecutor.execute(new BindPhoneTask(this, userName, phone, email));
  }

  /**
   * Relies on loadUserInfo having created loadingDialog. Any failure here is swallowed so the
   * calling flow keeps going.
   */
  final void showProgress(String msg) {
    // The content view is replaced after show, because show is what first builds the dialog's
    // default alert layout, which would overwrite an earlier replacement. A null msg falls back to
    // the generic updating text.
    try {
      loadingDialog.setCanceledOnTouchOutside(false);
      loadingDialog.show();
      Window window = loadingDialog.getWindow();
      window.setContentView(R.layout.dialog_progress);
      TextView content = (TextView) window.findViewById(R.id.dialog_content);
      if (msg == null) {
        content.setText(getString(R.string.updating));
      } else {
        content.setText(msg);
      }
    } catch (Exception e) {
      //donothing
    }
  }

  private void hideProgress() {
    // The null check covers calls made before loadUserInfo has created the dialog.
    if (loadingDialog != null) loadingDialog.dismiss();
  }

  final void submitAvatar(String path) {
    // Passes the path to SetNickTask, run through TaskExecutor.
    TaskExecutor.execute(new SetNickTask(this, path));
  }

  private void uploadAvatar(final String _path) {
    File f = new File(_path);
    // A missing file, for example when the crop step wrote nothing, is reported as message 1002
    // without starting AvatarUploadTask; that message also hides the progress dialog shown by
    // onActivityResult.
    if (!f.exists()) {
      handler.sendEmptyMessage(1002);
    } else {
      TaskExecutor.execute(new AvatarUploadTask(this, _path));
    }
  }

  private Uri newPhotoUri() {
    // A millisecond timestamp names each file (at 123 ms the path is CACHE_DIR followed by
    // 123.png), so repeated crops don't overwrite one another, and the field keeps the path for
    // the upload.
    photoPath = CACHE_DIR + System.currentTimeMillis() + ".png";

    return Uri.fromFile(new File(photoPath));
  }

  public Intent buildCropIntent(Uri mTakePhotoUri) {
    // Requests a square 1:1 crop scaled to 256 by 256 and written to a fresh file from
    // newPhotoUri, so building this intent also changes photoPath.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(mTakePhotoUri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 256);
    intent.putExtra("outputY", 256);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoUri());
    return intent;
  }

  /**
   * Must run after bindViews, because it writes to the bound views, and before any showProgress
   * call, because it creates loadingDialog.
   */
  private void loadUserInfo() {
    currentUser = BaseApplication.getCurrentUser();

    // The one progress dialog reused by every showProgress call. It starts with no content, which
    // showProgress supplies on each show.
    loadingDialog = new AlertDialog.Builder(this).create();
    loadingDialog.setCanceledOnTouchOutside(false);
    avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .showImageOnFail(R.drawable.default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

    // The URL is the fixed base plus the user's getWebsite value, and the options show the default
    // avatar while loading and on failure.
    ImageLoader.getInstance().displayImage("http://api.shop.example/pethouse" + currentUser.getWebsite(), avatarView, avatarOptions, null);

    nameView.setText(currentUser.getAddress2());

    // The caller may pass the profile as the CorUserInfo extra. Otherwise the JSON kept by
    // SessionManager under getUserName is parsed. If both are missing, userInfo stays null and the
    // profile rows keep their layout defaults.
    userInfo = (com.welvaNex.model2.UserInfo) getIntent().getSerializableExtra("CorUserInfo");

    if (userInfo == null) {
      String json = SessionManager.getInstance(this).getUserName();
      if (json != null && !TextUtils.isEmpty(json)) {
        userInfo = ResponseParser.parseUserInfo(json);
      }
    }

    if (userInfo != null) {
      // Every optional row follows one rule: while unset it is tappable, and once set it shows the
      // value, is disabled and gets the rightarrow_no arrow.
      if (TextUtils.isEmpty(userInfo.phone)) {
        phoneView.setText(R.string.unbind);
        phoneLayout.setClickable(true);
        phoneLayout.setEnabled(true);
      } else {
        phoneView.setText(userInfo.phone);
        phoneLayout.setClickable(false);
        phoneLayout.setEnabled(false);
        phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null,
            getResources().getDrawable(R.drawable.rightarrow_no), null);
      }
      emailView.setText(userInfo.email);
      rankPointsView.setText(userInfo.rankPoints);
      payPointsView.setText(userInfo.payPoints);
      // The balance is formatted into the personal_info_balance_tip string resource.
      balanceView.setText(getString(R.string.personal_info_balance_tip, userInfo.userMoney));
      String unionId = userInfo.isBindWx;
      // isBindWx counts as bound unless it is empty or "0". For example "0" leaves the row
      // tappable, and any other text marks it bound.
      if (!TextUtils.isEmpty(unionId) && !unionId.equalsIgnoreCase("0")) {
        wxView.setText(R.string.binded);
        wxLayout.setClickable(false);
        wxLayout.setEnabled(false);
        wxView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.rightarrow_no), null);
      } else {
        wxView.setText(R.string.unbind);
        wxLayout.setClickable(true);
        wxLayout.setEnabled(true);
      }

      if (userInfo.hasPassword) {
        passwordTitleView.setText(R.string.personal_info_change_password);
      } else {
        passwordTitleView.setText(R.string.set_password);
      }

      if (TextUtils.isEmpty(userInfo.inviter)) {
        inviterView.setText(R.string.Not_Set);
        inviterLayout.setClickable(true);
        inviterLayout.setEnabled(true);
      } else {
        inviterView.setText(userInfo.inviter);
        inviterLayout.setClickable(false);
        inviterLayout.setEnabled(false);
        inviterView.setCompoundDrawablesWithIntrinsicBounds(null, null,
            getResources().getDrawable(R.drawable.rightarrow_no), null);
      }
    }
  }

  private void bindViews() {
    // Caches each row and value view from activity_personal_info; the toolbar and the avatar tips
    // view are looked up in onCreate instead.
    avatarView = (ImageView) findViewById(R.id.personal_info_avatar);
    avatarLayout = (RelativeLayout) findViewById(R.id.personal_info_avatar_layout);
    nameLayout = (RelativeLayout) findViewById(R.id.personal_info_name_layout);
    nameView = (TextView) findViewById(R.id.personal_info_name);
    passwordLayout = (RelativeLayout) findViewById(R.id.personal_info_change_password_layout);
    phoneView = (TextView) findViewById(R.id.personal_info_phone);
    emailView = (TextView) findViewById(R.id.personal_info_email);
    rankPointsView = (TextView) findViewById(R.id.personal_info_rankpoints);
    payPointsView = (TextView) findViewById(R.id.personal_info_paypoints);
    balanceView = (TextView) findViewById(R.id.personal_info_balance);
    wxView = (TextView) findViewById(R.id.personal_info_wx);
    payPointsLayout = (RelativeLayout) findViewById(R.id.personal_info_paypoints_layout);
    phoneLayout = (RelativeLayout) findViewById(R.id.personal_info_phone_layout);
    wxLayout = (RelativeLayout) findViewById(R.id.personal_info_wx_layout);
    passwordTitleView = (TextView) findViewById(R.id.personal_info_password_title);
    inviterLayout = (RelativeLayout) findViewById(R.id.personal_info_inviter_layout);
    inviterView = (TextView) findViewById(R.id.personal_info_inviter);
  }

  private void bindClickListeners() {
    // One listener, this activity, serves every row, and onClick tells the rows apart by view id.
    avatarLayout.setOnClickListener(this);
    nameLayout.setOnClickListener(this);
    avatarView.setOnClickListener(this);
    passwordLayout.setOnClickListener(this);
    payPointsLayout.setOnClickListener(this);
    phoneLayout.setOnClickListener(this);
    wxLayout.setOnClickListener(this);
    inviterLayout.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.personal_info_avatar_layout:
        // The picker reports the chosen index back to onItemSelected.
        pickerDialog.show(this, pickOptions, this);
        break;
      case R.id.personal_info_avatar:
        Intent intent = new Intent(PersonalInfoActivity.this, PicDetailActivity.class);
        // Opens the picture viewer in mode 3 with download enabled. The picture address comes from
        // the application user's getPhone value.
        intent.putExtra("mode", 3);
        intent.putExtra("enableDownload", true);
        Logger.log("BaseApplication.getCurrentUserInfo().getAavatar()=="
            + BaseApplication.getCurrentUser().getPhone());
        intent.putExtra("picurl", BaseApplication.getCurrentUser().getPhone());
        intent.putExtra("picnum", 1);
        startActivity(intent);
        break;
      case R.id.personal_info_name_layout:
        showNameDialog(getString(R.string.dialog_personal_info_name_update));
        break;
      case R.id.personal_info_phone_layout:
        // Rows that need the profile do nothing until it has loaded.
        if (userInfo == null) break;
        // Binding a phone needs an existing password. The result comes back under request 1011,
        // handled in onActivityResult.
        if (userInfo.hasPassword) {
          Intent intent_phone = new Intent(this, BindPhoneActivity.class);
          startActivityForResult(intent_phone, 1011);
        } else {
          Toast.makeText(this, R.string.set_password_error, Toast.LENGTH_SHORT).show();
        }

        break;
      case R.id.personal_info_change_password_layout:
        if (userInfo == null) break;
        if (userInfo.hasPassword) {
          showPasswordDialog(getString(R.string.dialog_personal_info_pwd_update));
        } else {
          showSetPasswordDialog();
        }

        break;
      case R.id.personal_info_wx_layout:
        // Starts the WeChat login and only prints any exception. The flow resumes in onResume,
        // which reads the WECHAT_ASSCESSTOKEN preferences.
        try {
          weChatLogin.setListener(this);
          weChatLogin.login();
          Analytics.onEvent(PersonalInfoActivity.this, "BindWx");
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.personal_info_inviter_layout:
        // Unlike the rows around it, this one has no userInfo check.
        showInviterDialog();
        break;
      case R.id.personal_info_paypoints_layout:
        if (userInfo == null) break;
        // Passes the pay points string to BeanActivity as beancount.
        Intent intent_bean = new Intent(this, BeanActivity.class);
        intent_bean.putExtra("beancount", userInfo.payPoints);
        startActivity(intent_bean);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personal_info);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // Registers this activity as a listener on both UserApi2 and SessionManager; onDestroy removes
    // both registrations.
    userManager = UserApi2.createOssService(this);
    userManager.addListener(this);
    userInfoStore = SessionManager.getInstance(this);
    userInfoStore.addListener(this);
    weChatLogin = new WeChatLogin(this);
    bindViews();
    loadUserInfo();
    // bindClickListeners also dereferences the bound rows, so it too must come after bindViews.
    bindClickListeners();
    // showGuideType 1, 2 or 3 anchors a guide image to the name row, the avatar tips view or the
    // WeChat row; 0, the default, or any other value shows no guide.
    int guideType = getIntent().getIntExtra("showGuideType", 0);
    if (guideType == 1) {
      showGuide(nameView, R.drawable.guide_update_nick, AppConstants.GUIDE_PERSONAL);
    } else if (guideType == 2) {
      showGuide(findViewById(R.id.update_avatar_tips), R.drawable.guide_update_avatar, AppConstants.GUIDE_PERSONAL);
    } else if (guideType == 3) {
      showGuide(wxView, R.drawable.guide_bandwx, AppConstants.GUIDE_WX);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    userManager.removeListener(this);
    userInfoStore.removeListener(this);
    // Drops pending messages so that none reaches the handler after the screen is gone.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Code 10 is the one checkCameraPermission passes to askPermissions. The length checks skip an
    // interrupted request, which arrives with empty arrays.
    if (requestCode == 10 && permissions.length > 0 && grantResults.length > 0) {
      // Records that the camera permission has been asked for, whatever the answer.
      // checkCameraPermission combines this flag with the rationale check.
      PreferencesHelper.putBoolean(this, permissions[0], true);
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openCamera();
      } else {
        Toast.makeText(this, R.string.camera_permission_error3, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onResume(this);
    // The WeChat step leaves its result in these preferences. A RESULT_OK of -1, the value of
    // Activity.RESULT_OK, means a code is waiting; the -2 default means none is.
    SharedPreferences sharedPreferences =
        getSharedPreferences("WECHAT_ASSCESSTOKEN",
            Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      int ok =
          sharedPreferences.getInt("RESULT_OK", -2);
      if (ok == -1) {
        showProgress(getString(R.string.binding));
        String mCode = sharedPreferences.getString("Code", "");
        // Clearing the preferences before the request uses the code only once, so a later onResume
        // doesn't start the same exchange again.
        sharedPreferences.edit().clear().commit();
        try {
          weChatLogin.requestAccessToken(mCode);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void checkCameraPermission() {
    // When runtime permissions aren't supported, the camera opens without a check.
    if (!DeviceInfo.supportsRuntimePermissions()) {
      openCamera();
    } else {
      boolean hasSdCardPermission = hasPermission(android.Manifest.permission.CAMERA);
      if (hasSdCardPermission) {
        openCamera();
      } else {
        boolean isThanTwoTime = shouldShowPermissionRationale(android.Manifest.permission.CAMERA);
        boolean isHadAcceptPermission =
            PreferencesHelper.getBoolean(this, android.Manifest.permission.CAMERA, false);
        // The explanatory dialog appears when exactly one flag is true; otherwise the permission
        // is requested again. For example, rationale false with the stored flag true opens the
        // dialog, while both false or both true ask again.
        if (isThanTwoTime ^ isHadAcceptPermission) {
          showConfirmDialog(R.string.camera_permission_error2, R.string.cancel, R.string.open);
        } else {
          askPermissions(new String[] { android.Manifest.permission.CAMERA }, 10);
        }
      }
    }
  }

  public void openCamera() {
    // Without an available SD card the camera isn't started and a toast explains why.
    if (!SdCardUtil.isSdCardAvailable()) {
      String sdNoExist = getResources().getString(R.string.sd_card_does_not_exist);
      Toast.makeText(getApplicationContext(), sdNoExist, Toast.LENGTH_SHORT).show();
    } else {
      // The camera writes to a temp path from MediaPathManager, passed as a shareable URI.
      // cameraFile keeps the path for onActivityResult under request 1010.
      cameraFile = new File(MediaPathManager.getInstance(this).getImageTempPath());
      startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
          MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, cameraFile)), 1010);
    }
  }

  @Override
  public void onItemSelected(int position, Bundle bundle) {
    // Index 0 goes through the permission check before the camera. Index 1 opens
    // ImageScanActivity, whose picked path comes back as result code 1004 under request 1003.
    switch (position) {
      case 0:
        checkCameraPermission();
        break;
      case 1: {
        Intent localIntent = new Intent(this, ImageScanActivity.class);
        localIntent.putExtra("ImageMode", 1003);
        startActivityForResult(localIntent, 1003);
        break;
      }
    }
  }

  @Override
  public void onResult(int taskId, TaskHolder httpResult) {
    switch (taskId) {
      case 38: {
        // httpResult.name holds the response body. It must parse and be stored by PetInfoStore
        // before the application user is refreshed and 1001 is posted with the raw JSON. An empty
        // body, a failed parse or a failed store update each post 1002.
        String json = httpResult.name;
        if (TextUtils.isEmpty(json)) {
          handler.sendEmptyMessage(1002);
          return;
        }
        UserInfo userInfo = JsonParser.parseUserDetail(json);
        if (userInfo != null) {
          if (PetInfoStore.getInstance(this).updateUserInfo(userInfo)) {
            BaseApplication.setCurrentUser(PetInfoStore.getInstance(getApplicationContext()).getUserInfo());
            Message msg = handler.obtainMessage(1001);
            msg.obj = json;
            handler.sendMessage(msg);
          } else {
            handler.sendEmptyMessage(1002);
          }
        } else {
          handler.sendEmptyMessage(1002);
        }

        break;
      }
      case 259: {
        if (httpResult != null) {
          try {
            // The status comes from the status key or, when that is absent, from the whole body.
            // "400" takes the success path and "512" posts 1010. Any other value, a parse error or
            // a null result posts 1006.
            JSONObject jsonobject = new JSONObject(httpResult.name);
            String uNick = httpResult.name;
            if (jsonobject.has("status")) {
              uNick = jsonobject.getString("status");
            }
            if (uNick.equalsIgnoreCase("400")) {
              // A new UserInfo carrying only the address value is written to the store, and the
              // application user is then reloaded from it for message 1005 to read.
              UserInfo userInfo = new UserInfo();
              userInfo.setAddress(phone);
              PetInfoStore.getInstance(getApplicationContext()).updateUserInfo(userInfo);
              BaseApplication.setCurrentUser(PetInfoStore.getInstance(getApplicationContext()).getUserInfo());
              Message msg = handler.obtainMessage(1005);
              // The taskstatus string, when present, rides along in msg.obj for the points dialog.
              if (jsonobject.has("taskstatus")) {
                msg.obj = jsonobject.getString("taskstatus");
              }
              handler.sendMessage(msg);
            } else if (uNick.equalsIgnoreCase("512")) {
              handler.sendEmptyMessage(1010);
            } else {
              handler.sendEmptyMessage(1006);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1006);
          }
        } else {
          handler.sendEmptyMessage(1006);
        }
        break;
      }
      case 3111: {
        if (httpResult == null) {
          handler.sendEmptyMessage(1008);
          return;
        }
        Logger.log("httpResult.HttpRepostMessage==" + httpResult.name);
        try {
          // The error key decides the outcome: "0" posts 1007, "522" posts 1009 and any other
          // value 1008. A missing key throws JSONException, which also ends in 1008.
          JSONObject jsonObj = new JSONObject(httpResult.name);
          String returncode = jsonObj.getString("error");
          Logger.log("resultCode==" + returncode);
          if (returncode.equals("0")) {
            handler.sendEmptyMessage(1007);
          } else if (returncode.equals("522")) {
            handler.sendEmptyMessage(1009);
          } else {
            handler.sendEmptyMessage(1008);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          handler.sendEmptyMessage(1008);
        }
        break;
      }
      case 3116: {
        if (httpResult == null || TextUtils.isEmpty(httpResult.name)) {
          handler.sendEmptyMessage(1012);
          return;
        }

        // Success needs both a zero error code and a parsable profile. The raw body is then saved
        // through setUserName, which loadUserInfo parses on a later visit, and it replaces the
        // userInfo field. The local variable shadows that field, hence this.userInfo.
        int errCode = ResponseParser.getErrorCode(httpResult.name);
        com.welvaNex.model2.UserInfo userInfo = ResponseParser.parseUserInfo(httpResult.name);
        if (errCode == 0 && userInfo != null) {
          SessionManager.getInstance(this).setUserName(httpResult.name);
          this.userInfo = userInfo;
          handler.sendEmptyMessage(1013);
        } else {
          // The error code travels in arg1. MessageHandler shows the generic text when it is 0 and
          // a mapped message otherwise.
          Message message = handler.obtainMessage();
          message.what = 1012;
          message.arg1 = errCode;
          handler.sendMessage(message);
        }
        break;
      }
      case 3117: {
        if (httpResult == null || TextUtils.isEmpty(httpResult.name)) {
          handler.sendEmptyMessage(1015);
          return;
        }

        // Same pattern as the case above, with the outcome reported through 1014 or 1015.
        int errCode = ResponseParser.getErrorCode(httpResult.name);
        com.welvaNex.model2.UserInfo userInfo = ResponseParser.parseUserInfo(httpResult.name);
        if (errCode == 0 && userInfo != null) {
          SessionManager.getInstance(this).setUserName(httpResult.name);
          this.userInfo = userInfo;
          handler.sendEmptyMessage(1014);
        } else {
          Message message = handler.obtainMessage();
          message.what = 1015;
          message.arg1 = errCode;
          handler.sendMessage(message);
        }
        break;
      }
    }
  }

  protected void startCrop(File file) {
    try {
      // Request 1004 sends the crop result to onActivityResult. When no activity handles the crop
      // action, the failure toast is shown instead.
      startActivityForResult(buildCropIntent(Uri.fromFile(file)), 1004);
    } catch (ActivityNotFoundException e) {
      ToastHelper.showToast(getApplicationContext(), getString(R.string.uploadAvatarFail));
    }
  }

  @Override
  public void onResult(String requestType, String token) {
    // A null token ends the bind attempt here and hides the progress dialog shown by onResume.
    if (token == null) {
      hideProgress();
      Toast.makeText(this, getString(R.string.binderror), Toast.LENGTH_SHORT).show();
    } else {
      // Two steps follow. The Access_token response supplies access_token and openid for the
      // user-info request. The Access_UserInfo response supplies openid and unionid for the bind
      // task. A missing key throws and posts 1012 with arg1 0, the generic bind error.
      if (requestType.equals("Access_token")) {
        try {
          JSONObject json = new JSONObject(token);
          String Access_token = json.getString("access_token");
          String openid = json.getString("openid");
          weChatLogin.requestUserInfo(Access_token, openid);
        } catch (Exception e) {
          handler.sendEmptyMessage(1012);
          e.printStackTrace();
        }
      } else if (requestType.equals("Access_UserInfo")) {
        try {
          JSONObject json = new JSONObject(token);
          String openid = json.getString("openid");
          String nickname = json.getString("nickname");
          String unionid = json.getString("unionid");
          submitWeChatBind(BaseApplication.userId, openid, unionid);
        } catch (Exception e) {
          e.printStackTrace();
          handler.sendEmptyMessage(1012);
        }
      }
    }
  }

  // The camera app may outlive this screen: the file it writes to is kept when it is recreated.
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("camera_file", cameraFile);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // onRestoreInstanceState runs only when a saved state exists, so the bundle is read without a
    // check.
    cameraFile = (File) savedInstanceState.getSerializable("camera_file");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Camera result: crop the file the camera wrote. This is checked before the switch, which then
    // falls to its default for 1010.
    if (requestCode == 1010
        && resultCode == Activity.RESULT_OK) {
      String mStr = cameraFile.getAbsolutePath();
      startCrop(new File(mStr));
    }

    switch (requestCode) {
      case 1003:
        // ImageScanActivity signals a picked image with the custom result code 1004 and the path
        // under avatarPath.
        if (resultCode == 1004) {
          String pickPath = data.getStringExtra("avatarPath");
          startCrop(new File(pickPath));
        }
        break;
      case 1004:
        // Every crop result leads to an upload attempt, whatever its result code. If no file was
        // written at photoPath, uploadAvatar posts 1002, which hides this progress dialog and
        // shows the failure toast.
        showProgress(null);
        uploadAvatar(photoPath);
        break;

      case 1011:
        // The phone-binding screen returns the updated shop profile under "welvaNexUserInfo". A
        // newly bound phone locks the row, as in loadUserInfo.
        if (resultCode == Activity.RESULT_OK && data != null) {
          com.welvaNex.model2.UserInfo userInfoTemp =
              (com.welvaNex.model2.UserInfo) data.getSerializableExtra("welvaNexUserInfo");
          if (userInfoTemp != null) {
            userInfo = userInfoTemp;
            if (TextUtils.isEmpty(userInfo.phone)) {
              phoneView.setText(R.string.unbind);
              phoneLayout.setClickable(true);
              phoneLayout.setEnabled(true);
            } else {
              phoneView.setText(userInfo.phone);
              phoneLayout.setClickable(false);
              phoneLayout.setEnabled(false);
              phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                  getResources().getDrawable(R.drawable.rightarrow_no), null);
            }
          }
        }
        break;
      default:
        break;
    }
  }
}
