/*
 * A shopping panel that inflates the shopping_area layout with four image slots, four price labels
 * and a promotion countdown. setmPromote_time turns second timestamps into milliseconds and shows
 * a start message, an end message, or a countdown from updateCountdown. It hides the whole view
 * once the promotion is over, and while the promotion runs it posts message 555 to a
 * ShoppingAreaHandler one second later. Clicks on the promotion bar and the four images go to one
 * ShoppingAreaClickListener. A BroadcastReceiver can be registered for time ticks and clock or
 * timezone changes.
 */
package ideal.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ideal.pet.R;

public class ShoppingArea extends FrameLayout implements View.OnClickListener {
	private RelativeLayout promoteLayout;
	private TextView promoteText;
	private ShoppingAreaClickListener clickListener;
	private long startTime = 0, endTime = 0;
	private String timeText = "";
	ShoppingAreaHandler handler;
	Context context;
	int refreshInterval = 1000;
	private ImageView areaImage1;
	private ImageView areaImage2;
	private ImageView areaImage3;
	private ImageView areaImage4;
	private TextView areaPrice1;
	private TextView areaPrice2;
	private TextView areaPrice3;
	private TextView areaPrice4;
	int selectedIndex = -1;
	/**
	 * Prevents registering the receiver twice and unregistering it when it is not registered.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver timeReceiver;

	public ShoppingArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ShoppingAreaHandler(this, this.context);
		timeReceiver = new TimeTickReceiver(this);
		this.context = context;
		handler = new ShoppingAreaHandler(this, this.context);

		View view = LayoutInflater.from(context).inflate(R.layout.shopping_area, null);

		addView(view);
		initViews();
	}

	final boolean updateCountdown() {
		boolean ret = true;

		long timeDiff = endTime - System.currentTimeMillis();
		// Returns false and shows the end message once the end time has passed; otherwise it fills
		// timeText and refreshInterval.
		if (timeDiff < 0) {
			timeText = context.getString(R.string.promote_end);
			ret = false;
		} else {
			long days = timeDiff / (1000 * 60 * 60 * 24);
			long hours = (timeDiff / (1000 * 60 * 60) - days * 24);
			long minutes = ((timeDiff / (60 * 1000)) - days * 24 - hours * 60);
			long seconds = (timeDiff / 1000 - days * 24 - hours * 60 * 60 - minutes * 60);
			String hStr;
			// Hours, minutes and seconds are zero-padded to two digits: 3,725,000 ms left gives
			// "01 : 02 : 05".
			if (hours < 10) {
				hStr = "0" + hours;
			} else {
				hStr = "" + hours;
			}
			String mStr;
			if (minutes < 10) {
				mStr = "0" + minutes;
			} else {
				mStr = "" + minutes;
			}
			String sStr;
			if (seconds < 10) {
				sStr = "0" + seconds;
			} else {
				sStr = "" + seconds;
			}
			// With less than a day left the clock text has a one-second interval. With whole days
			// left, the text shows days and hours from a string resource, and the interval becomes
			// one hour.
			if (days == 0) {
				refreshInterval = 1000;
				timeText = hStr + " : " + mStr + " : " + sStr;
			} else {
				refreshInterval = 3600 * 1000;
				timeText = context.getString(R.string.promote_time, days, hStr);
			}
		}
		return ret;
	}

	final void refreshPromoteText() {
		if (promoteText != null) {
			promoteText.setText(timeText);
		}
	}

	/**
	 * Maps indexes 0 to 3 to the four image slots; any other index returns null.
	 */
	public ImageView getAreaImage(int index) {
		if (index == 0) {
			return areaImage1;
		} else if (index == 1) {
			return areaImage2;
		} else if (index == 2) {
			return areaImage3;
		} else if (index == 3) {
			return areaImage4;
		} else {
			return null;
		}
	}

	/**
	 * Called from the constructor after the inflated layout is added, so findViewById can find its
	 * children.
	 */
	public void initViews() {
		promoteLayout = (RelativeLayout) findViewById(R.id.promote_time_layout);
		promoteText = (TextView) findViewById(R.id.promote_time);
		areaImage1 = (ImageView) findViewById(R.id.shopping_type1_area1);
		areaImage2 = (ImageView) findViewById(R.id.shopping_type1_area2);
		areaImage3 = (ImageView) findViewById(R.id.shopping_type1_area3);
		areaImage4 = (ImageView) findViewById(R.id.shopping_type1_area4);
		areaPrice1 = (TextView) findViewById(R.id.shopping_area1_price);
		areaPrice2 = (TextView) findViewById(R.id.shopping_area2_price);
		areaPrice3 = (TextView) findViewById(R.id.shopping_area3_price);
		areaPrice4 = (TextView) findViewById(R.id.shopping_area4_price);
		promoteLayout.setOnClickListener(this);
		areaImage1.setOnClickListener(this);
		areaImage2.setOnClickListener(this);
		areaImage3.setOnClickListener(this);
		areaImage4.setOnClickListener(this);
	}

	public void registerTimeReceiver(Context context) {
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter tickFilter = new IntentFilter();
			tickFilter.addAction(Intent.ACTION_TIME_TICK);
			tickFilter.addAction(Intent.ACTION_TIME_CHANGED);
			tickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// Pair this with unregisterTimeReceiver using the same context.
			context.registerReceiver(timeReceiver, tickFilter);
		}
	}

	/**
	 * Same 0 to 3 mapping for the price labels; any other index returns null.
	 */
	public TextView getAreaPrice(int index) {
		if (index == 0) {
			return areaPrice1;
		} else if (index == 1) {
			return areaPrice2;
		} else if (index == 2) {
			return areaPrice3;
		} else if (index == 3) {
			return areaPrice4;
		} else {
			return null;
		}
	}

	public void unregisterTimeReceiver(Context context) {
		if (receiverRegistered) {
			context.unregisterReceiver(timeReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onShoppingAreaClick(v);
		}
	}

	public void setOnShoppingAreaClickLinstener(ShoppingAreaClickListener listener) {
		clickListener = listener;
	}

	public void setmPromote_time(long startTime, long endTime) {
		// Converts seconds to milliseconds and adds eight hours (28,800,000 ms) to both bounds
		// before comparing them with the device clock.
		this.startTime = startTime * 1000 + 8 *3600* 1000;
		this.endTime = endTime * 1000 + 8 * 3600* 1000;
		if (System.currentTimeMillis() < this.startTime) {
			timeText = context.getString(R.string.promote_start);
		} else if (System.currentTimeMillis() > this.endTime) {
			timeText = context.getString(R.string.promote_end);
			// An expired promotion hides the whole panel, not just the countdown text.
			this.setVisibility(View.GONE);
		} else {
			// The handler message is scheduled only while updateCountdown reports the countdown
			// still running.
			if (updateCountdown()) {
				handler.sendEmptyMessageDelayed(555, 1000);
			}
		}
		// The label is refreshed in every branch, including before the start time.
		refreshPromoteText();
	}

}
