/*
 * Applies history loading and deleting results to HistroyTreatActivtiy on this handler's thread,
 * keyed by msg.what. Codes 1001 to 1004 end a pull refresh: 1001 replaces the list, 1002 appends
 * to it, 1003 shows the get_bonus_error toast and 1004 only stops the refresh. Codes 1005 and 1006
 * close the delete progress and show a toast, and 1005 also removes the row at selectedPosition.
 */
package ideal.pet.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import ideal.pet.R;

import java.util.ArrayList;

class HistoryTreatHandler extends Handler {
	final HistroyTreatActivtiy activity;

	HistoryTreatHandler(HistroyTreatActivtiy activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			ArrayList histroys = (ArrayList) msg.obj;
			// Clearing before addAll makes 1001 a full replace, so a refresh shows only the new
			// result, and the empty-state layout below follows that new size.
			activity.treats.clear();
			activity.treats.addAll(histroys);
			activity.adapter.notifyDataSetChanged();
			activity.scrollView.onRefreshComplete();
			if (activity.treats.size() == 0) {
				activity.noTreatLayout.setVisibility(View.VISIBLE);
			} else {
				activity.noTreatLayout.setVisibility(View.GONE);
			}
			activity.loadingLayout.setVisibility(View.GONE);
			break;
		case 1002:
			histroys = (ArrayList) msg.obj;
			activity.treats.addAll(histroys);
			activity.adapter.notifyDataSetChanged();
			activity.scrollView.onRefreshComplete();
			activity.loadingLayout.setVisibility(View.GONE);
			break;
		case 1003:
			activity.scrollView.onRefreshComplete();
			activity.loadingLayout.setVisibility(View.GONE);
			Toast.makeText(activity.getBaseContext(),
					activity.getString(R.string.get_bonus_error),
					Toast.LENGTH_SHORT).show();
			break;
		case 1004:
			activity.scrollView.onRefreshComplete();
			break;
		case 1005:
			activity.dismissDeleteProgress();
			Toast.makeText(activity,
					"删除成功", Toast.LENGTH_SHORT).show();
			activity.treats.remove(activity.selectedPosition);
			activity.adapter.notifyDataSetChanged();
			break;
		case 1006:
			activity.dismissDeleteProgress();
			Toast.makeText(activity,
					"删除失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
