/*
 * Provides a vertical strip of five article-category buttons, inflated from a layout resource,
 * that tints the chosen button with the primary color and reports its index. The constructor
 * inflates the layout, looks up the buttons, then registers this view as their click listener.
 * onClick maps the button id to an index 0–4, recolors the buttons through highlightSelected and
 * forwards the index to an optional OnTopClickListener. The index order is all, feed, train,
 * treat, facial, and both switches must agree on it.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ideal.pet.R;

public class ShowArticleLayout extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Optional receiver of the selected index; it stays null until setOnTopClickListener is
	 * called, and while null, clicks only change colors.
	 */
	private OnTopClickListener topClickListener;
	
	private Button allArticleButton;
	private Button feedPetButton;
	private Button treatPetButton;
	private Button facialPetButton;
	private Button trainPetButton;

	public ShowArticleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.context = context;
		// The inflated buttons must be children before findViews runs, since findViewById searches
		// this view's own subtree; binding listeners needs the found buttons, so these three steps
		// must keep this order.
		this.addView(LayoutInflater.from(this.context).inflate(R.layout.article_top_btn, null));
		findViews();
		bindClickListeners();
	}
	
	private void bindClickListeners(){
		allArticleButton.setOnClickListener(this);
		feedPetButton.setOnClickListener(this);
		treatPetButton.setOnClickListener(this);
		facialPetButton.setOnClickListener(this);
		trainPetButton.setOnClickListener(this);
	}
	
	/**
	 * Resets every button to black, then tints only the one at index; an index outside 0–4 leaves
	 * all five black.
	 */
	private void highlightSelected(int index){
		allArticleButton.setTextColor(getResources().getColor(R.color.black));
		feedPetButton.setTextColor(getResources().getColor(R.color.black));
		trainPetButton.setTextColor(getResources().getColor(R.color.black));
		treatPetButton.setTextColor(getResources().getColor(R.color.black));
		facialPetButton.setTextColor(getResources().getColor(R.color.black));
		
		switch(index){
		case 0:
			allArticleButton.setTextColor(getResources().getColor(R.color.primary));
			break;
		case 1:
			feedPetButton.setTextColor(getResources().getColor(R.color.primary));
			break;
		case 2:
			trainPetButton.setTextColor(getResources().getColor(R.color.primary));
			break;
		case 3:
			treatPetButton.setTextColor(getResources().getColor(R.color.primary));
			break;
		case 4:
			facialPetButton.setTextColor(getResources().getColor(R.color.primary));
			break;
		}
	}
	
	private void findViews(){
		allArticleButton = (Button)findViewById(R.id.top_btn_all_article_btn);
		feedPetButton = (Button)findViewById(R.id.top_btn_feed_pet_btn);
		treatPetButton = (Button)findViewById(R.id.top_btn_treat_pet_btn);
		facialPetButton = (Button)findViewById(R.id.top_btn_facial_pet_btn);
		trainPetButton = (Button)findViewById(R.id.top_btn_train_pet_btn);
		// Starts with the all-articles button tinted, matching index 0 before any click.
		allArticleButton.setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onClick(View v) {
		// Stays 0 for an unmatched id; only the five buttons are registered, so a feed click, for
		// example, gives 1.
		int index = 0;
		switch(v.getId()){
			case R.id.top_btn_all_article_btn:
				index = 0;break;
			case R.id.top_btn_feed_pet_btn:
				index = 1;break;
			case R.id.top_btn_train_pet_btn:
				index = 2;break;
			case R.id.top_btn_treat_pet_btn:
				index = 3;break;
			case R.id.top_btn_facial_pet_btn:
				index = 4;break;
		}
		highlightSelected(index);
		if(topClickListener != null)
			topClickListener.onTopClick(index);
	}
	
	public void setOnTopClickListener(OnTopClickListener topClickListener){
		this.topClickListener = topClickListener;
	}
	
	
}
