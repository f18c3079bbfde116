/*
 * Shows records of one medical category in a pull-to-refresh list and opens a detail screen for a
 * tapped record. loadArticles runs FetchTask on a new thread, and onResponse, registered with
 * DataManager, parses request type 63. It posts the page to ArticleHandler as message 1001 for the
 * first page, 1002 for a later one and 1003 on failure. The adapter shows medicalArticles, which
 * filterMedical fills from articles.
 */
package ideal.pet.service;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.adapter.TreatHistoryAdapter;
import ideal.pet.data.BlogParser;
import ideal.pet.data.BlogResponse;
import ideal.pet.data.BlogResponseListener;
import ideal.pet.data.DataManager;
import ideal.pet.model.PetRecord;

import java.util.ArrayList;

public class TreatFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, BlogResponseListener {
	DataManager articleManager;
	ArrayList<PetRecord> articles = new ArrayList<PetRecord>();
	private ArrayList<PetRecord> medicalArticles = new ArrayList<PetRecord>();
	TreatHistoryAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * Start of the page to request. Pull-up adds pageSize, so it goes 0, 40, 80, and pull-down
	 * sets it back to 0; onResponse reads it to tell a first page from a later one.
	 */
	int offset = 0;
	private final int pageSize = 40;
	private View rootView;
	private Handler handler = new ArticleHandler(this);

	// Position in articles up to which items have already been checked
	static int scannedCount = 0;
	/**
	 * One past the last index filterMedical visited; it keeps its old value when the loop has
	 * nothing to scan, and like scannedCount it is static, so every instance of this fragment
	 * shares it.
	 */
	static int nextIndex = 0;

	// Copies the not yet scanned articles of the medical category into medicalArticles
	final void filterMedical() {
		// Only the unscanned tail is checked: with scannedCount 40 and 80 articles, indexes 40 to
		// 79 are checked and scannedCount becomes 80, so earlier matches are not added twice.
		int count = scannedCount;
		for (int i = count; i < articles.size(); i++) {
			nextIndex = i + 1;
			PetRecord item = articles.get(i);
			if (item.category.equals("医疗"))
				medicalArticles.add(item);
		}
		scannedCount = nextIndex;
	}

	private void findViews() {
		listView = (PullToRefreshListView) this.rootView
				.findViewById(R.id.article_fragement_show_listview);
	}

	private void loadArticles() {
		new Thread(new FetchTask(this)).start();
	}

	private void setupListView() {
		listView.setOnRefreshListener(this);
		this.articleManager.addListener(this);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResponse(int requestType, BlogResponse response) {
		DataManager listener = this.articleManager;
		switch (requestType) {
		case 63:
			if (response == null) {
				handler.sendEmptyMessage(1003);
				return;
			}

			// This local list shadows the articles field; the parsed page reaches the fragment
			// only through msg.obj.
			ArrayList<PetRecord> articles = BlogParser.parseArticles(response.data);
			if (articles == null) {
				handler.sendEmptyMessage(1003);
				return;
			}
			Message msg = handler.obtainMessage();
			msg.obj = articles;
			if (this.offset == 0)
				msg.what = 1001;
			else
				msg.what = 1002;
			handler.sendMessage(msg);

			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.offset = 0;
		// Both lists are cleared and the adapter notified before the fetch, so the old rows vanish
		// at once; offset 0 makes the reply arrive as message 1001.
		articles.clear();
		medicalArticles.clear();
		this.adapter.notifyDataSetChanged();
		loadArticles();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.offset += this.pageSize;
		loadArticles();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.search_article_fragment,
				null);
		articleManager = DataManager.getInstance(getActivity());
		adapter = new TreatHistoryAdapter(getActivity(), medicalArticles);
		findViews();
		setupListView();

		// Fetches only when no records are held, so a rebuilt view reuses records the fragment
		// kept.
		if (this.articles.size() == 0) {
			loadArticles();
		}
		adapter.notifyDataSetChanged();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addListener in setupListView, so DataManager no longer calls back once the
		// view is gone.
		this.articleManager.removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Intent it = new Intent();
		it.setClass(getActivity(), TreatDetailActivity.class);
		// Subtracts one for the list's leading header row, so position 1 maps to the first record.
		int index = position - 1;
		it.putExtra("treat_item", this.medicalArticles.get(index));
		startActivity(it);
	}
}
