/*
 * Legacy Animation callbacks for the avatar fade-out: they flag the behavior as hiding while it
 * runs and leave the view GONE when it ends, so the behavior can later show it again.
 */
package ideal.pet.community.view;

import android.view.View;
import android.view.animation.Animation;

class AvatarHideAnimationListener implements Animation.AnimationListener {
	final AvatarBehavior behavior;
	final View view;

	AvatarHideAnimationListener(AvatarBehavior behavior, View view) {
		this.behavior = behavior;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		behavior.hiding = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		behavior.hiding = false;
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
