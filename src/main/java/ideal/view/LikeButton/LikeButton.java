package ideal.view.LikeButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The like button: a like marks it selected (its liked state) and plays a short pop.
 */
public class LikeButton extends ImageView {

	public LikeButton(Context context) {
		super(context);
	}

	public LikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLikeAnimation() {
		setSelected(true);
		ScaleAnimation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		startAnimation(animation);
	}
}
