package com.welmeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welmeza.R;

/**
 * Widget for progress bar of media player.
 * <p>
 * 3 values are represented on the bar
 * <ul>
 * <li>min value : 0 shows on the bar as the left</li>
 * <li>max value : 100 shows on the bar as the rigth</li>
 * <li>current position</li>
 * <li>cache percent</li>
 * </ul>
 */
public class PlayerProgressBar extends View {

    /**
     * Possible values are from 0 to 100
     */
    private int progress = 0;
    /**
     * Possible value are from 0 to 100
     */
    private int secondaryProgress = 0;

    /**
     * Drawable for background
     */
    private Drawable background = getResources().getDrawable(R.drawable.pb_background);
    /**
     * Drawable for the progress bar
     */
    private Drawable progressBarBackground = getResources().getDrawable(R.drawable.pb_progress_background);
    /**
     * Drawable to represent the bar position
     */
    private Drawable progressBarBackgroundPosition = getResources().getDrawable(R.drawable.pb_progress_background_position);
    /**
     * Drawable to represent the cache percent
     */
    private Drawable progressBarBackgroundCache = getResources().getDrawable(R.drawable.pb_progress_background_cache);

    /**
     * Gesture detector
     */
    private GestureDetector gestureDetector;

    /**
     * listener to warn user actions
     */
    private MediaPlayerListener listener;

    /**
     * Constructor. Initialize gesture detector
     * 
     * @param context
     * @param attrs
     */
    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every touch passes through this detector, which turns taps and drags into
        // positionSelected callbacks via GestureListener.
        gestureDetector = new GestureDetector(context, new GestureListener());

    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result decides whether this view keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(ev);
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Set the position. Refresh view.
     * 
     * @param progress
     *            percent value of total
     */
    public void setProgress(int progress) {
        // A value above 100 is ignored, and the previous position and drawing stay unchanged.
        if (progress <= 100) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Set the cache percent. Refresh view.
     * 
     * @param progress
     *            percent value of total
     */
    public void setSecondaryProgress(int progress) {
        // Same rule as setProgress: a value above 100 is dropped without a redraw.
        if (progress <= 100) {
            this.secondaryProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
        case MeasureSpec.AT_MOST:
            // The child can be as large as it wants up to the specified size
            result = Math.min(background.getMinimumWidth(), MeasureSpec.getSize(measureSpec));
            break;
        case MeasureSpec.EXACTLY:
            // The parent has determined an exact size for the child
            result = MeasureSpec.getSize(measureSpec);
            break;
        default:
            result = MeasureSpec.getSize(measureSpec);
            break;
        }

        return result;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec
     *            Hint from the parent
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
        case MeasureSpec.AT_MOST:
            // The child can be as large as it wants up to the specified size
            result = Math.min(background.getMinimumHeight(), MeasureSpec.getSize(measureSpec));
            break;
        case MeasureSpec.EXACTLY:
            // The parent has determined an exact size for the child
            result = MeasureSpec.getSize(measureSpec);
            break;
        default:
            result = MeasureSpec.getSize(measureSpec);
            break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw the background
        background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        background.draw(canvas);

        // Draw the progressbar
        int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        progressBarBackground.setBounds(getPaddingLeft(), getPaddingTop(), (getPaddingLeft() + widthWithoutPadding), (getMeasuredHeight() - getPaddingBottom()));
        progressBarBackground.draw(canvas);

        // Draw the cache position
        int cacheWidth = (secondaryProgress * widthWithoutPadding) / 100;
        // Both bars start at the left padding and scale with the padded width. With
        // secondaryProgress 40 and a padded width of 300 px, cacheWidth is 120, so the bar ends at
        // paddingLeft + 120. Multiplying before dividing keeps integer division from rounding the
        // percent away.
        progressBarBackgroundCache.setBounds(getPaddingLeft(), getPaddingTop(), (getPaddingLeft() + cacheWidth), (getMeasuredHeight() - getPaddingBottom()));
        progressBarBackgroundCache.draw(canvas);

        // Draw the position
        int progressWidth = (progress * widthWithoutPadding) / 100;
        // Drawn after the cache bar so the position covers it where the two overlap.
        progressBarBackgroundPosition.setBounds(getPaddingLeft(), getPaddingTop(), (getPaddingLeft() + progressWidth), (getMeasuredHeight() - getPaddingBottom()));
        progressBarBackgroundPosition.draw(canvas);
    }

    /**
     * To detect clicks on the bar
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Compute the percent selected from the X location on the view
         * 
         * @param locationX
         *            location X fro the event on the view (eX)
         * @return The percent selected from 0 to 100
         */
        private int getPercent(float locationX) {
            // After these two clamps the division below runs only when x lies strictly inside the
            // padded area, so the divisor is positive. Example: paddings of 10, a width of 210 and
            // x of 60 give (50 * 100) / 200 = 25.
            if (locationX <= getPaddingLeft())
                return 0;
            if (locationX >= (getMeasuredWidth() - getPaddingRight()))
                return 100;
            int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int progressWidth = (int) locationX - getPaddingLeft();
            int percent = (progressWidth * 100) / widthWithoutPadding;
            return percent;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report the tap and scroll events
            // of the same gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Calls listener
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener the tap is still consumed, but nothing happens.
            if (listener != null) {
                listener.positionSelected(getPercent(e.getX()));
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                // Uses the current finger position (e2), not the start point, so a drag reports a
                // new percent on each scroll step.
                listener.positionSelected(getPercent(e2.getX()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed but report no position.
            return true;
        }

    }

}
