/*
 * Menu screen of eight rows. onCreateView inflates the layout, binds the rows and registers the
 * fragment as their click listener. onClick then maps each row id to an activity intent. The
 * layout_pet_near, layout_hospital_near, layout_tuhao and layout_daren rows need a logged-in
 * session and open the login screen otherwise. Page start and end are reported to Analytics in
 * onResume and onPause.
 */
package ideal.pet.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.contact.ui.LocationUserActivity;
import ideal.pet.discovery.ui.ActivityListsActivity;
import ideal.pet.discovery.ui.BdSearchHospitalsActivity;
import ideal.pet.discovery.ui.rank.DailyStarActivity;
import ideal.pet.discovery.ui.rank.DarenActivity;
import ideal.pet.discovery.ui.rank.PointsActivity;

public class ServDiscoveryFragment extends Fragment implements
		View.OnClickListener {

	private RelativeLayout petNearLayout;
	private RelativeLayout hospitalNearLayout;
	private RelativeLayout activityLayout;
	private RelativeLayout tipsLayout;
	private RelativeLayout articleLayout;
	private RelativeLayout dailyStarLayout;
	private RelativeLayout tuhaoLayout;
	private RelativeLayout darenLayout;

	/**
	 * Must run after findViews, because before that the fields are null and this would throw.
	 */
	private void setClickListeners() {
		petNearLayout.setOnClickListener(this);
		hospitalNearLayout.setOnClickListener(this);
		activityLayout.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);
		articleLayout.setOnClickListener(this);
		dailyStarLayout.setOnClickListener(this);
		tuhaoLayout.setOnClickListener(this);
		darenLayout.setOnClickListener(this);
	}

	/**
	 * When loginRequired is true and the session is not logged in, the given intent is dropped and
	 * UserLoginActivity starts instead. When it is false, the intent always starts.
	 */
	private void startIntent(Intent intent, boolean loginRequired) {
		if (loginRequired) {
			if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
				startActivity(intent);
			} else {
				Intent loginIntent = new Intent(getActivity(),
						UserLoginActivity.class);
				startActivity(loginIntent);
			}
		} else {
			startActivity(intent);
		}
	}

	private void findViews(View view) {
		// Each cast assumes the layout defines that id as a RelativeLayout. A missing id leaves
		// its field null, and setClickListeners then fails.
		TextView titleView = (TextView) view.findViewById(R.id.toolbar_title);
		titleView.setText(R.string.title_serv_discovery);
		petNearLayout = (RelativeLayout) view.findViewById(R.id.layout_pet_near);
		hospitalNearLayout = (RelativeLayout) view.findViewById(R.id.layout_hospital_near);
		activityLayout = (RelativeLayout) view.findViewById(R.id.layout_activity);
		tipsLayout = (RelativeLayout) view.findViewById(R.id.layout_menwoo_tips);
		articleLayout = (RelativeLayout) view.findViewById(R.id.layout_article);
		dailyStarLayout = (RelativeLayout) view.findViewById(R.id.layout_dailystar);
		tuhaoLayout = (RelativeLayout) view.findViewById(R.id.layout_tuhao);
		darenLayout = (RelativeLayout) view.findViewById(R.id.layout_daren);
	}

	@Override
	public void onClick(View v) {
		// An id not listed falls to default and does nothing. Example: tapping layout_tuhao builds
		// a PointsActivity intent with points_type 1, or opens UserLoginActivity when not logged
		// in.
		switch (v.getId()) {
		case R.id.layout_pet_near:
			startIntent(new Intent(getActivity(), LocationUserActivity.class),
					true);
			break;
		case R.id.layout_hospital_near:
			startIntent(new Intent(getActivity(),
					BdSearchHospitalsActivity.class), true);
			break;
		case R.id.layout_activity:
			Intent intent = new Intent(getActivity(),
					ActivityListsActivity.class);
			// Both of these rows open ActivityListsActivity without login and differ only by
			// activity_type: "activity" here and "tip" below.
			intent.putExtra("activity_type", "activity");
			startIntent(intent, false);
			break;
		case R.id.layout_menwoo_tips:
			Intent intent2 = new Intent(getActivity(),
					ActivityListsActivity.class);
			intent2.putExtra("activity_type", "tip");
			startIntent(intent2, false);
			break;
		case R.id.layout_article:
			startIntent(new Intent(getActivity(), ArticleFragmentActivity.class),
					false);
			break;
		case R.id.layout_dailystar:
			startIntent(new Intent(getActivity(), DailyStarActivity.class), false);
			break;
		case R.id.layout_tuhao:
			Intent intent5 = new Intent(getActivity(), PointsActivity.class);
			intent5.putExtra("points_type", 1);
			startIntent(intent5, true);
			break;
		case R.id.layout_daren:
			startIntent(new Intent(getActivity(), DarenActivity.class), true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the root element's layout_ attributes are not resolved against a
		// parent here, and the view is returned for the fragment manager to attach.
		View rootView = inflater.inflate(R.layout.fragment_serv_discovery,
				null);
		findViews(rootView);
		setClickListeners();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd("ServDiscoveryFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("ServDiscoveryFragment");
	}
}
