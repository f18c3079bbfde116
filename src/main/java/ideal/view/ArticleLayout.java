/*
 * Inflates an article-category panel into this LinearLayout and reports taps on its five section
 * rows as indices 0 to 4 to one listener. The constructor adds the inflated content, looks up the
 * rows, and attaches this view as their click listener, in that order, since lookups need the
 * content added and listeners need the rows found.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ideal.pet.R;

/**
 * 文章分类导航布局
 *
 */
public class ArticleLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Receives the index of the tapped section: feed 0, train 1, treat 2, facial 3, gui 4.
	 */
	public interface OnLayoutListener {
		void onSectionClicked(int id);
	}
	
	private View contentView;
	
	/** 喂养 */
	private RelativeLayout feedLayout;
	private RelativeLayout treatLayout;
	/** 训练 */
	private RelativeLayout trainLayout;
	private RelativeLayout facialLayout;
	private RelativeLayout guiLayout;
	private OnLayoutListener layoutListener;
	
	public ArticleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (contentView == null) {
			// Inflated without a parent, so the layout parameters below are the ones that size it:
			// it fills this view in both directions.
			contentView = LayoutInflater.from(context).inflate(R.layout.show_article_layout1, null);
		}
		
		this.addView(contentView, layoutParams);
		bindViews();
		bindClickListeners();
	}
	
	/**
	 * findViewById searches the content added in the constructor, so this must run after addView
	 * or every row would be null.
	 */
	private void bindViews() {
		feedLayout = (RelativeLayout)findViewById(R.id.article_layout1_feed_layout);
		trainLayout = (RelativeLayout)findViewById(R.id.article_layout1_train_layout);
		treatLayout = (RelativeLayout)findViewById(R.id.article_layout1_treat_layout);
		facialLayout = (RelativeLayout)findViewById(R.id.article_layout1_facial_layout);
		guiLayout = (RelativeLayout)findViewById(R.id.article_layout1_gui_layout);
	}

	private void bindClickListeners() {
		feedLayout.setOnClickListener(this);
		trainLayout.setOnClickListener(this);
		treatLayout.setOnClickListener(this);
		facialLayout.setOnClickListener(this);
		guiLayout.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// A view id not in the switch leaves id at 0, the same index as the feed section.
		int id = 0;
		switch (v.getId()) {
		case R.id.article_layout1_feed_layout:
			id = 0;
			break;
		case R.id.article_layout1_train_layout:
			id = 1;
			break;
		case R.id.article_layout1_treat_layout:
			id = 2;
			break;
		case R.id.article_layout1_facial_layout:
			id = 3;
			break;
		case R.id.article_layout1_gui_layout:
			id = 4;
			break;
		}
		if (layoutListener != null) {
			layoutListener.onSectionClicked(id);
		}
	}
	
	public void setOnLayoutListener(OnLayoutListener listener) {
		// Only the first non-null listener sticks; later calls are ignored while one is set, so a
		// listener cannot be replaced.
		if (this.layoutListener == null) {
			this.layoutListener = listener;
		}
	}
}
