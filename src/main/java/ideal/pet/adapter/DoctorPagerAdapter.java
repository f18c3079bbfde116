package ideal.pet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.api.AppUtil;
import ideal.pet.data.TreatItem;
import ideal.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * The doctor carousel. Type 2 pages show a doctor's avatar, name and description; other types show
 * the doctor's picture. The built pages are kept by position.
 */
public class DoctorPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<TreatItem> items;
	private final int type;
	private final HashMap<Integer, View> views = new HashMap<Integer, View>();
	private PageChangeListener pageChangeListener;

	public DoctorPagerAdapter(Context context, List<TreatItem> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TreatItem item = items.get(position);
		View page;
		if (type == 2) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			CircleImageView avatar = new CircleImageView(context);
			int size = AppUtil.dpToPx(context, 64);
			layout.addView(avatar, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + item.avatar, avatar);
			TextView name = new TextView(context);
			name.setText(item.name);
			layout.addView(name);
			TextView describe = new TextView(context);
			describe.setText(item.describe);
			layout.addView(describe);
			page = layout;
		} else {
			ImageView picture = new ImageView(context);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(item.picture, picture);
			page = picture;
		}
		container.addView(page);
		views.put(position, page);
		if (position == 0 && pageChangeListener != null) {
			pageChangeListener.onFirstPage(0);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** The picture page at this position, while it is built; null for type 2 pages. */
	public ImageView getImageView(int position) {
		View page = views.get(position);
		return page instanceof ImageView ? (ImageView) page : null;
	}

	/** The centre of a picture page, which is as wide as the screen and 10/16 of that tall. */
	public float getPivotX() {
		return AppUtil.getScreenWidth(context) / 2f;
	}

	public float getPivotY() {
		return AppUtil.getScreenWidth(context) * 10 / 16 / 2f;
	}

	/** How far the built pages are scrolled aside on a page change: pages fill the pager, so 0. */
	public double getItemWidth() {
		return 0;
	}

	public HashMap<Integer, View> getViews() {
		return views;
	}
}
