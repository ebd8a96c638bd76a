package com.welmeza.common;

/**
 * Interface to listen user events on the media player
 * 
 */
public interface MediaPlayerListener {

    /**
     * Call when the user select position on the progress bar
     * 
     * @param percentSelected
     *            percent of the total position selected
     */
    public void positionSelected(int percentSelected);

    /**
     * Call when the cache position change
     * 
     * @param percentDownloaded
     *            percent of the total cache downloaded
     */
    public void cacheUpdated(int percentDownloaded);

    /**
     * Call when the position change
     * 
     * @param percentPosition
     *            percent of the current position
     */
    public void positionUpdated(int percentPosition);

    /**
     * Call when the media is prepared
     */
    public void prepared();

    /**
     * Call when the media has finished playing
     */
    public void completed();
}
