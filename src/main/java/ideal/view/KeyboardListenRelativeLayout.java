/*
 * A RelativeLayout that infers the soft keyboard from changes in its own height and tells
 * registered listeners. Each measure pass compares the height it is offered with its current
 * height before measuring normally: a shrink of more than 80 px counts as the keyboard showing,
 * and any growth counts as hiding.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 监听软键盘变化的RelativeLayout
 * 
 */
public class KeyboardListenRelativeLayout extends RelativeLayout
{

    public interface KeyboardListener
    {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * An ArrayList, so the same listener added twice is notified twice, and remove drops only one
     * entry per call. Listeners must not add or remove themselves while being notified, since
     * iterating an ArrayList while changing it throws.
     */
    private ArrayList<KeyboardListener> listeners;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        listeners = new ArrayList<KeyboardListenRelativeLayout.KeyboardListener>();
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        listeners = new ArrayList<KeyboardListenRelativeLayout.KeyboardListener>();
    }

    public KeyboardListenRelativeLayout(Context context)
    {
        super(context);

        listeners = new ArrayList<KeyboardListenRelativeLayout.KeyboardListener>();
    }

    private void notifyKeyboardHidden()
    {
        for (KeyboardListener listener : listeners)
        {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown()
    {
        for (KeyboardListener listener : listeners)
        {
            listener.onKeyboardShown();
        }
    }

    public void addKeyboardListener(KeyboardListener listener)
    {
        listeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Offered height versus the height from the last layout; on the first pass getHeight() is
        // 0, so any positive offer is reported as hidden.
        int newSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int oldWidth = getHeight();
        int real_height = newSpecSize;
        // Example: going from 1200 to 700 px gives 1200 - 80 = 1120 > 700, so shown; going back
        // from 700 to 1200 reports hidden. A shrink of 80 px or less reports nothing.
        if (oldWidth - 80 > real_height)
        {
            notifyKeyboardShown();
        }
        else if (oldWidth < real_height)
        {
            notifyKeyboardHidden();
        }

        // Listeners run before this layout measures itself, and again on every pass where the
        // condition holds, so a single keyboard change can notify more than once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
