/*
 * Turns a list of PetMatch records into list rows. The constructor stores the caller's list and
 * builds avatar and picture option sets; getCount, getItem and getView read that list on every
 * call. getView inflates a row or reuses one through the MatchHolder stored in its tag, then
 * rewrites every child, hiding the location line when the record has neither province nor city.
 * Images load through the ImageLoader singleton, which must be configured before binding.
 */
package ideal.pet.petService.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.personal.ui.UserLevel;
import ideal.pet.petService.api.PetMatch;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class MatchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Not copied; the adapter sees whatever the caller later puts in this list once it is
     * refreshed.
     */
    private ArrayList<PetMatch> items;
    /**
     * Built once for all rows: disk cache only, RGB_565 decoding at two bytes per pixel.
     */
    private DisplayImageOptions avatarOptions, picOptions;

    public MatchAdapter(Context context, ArrayList<PetMatch> items) {
        this.context = context;
        this.items = items;

        // default_avatar is used while loading, for an empty URI and on failure.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // pictures_no is used in the same three states for the pet picture.
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no)
                .showImageOnFail(R.drawable.pictures_no).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MatchHolder holder;

        // get throws when position falls outside 0..size-1.
        PetMatch item = items.get(position);

        // Only a missing convertView costs an inflate and the findViewById calls; a recycled row
        // returns its cached MatchHolder from the tag.
        if (convertView == null) {

            holder = new MatchHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.pet_match_list_item, null);

            holder.firstPicImage = (ImageView) convertView.findViewById(R.id.img_pet_first_pic);
            // Applied once at inflate and kept by recycled rows; a 1080 wide screen gives 1080 / 3
            // - 10 = 350.
            holder.firstPicImage.getLayoutParams().height = AppUtil.getScreenWidth(context) / 3 - 10;

            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.img_user_avatar);
            holder.userNameText = (TextView) convertView.findViewById(R.id.txt_user_name);
            holder.distanceText = (TextView) convertView.findViewById(R.id.txt_user_distance);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.img_user_level);
            holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            holder.petNameText = (TextView) convertView.findViewById(R.id.txt_pet_name);
            holder.varietiesText = (TextView) convertView.findViewById(R.id.txt_pet_varieties);
            holder.locationText = (TextView) convertView.findViewById(R.id.txt_pet_location);
            holder.detailText = (TextView) convertView.findViewById(R.id.txt_pet_detail);
            holder.readNumText = (TextView) convertView.findViewById(R.id.txt_readnum);
            convertView.setTag(holder);

        } else {

            holder = (MatchHolder) convertView.getTag();
        }
        // Loaded on every bind, because a recycled row keeps the images of its previous record
        // until replaced.
        ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + item.avatar,
                holder.avatarImage, avatarOptions);

        ImageLoader.getInstance().displayImage("http://oss.petapp.example/" + item.picId + "_0.jpg", holder.firstPicImage
                , picOptions, null);

        holder.userNameText.setText(AppUtil.maskPhone(item.userName));
        // Visibility is reset both ways because the row may be a recycled one hidden earlier.
        if(!TextUtils.isEmpty(item.distance)) {
            holder.distanceText.setText(AppUtil.formatDistance(item.distance));
            holder.distanceText.setVisibility(View.VISIBLE);
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }
        String date = DateTimeUtils.formatDate(context, item.time);
        holder.timeText.setText(date);
        // level must be a valid index into UserLevel.levelIcons, or this throws
        // ArrayIndexOutOfBoundsException.
        holder.levelImage.setImageResource(UserLevel.levelIcons[item.level]);
        holder.petNameText.setText(context.getString(R.string.tip_pet_name, item.petName));
        // Every sex value other than 1 falls to the "MM" branch.
        if (item.sex == 1) {// 雄性
            holder.varietiesText.setText(item.variety + " " + DateTimeUtils.formatAge(context, item.age) + "GG");
        } else {
            holder.varietiesText.setText(item.variety + " " + DateTimeUtils.formatAge(context, item.age) + "MM");
        }
        // Hidden only when both are empty; if just one is set, e.g. province "A" with city "", the
        // text gets "A " with a trailing space.
        if (TextUtils.isEmpty(item.province) && TextUtils.isEmpty(item.city)) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            // Set VISIBLE again because a reused row may have been hidden by an earlier record.
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(context.getString(R.string.tip_pet_location, item.province + " " + item.city));
        }
        holder.detailText.setText(context.getString(R.string.tip_pet_match_detail, item.detail));
        // readNum is turned into a String by joining it with "".
        holder.readNumText.setText(context.getString(R.string.read_num, item.readNum + ""));
        return convertView;
    }

    /**
     * Stored as a row view's tag to spare findViewById on recycled rows.
     */
    public static class MatchHolder {
        public CircleImageView avatarImage;
        public TextView userNameText, distanceText, timeText, petNameText, varietiesText, locationText, detailText, readNumText;
        public ImageView levelImage;

        /**
         * Private, but still reachable from the enclosing adapter.
         */
        private ImageView firstPicImage;
    }
}
