/*
 * Builds a dashboard tile that shows one Icon's weather: a remote weather image, a whole-number
 * temperature, a place name and a live clock for the icon's time zone. The Icon constructor does
 * the setup in order: it stores the icon, inflates and fills the ui_weather layout, applies a hex
 * background color, then turns grid position and span into AbsoluteLayout pixel params. The caller
 * then calls setImageBackground and setBackgroundUrl, passing a WindowManager. Each picks a
 * density-specific path from the icon, prefixes the server URL and loads it asynchronously.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class WeatherIcon extends RelativeLayout
{
	/**
	 * Set only by the Icon constructor; with the framework constructors it stays null and init
	 * does nothing.
	 */
	private Icon mIcon;
	private TextView mPlaceNameTextView;
	private TextView mTemperatureTextView;
	private TextView mTimeTextView;
	private ImageView mImageView;

	/**
	 * The image child filled by setImageBackground, separate from the tile's own background that
	 * setBackgroundUrl replaces.
	 */
	private ImageView mBackgroundImageView;

	/**
	 * The three framework constructors inflate nothing and leave mIcon null; only the Icon
	 * constructor builds the tile's content.
	 */
	public WeatherIcon(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public WeatherIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WeatherIcon(Context context)
	{
		super(context);
	}

	public WeatherIcon(Context context, Icon icon)
	{
		this(context);

		mIcon = icon;

		// init must run before the image setters, because they write into views it looks up.
		init();
		customizeAppearance();
		calculateLayoutParams();
	}

	public void init()
	{
		if (mIcon != null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());

			// Passing this as root attaches the layout's children to the tile, so the returned
			// view is the tile itself.
			View view = inflater.inflate(R.layout.ui_weather, this);

			mTimeTextView = (TextView) view.findViewById(R.id.weatherTime);
			mPlaceNameTextView = (TextView) view.findViewById(R.id.weatherPlaceNameTextView);
			mTemperatureTextView = (TextView) view.findViewById(R.id.weatherTemperature);
			
			mImageView = (ImageView) view.findViewById(R.id.weatherImage);

			mBackgroundImageView = (ImageView) view.findViewById(R.id.weatherBackgorund);
			
			if (mIcon.weather_image_url != null)
			{				
				App2biz.loader.displayImage(mIcon.weather_image_url, mImageView);
			}
			if (mIcon.weather_temperature != null)
			{
				// intValue drops any fraction of a decimal value, so 21.7 shows as "21°" and -3.9
				// as "-3°".
				mTemperatureTextView.setText(mIcon.weather_temperature.intValue() + "°");
			}
			if (mIcon.place_name != null)
			{
				mPlaceNameTextView.setText(mIcon.place_name);
			}
			if (mIcon.time_zone_string != null)
			{
				// Joda's forID throws IllegalArgumentException for an unknown zone ID, so a bad
				// time_zone_string makes construction fail.
				LocalDateTime current = LocalDateTime.now(DateTimeZone.forID(mIcon.time_zone_string));
				Log.d("TimeZone", "Name = " + mIcon.name + "\nTimeZone = " + mIcon.time_zone_string);
				mTimeTextView.setText(current.toString("HH:mm"));
				
				// Refresh the clock at the start of each minute
				Calendar calendar = Calendar.getInstance();
		        // Delay example: at second 45 the first tick comes 15000 ms later; at second 0 it
		        // waits a full 60000 ms. Milliseconds are ignored, so a tick can land up to a
		        // second past the minute.
		        int sec = calendar.get(Calendar.SECOND);
		        System.out.println("Second = "+sec);		        
		        // A no-argument Handler uses the creating thread's Looper, so the ticks run on
		        // that thread and may update the TextView.
		        final Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		          public void run() {
		        	LocalDateTime current = LocalDateTime.now(DateTimeZone.forID(mIcon.time_zone_string));
		  			mTimeTextView.setText(current.toString("HH:mm"));
		            // Only while the tile is on a screen: a removed or rebuilt tile lets its clock go.
		            if (getWindowToken() != null)
		                handler.postDelayed(this, 60000);
		          }
		        }, (60 - sec) * 1000);
			}
		}
	}

	private void customizeAppearance()
	{
		// Only strings containing '#' reach Color.parseColor. It accepts "#RRGGBB" or "#AARRGGBB"
		// and throws IllegalArgumentException on anything else, such as "#FFF".
		if (mIcon.background_color != null && mIcon.background_color.contains("#"))
		{
			this.setBackgroundColor(Color.parseColor(mIcon.background_color));
		}
	}

	public void addToDashboard()
	{
	}

	public void setImageBackground(WindowManager windowManager)
	{
		// The literal text "null" is treated like a missing image, as is an empty string.
		if (mIcon.image != null && mIcon.image.length() > 0 && !mIcon.image.equals("null"))
		{
			System.out.println("Application de l'image URL");

			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			String url;
			// An hdpi (240 dpi) phone gets image_hdpi, while an hdpi tablet with IS_XLARGE gets
			// image_xxhdpi_tablet. A 213 dpi or 640 dpi device of either size falls to default and
			// gets image_xxhdpi.
			switch (metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.image_xxhdpi_tablet : mIcon.image_ldpi);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.image_xxhdpi_tablet : mIcon.image_mdpi);
					break;
				case DisplayMetrics.DENSITY_HIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.image_xxhdpi_tablet : mIcon.image_hdpi);
					break;
				case DisplayMetrics.DENSITY_XHIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.image_xxhdpi_tablet : mIcon.image_xhdpi);
					break;
				case DisplayMetrics.DENSITY_XXHIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.image_xxhdpi_tablet : mIcon.image_xxhdpi);
					break;
				default:
					url = AppConstants.SERVER_URL + mIcon.image_xxhdpi;
			}

			if (!url.equals(""))
			{
				AppUtils.setImageViewWithUrl(mBackgroundImageView, url);
				mBackgroundImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				mBackgroundImageView.setVisibility(View.GONE);
			}
		}
	}

	public void setBackgroundUrl(WindowManager windowManager)
	{
		// Same density choice as setImageBackground, but over the background_image_* fields, and
		// the result goes on the tile itself.
		if (mIcon.background_image != null && mIcon.background_image.length() > 0 && !mIcon.background_image.equals("null"))
		{
			System.out.println("Application Background Image");

			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			AppUtils.Trace(metrics.densityDpi);
			String url;
			switch (metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_ldpi);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_mdpi);
					break;
				case DisplayMetrics.DENSITY_HIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_hdpi);
					break;
				case DisplayMetrics.DENSITY_XHIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_xhdpi);
					break;
				case DisplayMetrics.DENSITY_XXHIGH:

					url = AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? mIcon.background_image_xxhdpi_tablet : mIcon.background_image_xxhdpi);
					break;
				default:
					url = AppConstants.SERVER_URL + mIcon.background_image_xxhdpi;
			}

			// Loading is asynchronous; if it fails, nothing changes and any color from
			// customizeAppearance stays.
			App2biz.loader.loadImage(url, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					// Replaces any background color with the bitmap, stretched to the tile's
					// bounds.
					setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}
			});
		}
	}

	public void calculateLayoutParams()
	{
		AbsoluteLayout.LayoutParams params;

		if (mIcon == null)
			params = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);

		int line = 0;
		int col = 0;
		// A tile with a parent, or with no position, is placed in the top-left cell.
		if (mIcon.parent_id != null || mIcon.position == null)
		{
			line = 0;
			col = 0;
		}
		else
		{
			// On fait le modulo pour la position afin de bien calculer la bonne ligne/colonne
			line = mIcon.position / AppConstants.COLUMNS;
			col = mIcon.position - (line * AppConstants.COLUMNS);
		}

		// Spans scale the cell size; a tile with line_size 2 and col_size 1 is two cells tall and
		// one wide, with its top-left corner at (col, line) cells.
		int height = AppConstants.DASHBOARD_CELL_HEIGHT * mIcon.line_size;
		int width = AppConstants.DASHBOARD_CELL_WIDTH * mIcon.col_size;
		int x = AppConstants.DASHBOARD_CELL_WIDTH * col;
		int y = AppConstants.DASHBOARD_CELL_HEIGHT * line;

		params = new AbsoluteLayout.LayoutParams(width, height, x, y);
		if (params != null)
		{
			this.setLayoutParams(params);
		}
		// Centers the children vertically inside the tile.
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

}
