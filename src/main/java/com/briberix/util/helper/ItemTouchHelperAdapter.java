/*
 * Contract for a list to react when an item is dismissed at a position or moved between two
 * positions.
 */
package com.briberix.util.helper;

public interface ItemTouchHelperAdapter {
	void onItemDismiss(int position);

	void onItemMove(int fromPosition, int toPosition);
}
