/*
 * Shows the magazine items as a two-section list: items whose subcategory is "1" are sorted ahead
 * of all others, and the adapter draws one header where each section begins. onResume and handler
 * messages 300 and 301 both rebuild eventArray from MagazineManager.mMagazineItems, re-sort it and
 * notify the adapter, so the screen keeps no data of its own beyond that copy. The handler is
 * registered with MessageHandlerManager in onCreate and removed in onDestroy. A tap maps the
 * sorted row back to its index in the manager's list by "_id" and opens EventPageActivity or
 * MagazineActivity with that index.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

public class EventActivity extends BaseActivity {
    private final static String LOG_TAG = "EventActivity";
    /**
     * Registered with MessageHandlerManager in onCreate so that other code can post list-refresh
     * messages to this screen; it holds the activity only weakly.
     */
    private final Handler mMessageHandler = new MessageHandler(this);
    private ScalableLinearLayout disconnectLayout = null;
    private ListView eventListView = null;
    private EventListAdapter eventListAdapter = null;
    /**
     * Sorted copy of MagazineManager.mMagazineItems that backs the adapter. It is cleared and
     * refilled, never replaced, because ArrayAdapter keeps a reference to this exact list object.
     */
    private ArrayList<Content> eventArray = new ArrayList<Content>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MessageHandlerManager.addHandler(mMessageHandler);

        setContentView(R.layout.activity_event);

        disconnectLayout = (ScalableLinearLayout) findViewById(R.id.disconnectLayout);

        eventListAdapter = new EventListAdapter(this, R.layout.item_activity_event_body, eventArray);
        eventListView = (ListView) findViewById(R.id.lv_setting_event_list);
        // While the adapter is empty, the ListView hides itself and shows disconnectLayout in its
        // place.
        eventListView.setEmptyView(disconnectLayout);
        eventListView.setAdapter(eventListAdapter);
        
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are sorted, so a row position is not an index into the manager's list. The
                // loop finds the manager item with the same "_id" and passes that index, which the
                // opened activity reads back from mMagazineItems. Example: if the manager holds
                // [A(sub "3"), B(sub "1")], row 0 is B, so the extra is 1.
                if (MagazineManager.mMagazineItems.size() > 0) {
                    Content content = (Content) eventListAdapter.getItem(position);
                    String category = content.getProperty("subcategory");
                    Content oContent = null;
                    for (int i = 0; i < MagazineManager.mMagazineItems.size(); i++) {
                        oContent = MagazineManager.mMagazineItems.get(i);
                        if (content.getProperty("_id").equals(oContent.getProperty("_id"))) {
                            // A null subcategory or "4" opens MagazineActivity; any other value
                            // opens EventPageActivity.
                            if (category != null && !category.equals("4")) {
                                Intent intent = new Intent(mContext, EventPageActivity.class);
                                intent.putExtra("extra_magazine_position", i);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, MagazineActivity.class);
                                intent.putExtra("extra_magazine_position", i);
                                startActivity(intent);
                            }
                            // Stops at the first matching "_id", so when ids repeat, the lowest
                            // manager index is the one passed on.
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MaLog.i(LOG_TAG, "onResume magazine");
        // An empty manager list triggers a load. The copy below takes whatever mMagazineItems
        // holds at that moment; later updates arrive through handleMessage.
        if (MagazineManager.mMagazineItems.size() == 0) {
            MagazineManager.loadMagazineItem();
        }
        eventArray.clear();
        eventArray.addAll(MagazineManager.mMagazineItems);
        Collections.sort(eventArray, new CategoryCompare());
        eventListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    public void clickEventClose(View v) {
        finish();
    }

    /**
     * Messages with what 300 or 301 repeat the copy, sort and notify steps of onResume; every
     * other code is ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 300:
            case 301:
                if (eventListAdapter != null) {
                    eventArray.clear();
                    eventArray.addAll(MagazineManager.mMagazineItems);
                    Collections.sort(eventArray, new CategoryCompare());
                    eventListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so the registration in
     * MessageHandlerManager does not keep a destroyed activity alive. A message that arrives after
     * the activity has been collected is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<EventActivity> mActivity;

        public MessageHandler(EventActivity activity) {
            mActivity = new WeakReference<EventActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EventActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private class EventListAdapter extends ArrayAdapter<Content> {
        private Context _context = null;
        private int _resource = 0;

        public EventListAdapter(Context context, int resource, List<Content> objects) {
            super(context, resource, objects);
            _context = context;
            _resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Neighbour lookups are clamped: row 0 uses itself as its predecessor and the last row
            // uses itself as its successor, so getItem never leaves the list's range.
            final Content beforeContent = getItem((position > 0) ? position - 1 : 0);
            Content content = getItem(position);
            final Content nextContent = getItem((position + 1 >= getCount()) ? position : position + 1);
            String beforeCategory = beforeContent.getProperty("subcategory");
            String category = content.getProperty("subcategory");
            nextContent.getProperty("subcategory");
            String imageUrl = content.getProperty("grid_image_link");
            // A recycled row arrives with its previous visibilities, so every branch below sets
            // each layout explicitly, and the divider and complete icon are first reset to GONE
            // for the same reason.
            if (view == null) {
                view = View.inflate(_context, _resource, null);
            }

            View lineDivider = view.findViewById(R.id.item_activity_event_body_line_divider);
            lineDivider.setVisibility(View.GONE);
            final ScalableLayout eventIngHeaderLayout = (ScalableLayout) view.findViewById(R.id.item_activity_event_body_ing_header_layout);
            final ScalableLayout eventIngContentLayout = (ScalableLayout) view.findViewById(R.id.item_activity_event_body_ing_content_layout);
            final TextView ingContentTextView = (TextView) view.findViewById(R.id.item_activity_event_body_ing_content_textview);
            final ImageView ingIconImageView = (ImageView) view.findViewById(R.id.item_activity_event_body_ing_content_imageview);

            final ScalableLayout eventCompleteHeaderLayout = (ScalableLayout) view.findViewById(R.id.item_activity_event_body_complete_header_layout);
            final ScalableLayout eventCompleteContentLayout = (ScalableLayout) view.findViewById(R.id.item_activity_event_body_complete_content_layout);
            final TextView completeContentTextView = (TextView) view.findViewById(R.id.item_activity_event_body_complete_content_title_textview);
            TextView completeContentDateTextView = (TextView) view.findViewById(R.id.item_activity_event_body_complete_content_date_textview);
            final ImageView completeIconImageView = (ImageView) view.findViewById(R.id.item_activity_event_body_complete_content_imageview);
            completeIconImageView.setVisibility(View.GONE);
            // Header rules rely on the "1"-first sort. Row 0 shows the header of whichever section
            // it opens, later "1" rows show only a divider, and the first non-"1" row after a "1"
            // row shows the complete header. Example: subcategories [1,1,2,3] draw ing header,
            // divider, complete header, divider.
            if (position == 0) {
                if (category.equals("1")) {
                    eventIngHeaderLayout.setVisibility(View.VISIBLE);
                    eventCompleteHeaderLayout.setVisibility(View.GONE);
                    eventIngContentLayout.setVisibility(View.VISIBLE);
                    eventCompleteContentLayout.setVisibility(View.GONE);

                    ingContentTextView.setText(content.getTitle());
                    // Only rows in the "1" section load grid_image_link into their image through
                    // Glide.
                    Glide.with(_context).load(imageUrl).into(ingIconImageView);

                } else {
                    eventIngHeaderLayout.setVisibility(View.GONE);
                    eventCompleteHeaderLayout.setVisibility(View.VISIBLE);
                    eventIngContentLayout.setVisibility(View.GONE);
                    eventCompleteContentLayout.setVisibility(View.VISIBLE);

                    // Subcategory "2" also shows the icon on a completed row.
                    if (category.equals("2")) {
                        completeIconImageView.setVisibility(View.VISIBLE);
                    }
                    completeContentTextView.setText(content.getTitle());
                }
            } else {
                if (category.equals("1")) {
                    lineDivider.setVisibility(View.VISIBLE);
                    eventIngHeaderLayout.setVisibility(View.GONE);
                    eventCompleteHeaderLayout.setVisibility(View.GONE);
                    eventIngContentLayout.setVisibility(View.VISIBLE);
                    eventCompleteContentLayout.setVisibility(View.GONE);

                    ingContentTextView.setText(content.getTitle());
                    Glide.with(_context).load(imageUrl).into(ingIconImageView);
                } else {
                    if (beforeCategory.equals("1")) {
                        eventIngHeaderLayout.setVisibility(View.GONE);
                        eventCompleteHeaderLayout.setVisibility(View.VISIBLE);
                        eventIngContentLayout.setVisibility(View.GONE);
                        eventCompleteContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        lineDivider.setVisibility(View.VISIBLE);
                        eventIngHeaderLayout.setVisibility(View.GONE);
                        eventCompleteHeaderLayout.setVisibility(View.GONE);
                        eventIngContentLayout.setVisibility(View.GONE);
                        eventCompleteContentLayout.setVisibility(View.VISIBLE);
                    }
                    if (category.equals("2")) {
                        completeIconImageView.setVisibility(View.VISIBLE);
                    }
                    completeContentTextView.setText(content.getTitle());
                }
            }
            return view;
        }
    }

    /**
     * Ranks subcategory "1" before every other value and treats all other pairs as equal. Because
     * Collections.sort is stable, items keep their manager order within each section. equals is
     * called on both values, so every item needs a non-null subcategory.
     */
    private static class CategoryCompare implements Comparator<Content> {
        @Override
        public int compare(Content content, Content content1) {
            String beforeCategory = content.getProperty("subcategory");
            String nextCategory = content1.getProperty("subcategory");
            if (beforeCategory.equals("1") && nextCategory.equals("1")) {
                return 0;
            } else {
                if (beforeCategory.equals("1")) {
                    return -1;
                }
            }
            return nextCategory.equals("1") ? 1 : 0;
        }
    }
}
