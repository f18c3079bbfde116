/*
 * Shows one folder's image paths, from the "data" extra, in a grid titled by the "title" extra.
 * Its behaviour depends on "ImageMode". In mode 1002, tapping an image opens ImageBrowseActivity
 * at that position, and a 1001 result from it is passed straight up. In mode 1003 the done button
 * is hidden, and tapping an image, as in any mode other than 1002, returns that path as
 * "avatarPath" with result 1001. The grid adapter receives the done button, and on restart it is
 * asked to refresh it so that selections made while browsing show up.
 */
package ideal.pet.discovery.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片展示页面
 */
public class ImageShowActivity extends DialogActivity implements AdapterView.OnItemClickListener
{
    private List<String> imagePaths;
    private String title;
    private GridView childGrid;
    private Button doneButton;
    private ImageGridAdapter gridAdapter;
    private DoneClickListener clickListener = new DoneClickListener();
    private int imageMode = 0;

    private void bindViews()
    {
        doneButton = (Button) findViewById(R.id.right_button);
        doneButton.setOnClickListener(clickListener);
        getSupportActionBar().setTitle(title);
        // Mode 1003 is a single-pick mode, so there is no multi-select done button to show.
        if (imageMode == 1003)
        {
            doneButton.setVisibility(View.GONE);
        }

    }


    class DoneClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {

                case R.id.right_button:
                    Intent i = new Intent();
                    // Done returns 1001, the same code ImageScanActivity treats as finished and
                    // converts to 1004.
                    setResult(1001, i);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            // Forwards the browse screen's done result, with its data, so the whole picker stack
            // closes together.
            case 1001:
                setResult(1001, data);
                finish();
                break;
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
        setContentView(R.layout.activity_imageshow);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);  
        if (toolbar != null) 
        {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {  
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
            getSupportActionBar().setDisplayShowHomeEnabled(true);  
        }  
        title = getIntent().getStringExtra("title");

        imagePaths = getIntent().getStringArrayListExtra("data");
        imageMode = getIntent().getIntExtra("ImageMode", 1002);
        bindViews();
        childGrid = (GridView) findViewById(R.id.child_grid);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter gets the screen width in pixels minus 6 as its item width.
        int mItemWidth = dm.widthPixels - 6;
        gridAdapter = new ImageGridAdapter(ImageShowActivity.this, imagePaths, doneButton, mItemWidth, imageMode);
        childGrid.setAdapter(gridAdapter);
        childGrid.setOnItemClickListener(ImageShowActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (gridAdapter != null)
        {
            gridAdapter.reloadImages();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only mode 1002 opens the pager; the pager and this grid share the same path list, so the
        // position maps straight to the tapped image.
        if (imageMode == 1002)
        {
            Intent intent = new Intent(ImageShowActivity.this, ImageBrowseActivity.class);
            intent.putStringArrayListExtra("data", (ArrayList<String>) imagePaths);
            intent.putExtra("position", position);
            startActivityForResult(intent, 0);
        }
        else
        {
            Intent intent = new Intent();
            // Every mode other than 1002 treats a tap as a final choice and closes at once with
            // that one path.
            intent.putExtra("avatarPath", imagePaths.get(position));
            setResult(1001, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onRestart()
    {
        // Runs on return from ImageBrowseActivity, before the base restart, so the adapter redraws
        // with the selection and button text made there.
        if (gridAdapter != null)
        {
            gridAdapter.refreshTitle(this);
            gridAdapter.notifyDataSetChanged();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }


}
