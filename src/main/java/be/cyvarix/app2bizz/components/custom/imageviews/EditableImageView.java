/*
 * Holds TransformableView, which draws one bitmap through a Matrix. On the first draw after
 * setBitmap, the matrix fits the bitmap centred in the view. After that, pinch gestures scale it
 * around the fingers' focus and one-finger drags translate it. The outer class only groups the
 * view and cannot be created.
 */
package be.cyvarix.app2bizz.components.custom.imageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Views for putting one picture over another.
 */
public class EditableImageView {

	/**
	 * A picture (a cyprigram) drawn over what lies below, first fitted in the view; one finger moves it, two scale it.
	 */
	public static class TransformableView extends View {

		private final Matrix matrix = new Matrix();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final ScaleGestureDetector scaleDetector;
		private Bitmap bitmap;
		/**
		 * False after setBitmap, so the next draw refits the new bitmap to the view and drops
		 * earlier moves and zoom.
		 */
		private boolean placed;
		/**
		 * Last touch position, used as the start of the next drag step.
		 */
		private float lastX, lastY;

		public TransformableView(Context context, AttributeSet attrs) {
			super(context, attrs);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					invalidate();
					return true;
				}
			});
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			// There is no invalidate here, so the new bitmap appears at the next redraw.
			placed = false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null)
				return;
			if (!placed) {
				// Fitting waits for the first draw because getWidth and getHeight are 0 before
				// layout.
				matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
				placed = true;
			}
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees every event first, so a pinch is applied before the move
			// check below.
			scaleDetector.onTouchEvent(event);
			int action = event.getActionMasked();
			// the finger that stays on the picture becomes the one that moves it
			int kept = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			// Drags only with a single finger and no pinch running, so two-finger gestures only
			// scale.
			if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				invalidate();
			}
			// Stored on every event, including DOWN, so each MOVE adds only the distance since the
			// previous event; e.g. from (10, 10) to (14, 13) the picture moves by (4, 3).
			lastX = event.getX(kept);
			lastY = event.getY(kept);
			return true;
		}
	}

	private EditableImageView() {
	}
}
