package ideal.view;

import android.view.View;

/**
 * Told by ShoppingArea which of its views (the countdown or one of the four slots) was tapped.
 */
public interface ShoppingAreaClickListener {
	public void onShoppingAreaClick(View v);
}
