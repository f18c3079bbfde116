package ideal.pet.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvaNex.model.AdItem;

import ideal.pet.link.route.UrlRouter;

import java.util.ArrayList;

/**
 * The shop home's banner pager: one picture per banner; a tap opens the banner's link in the app.
 */
public class TreatPagerAdapter extends PagerAdapter {
	private final Activity activity;
	private final ArrayList<AdItem> items;

	public TreatPagerAdapter(Activity activity, ArrayList<AdItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AdItem item = items.get(position);
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(item.pic, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UrlRouter().route(activity, item.url);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
