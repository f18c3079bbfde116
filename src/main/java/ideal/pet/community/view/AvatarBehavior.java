/*
 * Fades and scales a CoordinatorLayout child out when the AppBarLayout it depends on has scrolled
 * more than half its height off the top, and back in when it returns below that mark. The
 * package-visible hiding and showing flags are set by the four listener classes while an animation
 * runs, so repeated dependency callbacks do not restart it. The hide listeners leave the child
 * GONE at the end, which is the state the show branch waits for.
 */
package ideal.pet.community.view;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ideal.pet.R;

public class AvatarBehavior extends CoordinatorLayout.Behavior<View> {
	boolean hiding = false;
	boolean showing = false;

	private Animation showAnimation;
	private Animation hideAnimation;

	public AvatarBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Used only below API level 14, where the ViewCompat property animation path is not taken.
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.fading_in);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fading_out);
	}

	private void showWithAnimation(final View view) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			ViewCompat.animate(view)
					.scaleX(1.0f)
					.scaleY(1.0f)
					.alpha(1.0f)
					.setInterpolator(new FastOutSlowInInterpolator())
					.withLayer()
					.setListener(new AvatarShowListener(AvatarBehavior.this))
					.start();
		} else {
			showAnimation.setInterpolator(new FastOutSlowInInterpolator());
			showAnimation.setDuration(200);
			showAnimation.setAnimationListener(new AvatarShowAnimationListener(AvatarBehavior.this, view));
			view.startAnimation(showAnimation);
		}
	}

	private void hideWithAnimation(final View view) {
		if (Build.VERSION.SDK_INT >= 14) {
			ViewCompat.animate(view)
					.scaleX(0.0f)
					.scaleY(0.0f)
					.alpha(0.0f)
					.setInterpolator(new FastOutSlowInInterpolator())
					.withLayer()
					.setListener(new AvatarHideListener(AvatarBehavior.this))
					.start();
		} else {
			hideAnimation.setInterpolator(new FastOutSlowInInterpolator());
			hideAnimation.setDuration(200);
			hideAnimation.setAnimationListener(new AvatarHideAnimationListener(AvatarBehavior.this, view));
			view.startAnimation(hideAnimation);
		}
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		// Example: with a 200 px app bar at top -120, 120 exceeds 100 and a visible child hides;
		// at top -100 neither branch runs.
		if (Math.abs(dependency.getTop()) > dependency.getHeight() / 2 && child.getVisibility() == View.VISIBLE && !hiding) {
			hideWithAnimation(child);
		}
		else if (Math.abs(dependency.getTop()) < dependency.getHeight() / 2 && View.GONE == child.getVisibility() && !showing) {
			showWithAnimation(child);
		}
		// false tells the CoordinatorLayout that this behavior did not change the child's size or
		// position.
		return false;
	}
}
