/*
 * Draws a recording progress bar from the clip slices of a MediaObject, each slice as wide as its
 * share of maxDuration, or of the total duration once recording runs past maxDuration. Slices
 * flagged for removal take the delete colour, time past maxDuration takes the overflow colour, and
 * a thin split line marks each boundary between slices. Attaching to a window starts a
 * ProgressHandler loop that repaints and flips cursorVisible every 300 ms, and detaching stops it.
 * The view and the handler share the package-private detached, recording and cursorVisible flags.
 * setData and setMaxDuration supply what each onDraw reads.
 */
package ideal.pet.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import ideal.pet.R;

import java.util.Iterator;

/**
 * @ClassName: ProgressView
 * @Description: 进度条控件
 * 
 */
public class ProgressView extends View {
	private Paint playedPaint;
	private Paint cursorPaint;
	private Paint splitPaint;
	private Paint deletePaint;
	private Paint minLinePaint;
	private Paint overflowPaint;
	private int dividerWidth;

	private com.yixia.camera.model.MediaObject recordInfo;
	private int maxDuration;

	/**
	 * 构造
	 * @param context
	 */
	public ProgressView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		playedPaint = new Paint();
		cursorPaint = new Paint();
		splitPaint = new Paint();
		deletePaint = new Paint();
		minLinePaint = new Paint();
		overflowPaint = new Paint();

		// Used as both the split-line width and the minimum-marker width, so both stay 1 dp on any
		// screen density.
		dividerWidth = com.yixia.camera.util.DeviceUtils.dipToPX(getContext(), 1.0F);

		this.setBackgroundColor(getResources().getColor(R.color.camera_bg));
		playedPaint.setColor(getResources().getColor(R.color.title_background_color));
		playedPaint.setStyle(Paint.Style.FILL);
		cursorPaint.setColor(getResources().getColor(R.color.white));
		cursorPaint.setStyle(Paint.Style.FILL);
		splitPaint.setColor(getResources().getColor(R.color.camera_progress_split));
		splitPaint.setStyle(Paint.Style.FILL);
		deletePaint.setColor(getResources().getColor(R.color.camera_progress_delete));
		deletePaint.setStyle(Paint.Style.FILL);
		minLinePaint.setColor(getResources().getColor(R.color.camera_progress_three));
		minLinePaint.setStyle(Paint.Style.FILL);
		overflowPaint.setColor(getResources().getColor(R.color.camera_progress_overflow));
		overflowPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread building the view,
	 * which must have one, as the UI thread does.
	 */
	private Handler handler = new ProgressHandler(this);

	/**
	 * Package-private so ProgressHandler can read and write them; cursorVisible decides whether
	 * onDraw paints the cursor at all.
	 */
	boolean detached, recording, cursorVisible;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		// Starts the blink loop, which ProgressHandler keeps re-posting until detached becomes
		// true.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		// The flag stops any later tick from re-posting, and removeMessages drops a tick that is
		// already queued.
		handler.removeMessages(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int ax = 0, time = 0;
		// With no data, ax and time stay 0, so only the minimum-length marker and a cursor at the
		// left edge are drawn.
		if (recordInfo != null && recordInfo.getMediaParts() != null) {
			Iterator<com.yixia.camera.model.MediaObject.MediaPart> iterator = recordInfo.getMediaParts().iterator();
			boolean hasNext = iterator.hasNext();
			
			// Scale base: maxDuration normally, or the total once it has been passed, so the whole
			// recording still fits the width. maxDuration must be positive before the first draw,
			// since slice widths and the marker position divide by it.
			int duration = maxDuration;
			boolean isOverflow = false;
			int totalDuration = recordInfo.getDuration();
			if (totalDuration > maxDuration) {
				duration = totalDuration;
				isOverflow = true;
			}

			while (hasNext) {
				com.yixia.camera.model.MediaObject.MediaPart sliceInfo = iterator.next();
				// Slice width in pixels, truncated: with width 600 and a base of 10000, a 2000 ms
				// slice gives 600 * 0.2 = 120 px.
				int cx = (int) (width * (1.0F * sliceInfo.getDuration() / duration));
				if (sliceInfo.remove) {
					canvas.drawRect(ax, 0, ax + cx, height, deletePaint);
				} else {
					// In overflow, a slice that ends past maxDuration is split there. The share before
					// it is drawn in the played colour and the rest in the overflow colour.
					if(isOverflow && time + sliceInfo.getDuration() > maxDuration) { // 画已经超出时长部分
						// Example: maxDuration 10000, total 12000, slices 8000 and 4000, width
						// 600. The second slice starts at time 8000, so played = 2000, cx1 = 100
						// px, cx2 = 100 px and cx = 200. If time is already past maxDuration,
						// played is 0 and the whole slice is overflow.
						int played = Math.max(maxDuration - time, 0);
						int cx1 = (int) (width * (1.0F * played / duration));
						canvas.drawRect(ax, 0, ax + cx1, height, playedPaint);
						
						int cx2 = (int) (width * (1.0F * (sliceInfo.getDuration() - played) / duration));
						canvas.drawRect(ax + cx1, 0, ax + cx1 + cx2, height, overflowPaint);
						cx = cx1 + cx2;
					} else {
						canvas.drawRect(ax, 0, ax + cx, height, playedPaint);
					}
				}
				hasNext = iterator.hasNext();
				// The split line is drawn inside the right edge of the slice just drawn and is
				// skipped after the last slice.
				if (hasNext)
					canvas.drawRect(ax + cx - dividerWidth, 0, ax + cx, height, splitPaint);
				// time also counts slices flagged remove, so deleted slices still count toward the
				// marker check below.
				time += sliceInfo.getDuration();
				ax += cx;
			}
		}

		// 最短录制时长标记线
		if (time < 3000) {
			// The marker uses the maxDuration scale, not the overflow scale: width 600 and
			// maxDuration 10000 put it at 180 px. It is no longer drawn once 3000 ms have been
			// counted.
			int start = (int) (width * (1.0F * 3000 / maxDuration));
			canvas.drawRect(start, 0, start + dividerWidth, height, minLinePaint);
		}

		if (cursorVisible) {
			int cursorWidth = 8;
			// The 8 px cursor sits at the end of the last slice and is pulled back so it stays
			// fully inside the view at the right edge.
			if (ax + cursorWidth >= width) {
				ax = width - cursorWidth;
			}
			canvas.drawRect(ax, 0, ax + cursorWidth, getMeasuredHeight(), cursorPaint);
		}
	}

	/**
	 * No invalidate here, so new data appears on the next handler tick or on any other redraw.
	 */
	public void setData(com.yixia.camera.model.MediaObject recordInfo) {
		this.recordInfo = recordInfo;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}
}
