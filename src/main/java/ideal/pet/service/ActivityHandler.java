package ideal.pet.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.data.TreatItem;
import ideal.pet.model.PetRecord;

import java.util.ArrayList;

/**
 * Applies the consult list's answers on the main thread: 1001 a first page, 1002 a further page,
 * 1003 the list failed, 1004 the team failed, 1005 the team for the top pager.
 */
class ActivityHandler extends Handler {
	final AllHistoryTreatActivity activity;

	ActivityHandler(AllHistoryTreatActivity activity, AllHistoryTreatActivity listener) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			activity.listItems.clear();
			// fall through: the first page is appended to the emptied list
		case 1002:
			activity.listItems.addAll((ArrayList<PetRecord>) msg.obj);
			activity.adapter.notifyDataSetChanged();
			activity.scrollView.onRefreshComplete();
			activity.loadingAnimation.stop();
			activity.loadingLayout.setVisibility(View.GONE);
			activity.emptyText.setVisibility(activity.listItems.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case 1003:
			if (activity.offset > 0) {
				activity.offset -= 15;
			}
			activity.scrollView.onRefreshComplete();
			activity.loadingAnimation.stop();
			activity.loadingLayout.setVisibility(View.GONE);
			Toast.makeText(activity, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			break;
		case 1005:
			activity.topItems.clear();
			activity.topItems.addAll((ArrayList<TreatItem>) msg.obj);
			activity.pagerAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
