/*
 * Screen for composing a lost-pet notice: the user picks a pet, types the loss address, time and a
 * description with an emoji panel, and collects photos from the camera or a gallery picker into a
 * draggable grid. The send menu item copies the three text fields into string fields and calls
 * submitSend, which validates them and uploads the images through PetApi. PetApi reports back
 * through onResult, which posts message 1000 (success) or 1001 (failure) to SendHandler; the
 * handler finishes the screen or shows a failure toast. selectedImages is the list handed to
 * DragGridAdapter, so every change to it is followed by notifyDataSetChanged. onCreate registers
 * this activity as the PetApi listener, and onDestroy unregisters it, drops pending messages and
 * deletes temporary files.
 */
package ideal.pet.petService;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.petService.BasePetServiceActivity;
import ideal.pet.R;
import ideal.pet.adapter.DragGridAdapter;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ImageUtils;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.community.api.PopupContract;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.ui.PetsActivity;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.model2.ChildItem;
import ideal.pet.petService.api.PetApi;
import ideal.pet.thirdparty.bitmap.BitmapLoader;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;
import ideal.view.DragGrid;
import ideal.view.KeyboardListenRelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;

public class PetLoseSendActivity extends BasePetServiceActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PopupSelector.ItemSelectListener,
        ResultCallback, EmojiPanel.EmojiPanelListener {
    /**
     * Description field; its text becomes loseDetail at send time, and emoji codes are inserted at
     * its cursor.
     */
    private EditText contentInput;
    ImageView emoticonButton;
    private EmojiPanel emojiPanel;
    View keyboardPanel;
    /**
     * True while the emoji panel is toggled on; onKeyDown consumes the back key in that state
     * instead of leaving the screen.
     */
    boolean emojiVisible;
    private KeyboardListenRelativeLayout keyboardListenLayout;
    DragGridAdapter motionGridAdapter;
    /**
     * Replaced by the HttpHelper entries on result 1004, and cleared by SendHandler after either
     * send outcome.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private DragGrid imageGrid;
    private AlertDialog loadingDialog;
    private ImageLoader imageLoader6 = ImageLoader.getInstance();
    /**
     * Passed to askPermissions and matched again in onRequestPermissionsResult; other request
     * codes are ignored there.
     */
    private final int permissionRequestCode = 8;
    private TextView petNameView;
    private EditText addressInput;
    private EditText timeInput;
    /**
     * clearTempFiles deletes the parent directory of this path, not the path itself; while it is
     * null nothing is deleted.
     */
    String tempDirPath;
    /**
     * Reset to 0 by submitSend and incremented for each status 12 report without a holder;
     * onResult compares it with twice the image count.
     */
    private int uploadCount;
    /**
     * Grid position of the photo last opened in the editor; -1 until a photo is tapped.
     */
    int selectedIndex = -1;
    /**
     * Set from the PetsActivity result; submitSend refuses to send while it is null or its petId
     * is empty.
     */
    PetInfo selectedPet;
    /**
     * Handed to DragGridAdapter in initViews; every add, clear or replace here is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    ArrayList<ChildItem> selectedImages = new ArrayList<>();
    PetApi petService;
    View emojiPanelView;

    /**
     * Holds the activity only through a WeakReference, so a message arriving after the activity is
     * collected is dropped; onDestroy also removes queued messages.
     */
    private SendHandler sendHandler = new SendHandler(this);

    /**
     * Success path run from SendHandler: toast, hide the progress dialog, report result code 1006
     * to the caller, then close with the slide animation.
     */
    private void finishSend(Bundle bundle) {
        ToastHelper.showToast(this.getApplicationContext(),
                this.getString(R.string.sendsucc));
        this.dismissProgress7();
        this.setResult(1006, null);
        this.finish();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Failure path: the screen stays open with all input kept, so the user can send again.
     */
    private void showSendFailure() {
        this.dismissProgress7();
        ToastHelper.showToast(this, this.getString(R.string.sendfail));
    }

    /**
     * Looks views up by id, so it must run after setContentView; onCreate calls it last.
     */
    private void initViews() {
        emojiPanelView = findViewById(R.id.emoji_face_container);
        keyboardPanel = findViewById(R.id.keyBroadLayout);
        keyboardListenLayout = (KeyboardListenRelativeLayout) PetLoseSendActivity.this.findViewById(R.id.layout_keyboard_listen);
        keyboardListenLayout.addKeyboardListener(new PetLoseKeyboardListener(this));

        emoticonButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonButton.setOnClickListener(this);

        petNameView = (TextView) findViewById(R.id.txt_select_pet);
        petNameView.setOnClickListener(this);

        addressInput = (EditText) findViewById(R.id.edit_pet_lose_address);
        timeInput = (EditText) findViewById(R.id.edit_pet_lose_time);

        // 评论输入框
        contentInput = (EditText) findViewById(R.id.edit_input);
        contentInput.setOnClickListener(this);

        // 初始化图片网格
        imageGrid = (DragGrid) findViewById(R.id.grid_imglist);
        // The adapter is built on selectedImages; onItemClick treats the grid's last cell as the
        // add button.
        motionGridAdapter = new DragGridAdapter(PetLoseSendActivity.this, selectedImages, imageLoader6);
        imageGrid.setAdapter(motionGridAdapter);
        imageGrid.setOnItemClickListener(this);
    }

    /**
     * Reuses one dialog; the progress layout is set on its window after show(), and the message is
     * written into that layout's text view.
     */
    private void showProgress(String message) {
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
        }
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView textMessage = (TextView) window
                .findViewById(R.id.dialog_content);

        textMessage.setText(message);
    }

    /**
     * Finds the MediaStore row whose DATA column equals the path; if one exists it is deleted
     * through its content URI so the media index drops it, otherwise the file is deleted directly.
     */
    private void deleteMediaFile(String selectionArg) {
        // 查询媒体数据库
        Cursor cursor = MediaStore.Images.Media
                .query(this.getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{selectionArg}, null);
        if (cursor.moveToFirst()) {
            // 得到ID
            long id = cursor.getLong(0);
            // 得到content://uri
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // 根据ID删除指定的文件
            int count = this.getContentResolver().delete(uri, null, null);
            if (count == 1) {
                // 删除成功
            } else {
                // 删除不成功
            }
        } else {
            File file = new File(selectionArg);
            file.delete();

        }
    }

    /**
     * Null-safe, so it can be called from success, failure and onDestroy alike.
     */
    private void dismissProgress7() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // 提交走失信息
    private void submitSend()
    {
        if (selectedImages.size() == 0) {
            ToastHelper
                    .showToast(this.getApplicationContext(), this
                            .getString(R.string.txt_pet_send_pic_empty));
            return;
        }
        if (selectedPet == null) {
            ToastHelper.showToast(this.getApplicationContext(), this
                    .getString(R.string.txt_pet_send_pet_empty));
            //不可为空
            return;
        }
        if (TextUtils.isEmpty(selectedPet.petId)) {
            ToastHelper.showToast(this.getApplicationContext(),
                    this.getString(R.string.txt_pet_send_pet_empty));
            //不可为空
            return;
        }
        if (TextUtils.isEmpty(loseAddress)) {
            ToastHelper.showToast(this.getApplicationContext(), this
                    .getString(R.string.tip_pet_lose_address_hint));
            //不可为空
            return;
        }
        if (TextUtils.isEmpty(loseTime)) {
            ToastHelper.showToast(this.getApplicationContext(),
                    this.getString(R.string.tip_pet_lose_time_hint));
            //不可为空
            return;
        }

        if (TextUtils.isEmpty(loseDetail)) {
            ToastHelper.showToast(this.getApplicationContext(),
                    this.getString(R.string.txt_pet_send_lose_detail_empty));
            //不可为空
            return;
        }

        // 显示进度
        showProgress(this.getString(R.string.sending));

        // Each photo is uploaded from its cached copy when ImageUtils has one, else from its own
        // path; e.g. if no cached path exists for "/sdcard/a.jpg", that same path is uploaded.
        ArrayList<String> cachedfiles = new ArrayList<String>();

        for (ChildItem o : selectedImages) {
            String path = ImageUtils.getCachedImagePath(o.name);
            if (!TextUtils.isEmpty(path)) {
                cachedfiles.add(path);
            } else {
                cachedfiles.add(o.name);
            }
        }

        // Starts the counter fresh for this send so onResult compares only this send's reports.
        uploadCount = 0;
        // A new token per submission, passed with the images to the upload.
        sendId = AppUtil.generateSignToken();
        // Runs asynchronously; progress and the final answer come back through onResult because
        // onCreate registered this activity as a listener.
        this.petService.uploadImages(this, cachedfiles, sendId,
                cachedfiles.size(), 600,
                1024, 320,
                320);
    }

    /**
     * Runs PetLoseSubmitRunnable on TaskExecutor, off the calling thread; onResult calls this once
     * the upload reports reach the expected count.
     */
    private void refreshMediaScan() {
        TaskExecutor.execute(new PetLoseSubmitRunnable(this));

    }

    // 删除临时目录中的文件及目录本身
    private void clearTempFiles() {
        if (tempDirPath != null) {

            File tempDir = null;
            try {
                tempDir = new File(tempDirPath).getParentFile();
                if (tempDir == null || !tempDir.exists()
                        || !tempDir.isDirectory()) {
                    return;
                }
                File[] tempFiles = tempDir.listFiles();
                // Every file goes through deleteMediaFile so its media index entry is removed
                // along with it.
                for (File tmpfile : tempFiles) {
                    deleteMediaFile(tmpfile.getAbsolutePath());
                }
                tempDir.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Devices without runtime permissions go straight to the camera; otherwise both camera and
     * storage permission must be granted before openCamera runs.
     */
    private void checkPermissionsAndCapture()
    {
        if (!DeviceInfo.supportsRuntimePermissions()) {
            openCamera();
            return;
        }

        boolean cameraPermission = this.hasPermission(Manifest.permission.CAMERA);
        boolean writePermission = this.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!cameraPermission || !writePermission) //前面项获取失败
        {
            // The rationale flag XOR the stored "already asked" flag: never asked gives false XOR
            // false, so permission is requested; denied once gives true XOR true, so it is
            // requested again; denied with "don't ask again" gives false XOR true, so the dialog
            // is shown instead.
            boolean neverCameraPermissionWarn = this.shouldShowPermissionRationale(Manifest.permission.CAMERA) ^ PreferencesHelper.getBoolean(this, Manifest.permission.CAMERA, false);
            // Only counts when this permission is still missing.
            neverCameraPermissionWarn = neverCameraPermissionWarn && !cameraPermission;

            boolean neverWritePermissionWarn = this.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ^ PreferencesHelper.getBoolean(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            neverWritePermissionWarn = neverWritePermissionWarn && !writePermission;

            if (neverCameraPermissionWarn || neverWritePermissionWarn)
            {
                showConfirmDialog(R.string.camera_permission_error4, R.string.cancel, R.string.open);
            }
            else
            {

                //"CAMERA","WRITE_EXTERNAL_STORAGE"
                ArrayList<String> permissions = new ArrayList<>();
                // Requests only the permissions still missing, e.g. just storage when the camera
                // is already granted.
                if (!cameraPermission)
                    permissions.add(Manifest.permission.CAMERA);
                if(!writePermission)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (!permissions.isEmpty())
                {
                    this.askPermissions(permissions.toArray(new String[0]), this.permissionRequestCode);
                }
            }
        }
        else
        {
            openCamera();
        }
    }

    /**
     * Emoji panel delete button: builds a key-down event for key code 67 with soft-keyboard flags
     * and dispatches it to the input, so the EditText applies its own key handling at the cursor.
     */
    @Override
    public void onDelete() {
        if (contentInput != null) {
            KeyEvent event = new KeyEvent(
                    0,
                    0,
                    KeyEvent.ACTION_DOWN,
                    67,
                    0,
                    0,
                    0,
                    0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            contentInput.dispatchKeyEvent(event);
        }
    }

    /**
     * Created during activity construction, so it uses the UI thread's looper; upload callbacks
     * reach the views only through these messages.
     */
    private class SendHandler extends Handler {
        private final WeakReference<PetLoseSendActivity> activityRef;

        public SendHandler(PetLoseSendActivity actv) {
            activityRef = new WeakReference<>(actv);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity was collected, so there are no views to update.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // The bundle is the message's obj; onResult sends only empty messages, so it
                    // arrives as null.
                    Bundle data = (Bundle) msg.obj;
                    // 评论内容清空
                    activityRef.get().contentInput.setText("");
                    activityRef.get().imagePaths.clear();
                    activityRef.get().finishSend(data);
                    break;
                case 1001:
                    activityRef.get().imagePaths.clear();
                    activityRef.get().showSendFailure();
                    break;
            }
        }
    }

    /**
     * Callback from the photo source chooser: identify 0 starts camera capture through the
     * permission check, 1 opens the gallery picker.
     */
    @Override
    public void onItemSelected(int identify, Bundle param)
    {
        switch (identify)
        {
            case 0:
                this.checkPermissionsAndCapture();
                break;

            case 1:
                // Passes the grid's child count minus its last cell; with five children the value
                // set is 4.
                BaseApplication.setMaxCount(imageGrid.getChildCount() - 1);
                Intent i = new Intent(PetLoseSendActivity.this, ImageScanActivity.class);
                i.putExtra("ImageMode", 1002);
                // Request 1011 matches no request-code branch in onActivityResult, so the picker's
                // answer is handled by its resultCode.
                startActivityForResult(i, 1011);
                break;
        }
    }

    /**
     * Status 12 reports a single upload step: a non-null holder means failure, a null one is
     * counted. Status 1058 is the final answer, whose holder name is parsed as JSON.
     */
    @Override
    public void onResult(int statusTag, TaskHolder holder) {

        if (statusTag == 12) {
            if (holder != null) {
                this.sendHandler.sendEmptyMessage(1001);
            } else {
                uploadCount++;
                this.sendHandler.obtainMessage();
                // With three photos the media-scan task runs on the sixth counted report.
                if (uploadCount == this.selectedImages.size() * 2) {
                    this.refreshMediaScan();
                }
            }

        } else if (statusTag == 1058) {

            if (holder == null) {
                this.sendHandler.sendEmptyMessage(1001);
            } else {
                try {
                    JSONObject json = new JSONObject(holder.name);
                    String code = json.getString("errorcode");
                    // {"errorcode":"0"} posts success; any other code, a missing key or malformed
                    // JSON posts failure.
                    if (code.equalsIgnoreCase("0")) {
                        this.sendHandler.sendEmptyMessage(1000);
                    } else {
                        this.sendHandler.sendEmptyMessage(1001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.sendHandler.sendEmptyMessage(1001);
                }
            }
        }
    }

    /**
     * Inserts at the selection start, clamped to 0 because it is -1 when there is no cursor, then
     * moves the cursor past the insertion; text "ab" with the cursor at 1 and code "[x]" becomes
     * "a[x]b" with the cursor at 4.
     */
    @Override
    public void onEmojiSelected(String code) {
        if (code == null) {
            return;
        }
        if (contentInput != null) {
            String storeText = contentInput.getText().toString();
            StringBuilder stringBuilder = new StringBuilder(storeText);
            int start = Math.max(contentInput.getSelectionStart(), 0);
            stringBuilder.insert(start, code);
            contentInput.setText(stringBuilder.toString());
            contentInput.setSelection(start + code.length());
        }

    }

    /**
     * Does nothing on a null result or an error; otherwise opens the TuSdk multi-edit component on
     * the given image and reports its output to PetLoseImageDelegate. onItemClick calls it with no
     * error and no fragment.
     */
    public void onImageEdited(TuSdkResult result, Error error,
                              TuFragment lastFragment) {
        if (result == null || error != null) return;

        TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(this, new PetLoseImageDelegate(this));

        // The edited image is also saved to the system album named below, and the component closes
        // itself when done.
        component.componentOption().editMultipleOption().setSaveToAlbum(true); // 保存到系统相册
        component
                .componentOption()
                .editMultipleOption()
                .setAutoRemoveTemp(true); // 预览完成之后 是否删除临时文件
        // 设置相册名称
        component.componentOption().editMultipleOption()
                .setSaveToAlbumName("PetPhotos");

        component
                .setImage(result.image)
                .setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true)
                .showComponent();
    }

    /**
     * Target file for the camera app; saved in onSaveInstanceState and read by the 1012 branch of
     * onActivityResult.
     */
    private File photoFile;

    /**
     * Shows a toast and does nothing when the SD card is unavailable. The file name is the user id
     * plus the current milliseconds plus ".jpg", and its directory is created first so the camera
     * app can write there.
     */
    public void openCamera() {
        if (!SdCardUtil.isSdCardAvailable()) {
            String tipMsg = this.getResources().getString(
                    R.string.sd_card_does_not_exist);
            Toast.makeText(this.getApplicationContext(), tipMsg, Toast.LENGTH_SHORT).show();
        } else {
            photoFile = new File(MediaPathManager.getInstance(this).getStorageDir(),
                    BaseApplication.userId + System.currentTimeMillis() + ".jpg");
            photoFile.getParentFile().mkdirs();
            // The shareable URI is what lets the external camera app write into photoFile; the
            // result comes back as request 1012.
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, photoFile)), 1012);
        }
    }

    /**
     * Any failure to reach the input method service is logged and ignored.
     */
    public void hideInputManager(View editText) {
        try {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(),
                            0);
        } catch (Exception e) {
            Log.e("PetLoseSend", "hideInputManager Catch error,skip it!", e);
        }
    }

    // The camera app may outlive this screen: the file it writes to is kept when it is recreated.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("camera_file");
    }

    /**
     * Camera and pet-picker results are matched by request code and return early; all other
     * results are told apart by resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult-requestCode=" + requestCode);

        if (requestCode == 1012 && resultCode == Activity.RESULT_OK)
        {
            // The camera path adds only while fewer than nine photos are held; the new item's
            // numbers equal the current size, so with three photos it gets 3.
            if (selectedImages.size() < 9)
            {
                selectedImages.add(
                        new ChildItem(
                                selectedImages.size(),
                                photoFile.getAbsolutePath(),
                                selectedImages.size(),
                                selectedImages.size()));
            }
            else
            {
                ToastHelper.showToast(
                        this.getApplicationContext(),
                        this.getString(R.string.WDSTR_WARN_SELECT_PHOTO_NUM, "0"));
            }

            // Runs on both branches so the grid always reflects the list.
            motionGridAdapter.notifyDataSetChanged();

            return;
        }
        else if(requestCode == 1010)
        {
            // Handled whatever the resultCode; only an Intent carrying a "petdetail" extra changes
            // the selection.
            if(data != null)
            {
                selectedPet = (PetInfo)data.getSerializableExtra("petdetail");
                if(selectedPet != null)
                {
                    petNameView.setText(selectedPet.name);
                }
            }
            return;
        }

        switch (resultCode)
        {
            case 1004:
                // Replaces the whole list with HttpHelper's entries, numbering from 1; two entries
                // become items 1 and 2.
                this.imagePaths = HttpHelper.getInstance().getEntries();

                selectedImages.clear();
                for (int index = 0; index < imagePaths.size() && selectedImages.size() <= 9; index++)
                {
                    ChildItem childItem = new ChildItem(index + 1, imagePaths.get(index), index + 1, index + 1);
                    selectedImages.add(childItem);
                }

                motionGridAdapter.notifyDataSetChanged();
                break;
            case 1002:
                // The picker returns the paths that remain; only when their count differs from the
                // adapter's are the missing items removed.
                ArrayList<String> paths = data.getStringArrayListExtra("imagelist");
                if (paths.size() != motionGridAdapter.getItems().size()) {
                    motionGridAdapter.removeMissing(paths);
                    motionGridAdapter.notifyDataSetChanged();
                }
                break;
            case 1001:
                // Replaces every item with a single item named "0" numbered 1.
                ChildItem item = new ChildItem(1, "0", 1, 1);
                motionGridAdapter.replaceAll(item);
                motionGridAdapter.notifyDataSetChanged();
                return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Tapping the input hides the emoji panel, resets its button icon and brings up the
            // keyboard.
            case R.id.edit_input:
                emojiPanelView.setVisibility(View.GONE);
                emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                emojiPanelView.invalidate();
                showInputManager(contentInput);
                break;
            case R.id.iv_emoticons_normal:
                // The emoji panel is created only on the first toggle and reused afterwards.
                if (emojiPanel == null) {
                    emojiPanel = new EmojiPanel(this, emojiPanelView);
                    emojiPanel.setListener(this);
                }

                if (emojiVisible) {
                    emojiVisible = false;
                    emojiPanelView.setVisibility(View.GONE);
                    emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                    emojiPanelView.invalidate();
                    showInputManager(contentInput);
                } else {
                    // Below API 19 the panel is shown here directly; from API 19 on this branch
                    // only sets the flag and hides the keyboard.
                    if (Build.VERSION.SDK_INT < 19) {
                        emojiPanelView.setVisibility(View.VISIBLE);
                        emojiPanelView.invalidate();
                    }
                    emojiVisible = true;
                    hideInputManager(contentInput);
                }

                break;
            case R.id.txt_select_pet:
                this.startActivityForResult(new Intent(this, PetsActivity.class), 1010);
                break;

            default:
                break;
        }
    }

    /**
     * PetApi is created and this activity added as its listener before any send can start, so
     * onResult receives all upload reports; the progress dialog ignores touches outside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pet_lose_send);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.petService = PetApi.createOssService(this);
        this.petService.addListener(this);

        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCanceledOnTouchOutside(false);

        this.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.blog_send, menu);

        return true;
    }

    /**
     * Unregisters from PetApi so no more reports arrive, then clears queued handler messages, temp
     * files and the shared HttpHelper entries that the 1004 branch reads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.petService.removeListener(this);

        this.dismissProgress7();

        // 移除所有Callback和Message
        this.sendHandler.removeCallbacksAndMessages(null);

        // 清理临时文件
        this.clearTempFiles();

        HttpHelper.getInstance().clearEntries();

    }

    /**
     * Labels shown by imageChooser; onItemSelected handles identify 0 as camera and 1 as gallery.
     */
    String[] chooserItems = new String[]{"拍照", "相册"};
    /**
     * While true, taps on the photo grid are ignored.
     */
    private boolean dragMode = false;
    private PopupContract imageChooser = new PopupSelector();
    /**
     * These three fields are copied from the inputs in onOptionsItemSelected right before
     * submitSend checks them.
     */
    String loseDetail = ""; //走失描述
    String loseAddress = "";
    String loseTime = "";
    String sendId = "";

    /**
     * Tapping a photo remembers its position and opens the editor on its decoded bitmap; tapping
     * the last cell opens the photo source chooser.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.grid_imglist:
                if (dragMode) return;
                if (position != imageGrid.getChildCount() - 1) {
                    this.selectedIndex = position;
                    Bitmap bm = BitmapLoader.loadBitmap(this.selectedImages.get(position).name);
                    TuSdkResult result = new TuSdkResult();
                    result.image = bm;
                    onImageEdited(result, null, null);
                } else {
                    imageChooser.show(this, chooserItems, this);
                }
                break;

        }
    }

    /**
     * Back while the emoji panel is on hides the keyboard panel and consumes the key, so
     * onBackPressed does not run; otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needSkip = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && emojiVisible) {
            emojiVisible = false;
            keyboardPanel.setVisibility(View.INVISIBLE);
            needSkip = true;
        }
        return needSkip || super.onKeyDown(keyCode, event);
    }

    /**
     * Every send tap reads all three inputs fresh, so edits made after a failed send are used; the
     * super result is returned either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_moment_send) {
            loseDetail = contentInput.getText().toString();
            loseAddress = addressInput.getText().toString();
            loseTime = timeInput.getText().toString();
            this.submitSend();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Paired with Analytics.onResume below so each visit is measured.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Marks each answered permission as asked in preferences, which feeds the XOR check in
     * checkPermissionsAndCapture, and collects the names of denied ones. An empty permissions
     * array, as when the request is interrupted, leaves the loop unrun and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        StringBuffer failedTitles = null;
        if (requestCode == this.permissionRequestCode)
        {
            int permissionLen = permissions.length;
            boolean result = true;
            for (int i = 0; i < permissionLen; i++)
            {
                String permission = permissions[i];

                PreferencesHelper.putBoolean(this, permission, true);

                if (failedTitles == null)
                    failedTitles = new StringBuffer();

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    result = result & true;
                }
                else
                {
                    result = result & false;
                    if (permission.equalsIgnoreCase("android.permission.CAMERA"))
                    {
                        failedTitles.append(getString(R.string.camera));
                    } else if (permission.equalsIgnoreCase("android.permission.RECORD_AUDIO")) {
                        failedTitles.append(getString(R.string.audio_recorder));
                    } else if (permission.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        failedTitles.append(getString(R.string.storage));
                    }
                }

                // Decides only after the last entry: the camera opens if all were granted; e.g.
                // camera granted and storage denied shows the error toast with the storage name.
                if (i == permissionLen - 1)
                {
                    if (result)
                    {
                        openCamera();
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.camera_permission_error, failedTitles.toString()), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * Exceptions are logged and ignored, like in hideInputManager.
     */
    public void showInputManager(View editText) {
        try {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, 0);
        } catch (Exception e) {
            Log.e("PetLoseSend", "hideInputManager Catch error,skip it!", e);
        }
    }
}
