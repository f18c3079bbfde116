package ideal.pet.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.model.PetRecord;

import java.util.ArrayList;

/**
 * Applies the answered consults to TreatFragment on the main thread: 1001 a first page, 1002 a
 * further page, 1003 the request failed.
 */
class ArticleHandler extends Handler {
	final TreatFragment fragment;

	ArticleHandler(TreatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			fragment.articles.clear();
			TreatFragment.scannedCount = 0;
			// fall through: the first page is appended to the emptied list
		case 1002:
			fragment.articles.addAll((ArrayList<PetRecord>) msg.obj);
			fragment.filterMedical();
			fragment.adapter.notifyDataSetChanged();
			fragment.listView.onRefreshComplete();
			break;
		case 1003:
			fragment.listView.onRefreshComplete();
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
