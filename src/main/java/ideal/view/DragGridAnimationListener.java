/*
 * Commits a grid item's move once its animation ends: the tagged animation moves the item in the
 * adapter and syncs the grid's position fields. The grid's animating flag is raised whenever any
 * animation starts.
 */
package ideal.view;

import android.view.animation.Animation;

import ideal.pet.adapter.DragGridAdapter;

class DragGridAnimationListener implements Animation.AnimationListener 
{
	final DragGrid grid;

	DragGridAnimationListener(DragGrid grid) {
		this.grid = grid;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the animation whose text form matches the grid's tag, ignoring case, commits the
		// move; others end without touching data or the flag.
		if (animation.toString().equalsIgnoreCase(grid.animationTag)) {
			DragGridAdapter adapter = (DragGridAdapter) grid.getAdapter();
			adapter.moveItem(grid.dragPosition, grid.targetPosition);
			grid.dragPosition = grid.targetPosition;
			grid.currentPosition = grid.targetPosition;
			grid.animating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		grid.animating = true;
	}

}
