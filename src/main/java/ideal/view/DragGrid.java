package ideal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

/**
 * Picture grid whose cells can be reordered: a long press lifts the cell (DragGridItemLongClickListener),
 * the lifted picture follows the finger, and passing over another cell slides that cell into the
 * free place and moves the item in the adapter (DragGridAnimationListener). The last cell, the add
 * button, never moves.
 */
public class DragGrid extends GridView {
	String animationTag = "";
	int dragPosition = -1;
	int targetPosition = -1;
	int currentPosition = -1;
	boolean animating = false;
	int itemHeight;
	int itemWidth;
	int itemCount;
	int pageCount;
	int remainder;
	int columnCount = 1;
	int offsetX;
	int offsetY;
	int downX;
	int downY;
	int touchOffsetX;
	int touchOffsetY;
	ViewGroup dragView;
	Vibrator vibrator;
	private Bitmap dragBitmap;
	private int dragX;
	private int dragY;

	public DragGrid(Context context) {
		super(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getNumColumns() > 0) {
			columnCount = getNumColumns();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			setOnItemLongClickListener(new DragGridItemLongClickListener(this, MotionEvent.obtain(ev)));
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Lifts the picture of the pressed cell; rawX and rawY are where the finger is on screen.
	 */
	void startDrag(Bitmap bitmap, int rawX, int rawY) {
		dragBitmap = bitmap;
		dragX = rawX - touchOffsetX;
		dragY = rawY - touchOffsetY;
	}

	void refreshDragView() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragX = x;
				dragY = y;
				refreshDragView();
				moveOver(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Over another cell (not the add button), slides that cell into the dragged cell's place; the
	 * adapter moves the item when the slide ends.
	 */
	private void moveOver(int x, int y) {
		int position = pointToPosition(x, y);
		if (animating || position == INVALID_POSITION || position == currentPosition || position >= getCount() - 1) {
			return;
		}
		View target = getChildAt(position - getFirstVisiblePosition());
		View free = getChildAt(currentPosition - getFirstVisiblePosition());
		if (target == null || free == null) {
			return;
		}
		targetPosition = position;
		TranslateAnimation animation = new TranslateAnimation(0, free.getLeft() - target.getLeft(), 0, free.getTop() - target.getTop());
		animation.setDuration(200);
		animation.setAnimationListener(new DragGridAnimationListener(this));
		animationTag = animation.toString();
		target.startAnimation(animation);
	}

	private void stopDrag() {
		dragBitmap = null;
		if (dragView != null) {
			dragView.setVisibility(View.VISIBLE);
		}
		requestDisallowInterceptTouchEvent(false);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, null);
		}
	}
}
