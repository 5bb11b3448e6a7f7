// Stand-in for the Edmodo Cropper (com.edmodo.cropper 2.0.0, where CropImageView is an ImageView): a crop window
// over the picture, moved by dragging inside it and resized by dragging a corner; getCroppedImage cuts the bitmap to it.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	private static final int GUIDELINES_ON_TOUCH = 1, GUIDELINES_ON = 2;
	private static final int MOVE = 4, NONE = -1;

	private final Paint border = new Paint(), shade = new Paint();
	private Bitmap bitmap;
	/** The crop window, in pixels of the bitmap. */
	private final RectF window = new RectF();
	private int guidelines = GUIDELINES_ON_TOUCH;
	/** Dragged corner (0 top left, 1 top right, 2 bottom right, 3 bottom left), MOVE or NONE. */
	private int dragged = NONE;
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(Color.WHITE);
		border.setStrokeWidth(3);
		shade.setColor(0xAA000000);
	}

	/** 0: no guidelines, 1: while touching, 2: always. */
	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	/** The window starts 10% inside each edge of the picture. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		if (bm != null)
			window.set(bm.getWidth() * 0.1f, bm.getHeight() * 0.1f, bm.getWidth() * 0.9f, bm.getHeight() * 0.9f);
	}

	public Bitmap getCroppedImage() {
		return Bitmap.createBitmap(bitmap, (int) window.left, (int) window.top, Math.max(1, (int) window.width()), Math.max(1, (int) window.height()));
	}

	private RectF onScreen() {
		RectF r = new RectF(window);
		getImageMatrix().mapRect(r);
		r.offset(getPaddingLeft(), getPaddingTop());
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null)
			return;
		RectF r = onScreen();
		canvas.drawRect(0, 0, getWidth(), r.top, shade);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
		canvas.drawRect(0, r.top, r.left, r.bottom, shade);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
		canvas.drawRect(r, border);
		if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && dragged != NONE)) {
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, border);
				canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, border);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RectF r = onScreen();
			float[][] corners = { { r.left, r.top }, { r.right, r.top }, { r.right, r.bottom }, { r.left, r.bottom } };
			float reach = 24 * getResources().getDisplayMetrics().density;
			dragged = r.contains(x, y) ? MOVE : NONE;
			// Only the four corners and the inside of the window can be grabbed here, whereas the
			// library's cropper also lets each edge be dragged on its own.
			for (int i = 0; i < 4; i++)
				if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach)
					dragged = i;
			break;
		case MotionEvent.ACTION_MOVE:
			float[] m = new float[9];
			getImageMatrix().getValues(m);
			drag((x - lastX) / m[Matrix.MSCALE_X], (y - lastY) / m[Matrix.MSCALE_Y]);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = NONE;
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return dragged != NONE || event.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	/** Moves the window, or its dragged corner, by dx, dy bitmap pixels, inside the picture. */
	private void drag(float dx, float dy) {
		float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(w, h) / 10;
		if (dragged == MOVE) {
			window.offset(Math.max(-window.left, Math.min(dx, w - window.right)), Math.max(-window.top, Math.min(dy, h - window.bottom)));
		} else if (dragged != NONE) {
			if (dragged == 0 || dragged == 3)
				window.left = Math.max(0, Math.min(window.left + dx, window.right - min));
			else
				window.right = Math.min(w, Math.max(window.right + dx, window.left + min));
			if (dragged < 2)
				window.top = Math.max(0, Math.min(window.top + dy, window.bottom - min));
			else
				window.bottom = Math.min(h, Math.max(window.bottom + dy, window.top + min));
		}
	}
}
