/*
 * Binds News items to cards from layout_news_item: the title text, an image that Glide loads from
 * its URL, and a tap that opens the item's link through ACTION_VIEW. The adapter reads the
 * caller's ArrayList by position and size without copying it, so the owner changes the list and
 * then calls notify.
 */
package net.melvono.wzdworks.magicday.view.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.News;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<News> mItems;

    public NewsRecyclerViewAdapter(Context context, ArrayList<News> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent but not attached, so its layout params fit the
        // RecyclerView, which attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemViewHolder itemHolder = (ListItemViewHolder)holder;
        final News item = mItems.get(position);
        itemHolder.textView.setText(item.getTitle());
        // Glide is tied to the context given at construction, and the load replaces whatever image
        // the recycled view showed before.
        Glide.with(mContext).load(item.getImageUrl()).into(itemHolder.imageView);
        // A new listener is set on every bind, so a recycled holder always opens the link of the
        // item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null or empty link does nothing. An error from startActivity, such as no
                    // app able to handle the URI, is caught and printed.
                    if (!TextUtils.isEmpty(item.getLinkUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkUrl()));
                        mContext.startActivity(intent);
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The two child views are looked up once per holder and reused on every bind.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;

        public ListItemViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.contentImageView);
            textView = (TextView) view.findViewById(R.id.titleTextView);
        }
    }
}
