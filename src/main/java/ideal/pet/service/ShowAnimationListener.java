/*
 * On start of a show animation, the detail layout becomes visible, scrolls to the top and sets
 * animState to 1. On end, both animated layouts drop their animation.
 */
package ideal.pet.service;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
	final TreatDetailActivity activity;

	ShowAnimationListener(TreatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.animLayout.clearAnimation();
		activity.detailLayout.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.detailLayout.setVisibility(View.VISIBLE);
		activity.detailLayout.scrollTo(0, 0);
		activity.animState = 1;
	}
}
