/*
 * A four-tab bottom navigation bar. The constructor inflates view_main_bottom, binds each tab's
 * icon and label into arrays indexed 0 to 3, and selects tab 0. A click on a tab container maps to
 * an index and goes through selectTab, which unhighlights the previous tab, highlights the new one
 * and, if asked, notifies the OnBottomClickListener. Tab visuals come from built-in drawables and
 * strings in dataMode 1, or from four AdItem entries loaded by ImageLoader in dataMode 2.
 * setTabItems and resetTabs switch between the two modes and reapply the current selection.
 */
package ideal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.model.AdItem;

import java.util.ArrayList;

public class MainBottomLayout extends LinearLayout implements View.OnClickListener {

	private RelativeLayout shopLayout, serviceLayout, personalLayout,
			mainLayout;

	private ImageView personalUnreadMsgView;

	/**
	 * Indexed by tab position: 0 home, 1 shop, 2 service, 3 personal. This is the same order as
	 * the resource arrays below and the indices onClick passes to selectTab.
	 */
	private ImageView[] tabIcons = new ImageView[4];
	private TextView[] tabTexts = new TextView[4];
	private Context context;

	private OnBottomClickListener bottomClickListener;

	private final int[] normalIcons = { R.drawable.home_nor, R.drawable.shop_btn_nor,
			R.drawable.inquiry_btn_nor,
			R.drawable.recipient_icon };
	private final int[] selectedIcons = { R.drawable.home_select,
			R.drawable.shop_btn_sel, R.drawable.inquiry_btn_sel,
			R.drawable.profile_btn_sel };
	private final int[] tabTitles = { R.string.pet_home, R.string.shop, R.string.title_serv_discovery,
			R.string.personal };
	
	
	/**
	 * Set by setTabItems with exactly four entries. In dataMode 2, an item's imageUrl is its
	 * unselected icon and adPic1 is its selected icon.
	 */
	private ArrayList<AdItem> tabItems;
	
	private final int initialTab = 0;
	private int currentTab = initialTab;
	
	private int dataMode = 1; //1为内置资源，2为通过setTabItems传入的数据
	/**
	 * Built after initViews; the initial selectTab there runs in dataMode 1 and does not use these
	 * options.
	 */
	DisplayImageOptions imageOptions;
	
	public MainBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		setLayoutParams(layoutParams);

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View rootView = inflater.inflate(R.layout.view_main_bottom, null);
		addView(rootView);
		
		// Must follow addView, because findViewById searches this layout's children, so the
		// inflated tabs have to be attached first.
		initViews();
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}

	public void initViews() {
		shopLayout = (RelativeLayout) findViewById(R.id.main_shop_layout);
		serviceLayout = (RelativeLayout) findViewById(R.id.main_service_layout);
		personalLayout = (RelativeLayout) findViewById(R.id.main_personal_layout);
		mainLayout = (RelativeLayout) findViewById(R.id.main_main_layout);

		tabIcons[1] = (ImageView) findViewById(R.id.main_shop_img);
		tabIcons[2] = (ImageView) findViewById(R.id.main_service_img);
		tabIcons[3] = (ImageView) findViewById(R.id.main_personal_img);
		tabIcons[0] = (ImageView) findViewById(R.id.main_home_img);
		
		tabTexts[1] = (TextView) findViewById(R.id.main_shop_tv);
		tabTexts[2] = (TextView) findViewById(R.id.main_service_tv);
		tabTexts[3] = (TextView) findViewById(R.id.main_personal_tv);
		tabTexts[0] = (TextView) findViewById(R.id.main_home_tv);

		personalUnreadMsgView = (ImageView) findViewById(R.id.main_personal_unread_msg_number);

		shopLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);
		mainLayout.setOnClickListener(this);

		selectTab(initialTab, false);
	}

	/**
	 * Resets the tab in currentTab before highlighting tab i, so when i equals currentTab the
	 * highlight is applied last and wins. Example in dataMode 1, moving from tab 0 to 2: tab 0
	 * gets normalIcons[0] and gray text, tab 2 gets selectedIcons[2] and the primary color,
	 * currentTab becomes 2, and the listener receives 2 if callListener is true. i must be 0 to 3.
	 */
	public void selectTab(int i, boolean callListener) {
		
		if(dataMode==1){
			tabIcons[currentTab].setImageResource(normalIcons[currentTab]);
			tabTexts[currentTab].setTextColor(getResources().getColor(
					R.color.gray_main_bottom));
			tabIcons[i].setImageResource(selectedIcons[i]);
			tabTexts[i].setTextColor(getResources().getColor(R.color.primary));
		}else if(dataMode==2){
			ImageLoader.getInstance().displayImage(tabItems.get(currentTab).imageUrl,
					tabIcons[currentTab],imageOptions);
			ImageLoader.getInstance().displayImage(tabItems.get(i).adPic1, tabIcons[i],imageOptions);
			tabTexts[currentTab].setTextColor(getResources().getColor(
					R.color.gray_main_bottom));
			tabTexts[i].setTextColor(getResources().getColor(R.color.primary));
		}

		currentTab = i;
		if (bottomClickListener != null && callListener)
			bottomClickListener.onBottomClick(i);
	}

	/**
	 * Accepts only a list of exactly four items; null or any other size falls back to resetTabs.
	 * Each tab first shows its imageUrl and name, then selectTab swaps the current tab's icon to
	 * its adPic1.
	 */
	public void setTabItems(ArrayList<AdItem> items){
		if(items == null || items.size() != 4){
			resetTabs();
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		int len = items.size();
		AdItem item;
		for(int i = 0;i < len; i++){
			item = items.get(i);
			imageLoader.displayImage(item.imageUrl, tabIcons[i],imageOptions);
			tabTexts[i].setText(item.name);
		}
		// Both must be set before selectTab, which reads them in dataMode 2.
		tabItems = items;
		dataMode = 2;
		selectTab(currentTab, false);
	}
	
	public void resetTabs(){
		dataMode = 1;
		for(int i=0;i < tabTexts.length;i++){
			tabTexts[i].setText(tabTitles[i]);
			tabIcons[i].setImageResource(normalIcons[i]);
		}
		selectTab(currentTab, false);
	}
	@Override
	public void onClick(View v) {

		int which = 0;
		// The service container stops being clickable while its tab is selected, so a repeat tap
		// there fires no callback. Choosing any other tab makes it clickable again. An unknown id
		// selects tab 0.
		switch (v.getId()) {
		case R.id.main_main_layout:
			serviceLayout.setClickable(true);
			which = 0;
			break;
		case R.id.main_shop_layout:
			serviceLayout.setClickable(true);
			which = 1;
			break;
		case R.id.main_service_layout:
			serviceLayout.setClickable(false);
			which = 2;
			break;
		case R.id.main_personal_layout:
			serviceLayout.setClickable(true);
			which = 3;
			break;
		default:
			which = 0;
		}

		selectTab(which, true);
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
	
	}

	public interface OnBottomClickListener {
		public void onBottomClick(int i);
	}

	public void setOnBottomClickListener(OnBottomClickListener listener) {
		bottomClickListener = listener;
	}

	public void setPersonalUnreadMsgVisible(boolean visible) {
		if (visible) {
			personalUnreadMsgView.setVisibility(View.VISIBLE);
		} else {
			personalUnreadMsgView.setVisibility(View.GONE);
		}
	}

}
