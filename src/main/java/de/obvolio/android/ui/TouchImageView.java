/*
 * Image view whose whole picture placement is one Matrix, mMatrix, shown through ScaleType.MATRIX.
 * mScale tracks the zoom relative to the fitted picture. A pinch, handled by mScaleDetector,
 * multiplies both mMatrix and mScale. One-finger drags, handled by mGestureDetector, move mMatrix
 * only while mScale is above 1. Flings are turned into swipe callbacks only at 1x. fitImage resets
 * both fields whenever the bitmap or the view size changes, so any zoom or offset is lost at that
 * point.
 */
package de.obvolio.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image, zooms it with two fingers (1x to 10x) and moves it with one
 * finger while zoomed. A fling at 1x is reported as a swipe to the listener. Long clicks work as
 * for any view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 10f;
    /**
     * Distance in pixels between the down and the up event of a fling. The velocity threshold
     * below is in pixels per second, as GestureDetector reports it.
     */
    private static final float SWIPE_THRESHOLD = 100;
    private static final float SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Receives moves of the zoomed image and swipes over the unzoomed image.
     */
    public interface OnTouchImageViewListener {
        void onMove();

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeTop();

        void onSwipeBottom();
    }

    private final Matrix mMatrix = new Matrix();
    private float mScale = MIN_SCALE;
    private OnTouchImageViewListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, setImageMatrix would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the total scale within MIN_SCALE..MAX_SCALE.
                float factor = Math.max(MIN_SCALE / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x, the picture is refitted rather than kept under the accumulated
                // matrix. This drops any pan offset and any float drift from the repeated
                // multiplications.
                if (mScale <= MIN_SCALE) {
                    fitImage();
                } else {
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignored during a pinch, so two moving fingers do not also pan the picture.
                if (mScale <= MIN_SCALE || mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                if (mListener != null) {
                    mListener.onMove();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A zoomed image is moved, not swiped.
                if (e1 == null || mListener == null || mScale > MIN_SCALE) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The dominant axis decides the direction. Example: diffX -150, diffY 40 and
                // velocityX -300 give onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            mListener.onSwipeRight();
                        } else {
                            mListener.onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        mListener.onSwipeBottom();
                    } else {
                        mListener.onSwipeTop();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets the listener for moves and swipes.
     *
     * @param listener the listener
     */
    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale detection runs first, so isInProgress is already current when onScroll checks it
        // for the same event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The view's own handling keeps long clicks working.
        super.onTouchEvent(event);
        // Always true, so the view keeps getting the move and up events of every gesture, whatever
        // super returned.
        return true;
    }

    /**
     * Shows the whole image centered in the view, unzoomed.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        mScale = MIN_SCALE;
        // mScale is reset even when there is nothing to fit yet. The later onSizeChanged or
        // setImageBitmap call does the actual fit.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales uniformly so the whole intrinsic image fits inside the view, then centers
        // it on the other axis.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }
}
