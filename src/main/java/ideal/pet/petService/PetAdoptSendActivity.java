/*
 * Builds and sends a pet adoption post made of photos, a chosen pet, a province and city, and a
 * free-text detail. The photo grid is filled from the camera (after runtime permission checks) or
 * from ImageScanActivity, and other screens return the pet and location through onActivityResult.
 * Choosing the send menu item validates the form, then uploads the photos through PetApi. onResult
 * counts the upload callbacks and starts PetAdoptSubmitRunnable when all are in. The submit reply
 * comes back to onResult and is passed through MessageHandler as message 1000 or 1001, which
 * either finishes the screen or shows a failure toast.
 */
package ideal.pet.petService;

import android.Manifest;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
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
import ideal.pet.model2.LocationItem;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;

public class PetAdoptSendActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupSelector.ItemSelectListener, ResultCallback, EmojiPanel.EmojiPanelListener {
    /**
     * Request code passed to askPermissions; onRequestPermissionsResult ignores any other code.
     */
    private final int permissionRequestCode = 8;
    private EditText inputEdit;
    private TextView locationText, selectPetText;
    private DragGrid imageGrid;
    DragGridAdapter adapter;
    ImageView emojiButton;
    ArrayList<ChildItem> selectedImages = new ArrayList<ChildItem>();
    private File cameraFile;
    PetApi uploadHelper;
    private AlertDialog progressDialog;
    private KeyboardListenRelativeLayout keyboardLayout;
    private EmojiPanel emojiKeyboard;
    View emojiContainer, keyboardView;
    boolean emojiShowing;
    private PopupContract imagePicker = new PopupSelector();
    /**
     * Order matters: onItemSelected treats index 0 as camera and index 1 as album.
     */
    String[] pickOptions = {"拍照", "相册"};
    private boolean isSending = false;
    PetInfo selectedPet;
    String cameraImagePath = null;
    LocationItem location = new LocationItem();
    String adoptDetail = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    String uploadDir = "";
    /**
     * Count of successful upload callbacks for the current send; submitAdoptPost resets it to 0
     * before each upload batch.
     */
    private int uploadedCount = 0;
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    int selectedIndex = -1;
    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity; results from onResult are posted to it.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Result code 1006 tells the launching screen that a post was sent; the extra bundle is not
     * read.
     */
    private void onSendSucceeded(Bundle extra) {
        ToastHelper.showToast(getApplicationContext(), getString(R.string.sendsucc));
        dismissProgressDialog();
        setResult(1006, null);
        finish();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    private void onSendFailed() {
        dismissProgressDialog();
        ToastHelper.showToast(this, getString(R.string.sendfail));
    }

    private void initViews() {
        emojiContainer = findViewById(R.id.emoji_face_container);
        keyboardView = findViewById(R.id.keyBroadLayout);
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.layout_keyboard_listen);
        keyboardLayout.addKeyboardListener(new PetAdoptKeyboardListener(this));
        emojiButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emojiButton.setOnClickListener(this);
        selectPetText = (TextView) findViewById(R.id.txt_select_pet);
        selectPetText.setOnClickListener(this);

        locationText = (TextView) findViewById(R.id.txt_pet_location);
        // Shows the location only when both parts are present, e.g. province and city from the
        // account set in onCreate; otherwise a prompt to pick one.
        if (!TextUtils.isEmpty(location.province) && !TextUtils.isEmpty(location.city)) {
            locationText.setText(AppUtil.trimCityName(location.province) + " " + AppUtil.trimCityName(location.city));
        }  else {
            locationText.setText(getString(R.string.txt_location_select));
        }
        locationText.setOnClickListener(this);

        inputEdit = (EditText) findViewById(R.id.edit_input);
        inputEdit.setOnClickListener(this);
        imageGrid = (DragGrid) findViewById(R.id.grid_imglist);
        // The adapter holds the same selectedImages list, so later changes to that list only
        // appear after notifyDataSetChanged.
        adapter = new DragGridAdapter(this, selectedImages, imageLoader);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(this);

    }

    private void showProgressDialog(String content) {
        // One dialog is reused; its window content is set only after show(), so dialog_progress is
        // applied again on every call.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).create();
        }
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView dialogContent = (TextView) window.findViewById(R.id.dialog_content);
        dialogContent.setText(content);
    }

    private void deleteImageFromGallery(final String filePath) {
        // Looks up the gallery row whose stored file path equals filePath; deleting through its
        // content URI removes both the media entry and the file.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID
                }, MediaStore.Images.Media.DATA + "=?", new String[]{
                        filePath
                }, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int result = getContentResolver().delete(contentUri, null, null);
            // Only the count of deleted rows is checked here; nothing else depends on it.
            if (result == 1) {

            }
        } else {
            // 不在媒体库中的文件直接删除
            new File(filePath).delete();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Checks run in a fixed order and stop at the first gap: photos, pet, pet id, detail text,
     * then both location parts. Each gap gets its own toast.
     */
    private void submitAdoptPost() {
        if (selectedImages.size() == 0) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.txt_pet_send_pic_empty));
            return;
        }

        if (selectedPet == null) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.txt_pet_send_pet_empty));
            return;
        }
        if (TextUtils.isEmpty(selectedPet.petId)) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.txt_pet_send_pet_empty));
            return;
        }
        if (TextUtils.isEmpty(adoptDetail)) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.txt_pet_send_adopt_detail_empty));
            return;
        }
        if (TextUtils.isEmpty(location.province) || TextUtils.isEmpty(location.city)) {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.txt_location_emtpy));
            return;
        }

        showProgressDialog(getString(R.string.sending));
        ArrayList<String> uploadImagePaths = new ArrayList<String>();
        // Each photo is uploaded from its cached copy when ImageUtils has one, and from its own
        // path otherwise.
        for (ChildItem child : selectedImages) {
            String cachePath = ImageUtils.getCachedImagePath(child.name);
            if (!TextUtils.isEmpty(cachePath)) {
                uploadImagePaths.add(cachePath);
            } else {
                uploadImagePaths.add(child.name);
            }
        }

        // A new upload directory token is made for each send, and the counter is reset, so
        // callbacks from a previous attempt are not added to this one.
        uploadDir = AppUtil.generateSignToken();
        uploadedCount = 0;
        // The count passed is the number of paths, which equals selectedImages.size(); onResult
        // compares against that same size.
        uploadHelper.uploadImages(this, uploadImagePaths, uploadDir, uploadImagePaths.size(), 600, 1024, 320, 320);
    }

    private void finishUpload() {
        // The post is submitted off the UI thread; its reply arrives in onResult with request code
        // 1057.
        TaskExecutor.execute(new PetAdoptSubmitRunnable(this));
    }

    public void hideInputManager(View v) {
        try {
            // Any exception from the input method service is logged and ignored, so the emoji
            // toggle still works.
            InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("Tomlee", "hideInputManager Catch error,skip it!", e);
        }
    }

    public void showInputManager(View v) {
        try {
            InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.showSoftInput(v, 0);
        } catch (Exception e) {
            Log.e("Tomlee", "hideInputManager Catch error,skip it!", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.blog_send, menu);
        return true;
    }

    @Override
    public void onResult(int requestCode, TaskHolder response) {
        // Code 12 is an upload callback: null means one upload finished, and anything else fails
        // the whole send.
        if (requestCode == 12) {
            if (response == null) {
                uploadedCount++;
                handler.obtainMessage();
                // Two callbacks are expected per photo. For example, with 3 photos, finishUpload
                // runs on the 6th successful callback.
                if (uploadedCount == selectedImages.size() * 2) {
                    finishUpload();
                }
            } else {
                handler.sendEmptyMessage(1001);
            }
        } else if (requestCode == 1057) {
            // Code 1057 is the submit reply: a JSON body whose "errorcode" must be "0" (compared
            // ignoring case) for success; a missing key, bad JSON or null reply all count as
            // failure.
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response.name);
                    String errorCode = jsonObj.getString("errorcode");
                    if (errorCode.equalsIgnoreCase("0")) {
                        handler.sendEmptyMessage(1000);
                    } else {
                        handler.sendEmptyMessage(1001);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1001);
                }

            } else {
                handler.sendEmptyMessage(1001);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoji panel and consumes the key; only a second press reaches the
        // normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && emojiShowing) {
            emojiShowing = false;
            keyboardView.setVisibility(View.INVISIBLE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDelete() {
        if (inputEdit != null) {
            // Sends a synthetic soft-keyboard DEL key so the EditText deletes before the cursor
            // the same way a real keyboard would.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputEdit.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        if (key != null) {
            if (inputEdit != null) {
                String originalText = inputEdit.getText().toString();
                StringBuilder builder = new StringBuilder(originalText);
                // getSelectionStart can be -1 when there is no cursor, so it is clamped to 0. For
                // example, with "ab", the cursor at 1 and key "[x]", the text becomes "a[x]b" and
                // the cursor moves to 4.
                int start = inputEdit.getSelectionStart();
                start = Math.max(start, 0);
                builder.insert(start, key);
                inputEdit.setText(builder.toString());
                inputEdit.setSelection(start + key.length());
            }
        }
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a destroyed screen alive;
     * messages are dropped once it is gone.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<PetAdoptSendActivity> activityRef;

        public MessageHandler(PetAdoptSendActivity activity) {
            activityRef = new WeakReference<PetAdoptSendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1000:
                        // Messages sent with sendEmptyMessage carry no obj, so this is null on
                        // that path.
                        Bundle extraData = (Bundle) msg.obj;
                        activityRef.get().inputEdit.setText("");
                        activityRef.get().selectedPaths.clear();
                        activityRef.get().onSendSucceeded(extraData);
                        break;
                    case 1001:
                        activityRef.get().selectedPaths.clear();
                        activityRef.get().onSendFailed();
                        break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(int index, Bundle extras) {
        switch (index) {
            case 0:
                checkCameraPermission();
                break;
            case 1:
                // The grid's last cell is the add button, so the album may return at most
                // childCount - 1 images.
                BaseApplication.setMaxCount(imageGrid.getChildCount() - 1);
                Intent intent = new Intent(this, ImageScanActivity.class);
                intent.putExtra("ImageMode", 1002);
                startActivityForResult(intent, 1011);
                break;
        }
    }

    private void checkCameraPermission() {
        // Before runtime permissions exist, the camera opens without any check.
        if (!DeviceInfo.supportsRuntimePermissions()) {
            openCamera();
            return;
        }

        boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA);
        boolean hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasCameraPermission && hasStoragePermission) {
            openCamera();
        } else {
            // The preference marks a permission that was already requested once. Never asked gives
            // false ^ false = false, so it is requested. Denied once gives true ^ true = false, so
            // it is requested again. Denied with "don't ask again" gives false ^ true = true, so
            // the app can only send the user to settings.
            boolean storageRequestBlocked = shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ^ PreferencesHelper.getBoolean(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            boolean cameraRequestBlocked = shouldShowPermissionRationale(Manifest.permission.CAMERA) ^ PreferencesHelper.getBoolean(this, Manifest.permission.CAMERA, false);

            if ((storageRequestBlocked && !hasStoragePermission) ||  // 缺少的权限已不能再直接请求
                    (cameraRequestBlocked && !hasCameraPermission)) {
                // 提示用户去开启权限
                showConfirmDialog(R.string.camera_permission_error4, R.string.cancel, R.string.open);
            } else {
                // Only the missing permissions are requested, so the result callback may get one
                // or two entries.
                List<String> requestPermissions = new ArrayList<String>();
                if (!hasCameraPermission) {
                    requestPermissions.add(Manifest.permission.CAMERA);
                }
                if (!hasStoragePermission) {
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!requestPermissions.isEmpty()) {
                    askPermissions(requestPermissions.toArray(new String[0]), permissionRequestCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {      // 由于有可能同时请求2个权限，所以这里用循环
            int index = 0;
            boolean isAllGranted = true;
            StringBuffer permissionBuffer = null;
            for (String permission : permissions) {
                // Records that this permission has now been asked, which the XOR test in
                // checkCameraPermission depends on.
                PreferencesHelper.putBoolean(this, permission, true);

                if (permissionBuffer == null) {
                    permissionBuffer = new StringBuffer();
                }

                // grantResults is read at the same index as permissions; index counts the loop
                // steps.
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted &= true;
                } else {
                    isAllGranted = false;
                    if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        permissionBuffer.append(getString(R.string.camera));
                    } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        permissionBuffer.append(getString(R.string.audio_recorder));
                    } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionBuffer.append(getString(R.string.storage));
                    }
                }

                // The outcome is decided only at the last entry, once every denial has been added
                // to the message. An empty permissions array does nothing.
                if (index == permissions.length - 1) {
                    if (isAllGranted) {
                        openCamera();
                    } else {
                        Toast.makeText(this, getString(R.string.camera_permission_error, permissionBuffer.toString()), Toast.LENGTH_SHORT).show();
                    }
                }

                index++;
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
        cameraFile = (File) savedInstanceState.getSerializable("camera_file");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("onActivityResult-requestCode=" + requestCode);
        // The camera result is read from cameraFile, which onRestoreInstanceState puts back if the
        // screen was recreated while the camera was open. The list is capped at 9 photos.
        if (requestCode == 1012 && resultCode == RESULT_OK) {
            // The new item's indices all equal the current list size, so they match its position
            // once it is added.
            if (selectedImages.size() < 9) {
                selectedImages.add(new ChildItem(selectedImages.size(), cameraFile.getAbsolutePath(), selectedImages.size(), selectedImages.size()));
            } else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.WDSTR_WARN_SELECT_PHOTO_NUM, "0"));
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 1010) {
            if (data != null) {
                selectedPet = (PetInfo) data.getSerializableExtra("petdetail");
                if (selectedPet != null) {
                    selectPetText.setText(selectedPet.name);
                }
            }
        } else if (requestCode == 1013) {
            if (data != null) {
                LocationItem dataLocation = (LocationItem) data.getSerializableExtra("location_item");
                if (dataLocation != null) {
                    location.province = dataLocation.province;
                    location.city = dataLocation.city;
                    locationText.setText(AppUtil.trimCityName(location.province) + " " + AppUtil.trimCityName(location.city));
                }
            }
        } else {
            // Any other request, such as the album scan (1011), is handled by resultCode rather
            // than by requestCode.
            switch (resultCode) {
                case 1001:
                    // Result 1001 resets the adapter to a single item with name "0".
                    adapter.replaceAll(new ChildItem(1, "0", 1, 1));
                    adapter.notifyDataSetChanged();
                    break;
                case 1002:
                    ArrayList<String> chosenImages = data.getStringArrayListExtra("imagelist");
                    // Result 1002 lists the images that are still chosen; the adapter drops the
                    // others only when the counts differ.
                    if (chosenImages.size() != adapter.getItems().size()) {
                        adapter.removeMissing(chosenImages);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Result 1004 rebuilds the photo list from the selection held by the
                    // HttpHelper singleton, with indices starting at 1.
                    selectedPaths = HttpHelper.getInstance().getEntries();
                    selectedImages.clear();
                    for (int i = 0; i < selectedPaths.size() && selectedImages.size() <= 9; i++) {
                        selectedImages.add(new ChildItem(i + 1, selectedPaths.get(i), i + 1, i + 1));
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoticons_normal:
                if (emojiKeyboard == null) {
                    emojiKeyboard = new EmojiPanel(this, emojiContainer);
                    emojiKeyboard.setListener(this);
                }
                // The same button toggles the panel; closing it restores the icon and brings the
                // soft keyboard back for the text field.
                if (emojiShowing) {
                    emojiShowing = false;
                    emojiContainer.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                    emojiContainer.invalidate();
                    showInputManager(inputEdit);
                } else {
                    // On KitKat and later this branch only sets the flag and hides the keyboard;
                    // container visibility is not changed here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        emojiContainer.setVisibility(View.VISIBLE);
                        emojiContainer.invalidate();
                    }
                    emojiShowing = true;
                    hideInputManager(inputEdit);
                }
                break;
            case R.id.edit_input:
                // Tapping the text field always closes the emoji panel and shows the keyboard, but
                // emojiShowing is not reset here.
                emojiContainer.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                emojiContainer.invalidate();
                showInputManager(inputEdit);
                break;
            case R.id.txt_select_pet:
                Intent intent = new Intent(this, PetsActivity.class);
                startActivityForResult(intent, 1010);
                break;
            case R.id.txt_pet_location:
                Intent locIntent = new Intent(this, SelectProvinceActivity.class);
                startActivityForResult(locIntent, 1013);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_adopt_send);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The activity registers as the upload listener here and unregisters in onDestroy, so
        // upload and submit results reach onResult only while the screen exists.
        uploadHelper = PetApi.createOssService(this);
        uploadHelper.addListener(this);
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setCanceledOnTouchOutside(false);
        // Location defaults to the account's province and city; it must be set before initViews,
        // which reads it to fill the location label.
        LocationItem currentAccount = BaseApplication.getCurrentAccount();
        location.province = currentAccount.province;
        location.city = currentAccount.city;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadHelper.removeListener(this);
        dismissProgressDialog();
        // Drops queued 1000 and 1001 messages so none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
        deleteTempDirectory();
        // Clears the shared album selection so the next screen that reads it starts empty.
        HttpHelper.getInstance().clearEntries();
    }

    private void deleteTempDirectory() {
        // Removes every file in the folder that holds cameraImagePath, through the gallery where
        // it has a row, and then the folder itself. Any failure is printed and skipped.
        if (cameraImagePath != null) {
            try {
                File file = new File(cameraImagePath);
                File tempDir = file.getParentFile();
                if (tempDir != null && tempDir.exists() && tempDir.isDirectory()) {
                    File[] children = tempDir.listFiles();
                    for (File child : children) {
                        deleteImageFromGallery(child.getAbsolutePath());
                    }
                    tempDir.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.grid_imglist:
                if (!isSending) {
                    // Every cell except the last edits its photo and records its index in
                    // selectedIndex; the last cell opens the camera/album chooser. Taps are
                    // ignored while isSending is set.
                    if (position != imageGrid.getChildCount() - 1) {
                        selectedIndex = position;
                        Bitmap bitmap = BitmapLoader.loadBitmap(selectedImages.get(position).name);
                        TuSdkResult result = new TuSdkResult();
                        result.image = bitmap;
                        onImageEdited(result, null, null);
                    } else {
                        imagePicker.show(this, pickOptions, this);
                    }
                }
                break;
        }
    }

    public void onImageEdited(TuSdkResult result, Error error, TuFragment lastFragment) {
        // Runs only when there is an image and no error. The editor saves the result to the
        // "pawnest" album, removes its temp files, and closes itself when done;
        // PetAdoptImageDelegate receives the output.
        if (result != null && error == null) {
            TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(this, new PetAdoptImageDelegate(this));
            component.componentOption().editMultipleOption().setSaveToAlbum(true);
            component.componentOption().editMultipleOption().setAutoRemoveTemp(true);
            component.componentOption().editMultipleOption().setSaveToAlbumName("pawnest");
            component.setImage(result.image).setTempFilePath(result.imageFile).setAutoDismissWhenCompleted(true).showComponent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPause(this);
    }

    public void openCamera() {
        if (SdCardUtil.isSdCardAvailable()) {
            // The file name combines the user id and the current time in milliseconds, so each
            // shot gets a new file in the app's storage directory.
            cameraFile = new File(MediaPathManager.getInstance(this).getStorageDir(), BaseApplication.userId + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            // The camera app writes the full image into the shareable URI, and onActivityResult
            // picks it up under request code 1012.
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT,
                                    AppUtil.getShareableUri(this, cameraFile)),
                    1012);
        } else {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_moment_send) {
            // Reads the text at send time into adoptDetail, which submitAdoptPost validates.
            adoptDetail = inputEdit.getText().toString();
            submitAdoptPost();
        }
        return super.onOptionsItemSelected(item);
    }

}
