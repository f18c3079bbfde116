/*
 * Hosts a full-screen pager over the image paths passed in the "data" extra, starting at the
 * "position" extra, and lets the user tick the shown image in or out of a selection. Each tick or
 * untick goes both to the local selectedImages list and to the HttpHelper singleton's entries. The
 * selection is capped at BaseApplication.maxCount. The toolbar title tracks the page as "n/total",
 * and the done button shows the running count. Pressing done ends the activity with result 1001,
 * which ImageShowActivity forwards to its own caller.
 */
package ideal.pet.discovery.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.stats.agent.Analytics;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseActivity extends DialogActivity implements ViewPager.OnPageChangeListener
{


	private ActionClickListener clickListener = new ActionClickListener();
	private Button doneButton;
	private ViewPager viewPager = null;
	private int currentPosition = 0;
	private ImagePagerAdapter adapter = null;
	private List<String> imagePaths;
	private CheckBox selectCheckBox;

	/**
	 * The empty list made here is replaced in onCreate by whatever HttpHelper.getEntries()
	 * returns, so selections already made in earlier screens show up as ticked.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();

	class ActionClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			
			// Result 1001 carries no extras; ImageShowActivity passes 1001 on, and
			// ImageScanActivity turns it into 1004.
			case R.id.right_button:
				Intent i = new Intent();
				setResult(1001, i);
				finish();
				break;
			case R.id.select_checkbox:
				// By the time onClick runs, the checkbox has already toggled, so isChecked() is
				// the new state. With maxCount 9 and 9 already selected, ticking an unticked box
				// makes it checked, and this branch unchecks it again and shows the limit toast.
				if(selectCheckBox.isChecked()&&selectedImages.size()>=BaseApplication.maxCount)
				{
					selectCheckBox.setChecked(false);				
				Toast.makeText(ImageBrowseActivity.this, getString(R.string.WDSTR_WARN_SELECT_PHOTO_NUM,BaseApplication.maxCount), Toast.LENGTH_LONG).show();
				break;
				}
				if(selectCheckBox.isChecked())
				{
					selectImage(imagePaths.get(currentPosition));
				}else
				{
					deselectImage(imagePaths.get(currentPosition));
				}
				
				// Runs after both select and deselect so the count on the button never lags the
				// list.
				updateDoneButton(); 
				break;

			}
		}
	}

	/**
	 * Turns a zero-based page index into a one-based label, e.g. index 0 of 5 paths gives "1/5".
	 */
	private String formatTitle(int current)
	{
		return (current + 1) + "/" + imagePaths.size();
	}

	private void selectImage(String image)
	{
		// The contains check stops a path being added twice to either list when the same image is
		// ticked again.
		if (!selectedImages.contains(image))
		{
			selectedImages.add(image);		
			HttpHelper.getInstance().addEntry(image);
		}
	}

	private void bindViews()
	{
		doneButton = (Button) findViewById(R.id.right_button);
		doneButton.setText(R.string.WDSTR_COM_DONE);
		doneButton.setOnClickListener(clickListener);
		selectCheckBox=(CheckBox)findViewById(R.id.select_checkbox);
		selectCheckBox.setOnClickListener(clickListener);
	}

	private void deselectImage(String image)
	{
		selectedImages.remove(image);
		HttpHelper.getInstance().removeEntry(image);	
	}
	
	
	/**
	 * With 3 of 9 selected this shows the done text followed by "(3/9)"; with none selected it
	 * shows the plain done text.
	 */
	public void updateDoneButton()
	{
		String str = getString(R.string.WDSTR_COM_DONE) + "("
				+ selectedImages.size() +"/"+BaseApplication.maxCount+")";
		if (selectedImages.size() != 0)
		{
			doneButton.setText(str);
		}
		else
		{
			doneButton.setText(getString(R.string.WDSTR_COM_DONE));
		}
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowse);
	
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);  
		if (toolbar != null) 
		{
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {  
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
			getSupportActionBar().setDisplayShowHomeEnabled(true);  
		}  
		bindViews();
	
		
		
		
		viewPager = (ViewPager) findViewById(R.id.image_viewpager);
		viewPager.setOnPageChangeListener(this);
		Intent intent = getIntent();
		currentPosition = intent.getIntExtra("position", 0);
		imagePaths = (List<String>) intent.getStringArrayListExtra("data");
		adapter = new ImagePagerAdapter(imagePaths,imageLoader);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		getSupportActionBar().setTitle(formatTitle(currentPosition));
		
		selectedImages =HttpHelper.getInstance().getEntries();
		for(String path : selectedImages)
		{
			// Ticks the checkbox only if the opening image is already in the selection; otherwise
			// it keeps its layout default.
			if(path.equals(imagePaths.get(currentPosition)))
			{
				selectCheckBox.setChecked(true);
			}
		}
		updateDoneButton();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (this.adapter != null)
		{
			adapter.clearCache();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
		currentPosition = arg0;
		getSupportActionBar().setTitle(formatTitle(currentPosition));
		// Clears the tick first, so an unselected page never inherits the previous page's tick;
		// the loop then re-ticks it if the new path is selected.
		selectCheckBox.setChecked(false);
		for(String path : selectedImages)
		{
			if(path.equals(imagePaths.get(currentPosition)))
			{
				selectCheckBox.setChecked(true);
			}
		}
	}
	
	
	
	@Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

	

}
