/*
 * Reveals a bonus only once: a tap animates the image, stops it taking further taps and makes the
 * amount and its label visible.
 */
package ideal.pet.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tap on the closed bonus: it opens with a short scale animation and shows the bonus received.
 */
class BonusAnimationClickListener implements View.OnClickListener {

	final NotificationActivity activity;
	final TextView boundTv;
	final ImageView imageView;
	final TextView boundNum;
	final String bouns;

	BonusAnimationClickListener(NotificationActivity activity, TextView boundTv, ImageView imageView, TextView boundNum, String bouns) {
		this.activity = activity;
		this.boundTv = boundTv;
		this.imageView = imageView;
		this.boundNum = boundNum;
		this.bouns = bouns;
	}

	@Override
	public void onClick(View v) {
		// Grows the image from 1x to 1.2x around its own centre (0.5, 0.5 relative to itself) for
		// 300 ms; no fill-after is set, so it returns to normal size when the animation ends.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		imageView.startAnimation(animation);
		// Turned off after the first tap so the animation and text updates never run again.
		imageView.setClickable(false);
		boundNum.setText(bouns);
		boundNum.setVisibility(View.VISIBLE);
		boundTv.setVisibility(View.VISIBLE);
	}
}
