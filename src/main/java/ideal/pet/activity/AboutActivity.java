/*
 * Sets up the about screen once in onCreate: a toolbar with an up arrow, then one label made of
 * the app name and the version read from the package manager.
 */
package ideal.pet.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ideal.pet.DialogActivity;
import ideal.pet.R;

/**
 * About screen, opened from settings: the app's name and installed version.
 */
public class AboutActivity extends DialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Starts empty so that a failed lookup still yields a label: the app name followed by a
		// trailing space.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + versionName);
	}
}
