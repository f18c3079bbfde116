/*
 * A two-step list picker. onCreate lists the top-level areas (TYPE_ONE under parent 1). The first
 * tap stores the province and reloads the list with its cities (TYPE_TWO under the province's
 * status). The second tap returns the two titles and closes. areas and names stay aligned by
 * index, so a tapped position maps straight back to its StatusItem.
 */
package ideal.pet.petService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.model2.LocationItem;
import ideal.pet.userInfo.StatusItem;

import java.util.ArrayList;

/**
 * Picks the place of a notice: a province, then one of its cities. The pair goes back as
 * "location_item".
 */
public class SelectProvinceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<StatusItem> areas = new ArrayList<StatusItem>();
	/**
	 * The adapter wraps this exact list, so it is cleared and refilled in place; reassigning it
	 * would leave the adapter showing the old titles.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Null until the first tap; once set, the next tap returns a result instead of loading another
	 * level.
	 */
	private StatusItem province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		ListView list = (ListView) findViewById(R.id.list_area);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		showAreas(StatusItem.TYPE_ONE, 1);
	}

	/**
	 * Reads on the calling thread, then rebuilds the titles in the same order as areas before
	 * notifying the adapter.
	 */
	private void showAreas(int type, int parent) {
		areas = AreaDao.getInstance(this).getAreasByTypeAndParent(type, parent);
		names.clear();
		for (StatusItem area : areas) {
			names.add(area.title);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatusItem area = areas.get(position);
		if (province == null) {
			province = area;
			// The province's status field is the parent key its cities are looked up by.
			showAreas(StatusItem.TYPE_TWO, area.status);
		} else {
			LocationItem location = new LocationItem();
			location.province = province.title;
			location.city = area.title;
			setResult(RESULT_OK, new Intent().putExtra("location_item", location));
			finish();
		}
	}
}
