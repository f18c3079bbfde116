/*
 * Draws its image as a rounded rectangle: each setter turns the new drawable or bitmap into a
 * Bitmap, updateShader wraps it in a clamped BitmapShader on the shared paint, and onDraw fills
 * the whole view with that paint instead of letting ImageView draw. setMatrix scales and centres
 * the bitmap so it covers the view, cropping the overflow on one axis. The shader depends on the
 * view size, so it is rebuilt in onSizeChanged as well as after every image change.
 */
package ideal.pet.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import ideal.pet.R;

// 圆角图片控件
public class AngleImageView extends ImageView {

	/**
	 * RGB_565 stores no alpha channel, so drawables converted by toBitmap lose any transparency.
	 */
	private static final Bitmap.Config defaultBitmapConfig = Bitmap.Config.RGB_565;
	/**
	 * Radius in pixels for both corner axes, read from the first AngleImageView styleable
	 * attribute; 0, the default, gives square corners.
	 */
	private int cornerRadius; //圆角
	private Paint paint = new Paint();
	/**
	 * Used as the shader's local matrix and rewritten by setMatrix on each update.
	 */
	private Matrix imageMatrix;
	/**
	 * Source for the shader; while it is null onDraw paints nothing.
	 */
	private Bitmap bitmap;
	private BitmapShader shader;

	public AngleImageView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public AngleImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context, attributeSet, 0, 0);
	}

	public AngleImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		init(context, attributeSet, defStyleAttr, 0);
	}

	public AngleImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		super(context, attributeSet, defStyleAttr, defStyleRes);
		init(context, attributeSet, defStyleAttr, defStyleRes);
		init(context, attributeSet, defStyleAttr, defStyleRes);
	}

	/**
	 * Returns the drawable's own bitmap if it has one. Otherwise it paints the drawable into a new
	 * bitmap of its intrinsic size. A plain colour, or a drawable with no intrinsic size, is painted
	 * at 2x2, since the shader's scale stretches it. Returns null for a null drawable or when
	 * allocation runs out of memory.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					Bitmap createdBitmap;
					if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
							|| drawable.getIntrinsicHeight() <= 0) {
						createdBitmap = Bitmap.createBitmap(2, 2, defaultBitmapConfig);
					} else {
						createdBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), defaultBitmapConfig);
					}
					Canvas canvas = new Canvas(createdBitmap);
					// A drawable paints into its bounds, so they must match the target bitmap to
					// fill it.
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
					bitmap = createdBitmap;
				} catch (OutOfMemoryError e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Rebuilds the shader for the current bitmap and view size; falls back to the current drawable
	 * when no bitmap is set, and returns without a shader if none can be made.
	 */
	private void updateShader() {
		if (bitmap == null) {
			bitmap = toBitmap(getDrawable());
		}
		if (bitmap == null || paint == null) return;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// set antiAlias
		paint.setAntiAlias(true);
		setMatrix(imageMatrix);
		shader.setLocalMatrix(imageMatrix);
		paint.setShader(shader);
		setMatrix(imageMatrix);
	}

	private void init(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		// Only index 0 of the styleable array is read, as an integer.
		final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AngleImageView);
		if (typedArray != null) {
			cornerRadius = typedArray.getInteger(0, 0);
			typedArray.recycle();
		}
		imageMatrix = new Matrix();
	}

	/**
	 * Centre-crop scaling: the axis that would overflow is scaled so the other side fits exactly,
	 * then centred. For a 200x100 bitmap in a 100x100 view, 200*100 exceeds 100*100, so scale is
	 * 100/100 = 1 and translateX is (int)((100 - 200) * 0.5 + 0.5) = -49, hiding about 49 px at
	 * each side. setScale resets the matrix rather than concatenating.
	 */
	private void setMatrix(Matrix matrix) {
		int translateX = 0;
		float translateY = 0;
		float scale = 0;
		if ((bitmap.getWidth() * getHeight()) > (getWidth() * bitmap.getHeight())) {
			scale = getHeight() / (float) bitmap.getHeight();
			translateX = (int) ((getWidth() - bitmap.getWidth() * scale) * 0.5f + 0.5f);
		} else {
			scale = getWidth() / (float) bitmap.getWidth();
			translateY = (int) ((getHeight() - bitmap.getHeight() * scale) * 0.5f + 0.5f);
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so with no bitmap the view stays blank.
		if (bitmap == null) return;
		// The paint's shader supplies the pixels; the round rect only limits them to the view
		// bounds with the corner radius.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The matrix depends on getWidth and getHeight, so the shader is rebuilt whenever they
		// change.
		updateShader();
	}

	@Override
	@SuppressLint("NewApi")
	public void setBackground(Drawable background) {
		super.setBackground(background);
		// The background also becomes the drawn image, replacing any earlier bitmap.
		bitmap = toBitmap(background);
		updateShader();
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// The bitmap is used directly, without going through toBitmap.
		this.bitmap = bitmap;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}
}
