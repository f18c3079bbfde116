/*
 * A card showing one PetRecord. The constructor inflates show_treat_layout and binds its text
 * views, setDataShow fills them, and setPictures adds a row of square thumbnails loaded by
 * ImageLoader. setData derives the sex and vaccination labels into fields that setDataShow then
 * reads, so setDataShow calls it first. Tapping a thumbnail passes its index to the
 * OnShowListener.
 */
package ideal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.model.PetRecord;

public class MyShowLinearLayout extends LinearLayout implements View.OnClickListener {
	private TextView kindText,ageText,sexText,vaccinText,weightText,bloodText,contentText,pastText;
	private LinearLayout picLayout;
	private LinearLayout pastLayout;
	private Context context;
	private View rootView;
	private OnShowListener showListener;
	
	private String sexValue = "";
	private String pastValue = "";
	
	private int pendingCount = 0;
	
	public MyShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.show_treat_layout, null);
		}
		
		this.context = context;
		
		addView(rootView, params);
		bindViews();
	}

	private void bindViews() {
		kindText=(TextView) findViewById(R.id.treat_layout_kind_show_tv);
		ageText=(TextView) findViewById(R.id.treat_layout_age_show_tv);
		sexText=(TextView) findViewById(R.id.treat_layout_sex_show_tv);
		vaccinText=(TextView) findViewById(R.id.treat_layout_vaccin_show_tv);
		weightText=(TextView) findViewById(R.id.treat_layout_weight_show_tv);
		bloodText=(TextView) findViewById(R.id.treat_layout_boold_show_tv);
		contentText=(TextView) findViewById(R.id.treat_layout_content_show_tv);
		pastText=(TextView) findViewById(R.id.treat_layout_past_show_tv);
		pastLayout=(LinearLayout) findViewById(R.id.treat_layout_past_layout);
	}
	/**
	 * A sex of 0 picks one fixed label and any other value picks the second. A vaccinated value of
	 * 0 picks R.string.nothing; anything else picks R.string.having.
	 */
	private void setData(PetRecord record) {
		if(record.sex == 0){
			sexValue = "GG";
		}else{
			sexValue = "MM";
		}
		if(record.vaccinated == 0){
			pastValue = context.getString(R.string.nothing);
		}else{
			pastValue = context.getString(R.string.having);
		}
	}
	
	/**
	 * Builds thumbnail paths from picName and picCount; for example, picName a1 with picCount 2
	 * gives /a1_0s.jpg and /a1_1s.jpg, which are prefixed with the image host before loading. A
	 * count of 0 hides the picture row. pictures_no is shown while loading or on failure, and
	 * ic_empty for an empty URI.
	 */
	public void setPictures(PetRecord record,Context context){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pictures_no)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		int len = record.picCount;
		String pt = record.picName;
		picLayout=(LinearLayout) findViewById(R.id.treat_layout_pic_layout);
		String[] imageUrls = new String[len];
		if(len==0){
			picLayout.setVisibility(View.GONE);
		}else{
			for(int i=0;i<len;i++){
				imageUrls[i] = "/"+pt+"_"+i+"s.jpg";
			}
			ViewGroup.LayoutParams picParams = new ViewGroup.LayoutParams(picLayout.getLayoutParams());
			// This params object is a copy of picLayout's and is shared by every thumbnail. Copying
			// height into width makes each thumbnail square.
			picParams.width=picParams.height;
			Log.w("ARZE", "run the params --->"+picParams.height+"or"+picParams.width);
			for(int i=0;i<len;i++){
				ImageView iv=new ImageView(context);
				iv.setLayoutParams(picParams);
				iv.setPadding(5, 0, 5, 0);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// The tag is the thumbnail's index, which onClick reads back as an Integer.
				iv.setTag(i);
				iv.setOnClickListener(this);
				ImageLoader.getInstance().displayImage("http://images.example"+imageUrls[i],iv,options,null);
				picLayout.addView(iv);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only thumbnails created in setPictures register this listener, so the tag here is the
		// Integer index set there.
		int num = (Integer) v.getTag();
		if(showListener != null)
			showListener.onItemClick3(num);
		
	}
	
	/**
	 * A null record leaves the views unchanged. weight and pastHistory must be non-null. A weight
	 * of "0" shows R.string.no_message; otherwise the value is shown with "kg" appended, so 4.5
	 * becomes 4.5kg. An empty pastHistory hides the past-history row.
	 */
	public void setDataShow(PetRecord record){
		if(record!=null){
			setData(record);
			
			kindText.setText(context.getString(R.string.my_dog));
			ageText.setText(record.age+context.getString(R.string.my_month));
			sexText.setText(sexValue);
			vaccinText.setText(pastValue);
			if(record.weight.equals("0")){
				weightText.setText(context.getString(R.string.no_message));
			}else{
				weightText.setText(record.weight+"kg");
			}
			bloodText.setText(record.blood);
			contentText.setText(record.content);
			
			if(record.pastHistory.length()==0){
				pastLayout.setVisibility(View.GONE);
			}else{
				pastText.setText(record.pastHistory);
			}
			
			pendingCount = 0;
			
		}
		
	}

	/**
	 * Keeps the first listener stored; once one is set, later calls are ignored.
	 */
	public void setOnShowListener(OnShowListener listener) {
		if(showListener == null)
			showListener = listener;
	}

	public interface OnShowListener {
		public void onItemClick3(int num);
	}
}
