/*
 * Drives an emoji picker built from views found in the given root: five category buttons, a pager
 * of emoji grids, a page indicator and a delete button. Choosing a category refills the shared
 * emoji list and splits it into pages of 24. It then rebuilds one grid per page into the same list
 * the pager adapter holds and returns the pager to page 0. Grid taps look up the emoji through the
 * current page, which onPageSelected keeps up to date, and are sent to the listener along with
 * delete taps.
 */
package ideal.pet.thirdparty.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import ideal.pet.R;
import ideal.pet.thirdparty.emoji.emoji.Emojicon;
import ideal.pet.thirdparty.emoji.emoji.EmojiconData;
import ideal.pet.thirdparty.emoji.emoji.Nature;
import ideal.pet.thirdparty.emoji.emoji.Objects;
import ideal.pet.thirdparty.emoji.emoji.People;
import ideal.pet.thirdparty.emoji.emoji.Places;
import ideal.view.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiPanel implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = EmojiPanel.class.getSimpleName();
	private int emojisPerPage = 24;
	/**
	 * emojis holds the whole current category and pages holds its 24-item slices; loadCategory
	 * clears and refills both together.
	 */
	private ArrayList<Emojicon> emojis = new ArrayList<Emojicon>();
	private List<List<Emojicon>> pages = new ArrayList<List<Emojicon>>();
	private int currentPage = 0;
	private int selectedCategoryId = R.id.emoji_people;

	private ArrayList<View> gridViews;
	private ViewPager viewPager;
	private EmojiPagerAdapter pagerAdapter;
	private PageIndicator pageIndicator;
	
	private View peopleButton;
	private View natureButton;
	private View objectsButton;
	private View placesButton;
	private View symbolsButton;
	private Context context;
	private LayoutInflater inflater;
	private EmojiPanelListener listener;

	private View rootView;
	
	public interface EmojiPanelListener {
		void onDelete();
		void onEmojiSelected(String emojicon);
	}
	
	public EmojiPanel(Context context, View rootView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.rootView = rootView;
		
		viewPager = (ViewPager) this.rootView.findViewById(R.id.face_viewpager);
		viewPager.addOnPageChangeListener(this);
		View deleteButton = this.rootView.findViewById(R.id.emoji_delete);
		deleteButton.setOnClickListener(this);

		pageIndicator = (PageIndicator) this.rootView.findViewById(R.id.pageindicator);
		peopleButton = this.rootView.findViewById(R.id.emoji_people);
		natureButton = this.rootView.findViewById(R.id.emoji_nature);
		objectsButton = this.rootView.findViewById(R.id.emoji_objects);
		placesButton = this.rootView.findViewById(R.id.emoji_places);
		symbolsButton = this.rootView.findViewById(R.id.emoji_symbols);
		peopleButton.setOnClickListener(this);
		natureButton.setOnClickListener(this);
		objectsButton.setOnClickListener(this);
		placesButton.setOnClickListener(this);
		symbolsButton.setOnClickListener(this);
		
		// The category must load before setupPages, since the grids are built from pages.
		loadCategory(0);
		setupPages();
	}
	
	private void setupPages() {
		createGridViews();
		updatePagerAdapter();
		pageIndicator.setViewPager(viewPager);
	}

	private void loadCategory(int index) {
		emojis.clear();
		pages.clear();

		// Indexes 0 to 4 follow the order of the category buttons in selectCategory; any other
		// index leaves both lists empty.
		switch (index) {
		case 0:
			Collections.addAll(emojis, People.EMOJICONS);
			break;
		case 1:
			Collections.addAll(emojis, Nature.EMOJICONS);
			break;
		case 2:
			Collections.addAll(emojis, Objects.EMOJICONS);
			break;
		case 3:
			Collections.addAll(emojis, Places.EMOJICONS);
			break;
		case 4:
			Collections.addAll(emojis, EmojiconData.EMOJICONS);
			break;
		}

		try {
			// 按每页数量把表情分页
			int pageCount = (int) Math
					.ceil((emojis.size() / emojisPerPage + 0.1));

			for (int i = 0; i < pageCount; i++) {
				pages.add(getPage(i));
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	private List<Emojicon> getPage(int page) {
		int start = page * emojisPerPage;
		int end = start + emojisPerPage;
		// The last page is cut at the end of the list. For example, page 2 of 50 would span 48 to
		// 72 and is clamped to 50.
		if (end > emojis.size()) {
			end = emojis.size();
		}
		List<Emojicon> pageEmojis = new ArrayList<Emojicon>();
		// Copying the slice keeps the page usable after emojis is cleared for another category; a
		// subList view would not stay usable.
		pageEmojis.addAll(emojis.subList(start, end));
		return pageEmojis;
	}

	private void createGridViews() {
		if (gridViews == null) {
			// 加载表情 GridView 页面
			gridViews = new ArrayList<View>();
		}
		// The same list object is cleared and refilled because the pager adapter keeps a reference
		// to it.
		gridViews.clear();
		for (int i = 0; i < pages.size(); i++) {
			GridView gv = (GridView) inflater.inflate(R.layout.emoji_msg_face_gridview, null);
			EmojiAdapter emojiAdapter = new EmojiAdapter(context, pages.get(i));
			gv.setAdapter(emojiAdapter);
			// Every grid shares this panel as its click listener, so onItemClick must map
			// positions through currentPage.
			gv.setOnItemClickListener(this);
			gridViews.add(gv);
		}
	}

	private void updatePagerAdapter() {
		if (pagerAdapter == null) {
			pagerAdapter = new EmojiPagerAdapter(gridViews);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}
		viewPager.setCurrentItem(0);
		currentPage = 0;
	}

	private void selectCategory(int categoryId) {
		// Clearing the previous button first leaves only the newly chosen one highlighted.
		rootView.findViewById(selectedCategoryId).setBackgroundColor(
				context.getResources().getColor(
						android.R.color.transparent));

		selectedCategoryId = categoryId;
		switch (categoryId) {
		case R.id.emoji_people:
			loadCategory(0);
			peopleButton.setBackgroundColor(context.getResources().getColor(R.color.gray_item_bg));
			break;
		case R.id.emoji_nature:
			loadCategory(1);
			natureButton.setBackgroundColor(context.getResources().getColor(R.color.gray_item_bg));
			break;
		case R.id.emoji_objects:
			loadCategory(2);
			objectsButton.setBackgroundColor(context.getResources().getColor(R.color.gray_item_bg));
			break;
		case R.id.emoji_places:
			loadCategory(3);
			placesButton.setBackgroundColor(context.getResources().getColor(R.color.gray_item_bg));
			break;
		case R.id.emoji_symbols:
			loadCategory(4);
			symbolsButton.setBackgroundColor(context.getResources().getColor(R.color.gray_item_bg));
			break;
		}
		setupPages();
	}

	public void setListener(EmojiPanelListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.emoji_delete:
			if (listener != null) {
				listener.onDelete();
			}
			break;
		default:
			// Only the delete button and the five category buttons register this listener, so any
			// other id here is a category.
			selectCategory(view.getId());
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position is the index within the tapped grid, so currentPage must match the visible page
		// for the right emoji to be picked.
		Emojicon emoji = pages.get(currentPage).get(position);
		if (emoji.getEmoji() != null && listener != null) {
			listener.onEmojiSelected(emoji.getEmoji());
		}
	}

}
