package com.melmero.trendsave.headerfooterrecyclerview;

/**
 * Interface that allows an item to define the amount of grid cells it
 * should take up.
 */
public interface IGridItem {
	/**
	 * Number of grid cells this item spans in a row.
	 */
	int getGridSpan();
}
