/*
 * Binds a list of UserInfo entries to rows showing an avatar, a masked name and a distance. A tap
 * on a row's chat button reports that row's position to an OnItemClickListener. Row views are
 * recycled through LocationViewHolder.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.model2.UserInfo;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<UserInfo> users;
	private DisplayImageOptions imageOptions;

	public LocationListAdapter(Context context, ArrayList<UserInfo> users) {
		this.context = context;
		this.users = users;
		// Avatars are cached on disk but not in memory. The default avatar is shown while loading,
		// for an empty URI and on failure.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private OnItemClickListener listener;

	/**
	 * Cuts the fractional part to at most two digits without rounding. For example, "1.2345" gives
	 * "1.23km", "2.5" gives "2.5km" and "3" gives "3km". "0.004" cuts to "0.00" and becomes
	 * "<0.01km". "0.0" keeps one digit, so it gives "0.0km".
	 */
	private String formatDistance(String distance){
		String distanceS = "";
		
		String[] v = distance.split("\\.");

		if (v.length < 2) {
			distanceS = v[0] + "km";
		} else {
			if(v[1].length()>=2){
			   v[1] = v[1].substring(0,2);
			}

			if (v[1].equalsIgnoreCase("00") && v[0].equalsIgnoreCase("0")) {
				distanceS = "<0.01km";
			} else {
				distanceS = v[0] + "." + v[1] + "km";
			}
		}
		return distanceS;
	}
	
	public void setItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int arg0) {
		return users.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int arg0, View arg1, ViewGroup arg2) {
		UserInfo info = users.get(arg0);
		LocationViewHolder holder = null;
		if (arg1 == null) {
			holder = new LocationViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.location_list_item, null);
			holder.avatar = (CircleImageView) arg1.findViewById(R.id.user_avatar);
			holder.nick = (TextView) arg1.findViewById(R.id.user_nick);
			holder.chatButton = (Button) arg1.findViewById(R.id.btn_user_chat);
			holder.distance = (TextView) arg1.findViewById(R.id.user_distance);
			holder.chatButton.setOnClickListener(this);
			arg1.setTag(holder);
		} else {
			holder = (LocationViewHolder) arg1.getTag();
		}
		// The position is set again on every bind because recycled rows keep the tag of an earlier
		// position.
		holder.chatButton.setTag(arg0);
		// load avatar
		String avatarUrl = "http://api.sample.example/app" + info.getWebsite();
		ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, imageOptions, null);
		holder.nick.setText(AppUtil.maskPhone(info.getAddress2()));
		holder.distance.setText(formatDistance(info.getRating()));
		return arg1;
	}

	public void onClick(View arg0) {
		int position = (Integer) arg0.getTag();
		if (listener != null) {
			// Taps are ignored until a listener has been set.
			listener.onItemClick2(position);
		}
	}

	public static interface OnItemClickListener {
		public void onItemClick2(int position);
	}

	public static class LocationViewHolder {
		public CircleImageView avatar;
		public TextView nick;
		public Button chatButton;
		public TextView distance;
	}
}
