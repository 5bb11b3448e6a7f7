/*
 * Serves as the base for list screens, running the same start-up sequence as
 * App2BizzSherlockActivity over a HoloEverywhere ListActivity. onCreate calls recupComponents and
 * then initializeComponents, so a subclass looks up its views before filling them, and then
 * records a page statistic. Each onResume reapplies the stored style to the title and background.
 * Each onStart sends a screen view when a tracker exists.
 */
package be.cyvarix.app2bizz.activities.common.base;

import android.os.Bundle;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.interfaces.SherlockInterface;
import be.cyvarix.app2bizz.tools.TrackingHelper;

import org.holoeverywhere.app.ListActivity;

/**
 * List counterpart of App2BizzSherlockActivity: the default list content, the same start-up steps, styling and tracking.
 */
public abstract class App2BizzSherlockListActivity extends ListActivity implements SherlockInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.Inform(getClass().getSimpleName() + " Started");
        recupComponents();
        initializeComponents();
        TrackingHelper.sendPagesStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styling runs on every resume, not only at creation, so rows reloaded while the screen
        // was hidden take effect on return.
        customize();
    }

    public boolean isTitleClickable() {
        return true;
    }

    /**
     * Title and background from the style, as in App2BizzSherlockActivity.
     */
    protected void customize() {
        AppUtils.recupStyles();
        if (App2biz.app != null && App2biz.app.name != null) AppUtils.customizeActionBar(this, App2biz.app.name);
        if (AppUtils.isBackgroundImagePresent()) {
            // A background image takes precedence; the background colour is applied only when no
            // image is set.
            AppUtils.customizeBackground(this, AppConstants.SERVER_URL + App2biz.style.controller_background_image);
        } else if (AppUtils.isBackgroundColorPresent()) {
            AppUtils.customizeBackground(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracker stays null until the splash sets it from analytics_id, and until then no
        // view is sent.
        if (App2biz.mGaTracker != null) App2biz.mGaTracker.sendView(getClass().getSimpleName());
    }

    protected abstract void initializeComponents();

    protected abstract void recupComponents();
}
