/*
 * A list adapter for the goods in an order, with rows that show the image, name, quantity, spec
 * and either a subtotal or a comment button, depending on pageMode. limitMode 1 caps the list at
 * three rows. Tapping a comment button opens a dialog built by showCommentDialog. Its
 * CommentSubmitListener calls back into submitComment, which shows a progress dialog and runs a
 * SubmitCommentTask through TaskExecutor. The activity field is package-visible so the listener
 * can show toasts with it.
 */
package ideal.pet.shopping;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.model2.CartGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderGoodsAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<CartGoods> goods;
    // 1 = show at most three items
    private int limitMode = 1;
    // 2 = show comment buttons, 3 = show sub totals
    private int pageMode = 1;
    Activity activity;
    private DisplayImageOptions imageOptions;
    private AlertDialog progressDialog;
    /**
     * Index of the goods whose comment button was last tapped; it stays 0 until a tap happens.
     */
    private int selectedPosition = 0;
	
	private static class GoodsViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView numView;
        public TextView subTotalView;
        public TextView specView;
        public TextView commentButton;

	}
	
	public OrderGoodsAdapter(Activity activity, ArrayList<CartGoods> goods, int limitMode, int pageMode) {
		this.activity = activity;
		this.goods = goods;
		// The same placeholder is used while loading, for an empty URL and on failure; images are
		// cached in memory and on disk and decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menwoo_main_bg)
				.showImageForEmptyUri(R.drawable.menwoo_main_bg)
				.showImageOnFail(R.drawable.menwoo_main_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.limitMode = limitMode;
		this.pageMode = pageMode;
	}
	
	/**
	 * Builds a fresh dialog on each call, filled with the goods' image, name and spec, and wires
	 * its positive button to a new CommentSubmitListener for these goods.
	 */
	private void showCommentDialog(CartGoods goods) {
        View commentView = LayoutInflater.from(activity).inflate(R.layout.dialog_good_comment, null);
        ImageView imageView = (ImageView)commentView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(goods.imageUrl,
				imageView, imageOptions);
		TextView titleView = (TextView) commentView.findViewById(R.id.title);
		AppCompatRatingBar commentRank = (AppCompatRatingBar)commentView.findViewById(R.id.comment_rank);
		final AppCompatEditText commentContentView = (AppCompatEditText) commentView.findViewById(R.id.comment_content);
		titleView.setText(goods.name);
		TextView specView = (TextView) commentView.findViewById(R.id.goodsSpec);
		if (!TextUtils.isEmpty(goods.spec)) {
			specView.setText(goods.spec.replace("</br>", " "));
		}
        final CommentSubmitListener commentSubmitListener = new CommentSubmitListener(this, commentContentView, commentRank, goods);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.good_comment_title)
				.setView(commentView)
				.setPositiveButton(R.string.commit_comment, commentSubmitListener)
				.create();
		dialog.show();
	}

	/**
	 * Shows the progress dialog first, then hands the network call to TaskExecutor.
	 */
	final void submitComment(String id, String token, String nickname, int commentRank, String commnetContent){
		showProgress();
		TaskExecutor.execute(new SubmitCommentTask(this, id, token, nickname, commentRank, commnetContent));
	}

    /**
     * Creates the dialog on first use and reuses it afterwards; it cannot be closed by touching
     * outside it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(activity).setView(R.layout.dialog_progress).create();
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

	public void setPageMode(int pageMode){
		this.pageMode = pageMode;
	}

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
	
	@Override
	public int getCount() {
		// Example: with 5 goods limitMode 1 returns 3, with 2 goods it returns 2, and with 0 goods
		// it falls through and returns 0.
		if (limitMode == 1) {
			if (goods.size() > 0) {
				return goods.size() > 3 ? 3 : goods.size();
			}
		}
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GoodsViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_flow_detail_goods, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.numView = (TextView) convertView.findViewById(R.id.num);
            viewHolder.subTotalView = (TextView) convertView.findViewById(R.id.sub_total);
            viewHolder.specView = (TextView) convertView.findViewById(R.id.goodsSpec);
            viewHolder.commentButton = (TextView)convertView.findViewById(R.id.btn_good_comment);
            viewHolder.commentButton.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodsViewHolder) convertView.getTag();
		}
        // Set on every bind, because a recycled row may have shown another position before.
        viewHolder.commentButton.setTag(position);
		CartGoods goodsItem = goods.get(position);
		
		ImageLoader.getInstance().displayImage(goodsItem.imageUrl,
				viewHolder.imageView, imageOptions);
		
		viewHolder.titleView.setText(goodsItem.name);
		viewHolder.numView.setText(activity.getString(R.string.good_num, goodsItem.goodsNumber));
		if (TextUtils.isEmpty(goodsItem.spec)) {
			viewHolder.specView.setVisibility(View.GONE);
		} else {
            if(pageMode == 3){
                try {
                    // In pageMode 3 the spec is a JSON array of strings; ["Red","L"] becomes
                    // "Red\tL\t".
                    JSONArray jsonArray = new JSONArray(goodsItem.spec);
                    String spec = "";
                    int len = jsonArray.length();
                    for(int i = 0; i < len; i++){
                        spec = spec + jsonArray.getString(i) + "\t";
                    }
                    viewHolder.specView.setVisibility(View.VISIBLE);
                    viewHolder.specView.setText(spec);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // This writes the replaced text back into the goods object, so later binds see the
                // already converted spec.
                goodsItem.spec = goodsItem.spec.replace("<br/>", " ");
                viewHolder.specView.setVisibility(View.VISIBLE);
                viewHolder.specView.setText(goodsItem.spec);
            }

		}
		
		// the comment button
		if(pageMode == 3) {
			// pageMode 3 shows the subtotal and hides the comment button.
			viewHolder.subTotalView.setVisibility(View.VISIBLE);
			viewHolder.commentButton.setVisibility(View.GONE);
			viewHolder.subTotalView.setText(activity.getString(R.string.sub_total, goodsItem.subtotal));
		} else {
			viewHolder.subTotalView.setVisibility(View.GONE);

			if(pageMode == 2){
				viewHolder.commentButton.setVisibility(View.VISIBLE);

				// commented == 0 means not yet reviewed, so the button is active; any other value
				// shows a grey, non-clickable label.
				if(goodsItem.commented == 0) {
					viewHolder.commentButton.setClickable(true);
					viewHolder.commentButton.setBackgroundResource(R.drawable.btn_selector);
					viewHolder.commentButton.setTextColor(activity.getResources().getColor(android.R.color.white));
					viewHolder.commentButton.setText(R.string.good_comment);
				} else {
					viewHolder.commentButton.setClickable(false);
					viewHolder.commentButton.setBackgroundResource(android.R.color.transparent);
					viewHolder.commentButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
					viewHolder.commentButton.setText(R.string.had_good_comment);
				}

			} else {
				viewHolder.commentButton.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}

    @Override
    public void onClick(View v) {
        // The same listener is set on every row's comment button, so the view id picks the case
        // and the tag picks the row.
        switch(v.getId()) {
            case R.id.btn_good_comment:
                Analytics.onEvent(activity, "good_send_comment");
                // The tag is the position stored in getView.
                int position = (Integer)v.getTag();
                Log.d("Dev", "position:" + position);
                selectedPosition = position;
                CartGoods goods = this.goods.get(position);
                showCommentDialog(goods);
                break;
        }
    }
}
