/*
 * Applies question-sending results to SendQuestion by msg.what. 1001 and 1002 pass the treatment's
 * questionId to handleTaskResult, with 1002 and 1003 clearing imagePaths. 3001 saves status and
 * opens chat, and 3002 only closes the dialog.
 */
package ideal.pet.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SendQuestionHandler extends Handler {
	final SendQuestion activity;

	SendQuestionHandler(SendQuestion activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			activity.handleTaskResult(activity.treatment.questionId, "", 1);
			break;
		case 1002:
			activity.imagePaths.clear();
			activity.handleTaskResult(activity.treatment.questionId, "", 1);
			break;
		case 1003:
			activity.imagePaths.clear();
			Toast.makeText(activity, "发送失败,请重试", Toast.LENGTH_SHORT).show();
			activity.dismissDialog();
			break;
		case 3001:
			activity.dismissDialog();
			// prefs is created on demand here, so 3001 works even when the activity has not opened
			// it yet.
			if (activity.prefs == null) {
				activity.prefs = activity.getSharedPreferences(
						"mTreat_share_status ", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor prefen = activity.prefs.edit();
			prefen.putInt("mStatus", 1);
			// treatment can be null on this path, so mQuestionid is written only when it exists,
			// while mStatus is always 1.
			if (activity.treatment != null) {
				prefen.putString("mQuestionid", activity.treatment.questionId);
			}
			prefen.commit();
			activity.openChat();
			break;
		case 3002:
			activity.dismissDialog();
			break;
		default:
			break;
		}
	}
}
