/*
 * Shows a clickable tile with an optional image and title above a row of months, days, hours,
 * minutes and seconds left until a target date. createTimer builds one from an Icon, choosing
 * colours and density-specific image URLs, and init lays out the views and starts a
 * java.util.Timer that fires every second. Each tick is posted to the view's Handler, where
 * decrementTime recomputes the remaining period with Joda-Time into the shared values map and
 * pushes each number into its item view. Once the target has passed, the timer is cancelled and
 * the subclass hook onTimerFinished runs. Detaching the view also cancels the timer.
 */
package be.cyvarix.app2bizz.components.custom;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.tools.DateUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.widget.TextView;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Subclasses only supply onTimerFinished; layout, ticking and image loading all live here.
 */
public abstract class SLCountdownTimer extends LinearLayout {

    private static final String MONTHS = "months";
    private static final String DAYS = "days";
    private static final String HOURS = "hours";
    private static final String MINUTES = "min";
    private static final String SECONDS = "sec";
    private static final String YEARS = "years";
    private Date currentTime;
    private Date targetTime;
    private TextView texteView;
    private ImageView imageView;
    private Timer timer;
    private long timeDifference;
    /**
     * Created on the thread that builds the view, normally the UI thread, so runnables posted from
     * the Timer thread run there.
     */
    private final Handler timerHandler = new Handler();
    private Runnable updateTimer;
    /**
     * Remaining units keyed by the string constants above, filled by calculateTimeDifferences and
     * read into the item views. It must exist before initializeTimerItems runs.
     */
    private HashMap<String, Integer> values;
    /**
     * When false, an item whose value is zero at construction is left out of the row for good; see
     * addElementToView.
     */
    private boolean showItemsIfZeroValue;
    private LinearLayout itemsContainer;
    private SLCountDownTimerItemView months;
    private SLCountDownTimerItemView days;
    private SLCountDownTimerItemView hours;
    private SLCountDownTimerItemView minutes;
    private SLCountDownTimerItemView seconds;

    /**
     * Layout-inflation constructor: targetTime stays null, so the counter row is hidden, and
     * showItemsIfZeroValue is false.
     */
    @SuppressLint("NewApi")
    public SLCountdownTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SLCountdownTimer(Context context, Date targetTime, boolean showItemsIfZeroValue) {
        super(context);
        // These fields must be set before init, because init reads targetTime to decide the row's
        // visibility and to compute the first values.
        this.showItemsIfZeroValue = showItemsIfZeroValue;
        this.currentTime = new Date();
        this.targetTime = targetTime;
        init(context);
    }


    /**
     * Builds a ready tile from an Icon. Whenever the icon has an image or a background image, the
     * context must be an Activity, since the display metrics are read through it.
     */
    public static SLCountdownTimer createTimer(Context context, Icon icon, AbsoluteLayout.LayoutParams params, View.OnClickListener clickListener) {
        if(icon.position !=null){
            // Lowers the caller's Icon position in place, so calling this twice on the same Icon
            // lowers it twice.
            icon.position = icon.position -1;
        }
        SLCountdownTimer item;
        String targetTimeString = icon.count_down;
        // A server date, in UTC. If parsing fails, targetTime is null and init treats the
        // countdown as over.
        Date targetTime = DateUtils.stringToDate(targetTimeString, DateUtils.SERVER_FORMAT);
        // This subclass ignores the finish event, so the tile simply stops updating.
        item = new SLCountdownTimer(context, targetTime, true) {
            @Override
            public void onTimerFinished() {

            }
        };
        if (icon.name != null && icon.name.length() > 0){
            item.setText(icon.name);
        }else{
            System.out.println("hidetextview");
            item.hideTextView();
        }
        if (AppUtils.isDashboardIconTextColorPresent()) {
            // parseColor throws IllegalArgumentException for a string it can't read.
            item.setTextColor(Color.parseColor(App2biz.style.dashboard_icon_text_color));
        }
        // Only the presence of '#' is checked; the rest must still be a colour that parseColor
        // accepts.
        if(icon.background_color != null && icon.background_color.contains("#")){
            System.out.println("Background color");
            item.setBackgroundColor(Color.parseColor(icon.background_color));
        }
        // An empty value or the literal text "null" counts as no background image.
        if(icon.background_image != null && icon.background_image.length() > 0 && !icon.background_image.equals("null")) {
            Log.d("Timer","Aplication timer background image");
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppUtils.Trace(metrics.densityDpi);
            // On an xlarge screen, every listed density uses the xxhdpi tablet asset. Otherwise
            // the asset follows the density, so 240 dpi (DENSITY_HIGH) picks
            // background_image_hdpi. Any other density, such as 640 dpi, falls to default and
            // takes the xxhdpi phone asset even on an xlarge screen.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_XXHIGH:
                    item.setBackgroundUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.background_image_xxhdpi_tablet: icon.background_image_xxhdpi));
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    item.setBackgroundUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.background_image_xxhdpi_tablet: icon.background_image_hdpi));
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    item.setBackgroundUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.background_image_xxhdpi_tablet: icon.background_image_mdpi));
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    item.setBackgroundUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.background_image_xxhdpi_tablet: icon.background_image_ldpi));
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    item.setBackgroundUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.background_image_xxhdpi_tablet: icon.background_image_xhdpi));
                    break;
                default:
                    item.setBackgroundUrl(AppConstants.SERVER_URL+icon.background_image_xxhdpi);
                    break;
            }
        }
        if(icon.image != null && icon.image.length() > 0 && !icon.image.equals("null")) {
            Log.d("Timer","Aplication timer image");
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Same density choice as for the background, applied to the foreground image.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_XXHIGH:
                    item.setImageUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.image_xxhdpi_tablet:icon.image_xxhdpi));
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    item.setImageUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.image_xxhdpi_tablet:icon.image_hdpi));
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    item.setImageUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.image_xxhdpi_tablet:icon.image_mdpi));
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    item.setImageUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.image_xxhdpi_tablet:icon.image_ldpi));
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    item.setImageUrl(AppConstants.SERVER_URL + (App2biz.IS_XLARGE?icon.image_xxhdpi_tablet:icon.image_xhdpi));
                    break;
                default:
                    item.setImageUrl(AppConstants.SERVER_URL+icon.image_xxhdpi);
                    break;
            }
        }
        item.setLayoutParams(params);
        item.setOnClickListener(clickListener);
        return item;
    }

    public SLCountdownTimer(Context context) {
        this(context, null);
    }

    public SLCountdownTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a vertical column: an image-and-title block with weight 1, then the horizontal
     * counter row at the bottom. The order matters: values is created before initializeTimerItems
     * fills it, and the Timer is created last. As a result, the first calculateTimeDifferences
     * call sees timer as null and never fires onTimerFinished during construction.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        texteView = new TextView(context);

        LinearLayout photoTitleLayout = new LinearLayout(context);
        photoTitleLayout.setOrientation(LinearLayout.VERTICAL);

        photoTitleLayout.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams photoLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photoLayoutParams.weight = 1;
        photoTitleLayout.setLayoutParams(photoLayoutParams);

        texteView.setGravity(Gravity.CENTER);
        texteView.setTypeface(null, Typeface.BOLD);
        texteView.setTextSize(COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_18));

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        imageView = new ImageView(context);

        itemsContainer = new LinearLayout(context);
        itemsContainer.setGravity(Gravity.CENTER|Gravity.BOTTOM);

        itemsContainer.setOrientation(HORIZONTAL);
        itemsContainer.setLayoutParams(params);
        // This is decided once, at construction. The container is not hidden later when the
        // countdown reaches zero. No target counts as a countdown already over.
        if (targetTime == null || targetTime.compareTo(new Date()) < 0){
            itemsContainer.setVisibility(View.GONE);
        }
        else{
            itemsContainer.setVisibility(View.VISIBLE);
        }

        LayoutParams imageParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.weight = 1;
        // Margins are in pixels, not dp: 5 px above the image.
        imageParams.setMargins(0,5,0,0);

        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Image and text both have weight 1, so each takes half the block's height until
        // setImageUrl gives the text wrap_content.
        textParams.weight = 1;
        imageView.setLayoutParams(imageParams);
        texteView.setLayoutParams(textParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoTitleLayout.addView(imageView);
        photoTitleLayout.addView(texteView);
        addView(photoTitleLayout);
        // The image starts hidden, which leaves the whole block to the title; setImageUrl shows
        // it.
        imageView.setVisibility(GONE);
        addView(itemsContainer);

        values = new HashMap<String, Integer>();
        initializeTimerItems(context);
        // Runs on the handler's thread, where changing the item views is allowed.
        updateTimer = new Runnable() {

            @Override
            public void run() {
                decrementTime();

            }
        };
        timer = new Timer();
        // The task runs on the Timer's own background thread, once at once and then every 1000 ms.
        // It only posts updateTimer, because views can't be changed from that thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                updateTimersUI();
            }
        }, 0, 1000);
    }

    /**
     * The timer is created only in init, so a view that is detached and then attached again no
     * longer ticks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is gone from its screen: its ticking thread stops with it.
        timer.cancel();
    }

    /**
     * Called from the Timer thread; it queues one UI update per tick.
     */
    private void updateTimersUI() {
        timerHandler.post(updateTimer);
    }

    private void initializeTimerItems(Context context) {

        // Fills values first, so each item starts with the current remaining number.
        calculateTimeDifferences();
        months = new SLCountDownTimerItemView(context, context.getString(R.string.months), values.get(MONTHS));
        days = new SLCountDownTimerItemView(context, context.getString(R.string.days), values.get(DAYS));
        hours = new SLCountDownTimerItemView(context, context.getString(R.string.hours), values.get(HOURS));
        minutes = new SLCountDownTimerItemView(context, context.getString(R.string.minutes), values.get(MINUTES));
        seconds = new SLCountDownTimerItemView(context, context.getString(R.string.seconds), values.get(SECONDS));

        // The last item gets no right margin, so the row ends flush. The cast relies on the item
        // view already holding LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seconds.getLayoutParams();
        params.rightMargin = 0;
        seconds.setLayoutParams(params);
        //Add to view
        addElementToView(months);
        addElementToView(days);
        addElementToView(hours);
        addElementToView(minutes);
        addElementToView(seconds);
    }

    /**
     * Computes the time left from now to targetTime. PeriodType.yearMonthDayTime has no weeks
     * field, so 10 days and 3 hours left gives days 10, hours 3, minutes 0 and seconds 0. It
     * returns the same shared map it fills.
     */
    private HashMap<String, Integer> calculateTimeDifferences() {
        DateTime start = DateTime.now();
        DateTime end = new DateTime(targetTime);


        // Once the target is reached, the timer stops, the hook fires and values keeps its
        // previous numbers. During construction, timer is still null, so a past target falls to
        // the else branch and the period fields come out negative.
        if (end.getMillis() - start.getMillis() <= 0 && timer != null) {
            timer.cancel();
            onTimerFinished();
        } else {

            Period period = new Period(start, end, PeriodType.yearMonthDayTime());


            values.put(YEARS, period.getYears());
            values.put(MONTHS, period.getMonths());
            values.put(DAYS, period.getDays());
            values.put(HOURS, period.getHours());
            values.put(MINUTES, period.getMinutes());
            values.put(SECONDS, period.getSeconds());

        }
        return values;
    }

    /**
     * Called on the handler's thread when the remaining time reaches zero or less, once the timer
     * exists.
     */
    public abstract void onTimerFinished();

    /**
     * Recomputes the whole period on each tick instead of subtracting a second, so a late tick
     * can't make the display drift.
     */
    private void decrementTime() {

        calculateTimeDifferences();
        months.changeTime(values.get(MONTHS));
        days.changeTime(values.get(DAYS));
        hours.changeTime(values.get(HOURS));
        minutes.changeTime(values.get(MINUTES));
        seconds.changeTime(values.get(SECONDS));

    }

    /**
     * With showItemsIfZeroValue false, an item that counts zero now is never added, even if its
     * value later rises; the choice is made only once.
     */
    private void addElementToView(SLCountDownTimerItemView item) {
        if (showItemsIfZeroValue) {
            itemsContainer.addView(item);
        } else {
            if (item.getTime() > 0) {
                itemsContainer.addView(item);
            }
        }
    }

    /**
     * Loads the image asynchronously. When it arrives, the bitmap replaces the whole background,
     * including any colour set earlier. On failure, only a log line is written and the current
     * background stays.
     */
    public void setBackgroundUrl(String url) {
        App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // setBackground exists from API 16; older versions need setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    setBackground(new BitmapDrawable(getContext().getResources(), loadedImage));
                else
                    setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), loadedImage));
                Log.d("CountDownTimer", "loading complete : " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("CountDownTimer", " loading failed : " + imageUri + "\n" + failReason.toString());
            }
        });
    }

    /**
     * The text switches to wrap_content, so the weighted image takes whatever space the title
     * doesn't need.
     */
    public void setImageUrl(String url){

        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        texteView.setLayoutParams(textParams);

        AppUtils.setImageViewWithUrl(imageView, url);
        Log.d("Timer", "URL image == "+url);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * A null or empty text leaves visibility as it is; hideTextView is what hides the title.
     */
    public void setText(String texte){
        texteView.setText(texte);
        if(texte != null && texte.length() > 0){
            texteView.setVisibility(VISIBLE);
        }
    }

    /**
     * Colours the title and every counter item. The items exist from init on, so this can be
     * called right after construction.
     */
    public void setTextColor(int color){
        texteView.setTextColor(color);
        seconds.setTextesColor(color);
        minutes.setTextesColor(color);
        hours.setTextesColor(color);
        days.setTextesColor(color);
        months.setTextesColor(color);
    }

    public void hideTextView(){
        texteView.setVisibility(GONE);
    }

    public void showTextView(){
        texteView.setVisibility(VISIBLE);
    }
}
