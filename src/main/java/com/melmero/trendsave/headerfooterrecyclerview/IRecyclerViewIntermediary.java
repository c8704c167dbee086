package com.melmero.trendsave.headerfooterrecyclerview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Interface to allow items to act as their own adapter.
 */
public interface IRecyclerViewIntermediary {
	int getItemViewType(int position);

	/**
	 * Called with the type returned by getItemViewType. populateViewHolder then fills the holder
	 * returned here.
	 */
	RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

	void        populateViewHolder(RecyclerView.ViewHolder holder, int position);

	int         getItemCount();

	Object      getItem(int position);
}
