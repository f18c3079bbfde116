/*
 * Shows Article rows, each with a title, a formatted publish date, a click count and a thumbnail
 * that the shared ImageLoader loads asynchronously. Row views are reused through a holder kept in
 * the view tag. One DisplayImageOptions object, built in the constructor, is shared by all rows.
 */
package ideal.pet.adapter;

import android.content.Context;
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
import ideal.pet.api.DateTimeUtils;
import ideal.pet.model.Article;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter {
    private ArrayList<Article> articles;
    private Context context;

    private DisplayImageOptions displayOptions;

    public ArticleListAdapter(Context context, ArrayList<Article> articles) {
        this.articles = articles;
        this.context = context;
        // Loading, an empty URI and a failed load all show the same placeholder. Images are cached
        // on disk only, and RGB_565 uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_menwoo_heibai_bg)
                .showImageForEmptyUri(R.drawable.default_menwoo_heibai_bg)
                .showImageOnFail(R.drawable.default_menwoo_heibai_bg)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        if (convertView == null) {
            holder = new ArticleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.article_list_item, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.article_item_imgview);
            holder.title = (TextView) convertView
                    .findViewById(R.id.article_item_article_tv);
            holder.time = (TextView) convertView
                    .findViewById(R.id.article_item_time_tv);
            holder.clickCount = (TextView) convertView
                    .findViewById(R.id.article_item_click_tv);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        Article item = articles.get(position);
        holder.title.setText(item.title);
        // Multiplying by 1000 turns the seconds value into milliseconds, e.g. 1500000000 becomes
        // 1500000000000. A null or non-numeric value throws here and is swallowed, which leaves
        // the time view's current text in place.
        try {
            // the publish time is given in seconds
            holder.time.setText(DateTimeUtils.formatDate(context, Long.parseLong(item.publishTime) * 1000));
        } catch (Exception ex) {
        }

        // The clickcount string resource is a format string that receives the article's click
        // count.
        holder.clickCount.setText(context.getString(R.string.clickcount, item.clickCount));
        // The article's image file name is appended to a fixed upload directory to form the URL;
        // the call returns at once and the loader fills the view later.
        ImageLoader.getInstance().displayImage("http://article.petapp.example/upload/other/" + item.image, holder.image, displayOptions);
        return convertView;
    }

    public class ArticleViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView clickCount;
    }
}
