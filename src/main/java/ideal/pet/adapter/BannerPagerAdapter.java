/*
 * Supplies banner pages for a ViewPager from a list of AdItem objects, building one full-width
 * ImageView per page and loading its image through the ImageLoader singleton with memory and disk
 * caching. The type given at construction sets both the page height ratio and the click behaviour.
 * With type 0 a tap routes the item's link through UrlRouter. With type 1 an "invite_ad" item goes
 * to the login screen or the invite screen depending on the session, and other items route their
 * link. Each page stores its position as its tag and uses this adapter as its click listener,
 * which is how onClick finds its item.
 */
package ideal.pet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.link.route.UrlRouter;
import ideal.pet.model.AdItem;
import ideal.pet.userInfo.invite.ui.InviteActivity;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter implements OnClickListener {
	private ArrayList<AdItem> items;
	private Activity activity;
	private DisplayImageOptions options;
	/**
	 * Only 0 and 1 give clicks any effect; every value other than 1 uses the 9:16 height.
	 */
	private int type = 0;

	public BannerPagerAdapter(Activity activity, ArrayList<AdItem> items, int type) {
		this.activity = activity;
		this.items = items;
		this.type = type;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_empty) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager can be attached before any items exist.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes each notifyDataSetChanged destroy and rebuild all live pages, so a
		// changed item list is always redrawn.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(activity);
		Log.i("devtest", "instantiateItem position = " + position);
		// Read back and unboxed in onClick, so the tag must stay an Integer.
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(this);
		view.setScaleType(ScaleType.FIT_XY);
		// Display width in pixels, the base for both page dimensions.
		int with = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = 0;
		// Integer arithmetic on the width: for 1080 pixels, type 1 gives 1080*6/16 = 405 and other
		// types 1080*9/16 = 607, the fraction dropped.
		if (type == 1) {
			height = (int) (with * 6 / 16);
		} else {
			height = (int) (with * 9 / 16);
		}
		
		LayoutParams params = new LayoutParams(with, height);
		view.setLayoutParams(params);

		AdItem item = items.get(position);
		ImageLoader.getInstance().displayImage(item.imageUrl, view, options);

		// Added here and removed in destroyItem; the view is also the returned key, which
		// isViewFromObject compares by identity.
		container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (this.type == 0) {
			AdItem item = items.get(position);
			// Items without a link do nothing when tapped.
			if (item != null && item.link != null && !TextUtils.isEmpty(item.link)) {
				UrlRouter router = new UrlRouter();
				router.route(activity, item.link);
			}
		} else if (this.type == 1) {
			AdItem item = items.get(position);
			if(item != null){
				// An invite banner never uses its link: a user who is not logged in is sent to the
				// login screen, otherwise straight to the invite screen.
				if (item.type != null && item.type.equalsIgnoreCase("invite_ad")){
					
					//如果没有登录
					SessionManager session = SessionManager.getInstance(activity);
					if (session.isLoggedIn() == false){
						Intent intent = new Intent(activity, UserLoginActivity.class);
						activity.startActivity(intent);	
					} else {
						Intent intent = new Intent(activity, InviteActivity.class);
						activity.startActivity(intent);	
					}
				}
				else if (item.link != null && !TextUtils.isEmpty(item.link)) {
					UrlRouter r = new UrlRouter();
					r.route(activity, item.link);
				}
			}
		}

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved and restoreState ignores its input, so after recreation the pages are
		// rebuilt from the current list.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {

	}

}
