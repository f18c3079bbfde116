/*
 * Publishes a short video post in two phases. Tapping send checks the video file, writes a cover
 * JPEG and starts the upload on a background task. The uploader reports back through onResult,
 * which counts successful parts under the current requestId and, after the second, starts
 * UploadVideoTask to send the post. The 1755 reply is handled on the UI thread: success opens
 * MainActivity with the new post and closes this screen, and any failure re-enables the send
 * button. The emoji panel is created on first use and edits the same text field.
 */
package ideal.pet.discovery.ui.send.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.JsonParser;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.model.PetInfo;
import ideal.pet.model2.BlogItem;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.view.KeyboardListenRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a short video post: the recorded file ("video_path") is uploaded with a picture of it under
 * one upload id (requestId), then the post is sent (1755, type "video"). The sent post goes back to
 * the home tab through MainActivity as "newItem".
 */
public class SendVideoBlogActivity extends BaseActivity implements View.OnClickListener, ResultCallback,
        EmojiPanel.EmojiPanelListener {
    TextView inputNumTip;
    EditText inputEdit;
    LinearLayout emojiContainer;
    LinearLayout keyboardContainer;
    /**
     * Each tap on the emoji button flips this flag, then sets the panel's visibility and the
     * button icon to match it.
     */
    boolean emojiVisible = false;
    ImageView emojiButton;
    PetHouseApi imageUploader;
    PetInfo selectedPet = new PetInfo();
    String blogText = "";
    /**
     * A new value is made on every send tap. It also becomes the post's picPath when the server
     * reply holds no post that parses.
     */
    String requestId;
    private String videoPath;
    private View sendButton;
    private EmojiPanel emojiPanel;
    /**
     * Counts successful upload parts since the last send tap. It is reset there so a retry counts
     * again from zero.
     */
    private int uploadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video_blog);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        videoPath = getIntent().getStringExtra("video_path");
        selectedPet.petId = "";
        inputEdit = (EditText) findViewById(R.id.send_video_content);
        inputNumTip = (TextView) findViewById(R.id.send_video_input_num);
        emojiButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emojiContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        keyboardContainer = (LinearLayout) findViewById(R.id.send_video_keyboard_layout);
        sendButton = findViewById(R.id.send_video_button);
        inputEdit.addTextChangedListener(new InputCountWatcher(this));
        ((KeyboardListenRelativeLayout) findViewById(R.id.container)).addKeyboardListener(new KeyboardStateListener(this));
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The listener added here routes the uploader's results to onResult. onDestroy removes it
        // so that results stop reaching this screen once it is gone.
        imageUploader = PetHouseApi.createOssService(this);
        imageUploader.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUploader.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_emoticons_normal) {
            if (emojiPanel == null) {
                emojiPanel = new EmojiPanel(this, emojiContainer);
                emojiPanel.setListener(this);
            }
            emojiVisible = !emojiVisible;
            emojiContainer.setVisibility(emojiVisible ? View.VISIBLE : View.GONE);
            emojiButton.setImageResource(emojiVisible ? R.drawable.chatting_biaoqing_btn_enable
                    : R.drawable.chatting_biaoqing_btn_normal);
        } else if (v.getId() == R.id.send_video_button) {
            // This check runs before the button is disabled. With no path, or no regular file at
            // it, nothing is uploaded and the user can tap again.
            if (videoPath == null || !new File(videoPath).isFile()) {
                Toast.makeText(this, R.string.send_failure_please, Toast.LENGTH_SHORT).show();
                return;
            }
            blogText = inputEdit.getText().toString().trim();
            // The button stays disabled until the post is sent or showFailure runs, so a second
            // tap cannot start another upload under a new requestId.
            sendButton.setEnabled(false);
            uploadedCount = 0;
            requestId = AppUtil.generateSignToken();
            final String coverPath = saveCover();
            // The cover file is written on this thread first; only the upload itself runs on
            // TaskExecutor.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    imageUploader.uploadVideo(getApplicationContext(), videoPath, coverPath, requestId, 600, 1024, 320, 320);
                }
            });
        }
    }

    /**
     * The first frame of the video as a picture file, which is uploaded as the post's cover.
     */
    private String saveCover() {
        String path = MediaPathManager.getInstance(this).getImageTempPath();
        // MINI_KIND asks for a small thumbnail. When none can be made (null), a blank 320x240
        // RGB_565 bitmap is used so that a cover file is still written.
        Bitmap cover = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (cover == null) {
            cover = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // The cover is saved as JPEG at quality 90. An IOException is only logged and the path
            // is returned anyway, so the upload gets whatever the file holds.
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onResult(int code, final TaskHolder task) {
        if (code == 12 || code == 14) {
            // The video and then its cover in two sizes: the post is sent after both cover parts.
            if (code == 12 && task == null) {
                // Only code 12 with a null task counts as a success; code 14, or 12 with a task,
                // goes to showFailure. Example: two successes bring the count to 2 and start the
                // send once; a third would make 3 and not send again.
                uploadedCount++;
                if (uploadedCount == 2) {
                    TaskExecutor.execute(new UploadVideoTask(this));
                }
            } else {
                // The toast and button change are posted with runOnUiThread, so they run on the UI
                // thread whichever thread calls onResult.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailure();
                    }
                });
            }
        } else if (code == 1755) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBlogSent(task);
                }
            });
        }
    }

    private void showFailure() {
        sendButton.setEnabled(true);
        Toast.makeText(this, R.string.send_failure_please, Toast.LENGTH_SHORT).show();
    }

    private void onBlogSent(TaskHolder task) {
        try {
            JSONObject reply = new JSONObject(task.name);
            // The reply is the JSON text held in task.name. An errorcode other than "0" is a
            // failure, and a missing errorcode throws, which fails too.
            if (!reply.getString("errorcode").equals("0")) {
                showFailure();
                return;
            }
            BlogItem item = JsonParser.parseBlogInfo(reply.optString("content"));
            // When content does not parse into a post, a local one is built from the sent text and
            // requestId, so the home list can still show it.
            if (item == null) {
                item = new BlogItem();
                item.content = blogText;
                item.picPath = requestId;
                item.picNum = 1;
                item.type = "video";
            }
            Intent intent = new Intent(this, MainActivity.class).putExtra("newItem", item);
            // taskstatus defaults to "{}" and its errorcode to -1, so only an explicit 0 adds the
            // task extras. Example: {"errorcode":0,"points":"5"} gives isFinishTask true and
            // task_point "5".
            JSONObject taskStatus = new JSONObject(reply.optString("taskstatus", "{}"));
            if (taskStatus.optInt("errorcode", -1) == 0) {
                intent.putExtra("isFinishTask", true);
                intent.putExtra("task_type", getString(R.string.finish_newbietask_blog));
                intent.putExtra("task_point", taskStatus.optString("points"));
            }
            startActivity(intent);
            finish();
        } catch (JSONException | NullPointerException e) {
            showFailure();
        }
    }

    @Override
    public void onDelete() {
        // Sends a Delete key press, so the field removes the character before the cursor as the
        // keyboard's backspace would.
        inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onEmojiSelected(String emojiName) {
        // getSelectionStart gives -1 when the field has no cursor. Clamping it to 0 then inserts
        // the emoji at the start of the text.
        int start = Math.max(inputEdit.getSelectionStart(), 0);
        inputEdit.getText().insert(start, emojiName);
    }
}
