/*
 * Composes and sends a help question. onActivityResult fills in the pet (returned by PetsActivity)
 * and the picture paths (taken from HttpHelper after the picker returns). Pressing send collects
 * the title, content and category, then starts UploadRecourseImageTask, or ShareRecourseTask
 * directly when there are no pictures. CommunityApi and FosterPetFetcher both report to onResult
 * while the activity is resumed. onResult counts the upload results, starts the post once the
 * count is complete, and turns each outcome into a message for SendHandler, which closes the
 * dialog and either finishes or shows a failure toast.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ideal.oss.HttpHelper;
import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.community.model.PetInfo;
import ideal.pet.discovery.ui.send.ImageScanActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Asks the community for help: a titled question of one type, about one of the user's pets, with
 * pictures. The pictures are uploaded first (two stored sizes each), then the question is posted;
 * a posted question closes the screen with result 4112.
 */
public class RecourseActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /** What the user is about to post. */
    static class Recourse {
        String title;
        String content;
        String category;
        /**
         * Defaults to an empty PetInfo, so a question can be sent without a chosen pet.
         */
        PetInfo pet = new PetInfo();
        String signToken;
        /**
         * Replaced as a whole when the picker returns; when it is empty, sending skips the upload
         * step.
         */
        ArrayList<String> imagePaths = new ArrayList<String>();
    }

    CommunityApi communityApi;
    FosterPetFetcher imageUploader;
    Recourse recourse = new Recourse();

    private EditText titleEdit;
    private EditText contentEdit;
    private RadioGroup typeGroup;
    private TextView petText;
    private TextView picText;
    private CommentDialog loadingDialog;
    /**
     * Counts successful upload results for the current send only.
     */
    private int uploadedCount = 0;
    /**
     * Built in a field initializer, so its messages run on the thread that creates the activity.
     */
    private SendHandler handler = new SendHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recourse);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        communityApi = CommunityApi.getInstance();
        imageUploader = FosterPetFetcher.getInstance();
        titleEdit = (EditText) findViewById(R.id.recourse_title_edt);
        contentEdit = (EditText) findViewById(R.id.recourse_content_edt);
        typeGroup = (RadioGroup) findViewById(R.id.recourse_type_group);
        petText = (TextView) findViewById(R.id.recourse_pet_tv);
        picText = (TextView) findViewById(R.id.recourse_pic_tv);
        loadingDialog = new CommentDialog(this);
        petText.setOnClickListener(this);
        picText.setOnClickListener(this);
        findViewById(R.id.recourse_send_tv).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sources deliver to onResult, so they are registered and removed as a pair.
        communityApi.addListener(this);
        imageUploader.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        communityApi.removeListener(this);
        imageUploader.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recourse_pet_tv:
                // Started for a result so that PetsActivity returns the tapped pet instead of
                // opening its page.
                startActivityForResult(new Intent(this, PetsActivity.class), 1010);
                break;
            case R.id.recourse_pic_tv:
                BaseApplication.setMaxCount(9);
                startActivityForResult(new Intent(this, ImageScanActivity.class).putExtra("ImageMode", 1002), 1);
                break;
            case R.id.recourse_send_tv:
                recourse.title = titleEdit.getText().toString().trim();
                recourse.content = contentEdit.getText().toString().trim();
                // The texts are trimmed first, so a title or content of only spaces blocks
                // sending.
                if (TextUtils.isEmpty(recourse.title) || TextUtils.isEmpty(recourse.content)) {
                    Toast.makeText(this, getString(R.string.message_can_not_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                int checked = typeGroup.getCheckedRadioButtonId();
                // Any other id, including -1 when no button is checked, gives "zonghe".
                recourse.category = checked == R.id.recourse_type_yiliao ? "yiliao"
                        : checked == R.id.recourse_type_yanghu ? "yanghu" : "zonghe";
                loadingDialog.showProgress(getString(R.string.sending));
                // Reset on every send so results from an earlier, failed attempt do not count
                // toward this one.
                uploadedCount = 0;
                if (recourse.imagePaths.isEmpty()) {
                    TaskExecutor.execute(new ShareRecourseTask(this));
                } else {
                    TaskExecutor.execute(new UploadRecourseImageTask(this));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both request 1010 and a "petdetail" extra; leaving the pet list without a tap
        // keeps the previous pet.
        if (1010 == requestCode && data != null && data.getSerializableExtra("petdetail") != null) {
            recourse.pet = (PetInfo) data.getSerializableExtra("petdetail");
            petText.setText(recourse.pet.name);
        } else if (1 == requestCode && (1001 == resultCode || 1004 == resultCode)) {
            // Only result codes 1001 and 1004 from the picker replace the picture list; the count
            // is shown in picText.
            recourse.imagePaths = HttpHelper.getInstance().getEntries();
            picText.setText(String.valueOf(recourse.imagePaths.size()));
        }
    }

    @Override
    public void onResult(int action, TaskHolder holder) {
        switch (action) {
            case 12:
                // Each picture is stored twice; the question goes out once all of them are.
                if (holder == null) {
                    // A null holder counts one stored copy. With 3 pictures, the sixth null result
                    // starts ShareRecourseTask. Any non-null holder is a failed upload.
                    uploadedCount++;
                    if (uploadedCount == recourse.imagePaths.size() * 2) {
                        TaskExecutor.execute(new ShareRecourseTask(this));
                    }
                } else {
                    handler.sendEmptyMessage(4114);
                }
                break;
            case 8193:
                // Error code 0 means the question was posted; a null holder passes null to the
                // parser.
                int errorCode = ResponseParser.getErrorCode(holder == null ? null : holder.name);
                handler.sendEmptyMessage(0 == errorCode ? 4113 : 4114);
                break;
        }
    }

    private static class SendHandler extends Handler {
        private WeakReference<RecourseActivity> activityRef;

        SendHandler(RecourseActivity activity) {
            activityRef = new WeakReference<RecourseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecourseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every outcome, success or failure, ends the progress dialog.
            activity.loadingDialog.dismissDialog();
            if (4113 == msg.what) {
                // Result 4112 lets the caller tell a posted question from a plain back press.
                activity.setResult(4112);
                activity.finish();
            } else {
                Toast.makeText(activity, activity.getString(R.string.commit_comment_fial), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
