/*
 * Form screen with three drop-down spinners whose choices come from string-array resources.
 * onCreate sets the layout, sets up the toolbar with up navigation, then fills the spinners;
 * onPause and onResume report the screen's visibility to the analytics agent.
 */
package ideal.pet.service;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.stats.agent.Analytics;

import ideal.pet.BaseActivity;
import ideal.pet.R;

public class TreatDoctor extends BaseActivity implements View.OnClickListener{
    
	private Spinner sexSpinner;
	private Spinner typeSpinner;
	private Spinner accinSpinner;
	private ArrayAdapter<CharSequence> sexAdapter;
	private ArrayAdapter<CharSequence> typeAdapter;
	private ArrayAdapter<CharSequence> accinAdapter;
  
	/**
	 * Must run after setContentView, since every spinner is looked up in the inflated layout. Each
	 * adapter shows the selected entry with spinner_data_show and its open list with the platform
	 * drop-down item layout.
	 */
	private void initSpinners(){
		sexSpinner = (Spinner) findViewById(R.id.treat_doctor_sex_sp);
		typeSpinner = (Spinner) findViewById(R.id.treat_doctor_type_sp);
		accinSpinner = (Spinner) findViewById(R.id.treat_doctor_accin_sp);
		sexAdapter = ArrayAdapter.createFromResource(this, R.array.sex_data, R.layout.spinner_data_show);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);
        typeAdapter = ArrayAdapter.createFromResource(this, R.array.type_data, R.layout.spinner_data_show);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        accinAdapter = ArrayAdapter.createFromResource(this, R.array.accin_data, R.layout.spinner_data_show);
        accinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accinSpinner.setAdapter(accinAdapter);
	}
	
	private void initListeners(){

	}
	
	@Override
	public void onClick(View v) {
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treat_doctor);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The layout may lack a toolbar, so the action bar is installed only when one is found and
		// configured only when one exists.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		initSpinners();
		initListeners();

	}
	/**
	 * Each pause is reported to Analytics, paired with the report in onResume.
	 */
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
