/*
 * Builds a horizontally scrolling strip of dashboard icon views, with left and right arrow hints
 * laid over it. Construction goes through init, which sizes the container from the Icon's grid
 * cell, puts a LinearLayout row inside a HorizontalScrollView and stacks the two arrow ImageViews
 * above it. The Icon constructor then applies the Icon's background image. Callers fill the row
 * with addIcon. The scroll view's onScrollChanged override shows or hides the arrows, reading the
 * arrow and row fields that init shares with it.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.holoeverywhere.widget.LinearLayout;

/**
 * A FrameLayout, so the scroll view and both arrows fill the same area, with later children drawn
 * over earlier ones.
 */
public class DashboardIconsScrollContainer extends FrameLayout {

	private HorizontalScrollView	mScrollView;
	private LinearLayout			mLinearlayout;
	private Icon					mIcon;
	/**
	 * A fixed id that init gives to every instance, so all containers carry the same id.
	 */
	public final static int			SCROLL_ID	= 14857412;
	private ImageView				mLeftArrow;
	private ImageView				mRightArrow;

	public DashboardIconsScrollContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DashboardIconsScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DashboardIconsScrollContainer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * mIcon must be assigned before init, because init's calculateLayoutParams reads it to size
	 * the container. setAppearance runs last because it loads the background onto the finished
	 * view.
	 */
	public DashboardIconsScrollContainer(Context context, Icon icon) {
		super(context);
		mIcon = icon;

		init(context);
		setAppearance();
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		setId(SCROLL_ID);
		// With no Icon, as in the three AttributeSet-style constructors, this sets zero-sized
		// AbsoluteLayout params.
		calculateLayoutParams();
		// Lets children draw beyond this container's bounds instead of being clipped to it.
		setClipChildren(false);

		mLinearlayout = new LinearLayout(context);
		mLinearlayout.setOrientation(LinearLayout.HORIZONTAL);
		mScrollView = new HorizontalScrollView(context) {

			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				System.out.println("ScrollChanged");
				System.out.println("l = " + l);
				System.out.println("oldl = " + oldl);
				// The furthest scroll offset is the row width minus the viewport width; for
				// example, a 1000 px row in a 400 px viewport gives 600.
				int maxScrollX = mLinearlayout.getWidth() - this.getWidth();
				// Hides the left arrow within 20 px of the start, so it shows only while content
				// lies off to the left.
				if (l <= 20) {
					if (mLeftArrow != null) {
						mLeftArrow.setVisibility(View.INVISIBLE);
					}
				}
				else {
					if (mLeftArrow != null) {
						mLeftArrow.setVisibility(View.VISIBLE);
					}
				}
				// Uses the same 20 px slack at the far end: with maxScrollX at 600, any offset
				// from 580 on hides the right arrow.
				if (l >= maxScrollX - 20) {
					if (mRightArrow != null) {
						mRightArrow.setVisibility(View.INVISIBLE);
					}
				}
				else {
					if (mRightArrow != null) {
						mRightArrow.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void fling(int velocityX) {
				// Flinging is disabled
			}

		};
		mScrollView.setHorizontalScrollBarEnabled(false);
		// Added first, so the arrows added after it are drawn on top.
		addView(mScrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		// A wrap-content width lets the row grow wider than the viewport, which is what gives the
		// scroll view something to scroll.
		mLinearlayout.setLayoutParams(layoutParams);
		mScrollView.addView(mLinearlayout);

		// Inset that keeps each arrow away from its edge of the container.
		int margin8DP = ITKit.toDP(context, 8);
		// Add arrows
		mLeftArrow = new ImageView(context);
		mLeftArrow.setImageResource(R.drawable.slider_left_arrow);
		LayoutParams leftArrowParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		leftArrowParams.setMargins(margin8DP, 0, 0, 0);
		mLeftArrow.setLayoutParams(leftArrowParams);
		addView(mLeftArrow);
		// The strip starts at offset 0, so the left arrow starts hidden. The right arrow stays
		// visible until the first scroll change decides otherwise.
		mLeftArrow.setVisibility(View.INVISIBLE);

		mRightArrow = new ImageView(context);
		mRightArrow.setImageResource(R.drawable.slider_right_arrow);
		LayoutParams rightArrowParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rightArrowParams.setMargins(0, 0, margin8DP, 0);
		mRightArrow.setLayoutParams(rightArrowParams);
		addView(mRightArrow);
	}

	public void addIcon(View v, Icon ic, boolean last) {
		// The pixel size comes from the icon's span: lines times cell height and columns times
		// cell width. A 2-line, 1-column icon is two cells tall and one cell wide.
		int height = ic.line_size * AppConstants.DASHBOARD_CELL_HEIGHT;
		int width = ic.col_size * AppConstants.DASHBOARD_CELL_WIDTH;
		// Uses the platform LinearLayout params, written out in full because the imported
		// LinearLayout is the holoeverywhere one.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width, height);
		if (last) {
			params.setMargins(0, 0, 0, 0);
		}
		v.setLayoutParams(params);
		mLinearlayout.addView(v);
	}

	@SuppressLint("NewApi")
	public void setBackgroundUrl(String url) {
		// Loads asynchronously through the shared App2biz loader. Only the completion callback is
		// overridden, so the background changes only once a bitmap arrives.
		App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// setBackground exists only from Jelly Bean on, so older releases fall back to
				// setBackgroundDrawable with the BitmapDrawable constructor that takes no
				// Resources.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}
				else {
					setBackground(new BitmapDrawable(getResources(), loadedImage));
				}
			}
		});
	}

	private void setAppearance() {
		if (mIcon.position != null) {
			mIcon.position = mIcon.position - 1;
		}
		// Background color
		if (mIcon.background_color != null && mIcon.background_color.contains("#")) {
			Log.d("ViewPager", "ViewPager BackgroundColor : " + mIcon.name);
		}

		// Background image
		if (mIcon.background_image != null && mIcon.background_image.length() > 0 && !mIcon.background_image.equals("null")) {
			Log.d("ViewPager", "ViewPager backgroundImage : " + mIcon.name);
			// ALTER THE IMAGE URL BASED ON THE DENSITY OF THE DEVICE
			// DENSITY_LOW = 120; LDPI
			// DENSITY_MEDIUM = 160; MDPI
			// DENSITY_HIGH = 240; HDPI
			// DENSITY_XHIGH = 320; XHDPI
			// DENSITY_XXHIGH = 480; XXHDPI

			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// trace the density metrics
			AppUtils.Trace(metrics.densityDpi);
			// Picks the URL variant by screen density. On extra-large screens, each of the five
			// listed densities takes the tablet variant instead. Any other density gets the phone
			// xxhdpi file, even on a tablet. The metrics lookup above requires the context to be
			// an Activity.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_ldpi));
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_mdpi));
				break;
			case DisplayMetrics.DENSITY_HIGH: // 1.5
				setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_hdpi));
				break;
			case DisplayMetrics.DENSITY_XHIGH: // 2.0
				setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_xhdpi));
				break;
			case DisplayMetrics.DENSITY_XXHIGH: // 3.0
				setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_xxhdpi));
				break;
			// TODO Add DENSITY_TV = 213; for > tags
			default:
				setBackgroundUrl(AppConstants.SERVER_URL + mIcon.background_image_xxhdpi);
				break;
			}
		}
	}

	private void calculateLayoutParams() {
		int col = 0;
		int line = 0;
		if (mIcon == null) {
			setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
			return;
		}
		else {
			if (mIcon.position != null) {
				mIcon.position = mIcon.position - 1;
				line = mIcon.position / AppConstants.COLUMNS;
				col = mIcon.position - (AppConstants.COLUMNS * line);
			}
		}

		int height = mIcon.line_size * AppConstants.DASHBOARD_CELL_HEIGHT;
		int width = mIcon.col_size * AppConstants.DASHBOARD_CELL_WIDTH;

		// Margin left of the item
		int x = col * AppConstants.DASHBOARD_CELL_WIDTH;
		// margin top of the item
		int y = line * AppConstants.DASHBOARD_CELL_HEIGHT;

		setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
	}

}
