/*
 * Draws one guide overlay across the whole screen. It shows a dimming background bitmap, a
 * highlighted target image and an optional hint icon, laid out in one of three ways according to
 * guideData.type. Screen size is read once at construction. Decoded bitmaps are kept in fields so
 * recycleBitmaps can free them after the dialog closes.
 */
package ideal.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;

import ideal.pet.R;
import ideal.pet.model.AppConstants;
import ideal.util.Logger;

public class GuideView extends View {
	private AppConstants guideData = null;
	private Bitmap targetBitmap, iconBitmap;
	private Bitmap backgroundBitmap;

	private final Context context;
	private final int screenWidth, screenHeight;

	public GuideView(Context context, AppConstants guide) {
		super(context);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_bg);
		this.context = context;
		guideData = guide;
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.log("onDraw---ing");

		drawGuide(canvas);
	}

	private void drawGuide(Canvas canvas) {
		if (this.guideData != null) {
			canvas.save();
			// Clears the canvas to transparent so the previous frame does not show through.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			// Grows the target rectangle by 10px on each side. For example, a target at (100,200)
			// sized 50x40 becomes the rect (90,190) to (160,250).
			int x = guideData.x - 10;
			int y = guideData.y - 10;
			int width = guideData.width + 20;
			int height = guideData.height + 20;
			// In these cases y is guideData.y minus the status bar height, with no 10px margin.
			// For example, 200 - 75 gives 125.
			if (guideData.fullScreen || Build.VERSION.SDK_INT < 19) {
				y = guideData.y - getTitleBarHeight();
			}

			if (guideData.type == AppConstants.TYPE_FULL_SCREEN) {// 全屏显示
				// Stretches the background over the whole screen and draws the target unscaled at
				// the padded x,y.
				Rect bgRect = new Rect(0, 0, screenWidth, screenHeight);
				canvas.drawBitmap(backgroundBitmap, null, bgRect, null);

				targetBitmap = BitmapFactory.decodeResource(getResources(), guideData.targetRes);
				canvas.drawBitmap(targetBitmap, x, y, null);
			} else if (guideData.type == AppConstants.TYPE_CENTER) {
				//图标居中
				Rect bgRect = new Rect(0, 0, screenWidth, screenHeight);
				canvas.drawBitmap(backgroundBitmap, null, bgRect, null);

				iconBitmap = BitmapFactory.decodeResource(getResources(), guideData.iconRes);
				// The icon is centred horizontally and its top is placed at half of y.
				canvas.drawBitmap(iconBitmap, screenWidth / 2 - iconBitmap.getWidth() / 2, y / 2, null);
			} else {
				// The default layout draws the target scaled into its padded rect. It then draws
				// the background as four strips: one full-width strip above it, one full-width
				// strip below it, and one strip on each side between y and y+height. This leaves
				// the target uncovered.
				targetBitmap = BitmapFactory.decodeResource(getResources(), guideData.targetRes);
				Rect targetRect = new Rect(x, y, x + width, y + height);
				canvas.drawBitmap(targetBitmap, null, targetRect, null);

				Rect rect = new Rect(0, 0, screenWidth, y);
				canvas.drawBitmap(backgroundBitmap, null, rect, null);

				rect = new Rect(0, y + height, screenWidth, screenHeight);
				canvas.drawBitmap(backgroundBitmap, null, rect, null);

				rect = new Rect(0, y, x, y + height);
				canvas.drawBitmap(backgroundBitmap, null, rect, null);

				rect = new Rect(x + width, y, screenWidth, y + height);
				canvas.drawBitmap(backgroundBitmap, null, rect, null);

				if (guideData.iconRes != 0) {
					iconBitmap = BitmapFactory.decodeResource(getResources(),
							guideData.iconRes);

					int iconX = 0, iconY = 0;

					// The icon goes just left or just right of the target, with its top half the
					// target height below or above y. An unknown position leaves it at (0,0).
					if (guideData.position == AppConstants.POS_LEFT_BOTTOM) {
						iconX = x - iconBitmap.getWidth();
						iconY = y + height / 2;
					} else if (guideData.position == AppConstants.POS_LEFT_TOP) {
						iconX = x - iconBitmap.getWidth();
						iconY = y - height / 2;
					} else if (guideData.position == AppConstants.POS_RIGHT_TOP) {
						iconX = x + width;
						iconY = y - height / 2;
					} else if (guideData.position == AppConstants.POS_RIGHT_BOTTOM) {
						iconX = x + width;
						iconY = y + height / 2;
					}
					canvas.drawBitmap(iconBitmap, iconX, iconY, null);
				}
			}
			canvas.restore();
		}
	}

	private int getTitleBarHeight() {

		// Looks up the platform status_bar_height dimension and returns 0 if that resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int result = 0;
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void recycleBitmaps() {
		// Recycles each held bitmap and nulls its field so a second call does nothing. Exceptions
		// are swallowed.
		try {
			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			if (targetBitmap != null) {
				targetBitmap.recycle();
				targetBitmap = null;
			}

			if (iconBitmap != null) {
				iconBitmap.recycle();
				iconBitmap = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the guide and requests a redraw with it.
	 */
	public void setGuideData(AppConstants guide) {
		this.guideData = guide;
		invalidate();
	}
}
