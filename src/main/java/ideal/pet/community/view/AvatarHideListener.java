/*
 * Property-animator counterpart of the hide callbacks: holds the behavior's hiding flag during the
 * animation and sets the view GONE when it finishes.
 */
package ideal.pet.community.view;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

class AvatarHideListener implements ViewPropertyAnimatorListener {
	final AvatarBehavior behavior;

	AvatarHideListener(AvatarBehavior behavior) {
		this.behavior = behavior;
	}

	@Override
	public void onAnimationStart(View view) {
		behavior.hiding = true;
	}

	@Override
	public void onAnimationEnd(View view) {
		behavior.hiding = false;
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(View view) {

	}
}
