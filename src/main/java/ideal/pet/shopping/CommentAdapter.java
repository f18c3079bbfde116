/*
 * Binds a list of Comment objects to list rows that show the author, time, star rating, text and
 * an optional reply. Each row reuses its inflated views through a holder kept in the view's tag.
 * The author name is shortened and masked before display.
 */
package ideal.pet.shopping;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.shopping.model.Comment;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private ArrayList<Comment> comments;
	private Context context;
	
	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		// A new view is inflated only when there is no recycled one; otherwise the cached holder
		// is read from its tag.
		CommentViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shopping_comment_item, null);
			viewHolder = new CommentViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.shopping_commnet_item_name);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.shopping_commnet_item_time);
			viewHolder.ratingBar = (AppCompatRatingBar) convertView.findViewById(R.id.shopping_commnet_item_score);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.shopping_commnet_item_content);
            viewHolder.replyView = (TextView) convertView.findViewById(R.id.shopping_commnet_item_replyComment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) convertView.getTag();
		}

		Comment comment = comments.get(position);
		// mask the second half of the user name
		String userName = comment.userName;
		// Example: "Alice" has length 5, so substring(0, 2) gives "Al****". A one-character name
		// becomes just "****".
		if (userName.length() > 0) {
			userName = userName.substring(0, userName.length() / 2) + "****";
		}
		viewHolder.nameView.setText(userName);
		viewHolder.timeView.setText(comment.time);
		viewHolder.contentView.setText(comment.content);
		try {
			// A rank such as "4" becomes four stars.
			int rank = Integer.parseInt(comment.rank);
			viewHolder.ratingBar.setRating(rank);
		} catch (Exception e) {
			// rank is not a number, leave the rating unchanged
		}
		//回复评论
		if(!TextUtils.isEmpty(comment.reply)) {
			viewHolder.replyView.setVisibility(View.VISIBLE);
			viewHolder.replyView.setText(context.getString(R.string.good_comment_answer, comment.reply));
		} else {
			// Hiding it is needed because a recycled row may still show the reply from an earlier
			// comment.
			viewHolder.replyView.setVisibility(View.GONE);
		}
		
		return convertView;
	}


	/**
	 * Holds the row's child views so findViewById runs only once per inflated row.
	 */
	private class CommentViewHolder {

		public TextView nameView;
		public TextView timeView;
		public AppCompatRatingBar ratingBar;
		public TextView contentView;
		public TextView replyView;
	}

}
