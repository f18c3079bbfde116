/*
 * Reacts to the end of a hide animation on TreatDetailActivity: both animated layouts drop their
 * animation, then the detail layout is set to GONE so it takes no space.
 */
package ideal.pet.service;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener  implements Animation.AnimationListener {
	final TreatDetailActivity activity;

	HideAnimationListener(TreatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.detailLayout.clearAnimation();
		activity.animLayout.clearAnimation();
		activity.detailLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
