/*
 * Shows a list of dashboard icons as swipeable pages, with a circle indicator below the pager, and
 * can advance the pages on a timer. The Icon-list constructor builds everything in init.
 * IconsPagerAdapter then creates each page when the pager asks for it. An Icon becomes either a
 * DashboardItemViewPager, through createDashboardItem, or an SLCountdownTimer, and gets the click
 * listener at the same index. Callers must pass the listener list to setClickListeners before
 * pages are created. When the app enables auto_slide, the pager scrolls itself until the last page
 * has been reached; onPageSelected then stops it once, back on the first page.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.components.autoscrollviewpager.AutoScrollViewPager;
import be.cyvarix.app2bizz.components.custom.SLCountdownTimer;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.LinearLayout;

/**
 * Also acts as the indicator's page-change listener when auto sliding is on.
 */
public class DashboardIconsViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ArrayList<Icon>			mIcons;
	private CirclePageIndicator		mPagerIndicator;
	private AutoScrollViewPager		mViewPager;
	private ImageView				imageView;
	private TextView				texteView;
	/**
	 * Kept in step with mIcons: page i uses entry i, so this list needs at least as many entries
	 * as there are icons.
	 */
	private ArrayList<OnClickListener>	mClickListeners;
	private IconsPagerAdapter		adapter;
	private boolean			scrollForward	= true;
	/**
	 * Gray with alpha 0x70 (112 of 255), placed behind page titles so the page image shows
	 * through.
	 */
	private static final int	BACKGROUND_COLOR	= Color.parseColor("#70505050");
	/**
	 * Set once the delayed stop in onPageSelected has run, which keeps that stop from being
	 * scheduled again.
	 */
	private boolean	forceStopScroll;

	/**
	 * Only the Icon-list constructor runs init. This constructor and the next leave the pager,
	 * indicator, image and text views unset.
	 */
	public DashboardIconsViewPager(Context context) {
		super(context);
	}

	public DashboardIconsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DashboardIconsViewPager(Context context, ArrayList<Icon> icons) {
		super(context);
		mIcons = icons;
		init(context);
	}

	public void setBackgroundUrl(String url) {
		App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Always uses setBackgroundDrawable with the BitmapDrawable constructor that takes
				// no Resources, whatever the platform level.
				setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}

	public void setImageUrl(String url) {
		AppUtils.setImageViewWithUrl(imageView, url);
		// Reveals the image view as soon as a URL is given.
		imageView.setVisibility(VISIBLE);
	}

	public void setText(String texte) {
		texteView.setText(texte);
		// Null or empty text leaves the title's visibility unchanged.
		if (texte != null && texte.length() > 0) {
			texteView.setVisibility(VISIBLE);
		}
	}

	public void setTextColor(int color) {
		texteView.setTextColor(color);
	}
	
	public void hideTextView() {
		texteView.setVisibility(GONE);
	}
	
	public void showTextView() {
		texteView.setVisibility(VISIBLE);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		// Inflated without a parent. imageView and texteView come from this layout, and
		// setImageUrl, setText and the other text methods act on them.
		View icon = LayoutInflater.from(context).inflate(R.layout.dashboard_item_layout, null, false);
		imageView = (ImageView) icon.findViewById(R.id.dashboard_item_image);
		texteView = (TextView) icon.findViewById(R.id.dashboard_item_title);
		texteView.setBackgroundColor(Color.BLACK);
		mViewPager = new AutoScrollViewPager(context);
		adapter = new IconsPagerAdapter();
		mViewPager.setAdapter(adapter);

		mPagerIndicator = new CirclePageIndicator(context);

		mPagerIndicator.setViewPager(mViewPager);
		mPagerIndicator.setBackgroundColor(Color.BLACK);
		LayoutParams paramsIndicator = new LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		paramsIndicator.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mPagerIndicator.setLayoutParams(paramsIndicator);
		int margin5DP = ITKit.toDP(context, 5);
		mPagerIndicator.setPadding(ITKit.toDP(context, 30), margin5DP, margin5DP, margin5DP);

		LayoutParams params = new LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
		params.weight = 1;
		mViewPager.setLayoutParams(params);
		addView(mViewPager);
		addView(mPagerIndicator);
		// Auto sliding runs only when the app config exists and auto_slide is explicitly true; a
		// null flag counts as off.
		if (App2biz.app != null && App2biz.app.auto_slide != null && App2biz.app.auto_slide) {
			// Registered on the indicator rather than the pager, because setViewPager made the
			// indicator the pager's listener, and it passes page changes on.
			mPagerIndicator.setOnPageChangeListener(this);
			mViewPager.setCycle(false);
			// The same 4000 ms goes to setInterval and startAutoScroll, and onPageSelected waits
			// the same span before stopping.
			final long interval = 4000;
			mViewPager.setInterval(interval);
			mViewPager.startAutoScroll((int) interval);
		}
	}

	/**
	 * Steps back and forth: it moves forward one page while scrollForward holds, otherwise back
	 * one page, and turns forward again at page 0. From page 0 of three icons, it moves to page 1.
	 */
	private void autoSlide() {
		if (mViewPager != null) {
			if (mViewPager.getCurrentItem() <= mIcons.size() - 1 && scrollForward) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			else {
				scrollForward = false;
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
			if (mViewPager.getCurrentItem() == 0) {
				scrollForward = true;
			}
		}
	}

	public void setClickListeners(ArrayList<OnClickListener> listeners) {
		mClickListeners = listeners;
	}

	private AbsoluteLayout.LayoutParams calculateLayoutParams(Icon icon) {
		int col = 0;
		int line = 0;
		AbsoluteLayout.LayoutParams lp;
		if (icon == null) {
			lp = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		}
		else {
			if (icon.parent_id != null) {
				line = 0;
				col = 0;
			}
			else {
				line = icon.position / AppConstants.COLUMNS;
				col = icon.position - (AppConstants.COLUMNS * line);
			}
			int height = icon.line_size * AppConstants.DASHBOARD_CELL_HEIGHT;
			int width = icon.col_size * AppConstants.DASHBOARD_CELL_WIDTH;

			// Margin left of the item
			int x = col * AppConstants.DASHBOARD_CELL_WIDTH;
			// margin top of the item
			int y = line * AppConstants.DASHBOARD_CELL_HEIGHT;

			lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
		}
		return lp;
	}

	/**
	 * Builds one regular page from an Icon: its title or a hidden title, the optional style text
	 * color, the background color, and the density-chosen background and foreground images. It
	 * decrements the Icon's position in place every time it runs.
	 */
	private DashboardItemViewPager createDashboardItem(Icon icon) {
		if (icon.position != null) {
			icon.position = icon.position - 1;
		}
		System.out.println("Création d'un dashboard item");
		DashboardItemViewPager item = new DashboardItemViewPager(getContext());
		if (icon.name != null && icon.name.length() > 0) {
			item.setText(icon.name);
		}
		else {
			System.out.println("hidetextview");
			item.hideTextView();
		}
		if (AppUtils.isDashboardIconTextColorPresent()) {
			item.setTextColor(Color.parseColor(App2biz.style.dashboard_icon_text_color));
		}
		// Containing "#" is the only check, so a malformed value such as "#xyz" makes
		// Color.parseColor throw IllegalArgumentException.
		if (icon.background_color != null && icon.background_color.contains("#")) {
			System.out.println("Background color");
			item.setBackgroundColor(Color.parseColor(icon.background_color));
		}
		if (icon.background_image != null && icon.background_image.length() > 0 && !icon.background_image.equals("null")) {
			// ALTER THE IMAGE URL BASED ON THE DENSITY OF THE DEVICE
			// DENSITY_LOW = 120; LDPI
			// DENSITY_MEDIUM = 160; MDPI
			// DENSITY_HIGH = 240; HDPI
			// DENSITY_XHIGH = 320; XHDPI
			// DENSITY_XXHIGH = 480; XXHDPI
			System.out.println("Application Background Image");
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// trace the density metrics
			AppUtils.Trace(metrics.densityDpi);
			// Uses the same density table as the foreground image below: tablets take the
			// xxhdpi_tablet variant for the five listed densities, and any other density gets the
			// phone xxhdpi file. The cast above needs a holoeverywhere Activity as context.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				item.setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.background_image_xxhdpi_tablet : icon.background_image_ldpi));
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				item.setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.background_image_xxhdpi_tablet : icon.background_image_mdpi));
				break;
			case DisplayMetrics.DENSITY_HIGH: // 1.5
				item.setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.background_image_xxhdpi_tablet : icon.background_image_hdpi));
				break;
			case DisplayMetrics.DENSITY_XHIGH: // 2.0
				item.setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.background_image_xxhdpi_tablet : icon.background_image_xhdpi));
				break;
			case DisplayMetrics.DENSITY_XXHIGH: // 3.0
				item.setBackgroundUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.background_image_xxhdpi_tablet : icon.background_image_xxhdpi));
				break;
			// TODO Add DENSITY_TV = 213; for > tags
			default:
				item.setBackgroundUrl(AppConstants.SERVER_URL + icon.background_image_xxhdpi);
				break;
			}
			item.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Foreground image
		if (icon.image != null && icon.image.length() > 0 && !icon.image.equals("null")) {
			// ALTER THE IMAGE URL BASED ON THE DENSITY OF THE DEVICE
			// DENSITY_LOW = 120; LDPI
			// DENSITY_MEDIUM = 160; MDPI
			// DENSITY_HIGH = 240; HDPI
			// DENSITY_XHIGH = 320; XHDPI
			// DENSITY_XXHIGH = 480; XXHDPI
			System.out.println("Application de l'image URL");
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				item.setImageUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.image_xxhdpi_tablet : icon.image_ldpi));
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				item.setImageUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.image_xxhdpi_tablet : icon.image_mdpi));
				break;
			case DisplayMetrics.DENSITY_HIGH: // 1.5
				item.setImageUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.image_xxhdpi_tablet : icon.image_hdpi));
				break;
			case DisplayMetrics.DENSITY_XHIGH: // 2.0
				item.setImageUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.image_xxhdpi_tablet : icon.image_xhdpi));
				break;
			case DisplayMetrics.DENSITY_XXHIGH: // 3.0
				item.setImageUrl(AppConstants.SERVER_URL + ((App2biz.IS_XLARGE) ? icon.image_xxhdpi_tablet : icon.image_xxhdpi));
				break;
			// TODO Add DENSITY_TV = 213; for > tags
			default:
				item.setImageUrl(AppConstants.SERVER_URL + icon.image_xxhdpi);
				break;
			}
		}
		// Crop scaling applies to every page, whether or not an image was set.
		item.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return item;
	}

	public AutoScrollViewPager getViewPager() {
		return mViewPager;
	}

	private class IconsPagerAdapter extends PagerAdapter {

		public IconsPagerAdapter() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// ViewPager asks for pages as it needs them. Each page is wrapped in a new
			// FrameLayout, which is also the key object returned to the pager.
			Icon ic = mIcons.get(pos);
			FrameLayout frameContainer = new FrameLayout(getContext());
			// An Icon without count_down becomes a regular item; one with it becomes a countdown
			// timer, positioned by calculateLayoutParams.
			if (ic.count_down == null) {
				DashboardItemViewPager item = createDashboardItem(ic);
				item.texteView.setBackgroundColor(BACKGROUND_COLOR);
				// 10 raw pixels of padding, not converted for density.
				item.texteView.setPadding(10, 10, 10, 10);
				// Needs setClickListeners to have been called first; a null list, or one shorter
				// than mIcons, fails here.
				item.setOnClickListener(mClickListeners.get(pos));
				frameContainer.addView(item, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				container.addView(frameContainer);
			}
			else {
				SLCountdownTimer item = SLCountdownTimer.createTimer(getContext(), ic, calculateLayoutParams(ic), mClickListeners.get(pos));
				frameContainer.addView(item, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				container.addView(frameContainer);
			}
			return frameContainer;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the FrameLayout from instantiateItem, so removing it undoes that
			// addView.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mIcons.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity match works because instantiateItem returns the added view itself.
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Reaching the last page schedules a stop: after 4000 ms, auto scrolling ends and the
		// pager jumps back to page 0. With five icons, selecting page 4 triggers it. Once it has
		// run, forceStopScroll makes later selections of page 4 do nothing.
		if (arg0 == mIcons.size() - 1 && !forceStopScroll) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mViewPager.stopAutoScroll();
					mViewPager.setCurrentItem(0);
					forceStopScroll = true;
					removeCallbacks(this);
				}
			}, 4000);
		}
	}
	
	/**
	 * Lets callers tell whether the one-time stop in onPageSelected has ended auto sliding.
	 */
	public boolean isForcedStopScroll() {
		return forceStopScroll;
	}
}
