/*
 * Builds the home dashboard, positioning each tile on an absolute grid. initializeComponents sets
 * the static cell size and loads the style before buildDashboard runs, because every tile reads
 * both. buildDashboard chooses a tile kind for each visible top-level icon through createTile and
 * places it with getCellParams. getTapListener routes taps, and the notifications screen reports
 * back through onActivityResult. On first creation it also shows pending popovers, starts a
 * background resync when App2biz asks for one, and opens a screen for any push_url extra.
 */
package be.cyvarix.app2bizz.activities.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.components.custom.SLCountdownTimer;
import be.cyvarix.app2bizz.components.custom.dashboard.DashboardIconsScrollContainer;
import be.cyvarix.app2bizz.components.custom.dashboard.DashboardIconsViewPager;
import be.cyvarix.app2bizz.components.custom.dashboard.DashboardItem;
import be.cyvarix.app2bizz.components.custom.dashboard.RatesIcon;
import be.cyvarix.app2bizz.components.custom.dashboard.WeatherIcon;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.fragments.PopoverFragment;
import be.cyvarix.app2bizz.model.classes.Functionality;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Package;
import be.cyvarix.app2bizz.model.classes.PopOver;
import be.cyvarix.app2bizz.tasks.web.download.DownloadAllTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Le dashboard de l'application : les icônes visibles sur la grille, les popovers, la mise à jour en arrière-plan.
 */
public class MainActivity extends App2BizzSherlockActivity {

	/**
	 * Request code for the notifications screen, matched in onActivityResult.
	 */
	public static final int REQUEST_NOTIFICATIONS = 100;
	/** Result of the notifications screen after "delete all". */
	public static final int RESULT_NOTIFICATIONS_CHANGED = 101;

	private AbsoluteLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null saved state means a fresh start rather than a recreation, so popovers are added
		// only once.
		if (savedInstanceState == null)
			showPopovers();
		if (App2biz.RELOAD_DATA_IN_BACKGROUND) {
			// When the resync finishes, the style is reloaded and the grid is rebuilt from the new
			// rows; the flag is cleared so a later creation does not sync again.
			new DownloadAllTask(this) {
				@Override
				protected void onPostExecute(Object object) {
					super.onPostExecute(object);
					AppUtils.recupStyles();
					buildDashboard();
					App2biz.RELOAD_DATA_IN_BACKGROUND = false;
				}
			}.execute();
		}
		String pushUrl = getIntent().getStringExtra("push_url");
		if (pushUrl != null) {
			// The dashboard stays under the pushed screen, so going back from it lands here.
			Intent intent = AppUtils.getIntentForUrl(this, pushUrl);
			if (intent != null)
				startActivity(intent);
		}
	}

	@Override
	protected void recupComponents() {
		grid = (AbsoluteLayout) findViewById(R.id.dashboard_grid);
	}

	@Override
	protected void initializeComponents() {
		// square cells, COLUMNS across the screen
		AppConstants.DASHBOARD_CELL_WIDTH = getResources().getDisplayMetrics().widthPixels / AppConstants.COLUMNS;
		AppConstants.DASHBOARD_CELL_HEIGHT = AppConstants.DASHBOARD_CELL_WIDTH;
		// the tiles read the style, which onResume would load only after them
		AppUtils.recupStyles();
		buildDashboard();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dashboard_layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The grid is rebuilt so the notifications tile disappears once no unseen notifications
		// remain.
		if (requestCode == REQUEST_NOTIFICATIONS && resultCode == RESULT_NOTIFICATIONS_CHANGED)
			buildDashboard();
	}

	/**
	 * Lays out the stored visible icons: the top-level ones on the grid, the others inside their parent's tile.
	 */
	void buildDashboard() {
		// Removing all views first lets this method run again without stacking tiles.
		grid.removeAllViews();
		// Icons come ordered by position, so children are added to their parent's tile in that
		// order.
		ArrayList<Icon> icons = App2biz.dbh.findAllBy(Icon.class, "visible", true, "position", true);
		for (Icon icon : icons) {
			if (icon.parent_id != null)
				continue;
			// the notifications tile shows only while there are unseen notifications
			if ("notifications".equals(packageName(icon)) && AppUtils.getNotifications().isEmpty())
				continue;
			ArrayList<Icon> children = new ArrayList<Icon>();
			for (Icon child : icons)
				if (icon.id.equals(String.valueOf(child.parent_id)))
					children.add(child);
			grid.addView(createTile(icon, children));
		}
	}

	/**
	 * The first matching case decides the tile kind: icons with children become a pager or a
	 * strip, then a countdown, then a news or valves list, then weather or rates, and otherwise a
	 * plain DashboardItem.
	 */
	private View createTile(Icon icon, ArrayList<Icon> children) {
		if (!children.isEmpty()) {
			if (Boolean.TRUE.equals(icon.fullscreen_child)) {
				// one full-size page per child
				DashboardIconsViewPager pager = new DashboardIconsViewPager(this, children);
				ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
				for (Icon child : children)
					listeners.add(getTapListener(child));
				pager.setClickListeners(listeners);
				pager.setLayoutParams(getCellParams(icon));
				return pager;
			}
			// the children side by side, each at its own size
			DashboardIconsScrollContainer strip = new DashboardIconsScrollContainer(this, icon);
			for (int i = 0; i < children.size(); i++)
				strip.addIcon(createTile(children.get(i), new ArrayList<Icon>()), children.get(i), i == children.size() - 1);
			return strip;
		}
		if (icon.count_down != null)
			return SLCountdownTimer.createTimer(this, icon, getCellParams(icon), getTapListener(icon));
		// a news or valves icon that shows its functionality lists its posts in the tile
		if (Boolean.TRUE.equals(icon.show_functionality_in_dashboard)) {
			String name = packageName(icon);
			if ("news".equals(name) || "valves".equals(name))
				return new DashBoardListView(this, icon, null, "news".equals(name) ? DashBoardListView.TYPE_NEWS : DashBoardListView.TYPE_VALVES);
		}
		View tile;
		if (icon.isWeatherValid() || icon.currency1 != null) {
			// RatesIcon and WeatherIcon take the position 0-based
			if (icon.position != null)
				icon.position--;
			if (icon.isWeatherValid()) {
				WeatherIcon weather = new WeatherIcon(this, icon);
				weather.setBackgroundUrl(getWindowManager());
				weather.setImageBackground(getWindowManager());
				tile = weather;
			} else {
				tile = new RatesIcon(this, icon);
			}
		} else {
			tile = createItem(icon);
		}
		tile.setOnClickListener(getTapListener(icon));
		return tile;
	}

	private DashboardItem createItem(Icon icon) {
		DashboardItem item = new DashboardItem(this);
		item.setLayoutParams(getCellParams(icon));
		if (AppUtils.isStringValid(icon.name))
			item.setText(icon.name);
		else
			item.hideTextView();
		if (AppUtils.isDashboardIconTextColorPresent())
			item.setTextColor(Color.parseColor(App2biz.style.dashboard_icon_text_color));
		if (icon.background_color != null && icon.background_color.contains("#"))
			item.setBackgroundColor(Color.parseColor(icon.background_color));
		// Background and foreground images each take the density variant chosen by getDensityUrl.
		if (AppUtils.isStringValid(icon.background_image))
			item.setBackgroundUrl(getDensityUrl(icon.background_image_ldpi, icon.background_image_mdpi, icon.background_image_hdpi,
					icon.background_image_xhdpi, icon.background_image_xxhdpi, icon.background_image_xxhdpi_tablet));
		if (AppUtils.isStringValid(icon.image))
			item.setImageUrl(getDensityUrl(icon.image_ldpi, icon.image_mdpi, icon.image_hdpi, icon.image_xhdpi, icon.image_xxhdpi,
					icon.image_xxhdpi_tablet));
		return item;
	}

	/**
	 * Image for the screen density, as the other tiles choose it: the tablet image on extra-large screens, xxhdpi for other densities.
	 */
	private String getDensityUrl(String ldpi, String mdpi, String hdpi, String xhdpi, String xxhdpi, String tablet) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// indexOf returns -1 for any density outside these five values.
		int i = Arrays.asList(DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH,
				DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH).indexOf(metrics.densityDpi);
		// For example, densityDpi 240 is DENSITY_HIGH, at index 2, so hdpi is used unless
		// IS_XLARGE selects the tablet image; an unlisted density always takes xxhdpi.
		return AppConstants.SERVER_URL + (i < 0 ? xxhdpi : App2biz.IS_XLARGE ? tablet : new String[] { ldpi, mdpi, hdpi, xhdpi, xxhdpi }[i]);
	}

	/**
	 * Cell of a top-level icon; position is 1-based.
	 */
	private AbsoluteLayout.LayoutParams getCellParams(Icon icon) {
		int position = icon.position == null ? 0 : icon.position - 1;
		int line = position / AppConstants.COLUMNS;
		int col = position - AppConstants.COLUMNS * line;
		return new AbsoluteLayout.LayoutParams(icon.col_size * AppConstants.DASHBOARD_CELL_WIDTH, icon.line_size * AppConstants.DASHBOARD_CELL_HEIGHT,
				col * AppConstants.DASHBOARD_CELL_WIDTH, line * AppConstants.DASHBOARD_CELL_HEIGHT);
	}

	private View.OnClickListener getTapListener(final Icon icon) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = AppUtils.getIntentForIcon(MainActivity.this, icon);
				// Icons for which AppUtils yields no intent do nothing when tapped.
				if (intent == null)
					return;
				if ("notifications".equals(packageName(icon)))
					startActivityForResult(intent, REQUEST_NOTIFICATIONS);
				else
					startActivity(intent);
			}
		};
	}

	/**
	 * Resolves icon, then functionality, then package through two database lookups; it returns
	 * null when either row is missing. It runs for every top-level icon on each build and on every
	 * tap.
	 */
	private String packageName(Icon icon) {
		Functionality f = App2biz.dbh.findById(Functionality.class, icon.functionality_id);
		Package p = f == null ? null : App2biz.dbh.findById(Package.class, f.package_id);
		return p == null ? null : p.name;
	}

	/**
	 * Stored popovers not seen yet, within their dates and shown fewer than MAXIMUM_SEEN_TIMES, over the dashboard.
	 */
	private void showPopovers() {
		Date now = new Date();
		for (PopOver popOver : App2biz.dbh.getAll(PopOver.class)) {
			// Both dates are inclusive bounds, and a missing date leaves that side open.
			if (!popOver.isSeen() && (popOver.startAt == null || !now.before(popOver.startAt)) && (popOver.endAt == null || !now.after(popOver.endAt))
					&& popOver.seensNumber < PopOver.MAXIMUM_SEEN_TIMES)
				getSupportFragmentManager().beginTransaction().add(R.id.dashboard_popover, PopoverFragment.newInstance(popOver), PopoverFragment.TAG)
						.addToBackStack(null).commit();
		}
	}
}
