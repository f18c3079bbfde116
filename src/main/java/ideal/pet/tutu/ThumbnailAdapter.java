/*
 * Binds a list of photo entries to a row of thumbnails, loading each image through Universal Image
 * Loader and reporting taps to one listener by position. Each bound image view carries its
 * position as a tag, which onClick reads back. The list is held by reference, so changes the owner
 * makes show up after it calls notifyDataSetChanged.
 */
package ideal.pet.tutu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private List<T> items= new ArrayList<T>();
    private ItemClickListener listener;
    private DisplayImageOptions displayOptions;
    /**
     * Although the class is generic, onBindViewHolder casts each element to PhotoItem, so the list
     * must hold PhotoItem objects. Loaded images are cached in memory and on disk and decoded as
     * RGB_565, two bytes per pixel.
     */
    public ThumbnailAdapter(Context context,List items){
        this.context=context;
        this.items=items;
        displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pictures_no) // resource or
            // drawable
            .showImageForEmptyUri(R.drawable.ic_empty) // resource or
            // drawable
            .showImageOnFail(R.drawable.pictures_no) // resource or drawable
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    public void setOnItemClickListener(ItemClickListener listener){
        this.listener=listener;
    }
    @Override
    public int getItemCount() {
        Log.w("ARZE","run getItemCount---->"+items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThumbnailHolder holder=(ThumbnailHolder)viewHolder;
        // The tag is reset on every bind because holders are recycled; a stale tag would report
        // the previous position to the listener.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(this);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PhotoItem item=(PhotoItem)items.get(position);
        // The add tile shows a fixed drawable and skips the image loader, so its null path is not
        // converted.
        if (item.isAddButton){
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.blog_add_img));
        }else {
            ImageLoader.getInstance().displayImage(ImageUrls.toImageUri(item.path), holder.imageView, displayOptions);
            Log.w("ARZE","run onBindViewHolder---->");
        }
    }
    @Override
    public void onClick(View view) {
        // Depends on onBindViewHolder having set an Integer tag on this view; a tap with no
        // listener set is ignored.
        int position=(Integer)(view.getTag());
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_sticker_img, viewGroup, false);
        return new ThumbnailHolder(view);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;


        public ThumbnailHolder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.sticker_img);
        }
    }
    interface ItemClickListener {
        public void onItemClick(View view, int postion);
    }
}
