/*
 * Builds its tab strip from the tab layout, the divider colour and the listener, which must all be
 * set before a build because createTabs reads them. setTabs stores the content list and rebuilds
 * at once only when a layout is set. Otherwise the build waits for onAttachedToWindow, which
 * rebuilds every time the bar is attached. Each build clears root and the tab list, then for every
 * item adds a divider and a Tab, registers a click handler and reports the tab through
 * onTabCreated.
 */
package be.cyvarix.app2bizz.components.custom.tabbar;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal, scrollable bar with one tab per content item. Tabs are built on attach (and again by
 * setTabs once attached) into root as [divider, tab0, divider, tab1, ...]; tapping a tab calls
 * TabListener.onTabChanged.
 */
public class Tabbar extends HorizontalScrollView {

	/**
	 * Public so callers can reach the LinearLayout that holds dividers and tabs; the same object
	 * is passed to every listener call.
	 */
	public ViewGroup root;
	/**
	 * Holds only the Tab views, in content order and without the dividers; selectTab walks it.
	 */
	protected ArrayList<Tab> tabs = new ArrayList<Tab>();
	private List<?> contents;
	private int tabLayoutId;
	private int dividerColor = Color.TRANSPARENT;
	private TabListener tabListener;

	public Tabbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Tabbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches root to the bar's width, so with few tabs their weight of 1
		// shares the full width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		root = new LinearLayout(context);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDivider(int color) {
		dividerColor = color;
	}

	public void setTabLayout(int layoutId) {
		tabLayoutId = layoutId;
	}

	public void setTabListener(TabListener listener) {
		tabListener = listener;
	}

	/** Each item becomes one tab and is handed back as the listeners' content. */
	public void setTabs(List<?> contents) {
		this.contents = contents;
		// Layout id 0 is the unset default; onAttachedToWindow builds the tabs later.
		if (tabLayoutId != 0) {
			createTabs();
		}
	}

	/** Marks tab as the selected one; does not call the listener. */
	public void selectTab(Tab tab) {
		for (Tab t : tabs) {
			t.setSelected(t == tab);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebuilding on each attach discards the previous Tab objects and any selection made
		// through selectTab.
		createTabs();
	}

	private void createTabs() {
		root.removeAllViews();
		// Cleared together with root, so tabs never keeps views from an earlier build.
		tabs.clear();
		if (contents == null) {
			return;
		}
		for (int i = 0; i < contents.size(); i++) {
			View divider = new View(getContext());
			divider.setBackgroundColor(dividerColor);
			// Dividers are 1 pixel wide and full height, and one precedes every tab, so n items
			// give 2n children in root.
			root.addView(divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));

			final Tab tab = new Tab(getContext(), tabLayoutId);
			final int position = i;
			final Object content = contents.get(i);
			// Weight 1 with wrap width shares the spare width equally between the tabs when the
			// strip is narrower than the bar.
			root.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position, tab and content are captured per tab, so the handler reports the
					// tab that was clicked; the listener must be set by then, or the click throws.
					tabListener.onTabChanged(position, tab, content, root);
				}
			});
			// Called right after the tab is in root and has its click handler, so the listener can
			// bind or select it; a null listener throws here.
			tabListener.onTabCreated(position, tab, content, root);
		}
	}

	public interface TabListener {
		public void onTabCreated(int position, Tab tab, Object content, ViewGroup root);

		public void onTabChanged(int position, Tab tab, Object content, ViewGroup root);
	}
}
