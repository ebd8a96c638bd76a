package com.welmeza.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The adapter for an image gallery
 */
public class ImageAdapter extends BaseAdapter {

    private Context             context;
    private ArrayList<Bitmap>   bitmaps;
    private float               pictureWidth,
                                pictureHeight;
    
    /**
     * Constructor
     * @param context the android context
     */
    public ImageAdapter(Context context) {
        super();
        this.context    = context;
        this.bitmaps    = new ArrayList<Bitmap>();
        
        // Converts 250 by 200 density-independent pixels to pixels; the added 0.5 rounds when the
        // int cast in getView truncates. Example: density 1.5 gives 375.5 and 300.5, so 375 by 300
        // pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        pictureWidth = (250f * scale) + 0.5f;
        pictureHeight = (200f * scale) + 0.5f;
    }

    /**
     * Add a new image to the adapter
     * @param bitmap the image to add
     */
    public void addBitmap(Bitmap bitmap) {
        this.bitmaps.add(bitmap);
    }
    
    /**
     * Clear the list of the adapter
     */
    public void clear() {
        // Neither this nor addBitmap notifies observers; callers must call notifyDataSetChanged
        // for the view to refresh.
        this.bitmaps.clear();
    }
    
    @Override
    public int getCount() {
        return this.bitmaps.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Get the image to display and set it to the view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new view is built on every call; convertView is not reused.
        imageView = new ImageView(context);
        imageView.setImageBitmap(bitmaps.get(position));

        // Gallery.LayoutParams require the parent to be a Gallery. CENTER_INSIDE below only
        // shrinks an image and keeps its aspect ratio.
        imageView.setLayoutParams(new Gallery.LayoutParams((int) pictureWidth, (int) pictureHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

}
