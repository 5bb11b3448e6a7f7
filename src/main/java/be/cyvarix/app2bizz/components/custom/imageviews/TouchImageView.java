/*
 * Keeps one Matrix as the image's only transform, with mZoom tracking its scale relative to the
 * fitted state. fitImage resets both when the drawable or the size changes. Pinch and double tap
 * go through zoomBy, and drags translate the matrix only while zoomed. After every change,
 * keepInView shifts the matrix so the image stays centred or covers the view. Each touch also
 * tells the parent whether it may intercept.
 */
package be.cyvarix.app2bizz.components.custom.imageviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView shown fitted and centred, zoomed by pinch (up to MAX_ZOOM) or double tap, and dragged
 * while zoomed. While zoomed it keeps the touches from its parent (e.g. a pager).
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	/**
	 * Factor applied by a double tap from the fitted state; a double tap while zoomed returns to
	 * fit.
	 */
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private Matrix mMatrix = new Matrix();
	/**
	 * 1 means fitted; pinch steps are clamped so it stays between 1 and MAX_ZOOM.
	 */
	private float mZoom = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the total stays in range; e.g. at zoom 3 a step of 2 becomes
				// 4 / 3, ending at exactly 4.
				float factor = Math.max(1f / mZoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / mZoom));
				zoomBy(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoom > 1f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoom > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refits each new drawable, dropping any zoom left from the previous one.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// Only while zoomed does the parent lose the gesture, so at zoom 1 a drag can still
			// reach the parent.
			getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
		}
		// Always consumes, so the detectors receive the whole gesture from DOWN on.
		return true;
	}

	/** Back to zoom 1: the whole image fitted and centred in the view. */
	private void fitImage() {
		Drawable d = getDrawable();
		mZoom = 1f;
		// mMatrix is checked because the superclass constructor can call setImageDrawable before
		// this class's fields are initialised. Without a laid-out view or a sized drawable there
		// is nothing to fit yet, and onSizeChanged calls this again later.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float x, float y) {
		mZoom *= factor;
		mMatrix.postScale(factor, factor, x, y);
		keepInView();
	}

	/** Centres the image on an axis where it is smaller than the view, else leaves no gap at the edges. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		// The translation is computed from the image's current bounds in view coordinates.
		mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Centres the image; e.g. an image from 10 to 60 in a view of 100 gives (100 - 60 -
			// 10) / 2 = 15, moving it to 25..75.
			return (size - end - start) / 2;
		}
		if (start > 0) {
			// Gap at the start: pull the image back to 0.
			return -start;
		}
		// Gap at the end; e.g. an image from -80 to 90 in a view of 100 shifts by 10, to -70..100.
		return end < size ? size - end : 0;
	}
}
