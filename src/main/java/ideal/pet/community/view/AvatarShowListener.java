/*
 * Property-animator counterpart of the show callbacks: makes the view VISIBLE at the start, so the
 * hide check can apply again, and clears the showing flag at the end.
 */
package ideal.pet.community.view;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

class AvatarShowListener implements ViewPropertyAnimatorListener {
	final AvatarBehavior behavior;

	AvatarShowListener(AvatarBehavior behavior) {
		this.behavior = behavior;
	}

	@Override
	public void onAnimationStart(View view) {
		view.setVisibility(View.VISIBLE);
		behavior.showing = true;
	}

	@Override
	public void onAnimationEnd(View view) {
		behavior.showing = false;
	}

	@Override
	public void onAnimationCancel(View view) {
	}
}
