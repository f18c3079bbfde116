/*
 * Base for pet-service screens, which creates the pet and comment API clients and registers itself
 * as their result listener. dispatchAction picks a match, adopt or lose deletion task by tag, and
 * submitPet and submitComment queue relation and comment requests, all through TaskExecutor. The
 * tasks read service or commentService from this activity when they run, so onCreate must have run
 * first.
 */
package ideal.pet.petService;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.petService.api.PetApi;
import ideal.util.Logger;

public class BasePetServiceActivity extends DialogActivity implements
		View.OnClickListener, ResultCallback {

	protected PetApi service;
	UserApi2 commentService;
	/**
	 * These tags are compared case-insensitively by dispatchAction, and the delete click listeners
	 * pass them back in.
	 */
	protected String matchAction = "match";
	protected String adoptAction = "adopt";
	protected String loseAction = "lose";
	/**
	 * This is the single progress dialog. showProgress replaces it, and dismissProgress closes it
	 * if one exists.
	 */
	private AlertDialog progressDialog;

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResult(int resultCode, TaskHolder holder) {
	}

	/**
	 * A tag that matches none of the three queues nothing, and a null tag throws from
	 * equalsIgnoreCase.
	 */
	public void dispatchAction(final String petId, String actionTag) {
		if (actionTag.equalsIgnoreCase(matchAction)) {
			TaskExecutor.execute(new MatchRunnable(this, petId));
		} else if (actionTag.equalsIgnoreCase(adoptAction)) {
			TaskExecutor.execute(new AdoptRunnable(this, petId));
		} else if (actionTag.equalsIgnoreCase(loseAction)) {
			TaskExecutor.execute(new LoseRunnable(this, petId));
		}
	}

	public void submitPet(final String petId, final String petName,
			final String batchId, final String relationUserId) {
		// petName, batchId and relationUserId fill SubmitRunnable's title, content and type in
		// that order.
		TaskExecutor.execute(new SubmitRunnable(this, petId, petName, batchId, relationUserId));
	}

	// 显示进度
	void showProgress(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new AlertDialog.Builder(this).create();
		}
		if (cancelable) {
			progressDialog.setCancelable(true);
		} else {
			progressDialog.setCancelable(false);
		}
		dismissProgress();
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		// The layout is set after show() so it replaces the content that AlertDialog builds when
		// it is first shown.
		window.setContentView(R.layout.dialog_progress);
		((TextView) window.findViewById(R.id.dialog_content))
				.setText(message);
	}

	public void submitComment(final String petId, final String content) {
		TaskExecutor.execute(new CommentRunnable(this, petId, content));
	}

	@Override
	public void onClick(View view) {
		Logger.debug("onClick--");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = PetApi.createOssService(this);
		service.addListener((ResultCallback) this);
		commentService = UserApi2.createOssService(this);
		commentService.addListener((ResultCallback) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("BasePetServiceActivity--onDestroy--in");
		// Both clients are assumed non-null here, which holds once onCreate has run.
		service.removeListener(this);
		commentService.removeListener(this);
	}
}
