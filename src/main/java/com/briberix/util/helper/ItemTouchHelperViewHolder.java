/*
 * Contract for a row to react when it becomes selected and when that selection is cleared.
 */
package com.briberix.util.helper;

public interface ItemTouchHelperViewHolder {
	void onItemSelected();

	void onItemClear();
}
