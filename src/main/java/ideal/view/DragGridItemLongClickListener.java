/*
 * Starts a drag when a grid item is long-pressed. It records the pressed position, measures the
 * item, snapshots it into a bitmap and hands that bitmap to the grid, then hides the real item
 * while the copy is dragged. The down event given at construction supplies the touch coordinates.
 */
package ideal.view;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class DragGridItemLongClickListener implements AdapterView.OnItemLongClickListener 
{
	final DragGrid grid;
	final MotionEvent downEvent;
		

	DragGridItemLongClickListener(DragGrid grid, MotionEvent downEvent) {
		this.grid = grid;
		this.downEvent = downEvent;
	}


	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
		int downX = (int) downEvent.getX();
		int downY = (int) downEvent.getY();
		grid.dragPosition = position;
		grid.currentPosition = position;
		// The last item never starts a drag; returning false leaves the long press unconsumed.
		if (grid.dragPosition == grid.getCount() - 1) {
			return false;
		}

		ViewGroup dragger = (ViewGroup) grid.getChildAt(grid.currentPosition
				- grid.getFirstVisiblePosition());
		grid.itemHeight = dragger.getHeight();
		grid.itemWidth = dragger.getWidth();
		grid.itemCount = grid.getCount();
		
		// Rounded-up division: 10 items in 4 columns gives 2 remainder 2, so 3.
		grid.pageCount = grid.itemCount / grid.columnCount;
		grid.remainder = grid.itemCount % grid.columnCount;
		if (grid.remainder != 0) {
			grid.pageCount++;
		}

		if (grid.currentPosition != -1) {
			grid.offsetX = grid.downX - dragger.getLeft();
			grid.offsetY = grid.downY - dragger.getTop();

			 // Raw minus local coordinates gives the offset between the screen and the grid's own
			 // coordinate space.
			 grid.touchOffsetX= (int) (downEvent.getRawX() - downX);
			 grid.touchOffsetY= (int) (downEvent.getRawY() - downY);
			
			grid.dragView = dragger;
			// Clearing and then re-enabling the cache makes the copied bitmap show the item as it
			// looks now.
			dragger.destroyDrawingCache();
			dragger.setDrawingCacheEnabled(true);
			Bitmap dragBitmap = Bitmap.createBitmap(dragger.getDrawingCache());
			grid.vibrator.vibrate(50L); // 0.05秒震动
			grid.startDrag(dragBitmap, (int) downEvent.getRawX(), (int) downEvent.getRawY());
			grid.refreshDragView();
			dragger.setVisibility(View.INVISIBLE);
			grid.animating = false;
			// Keeps parent views from taking over the following move events while the drag runs.
			grid.requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

}
