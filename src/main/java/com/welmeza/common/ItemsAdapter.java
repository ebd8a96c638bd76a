package com.welmeza.common;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Items Adapter for the items list in the activity
 */
public class ItemsAdapter extends ArrayAdapter<Item> {
    
    private LayoutInflater layoutInflater;
    private SimpleDateFormat sdf;
    
    /**
     * Constructor
     * @param context       the android context
     * @param textViewResId the view resource id
     * @param objects       the initial list of items
     */
    public ItemsAdapter(Context context, int textViewResId, ArrayList<Item> objects) {
        // ArrayAdapter keeps this list object as its content, so updateList's clear() empties the
        // caller's list too.
        super(context, textViewResId, objects);
        
        this.layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Two-digit day and month, four-digit year and 24-hour time, in the device's default time
        // zone.
        this.sdf            = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    }
    
    /**
     * Update the list of the adapter
     * @param result    the new list
     */
    public void updateList(ArrayList<Item> result) {
        // result must not be the list given to the constructor: clear() would empty it before the
        // copy loop runs, leaving the adapter empty.
        clear();
        Item item;
        for (int i = 0; i < result.size(); i++) {
            item = result.get(i);
            add(item);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Get the view to use
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ImageView status,
                  star;
        TextView  date,
                  title;

        final Item item = getItem(position);
        
        if (convertView != null) {
            itemView = convertView;
        }
        else {
            itemView = this.layoutInflater.inflate(R.layout.item, null);
        }

        title       = (TextView) itemView.findViewById(R.id.item_title);
        date        = (TextView) itemView.findViewById(R.id.item_date);
        star        = (ImageView) itemView.findViewById(R.id.item_star);
        status      = (ImageView) itemView.findViewById(R.id.item_status);
        
        if (item.isRead() == true) {
            status.setImageResource(R.drawable.item_read);
        }
        else {
            status.setImageResource(R.drawable.item_new);
        }
        
        // The title is parsed as HTML, so entities and tags from the feed show as text and
        // styling.
        title.setText(Html.fromHtml(item.getTitle(), null, null), TextView.BufferType.SPANNABLE);
        
        // A date of 0 means the item has none, so the date field is hidden; a recycled row shows it
        // again for a dated item.
        if (item.getDate() == 0) {
        	date.setVisibility(View.GONE);
        }
        else {
        	date.setVisibility(View.VISIBLE);
        }
        
        if (item.isFavorit() == true) {
            star.setVisibility(ImageView.VISIBLE);
            star.setImageResource(R.drawable.etoile_on);
            
            // The date is in milliseconds and format receives it boxed as a Long. Favorite rows
            // prefix " - " to set the date apart from the star.
            date.setText(" - " + this.sdf.format(item.getDate()));
        }
        else {
            star.setVisibility(ImageView.GONE);
        	date.setText(this.sdf.format(item.getDate()));
        }
        
        return itemView;
    }
}
