/*
 * A ScrollView that reports every scroll change to each registered listener as a horizontal and
 * vertical delta, in the order the listeners were added.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
	
	private ArrayList<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public interface OnScrollChangedListener{
		void onScrollPositionChanged(int dx,int dy);
	}

	public void addOnScrollChangedListener(OnScrollChangedListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Deltas are new minus old, so scrolling from top 200 to 150 gives dy = -50. A listener
		// added twice is called twice.
		for(OnScrollChangedListener listener:listeners){
			listener.onScrollPositionChanged(l-oldl,t-oldt);
		}
	}
	
}
