/*
 * Base activity that fixes the setup order for every screen. onCreate sets the layout from
 * getLayoutId, then calls recupComponents to find the views, then initializeComponents to
 * configure them, and finally sends page statistics. Subclasses must therefore look up their views
 * in recupComponents before they use them. On each resume, customize reloads the styles, titles
 * the action bar with the app name, and picks a background. onStart reports the screen name to the
 * tracker, and onPause sets a fade transition.
 */
package be.cyvarix.app2bizz.activities.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.MainActivity;
import be.cyvarix.app2bizz.interfaces.SherlockInterface;
import be.cyvarix.app2bizz.tools.TrackingHelper;

import org.holoeverywhere.app.Activity;

public abstract class App2BizzSherlockActivity extends Activity implements SherlockInterface {
    /**
     * Subclasses can attach this listener to the title. A click simply finishes the current
     * activity.
     */
    protected View.OnClickListener onClickActionbarTitle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

            // Action Bar Title clicked
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.Inform(getClass().getSimpleName() + " Started");
        // The layout must be set before recupComponents, because that is where subclasses call
        // findViewById.
        setContentView(getLayoutId());
        AppUtils.Inform("Récupération des composants de l'interface");
        recupComponents();
        AppUtils.Inform("Mise en forme des composants");
        // Runs only after recupComponents, so the view fields it uses are already assigned.
        initializeComponents();
        TrackingHelper.sendPagesStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Customisation
        customize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the standalone YouTube player
        if (requestCode == 7864) {
            Log.e("Youtube", "Error from youtube");
            if (App2biz.youtubeVideoUrl != null) AppUtils.onYoutubeActivityResult(this, requestCode, resultCode, data, App2biz.youtubeVideoUrl);
        }
    }

    /**
     * Protection de l'activité contre le onClick de la barre de titre
     */

    public boolean isTitleClickable() {
        // Returns true by default. Subclasses may override it to change the answer.
        return true;
    }

    /**
     * Methode appelé pour customiser les couleurs et le background de l'application
     */
    protected void customize() {
        AppUtils.Inform(getClass().getSimpleName() + "Resumed");
        AppUtils.Inform("Mise en forme de l'arrière plan et de la barre");

        // Styles are reloaded first, because every branch below reads App2biz.style or checks
        // which style values are present.
        AppUtils.recupStyles();

        // Apply styles according to resolution
        if (App2biz.app != null && App2biz.app.name != null) AppUtils.customizeActionBar(this, App2biz.app.name);
        // Branches are checked in priority order: dashboard image, dashboard gradient, page image,
        // then background color. The first two apply only to MainActivity. When nothing matches,
        // the background is left unchanged.
        if (AppUtils.isDashboardBackgroundImagePresent() && this instanceof MainActivity) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The image path is chosen by screen density bucket, with a tablet variant when
            // App2biz.IS_XLARGE is set. For example, an XHIGH tablet loads SERVER_URL plus
            // dashboard_background_image_xhdpi_tablet.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_ldpi_tablet : App2biz.style.dashboard_background_image_ldpi));
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_mdpi_tablet : App2biz.style.dashboard_background_image_mdpi));
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_hdpi_tablet : App2biz.style.dashboard_background_image_hdpi));
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_xhdpi_tablet : App2biz.style.dashboard_background_image_xhdpi));
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_xxhdpi_tablet : App2biz.style.dashboard_background_image_xxhdpi));
                    break;
                // Any density not listed above falls back to the mdpi image.
                default:
                    AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.dashboard_background_image_mdpi_tablet : App2biz.style.dashboard_background_image_mdpi));
                    break;
            }
        } else if (AppUtils.isDashboardBackgroundColorPresent() && this instanceof MainActivity) {
            // The start and end colors of the dashboard style are passed, giving a two-color
            // background.
            AppUtils.customizeBackground(this, App2biz.style.dashboard_background_start_color, App2biz.style.dashboard_background_end_color);
        } else {
            if (AppUtils.isBackgroundImagePresent()) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Uses the same density selection as the dashboard branch, but with the controller
                // background images, and mdpi again as the fallback.
                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_ldpi_tablet : App2biz.style.controller_background_image_ldpi));
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_mdpi_tablet : App2biz.style.controller_background_image_mdpi));
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_hdpi_tablet : App2biz.style.controller_background_image_hdpi));
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_xhdpi_tablet : App2biz.style.controller_background_image_xhdpi));
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_xxhdpi_tablet : App2biz.style.controller_background_image_xxhdpi));
                        break;
                    default:
                        AppUtils.customizeBackground(this, AppConstants.SERVER_URL + (App2biz.IS_XLARGE ? App2biz.style.controller_background_image_mdpi_tablet : App2biz.style.controller_background_image_mdpi));
                        break;
                }
            } else if (AppUtils.isBackgroundColorPresent()) {
                AppUtils.customizeBackground(this);
            }
        }
    }

    @Override
    protected void onPause() {
        AppUtils.Inform(getClass().getSimpleName() + "Ended");
        AppUtils.Inform("------------------------------------");
        // Called before super.onPause, so the fade animations apply to the transition that is
        // leaving this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Called second in onCreate, once the views have been found.
     */
    protected abstract void initializeComponents();

    /**
     * Called first in onCreate, right after setContentView. Implementations look up their views
     * here.
     */
    protected abstract void recupComponents();

    /**
     * The layout resource that onCreate passes to setContentView.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onStart() {
        super.onStart();
        // Send an event pageView
        if (App2biz.mGaTracker != null) {
            AppUtils.Trace("tracker: " + App2biz.mGaTracker);

            // Add current class name si pageView

            App2biz.mGaTracker.sendView(getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
