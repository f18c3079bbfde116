/*
 * Renders the entries of a PostDetail as grid cells showing titles, and opens the tapped entry in
 * WebArticleActivity. getView stores each cell's position in the title view's tag and registers
 * the adapter as that view's click listener. onClick reads the tag back, logs a "ReadArticle"
 * analytics event, and starts the activity with the entry as the "mArticleItem" extra.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.stats.agent.Analytics;

import ideal.pet.R;
import ideal.pet.model.PostDetail;
import ideal.pet.service.WebArticleActivity;

public class ArticleGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    public PostDetail source;

    public ArticleGridAdapter(Context context, PostDetail source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Sets the held Context to null; getView and onClick both read that field.
     */
    public void clearContext() {
        this.context = null;
    }

    @Override
    public int getCount() {
        return source.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return source.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.child_gridview_layout, null);
            holder.text = (TextView) convertView.findViewById(R.id.gridview_layout_tv);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // The tag is rewritten on every bind because a recycled cell can now stand for a different
        // position; onClick uses it to pick the entry.
        holder.text.setTag(position);
        holder.text.setText(source.getEntry(position).title);
        holder.text.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        Analytics.onEvent(context, "ReadArticle");
        int position = (int)view.getTag();
        Intent intent = new Intent(context, WebArticleActivity.class);
        intent.putExtra("mArticleItem", source.getEntry(position));
        context.startActivity(intent);
    }

    private class GridViewHolder {
        public TextView text;
    }
}
