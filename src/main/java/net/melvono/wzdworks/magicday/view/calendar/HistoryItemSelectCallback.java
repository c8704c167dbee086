/*
 * Receives a tapped history row's id and day, or a confirmed delete.
 */
package net.melvono.wzdworks.magicday.view.calendar;

public interface HistoryItemSelectCallback {
	// dayType : 시작일(0), 종료일(1)
	public void onSelectItem(long id, int dayType);
	public void onDeleteItem(long id);
}
