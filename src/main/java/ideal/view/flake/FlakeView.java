package ideal.view.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Beans falling over the bean dialog. Each flake falls from a random place at the top at its own
 * speed and starts again at the top once it has left the view; pause() stops the animation.
 */
public class FlakeView extends View {
	private final ArrayList<float[]> flakes = new ArrayList<float[]>();
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long lastTime = 0;
	private boolean running = true;

	public FlakeView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0xE8, 0x9A, 0x2C));
	}

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0xE8, 0x9A, 0x2C));
	}

	/**
	 * Sets how many flakes fall at once; each is {x as a share of the width, y in px, speed in px
	 * per second, radius, placed}. A flake is placed above the top edge on its first frame.
	 */
	public void setFlakeCount(int count) {
		flakes.clear();
		for (int i = 0; i < count; i++) {
			flakes.add(new float[]{random.nextFloat(), 0, 200 + random.nextInt(400), 8 + random.nextInt(12), 0});
		}
		running = true;
		lastTime = 0;
		invalidate();
	}

	public void pause() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = System.currentTimeMillis();
		float seconds = lastTime == 0 ? 0 : (now - lastTime) / 1000f;
		lastTime = now;
		int width = getWidth();
		int height = getHeight();
		for (float[] flake : flakes) {
			if (flake[4] == 0) {
				flake[1] = -random.nextFloat() * height;
				flake[4] = 1;
			}
			flake[1] += flake[2] * seconds;
			if (flake[1] > height + flake[3]) {
				flake[0] = random.nextFloat();
				flake[1] = -flake[3];
			}
			canvas.drawCircle(flake[0] * width, flake[1], flake[3], paint);
		}
		if (running) {
			postInvalidateOnAnimation();
		}
	}
}
