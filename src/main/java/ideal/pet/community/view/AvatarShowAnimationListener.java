/*
 * Legacy Animation callbacks for the avatar fade-in: the view becomes VISIBLE as soon as it
 * starts, and the showing flag blocks a second fade-in until it ends.
 */
package ideal.pet.community.view;

import android.view.View;
import android.view.animation.Animation;

class AvatarShowAnimationListener implements Animation.AnimationListener {
	final AvatarBehavior behavior;
	final View view;

	AvatarShowAnimationListener(AvatarBehavior behavior, View view) {
		this.behavior = behavior;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
		behavior.showing = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		behavior.showing = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
