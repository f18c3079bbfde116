/*
 * Applies treatment detail results to TreatDetailActivity by msg.what, with actionCode as shared
 * state. 1006 and 1007 set actionCode, while 1008 and 1009 react to a posted status according to
 * it. 1010 and 1011 close loadingDialog, and 1010 also hides bottomLayout and calls the static
 * sCallback when set.
 */
package ideal.pet.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.model.UserSettings;

class TreatDetailHandler extends Handler {
	final TreatDetailActivity activity;

	TreatDetailHandler(TreatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1006:
			UserSettings mSettings = (UserSettings) msg.obj;
			// An empty title sets actionCode to 2002. Otherwise the settings' version and title
			// are kept as shareStatus and shareId, and actionCode stays as it was before
			// updateActionCode runs.
			if (TextUtils.isEmpty(mSettings.title)) {
				activity.actionCode = 2002;
			} else {
				activity.shareStatus = mSettings.version;
				activity.shareId = mSettings.title;
			}
			activity.updateActionCode();
			break;
		case 1007:
			activity.actionCode = 2004;
			break;
		case 1008:
			activity.hideLoading();
			Log.w("ARZE", "run post status succ ");
			// Only 2002 and 2003 act here: 2002 opens chat with info, 2003 calls updateActionCode,
			// and any other code only hides loading.
			if (activity.actionCode == 2002) {
				activity.openChatWithInfo();
			} else if (activity.actionCode == 2003) {
				activity.updateActionCode();
			}
			break;
		case 1009:
			activity.onConnectFailed();
			Log.w("ARZE", "run post status fail ");
			activity.prefEditor.putString("postTag", "-1");
			activity.prefEditor.commit();
			if (activity.actionCode == 2002) {
				Toast.makeText(activity.getBaseContext(),
						activity.getString(R.string.connect_fail),
						Toast.LENGTH_SHORT).show();
			} else if (activity.actionCode == 2003) {
				Toast.makeText(activity.getBaseContext(),
						activity.getString(R.string.over_fial),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1010:
			Toast.makeText(activity, "结束成功", Toast.LENGTH_SHORT).show();
			if (activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			activity.bottomLayout.setVisibility(View.GONE);
			if (TreatDetailActivity.sCallback != null) {
				TreatDetailActivity.sCallback.onCallback();
			}
			break;
		case 1011:
			Toast.makeText(activity, "结束失败，请重试", Toast.LENGTH_SHORT).show();
			if (activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
