/*
 * Shows feeds in a list view. updateList replaces the adapter's contents with the given feeds and
 * drops feeds with no unread items when the hide-empty-feeds preference is on. getView then fills
 * each row with the title, the description cut to 50 characters, and the unread count. Unread
 * counts are read from the database for each feed, both while filtering and while drawing a row.
 */
package com.welmeza.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmeza.R;

import java.util.ArrayList;

/**
 * Feeds Adapter for the feed list in the activity
 */
public class FeedsAdapter extends ArrayAdapter<Feed> {

    private LayoutInflater layoutInflater;
    
    /**
     * Constructor
     * @param context   the android context
     * @param view      the feed view
     */
    public FeedsAdapter(Context context, int view) {
        super(context, view, new ArrayList<Feed>());
        // The inflater is fetched once here so getView can build rows without looking it up again.
        this.layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Update the list of the adapter
     * @param result    the new list
     */
    public void updateList(ArrayList<Feed> result) {
        clear();
        Feed item;
        for (int i = 0; i < result.size(); i++) {
            item = result.get(i);
            // A feed is kept if it has unread items or hiding is off, so a feed with 0 unread is
            // dropped only when the preference is true.
            if (Item.getUnreadItemsCountFromFeed(getContext(), item.getId()) > 0 || Preference.getHideEmptyFeeds(getContext()) == false) {
                add(item);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Get the view to use
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View feedView;
        TextView elementCount,
                 title,
                 description;

        final Feed feed = getItem(position);
        
        // A recycled row is refilled in place; inflation happens only when there is none to reuse.
        if (convertView != null) {
            feedView = convertView;
        }
        else {
            feedView = this.layoutInflater.inflate(R.layout.feed, null);
        }
        elementCount    = (TextView) feedView.findViewById(R.id.feed_count);
        title           = (TextView) feedView.findViewById(R.id.feed_title);
        description     = (TextView) feedView.findViewById(R.id.feed_description);
        
        title.setText(feed.getTitle());
        
        String desc = feed.getDescription();
        // A 60-character description shows its first 50 characters plus "...", 53 in all; one of
        // exactly 50 is left as is.
        if (desc.length() > 50) {
            desc = desc.substring(0, 50) + "...";
        }
        description.setText(desc);
        // The count is queried again here, so it matches the database when the row is drawn, not
        // when the list was filtered.
        elementCount.setText(String.valueOf(Item.getUnreadItemsCountFromFeed(getContext(), feed.getId())));
            
        return feedView;
    }
}
