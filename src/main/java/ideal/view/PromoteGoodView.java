/*
 * An image view that overlays a promotion price at the top left and a countdown or status message
 * at the bottom right. setPromoteTime converts second timestamps to milliseconds, picks the text,
 * and posts message 555 to a PromoteHandler one second later. updateTimeText recomputes the
 * countdown, and onDraw paints both strings. setPromote_price prefixes the price label and
 * redraws.
 */
package ideal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import ideal.pet.api.AppUtil;
import ideal.pet.R;

public class PromoteGoodView extends ImageView {
	private long startTime = 0, endTime = 0;
	PromoteHandler handler;
	private Paint timePaint, pricePaint;
	private String timeText = "", priceText = "";
	private Context context;

	public PromoteGoodView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int width = AppUtil.getScreenWidth(context);
		this.context = context;
		handler = new PromoteHandler(this, this.context);
		timePaint = new Paint();
		pricePaint = new Paint();
		pricePaint.setColor(Color.RED);
		pricePaint.setStrokeWidth(3);
		// Text sizes scale with screen width relative to 480 pixels: at 1080 pixels wide the price
		// is 29 pixels and the time 22.
		pricePaint.setTextSize((width * 13) / 480);
		timePaint.setTextSize((width * 10) / 480);
	}

	private int measureTextWidth(String str) {
		return (int) timePaint.measureText(str);
	}

	final void updateTimeText() {
		// Splits the remaining milliseconds into days, hours, minutes and seconds by subtracting
		// the larger units. With 90,061,000 ms left this gives 1 day, 1 hour, 1 minute and 1
		// second, and the day part is left out when it is zero.
		long timeDiff = endTime - System.currentTimeMillis();
		long days = timeDiff / (1000 * 60 * 60 * 24);
		long hours = (timeDiff / (1000 * 60 * 60) - days * 24);
		long minutes = ((timeDiff / (60 * 1000)) - days * 24 * 60 - hours * 60);
		long seconds = (timeDiff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
		if (days > 0) {
			timeText = days + "天" + hours + "小时" + minutes + "分" + seconds
					+ "秒";
		} else {
			timeText = hours + "小时" + minutes + "分" + seconds + "秒";
		}
	}

	private int getFontHeight() {
		Paint.FontMetrics fm = timePaint.getFontMetrics();
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The time is right-aligned 10 pixels in from the right and bottom edges; the price
		// baseline sits 10 pixels below the time paint's font height.
		canvas.drawText(timeText,
				getMeasuredWidth() - measureTextWidth(timeText) - 10,
				getMeasuredHeight() - 10, timePaint);
		canvas.drawText(priceText, 10, getFontHeight() + 10, pricePaint);
	}

	public void setPromoteTime(long startTime, long endTime) {
		this.startTime = startTime * 1000;
		this.endTime = endTime * 1000;
		if (System.currentTimeMillis() < this.startTime) {
			timeText = context.getString(R.string.promote_start);
		} else if (System.currentTimeMillis() > this.endTime) {
			timeText = context.getString(R.string.promote_end);
		} else {
			updateTimeText();
		}
		invalidate();
		handler.sendEmptyMessageDelayed(555, 1000);
	}

	public void setPromote_price(String str) {
		priceText = "秒杀价：";
		priceText += str;
		invalidate();
	}
}
