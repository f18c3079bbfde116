/*
 * Composing a post moves through the camera or picker result, the send tap, the upload callbacks
 * and the post reply. onCreate clears the shared HttpHelper entries and, on first creation only,
 * launches the camera or album picker, whose results fill picturePaths. A tap on send either posts
 * text alone or first uploads the pictures under a fresh uploadId. onResult counts the upload
 * callbacks and sends the post once every one has come back. The 1755 reply is parsed on the UI
 * thread into a BlogItem for MainActivity.
 */
package ideal.pet.discovery.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ideal.oss.HttpHelper;
import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.JsonParser;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.model2.BlogItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new post from the home tab's compose menu: "send_select" 0 takes a picture with the
 * camera, 1 picks up to BaseApplication.maxCount pictures from the album (ImageScanActivity, into
 * the shared HttpHelper entries). Send uploads the pictures (two sizes each, under one upload id)
 * and then sends the post (1755). The sent post goes back to the home tab through MainActivity as
 * "newItem".
 */
public class SendBlogActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private EditText contentEdit;
    private TextView picNumText;
    private View sendButton;
    private PetHouseApi blogApi;
    private String content;
    /**
     * Paths to post; after an album pick this becomes a copy of the shared HttpHelper entries.
     */
    private ArrayList<String> picturePaths = new ArrayList<String>();
    /**
     * Names the picture upload and goes with the post so the server can match the pictures; it is
     * "" for a text-only post.
     */
    private String uploadId = "";
    /**
     * Successful upload callbacks so far; it is reset on each tap on send.
     */
    private int uploadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_blog);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        contentEdit = (EditText) findViewById(R.id.send_blog_content);
        picNumText = (TextView) findViewById(R.id.send_blog_pic_num);
        sendButton = findViewById(R.id.send_blog_button);
        sendButton.setOnClickListener(this);
        blogApi = PetHouseApi.createOssService(this);
        blogApi.addListener(this);
        // Clearing the shared entries keeps pictures picked on an earlier screen out of this post.
        HttpHelper.getInstance().clearEntries();
        // Only on first creation, so recreating the activity does not launch the camera or picker
        // again.
        if (savedInstanceState == null) {
            // A missing extra defaults to 1, the album.
            if (getIntent().getIntExtra("send_select", 1) == 0) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed temporary path, which onActivityResult reads back.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, new File(MediaPathManager.getInstance(this).getImageTempPath())));
                // Without a camera app nothing is launched, and a text-only post is still
                // possible.
                if (camera.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(camera, 1);
                }
            } else {
                startActivityForResult(new Intent(this, ImageScanActivity.class).putExtra("ImageMode", 1002), 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo replaces any earlier pictures with the single temporary file.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            picturePaths.clear();
            picturePaths.add(MediaPathManager.getInstance(this).getImageTempPath());
        } else if (requestCode == 2 && resultCode == 1004) {
            picturePaths = new ArrayList<String>(HttpHelper.getInstance().getEntries());
        }
        picNumText.setText(String.valueOf(picturePaths.size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        blogApi.removeListener(this);
        HttpHelper.getInstance().clearEntries();
    }

    @Override
    public void onClick(View v) {
        // Stored in a field because sendBlog runs later on another thread and onBlogSent reuses
        // it.
        content = contentEdit.getText().toString().trim();
        // A post needs text, at least one picture, or both.
        if (TextUtils.isEmpty(content) && picturePaths.isEmpty()) {
            Toast.makeText(this, R.string.blog_send_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled to prevent a double send, and only showFailure enables it
        // again.
        sendButton.setEnabled(false);
        uploadedCount = 0;
        if (picturePaths.isEmpty()) {
            uploadId = "";
            sendBlog();
        } else {
            uploadId = AppUtil.generateSignToken();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    blogApi.uploadImages(getApplicationContext(), picturePaths, uploadId, picturePaths.size(), 600, 1024, 320, 320);
                }
            });
        }
    }

    private void sendBlog() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                blogApi.sendBlog(BaseApplication.userId, "", content, picturePaths.size(), uploadId, "image");
            }
        });
    }

    @Override
    public void onResult(int code, final TaskHolder task) {
        if (code == 12) {
            // Each picture is uploaded in two sizes; the post is sent once all of them are up.
            if (task == null) {
                uploadedCount++;
                // Two uploads per picture: with 3 pictures the 6th callback sends the post.
                if (uploadedCount == picturePaths.size() * 2) {
                    sendBlog();
                }
            } else {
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
            // A null task throws NullPointerException, which the catch below turns into a failure.
            JSONObject reply = new JSONObject(task.name);
            // getString throws if errorcode is missing, which also ends in showFailure.
            if (!reply.getString("errorcode").equals("0")) {
                showFailure();
                return;
            }
            BlogItem item = JsonParser.parseBlogInfo(reply.optString("content"));
            // If the server's content does not parse, a local item is built from what was sent, so
            // the home tab can still show the post.
            if (item == null) {
                item = new BlogItem();
                item.userId = BaseApplication.userId;
                item.content = content;
                item.picPath = uploadId;
                item.picNum = picturePaths.size();
                item.type = "image";
            }
            Intent intent = new Intent(this, MainActivity.class).putExtra("newItem", item);
            // taskstatus is optional: the "{}" default yields errorcode -1, so no task-completion
            // extras are added.
            JSONObject taskStatus = new JSONObject(reply.optString("taskstatus", "{}"));
            if (taskStatus.optInt("errorcode", -1) == 0) {
                intent.putExtra("isFinishTask", true);
                intent.putExtra("task_type", getString(R.string.finish_newbietask_blog));
                intent.putExtra("task_point", taskStatus.optString("points"));
            }
            startActivity(intent);
            // Finishing keeps the back button from returning to a composer whose post is already
            // sent.
            finish();
        } catch (JSONException | NullPointerException e) {
            showFailure();
        }
    }
}
