/*
 * Declares callbacks for selecting an item by id with a count, or deleting one by id.
 */
package net.melvono.wzdworks.magicday.view.setting;

public interface ContraceptiveItemSelectCallback {
	public void onSelectItem(long id, int lastDrugCount);
	public void onDeleteItem(long id);
}
