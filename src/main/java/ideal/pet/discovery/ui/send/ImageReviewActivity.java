/*
 * Shows the image paths from the "data" extra in a pager and lets the user delete the current one
 * with the right-hand button. Each delete removes the path from the local list and the entry at
 * the same index from the HttpHelper singleton. It then pushes the shortened list into the adapter
 * and moves to a neighbouring page. Leaving by back or the home arrow returns result 1002 with the
 * edited list under "imagelist". Deleting the last image returns result 1001 with no extras
 * instead.
 */
package ideal.pet.discovery.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.stats.agent.Analytics;

import ideal.oss.HttpHelper;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageReviewActivity extends DialogActivity
{
	private DeleteClickListener clickListener = new DeleteClickListener();
	private Button deleteButton;
	private ViewPager viewPager = null;
	private int currentPosition = 0;
	private ImagePagerAdapter adapter = null;
	private ArrayList<String> imagePaths;

	private ArrayList<String> pending = new ArrayList<String>();



	class DeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.right_button:
				// The same index is removed from imagePaths and from HttpHelper's entries, so both
				// lists are expected to hold the paths in the same order.
				int position = viewPager.getCurrentItem();
				imagePaths.remove(position);
				HttpHelper.getInstance().removeEntryAt(position);
				// The adapter is given the list again and notified, so the pager drops the deleted
				// page before the new current item is set.
				adapter.setPictures(imagePaths);
				adapter.notifyDataSetChanged();
				int count = imagePaths.size();
				// Prefers the page before the deleted one, clamped to the list. Deleting index 3
				// leaves count 3 and gives min(2, 2) = 2, and deleting index 0 with 2 left gives
				// 0. When the list becomes empty, count is 0 and this yields -1, so the title
				// briefly reads "0/0".
				int newCurrent = Math.min(Math.max(position - 1, 0), count - 1);
				viewPager.setCurrentItem(newCurrent);
				getSupportActionBar().setTitle(formatTitle(newCurrent));
				// An empty list ends the screen with result 1001 rather than 1002, so the caller
				// gets no "imagelist" extra in that case.
				if (count <= 0)
				{
					Intent i = new Intent();
					setResult(1001, i);
					finish();
				}
				break;
			}
		}
	}

	private String formatTitle(int current)
	{
		return (current + 1) + "/" + imagePaths.size();
	}


	private void bindViews()
	{
		deleteButton = (Button) findViewById(R.id.right_button);
		deleteButton.setText(R.string.WDSTR_COM_DEL);
		deleteButton.setOnClickListener(clickListener);
	}

	class ReviewPageListener implements ViewPager.OnPageChangeListener
	{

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
			// Keeps currentPosition and the "n/total" title in step with swipes; deletion reads
			// the pager's current item directly instead.
			currentPosition = arg0;
			getSupportActionBar().setTitle(formatTitle(currentPosition));
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);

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
		viewPager.setOnPageChangeListener(new ReviewPageListener());

		Intent intent = getIntent();
		currentPosition = intent.getIntExtra("position", 0);
		imagePaths = (ArrayList<String>) intent
				.getStringArrayListExtra("data");
		adapter = new ImagePagerAdapter(imagePaths,imageLoader);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		getSupportActionBar().setTitle(formatTitle(currentPosition));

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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back hands the possibly shortened list to the caller as result 1002 before the default
		// key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent();
			i.putStringArrayListExtra("imagelist", imagePaths);
			setResult(1002, i);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The toolbar up arrow returns the same 1002 result and list as the back key.
		if (id == android.R.id.home)
		{
			Intent i = new Intent();
			i.putStringArrayListExtra("imagelist", imagePaths);
			setResult(1002, i);
			finish();
		}
		return super.onOptionsItemSelected(item);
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
