/*
 * Shows CommunityItem doctors as rows with an avatar, nick and tag, reusing rows through a
 * DoctorViewHolder kept as the view tag. The adapter also acts as a View.OnClickListener. onClick
 * reads an Integer position from the clicked view's tag and opens DoctorDetailActivity with the
 * doctor at that position. Any view given this listener therefore has to carry its list position
 * as its tag. Avatars are cached both in memory and on disk.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.community.ui.DoctorDetailActivity;
import ideal.pet.model.CommunityItem;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<CommunityItem> doctors = new ArrayList<CommunityItem>();
	private DisplayImageOptions displayOptions;
	
	/**
	 * Caches the avatar, name and tag views of an inflated row so rebinding a recycled row skips
	 * findViewById.
	 */
	private class DoctorViewHolder{
		public ImageView avatarView;
		public TextView nameText;
		public TextView decorateText;
	}

	public DoctorListAdapter(Context c, List<CommunityItem> doctorItems){
		this.context = c;
		this.doctors = doctorItems;
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
		        .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new DoctorViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_doctor_item, null);
			viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.doctor_item_cire);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.doctor_item_name);
			viewHolder.decorateText = (TextView)convertView.findViewById(R.id.doctor_item_decorate_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (DoctorViewHolder) convertView.getTag();
		}
		CommunityItem doctor = doctors.get(position);
		// A null entry skips binding, so the row keeps whatever the reused view already displayed.
		if(doctor != null){
			// avatarSmall is appended to a fixed server prefix to form the image URI.
			ImageLoader.getInstance().displayImage("http://api.petserver.example/pethouse" + doctor.avatarSmall, viewHolder.avatarView,displayOptions);
			viewHolder.nameText.setText(doctor.nick);
			viewHolder.decorateText.setText(doctor.tag);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed as an Integer, so a view without an Integer tag throws here.
		int p = (Integer)v.getTag();
		Intent intent = new Intent(context, DoctorDetailActivity.class);
		// The CommunityItem at the tagged position is handed to the detail screen under the key
		// doctor_item.
		intent.putExtra("doctor_item", doctors.get(p));
		context.startActivity(intent);
	}

}
