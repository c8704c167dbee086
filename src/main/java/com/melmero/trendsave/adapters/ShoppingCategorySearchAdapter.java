/*
 * Shows a list of categories as recycler rows, each with a name and an icon from the app's
 * drawables. The icon is found at bind time by passing the category's icon name to getResourceId.
 * getItems hands back the same list the adapter reads, so changes to it affect what getItemCount
 * and binding see.
 */
package com.melmero.trendsave.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmero.trendsave.R;
import com.melmero.trendsave.model.Category;

import java.util.ArrayList;

public class ShoppingCategorySearchAdapter extends RecyclerView.Adapter<ShoppingCategorySearchAdapter.ViewHolder> {
    private ArrayList<Category> categorys;
    private Context ctx;

    public ShoppingCategorySearchAdapter(Context ctx, ArrayList<Category> Category) {
        this.ctx = ctx;
        this.categorys = Category;
    }

    public ArrayList<Category> getItems() {
        return this.categorys;
    }

    @Override
    public ShoppingCategorySearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoppingmall_search_item, parent, false);

        // create ViewHolder
        ShoppingCategorySearchAdapter.ViewHolder viewHolder = new ShoppingCategorySearchAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ShoppingCategorySearchAdapter.ViewHolder viewHolder, int position) {

        // - get the category at this position
        // - show its name and icon in the view
        Category item = categorys.get(position);
        // txtTitle may be null if the layout lacks it.
        if (viewHolder.txtTitle != null)
            viewHolder.txtTitle.setText(item.getName());
        // The icon string is a drawable resource name in this app's package; an icon value
        // ic_shoes, for example, resolves to the id of drawable ic_shoes.
        viewHolder.iv_image.setImageResource(getResourceId(ctx, item.getIcon(), "drawable", ctx.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return this.categorys.size();
    }

    /**
     * Resolves a resource name to its id with Resources.getIdentifier, which returns 0 when no
     * such resource exists. The method returns -1 only if the lookup itself throws.
     */
    public static int getResourceId(Context ctx, String pVariableName, String pResourcename, String pPackageName) {
        try {
            return ctx.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * txtTitle is null when the layout lacks txt_title. iv_image is used without a null check, so
     * img_category must be in the layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtTitle;
        private final ImageView iv_image;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtTitle = (TextView) itemLayoutView.findViewById(R.id.txt_title);
            iv_image = (ImageView) itemLayoutView.findViewById(R.id.img_category);
        }
    }
}
