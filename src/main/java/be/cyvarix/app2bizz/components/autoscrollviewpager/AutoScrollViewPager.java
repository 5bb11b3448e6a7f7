/*
 * Pages forward on a timer: scrollTask moves one page and reposts itself on the view's Handler, so
 * it repeats until stopAutoScroll removes it. Each startAutoScroll first clears any pending task,
 * so calling it twice never runs two loops at once.
 */
package be.cyvarix.app2bizz.components.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;

/**
 * ViewPager that moves to the next page every interval ms once startAutoScroll is called; at the
 * last page it goes back to the first when cycle is on, otherwise it stays there.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private boolean cycle = true;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reads interval at each run, so setInterval takes effect from the next step.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/** Starts paging, the first move happening after delayTimeInMills. */
	public void startAutoScroll(int delayTimeInMills) {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, delayTimeInMills);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		int next = getCurrentItem() + 1;
		// An adapter must be set before the first step runs. Without cycle, the task keeps running
		// at the last page but does nothing.
		if (next < getAdapter().getCount()) {
			setCurrentItem(next, true);
		} else if (cycle) {
			setCurrentItem(0, true);
		}
	}
}
