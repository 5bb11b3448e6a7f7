/*
 * Builds a dashboard tile that converts amounts between two currencies named by an Icon and euros,
 * using rates read from the local database. Only the Icon constructor sets it up: it stores the
 * Icon, inflates the layout and loads the rates in init, positions the tile on the dashboard grid,
 * then applies colour and images. Whichever field gains focus becomes the only one carrying this
 * object as TextWatcher, and afterTextChanged on it calls the matching calculate method, which
 * rewrites the other two fields. Image URLs are chosen from the Icon by screen density and tablet
 * size.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.Rate;
import be.cyvarix.app2bizz.model.classes.Icon;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class RatesIcon extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    private ImageView mBackgroundImageView;

    private Icon      mIcon;
    private Rate      mRate1;
    private Rate      mRate2;
    /**
     * Rate row named EUR; each conversion multiplies the base amount by its value to fill the euro
     * field, or divides by it when starting from euros.
     */
    private Rate      mEuroRate;
    private Rate      mDollarRate;

    private TextView  mEqualTextView;
    private TextView  mCurrency1TextView;
    private TextView  mCurrency2TextView;
    private TextView  mCurrency3TextView;

    private EditText  mCurrency1Field;
    private EditText  mCurrency2Field;
    private EditText  mCurrency3Field;

    /**
     * Field that last gained focus; afterTextChanged reads its id to pick the direction of
     * conversion.
     */
    private EditText  mSelectedEditText;

    /**
     * The three standard constructors only call the superclass; the layout, rates and listeners
     * are set up by the Icon constructor.
     */
    @SuppressLint("NewApi")
    public RatesIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RatesIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatesIcon(Context context) {
        super(context);
    }

    /**
     * mIcon must be assigned before init, which looks up rates by mIcon.currency1 and currency2;
     * calculateLayoutParams and customizeAppearance then read the same Icon, and
     * customizeAppearance needs the context to be an App2BizzSherlockActivity for its casts.
     */
    public RatesIcon(Context context, Icon icon) {
        this(context);
        this.mIcon = icon;
        init(context);
        calculateLayoutParams();
        customizeAppearance();
    }

    public void calculateLayoutParams() {

        if (mIcon == null) {
            new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        }

        int x = 0;
        int y = 0;


        // Icons with a parent_id or no position keep cell (0, 0). Others map their position row by row: with
        // COLUMNS = 3, position 7 gives row 2, column 1.
        if (mIcon.parent_id != null || mIcon.position == null) {
        } else {

            y = (mIcon.position / AppConstants.COLUMNS);
            x = mIcon.position - (AppConstants.COLUMNS * y);

        }

        // A tile can span several cells: col_size 2 and line_size 1 give a tile two cell widths
        // wide and one cell height tall. The cell indices are then turned into pixel offsets, so
        // position 7 with COLUMNS 3 lands one cell width from the left and two cell heights down.
        int height = AppConstants.DASHBOARD_CELL_HEIGHT * mIcon.line_size;
        int width = (AppConstants.DASHBOARD_CELL_WIDTH * mIcon.col_size);

        x = x * AppConstants.DASHBOARD_CELL_WIDTH;
        y = y * AppConstants.DASHBOARD_CELL_HEIGHT;

        // These pixel offsets take effect only when the parent is an AbsoluteLayout.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);

        if (layoutParams != null) {
            this.setLayoutParams(layoutParams);
        }
    }

    public void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.ui_rates, this);

        mBackgroundImageView = (ImageView) v.findViewById(R.id.background);

        mEqualTextView = (TextView) v.findViewById(R.id.equalTextView);
        mCurrency1TextView = (TextView) v.findViewById(R.id.currency1TextView);
        mCurrency2TextView = (TextView) v.findViewById(R.id.currency2TextView);
        mCurrency3TextView = (TextView) v.findViewById(R.id.currency3TextView);

        mCurrency1Field = (EditText) v.findViewById(R.id.currency1EditText);
        mCurrency2Field = (EditText) v.findViewById(R.id.currency2EditText);
        mCurrency3Field = (EditText) v.findViewById(R.id.currency3EditText);

        // Each lookup takes the first Rate row whose name matches. If one query throws, the lists
        // after it stay null and those rates stay unset, while rows found earlier are still used.
        List<Rate> rates1 = null;
        List<Rate> rates2 = null;
        List<Rate> euros = null;
        List<Rate> dollars = null;
        try {
            rates1 = App2biz.dbh.getDao(Rate.class).queryForEq("name", mIcon.currency1);
            rates2 = App2biz.dbh.getDao(Rate.class).queryForEq("name", mIcon.currency2);
            euros = App2biz.dbh.getDao(Rate.class).queryForEq("name", "EUR");
            dollars = App2biz.dbh.getDao(Rate.class).queryForEq("name", "USD");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (rates1 != null && rates1.size() > 0)
            mRate1 = rates1.get(0);

        if (rates2 != null && rates2.size() > 0)
            mRate2 = rates2.get(0);

        if (euros != null && euros.size() > 0)
            mEuroRate = euros.get(0);

        if (dollars != null && dollars.size() > 0)
            mDollarRate = dollars.get(0);

        // Labels are filled only when both currencies were found; the third field is always
        // labelled EUR.
        if (mRate1 != null && mRate2 != null) {
            mCurrency1TextView.setText(mRate1.name);
            mCurrency2TextView.setText(mRate2.name);
            mCurrency3TextView.setText("EUR");
        }

        // Focus listeners are attached even when rates are missing; the calculate methods then do
        // nothing, because each one checks mRate1 and mRate2 first.
        mCurrency1Field.setOnFocusChangeListener(this);
        mCurrency2Field.setOnFocusChangeListener(this);
        mCurrency3Field.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        System.out.println("Focus changed");

        // Losing focus does nothing, so the watcher stays on the previous field until another
        // field gains focus.
        if (hasFocus) {
            // Only the focused field drives the conversion, so the others can be updated without feedback
            this.mSelectedEditText = (EditText) v;
            this.mCurrency1Field.removeTextChangedListener(this);
            this.mCurrency2Field.removeTextChangedListener(this);
            this.mCurrency3Field.removeTextChangedListener(this);
            ((EditText) v).addTextChangedListener(this);
        }

    }

    private class CustomTextWatcher implements TextWatcher {

        private EditText mEditText;

        public CustomTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEditText.getId() == R.id.currency3EditText)
                calculateFromEuros();
            else if (mEditText.getId() == R.id.currency2EditText)
                calculateFromCurrency2();
            else if (mEditText.getId() == R.id.currency1EditText)
                calculateFromCurrency1();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    private void calculateFromEuros() {
        if (mRate1 != null && mRate2 != null) {
            // Any exception from parsing or from the rates is caught and dropped, leaving any
            // field not yet rewritten unchanged.
            try {
                // An empty euro field zeroes the other two; the parse below then throws on the
                // empty text and the catch leaves them at 0.
                if (mCurrency3Field.length() == 0) {
                    mCurrency1Field.setText("0");
                    mCurrency2Field.setText("0");
                }

                // The euro amount is divided by the EUR rate to get a base amount, then multiplied
                // by each target rate: with EUR 0.5, rate1 2 and rate2 4, 10 euros give 40 and 80.
                double euros = Double.valueOf(mCurrency3Field.getText().toString());

                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                // No grouping commas, so the field stays readable when it is edited in turn.
                formatter.setGroupingUsed(false);

                mCurrency1Field.setText(formatter.format(euros / mEuroRate.value * mRate1.value));
                mCurrency2Field.setText(formatter.format(euros / mEuroRate.value * mRate2.value));
            } catch (Exception e) {
            }
        }
    }

    private void calculateFromCurrency1() {
        if (mRate1 != null && mRate2 != null) {

            try {
                if (mCurrency1Field.length() == 0) {
                    mCurrency3Field.setText("0");
                    mCurrency2Field.setText("0");
                }

                double curr1 = Double.valueOf(mCurrency1Field.getText().toString());
                // The amount is divided by its own rate and the result is multiplied by the other
                // rates: with rate1 2, rate2 4 and EUR 0.5, entering 10 gives 20 in currency 2 and
                // 2.5 euros.
                double dollar = curr1 / mRate1.value;
                double resultToCurr2 = dollar * mRate2.value;
                double resultToEur = (dollar * mEuroRate.value);

                // Locale.US writes '.' as the decimal point, the form Double.valueOf parses back,
                // and the default instance rounds to at most three decimals.
                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                formatter.setGroupingUsed(false);
                mCurrency3Field.setText(formatter.format(resultToEur));
                mCurrency2Field.setText(formatter.format(resultToCurr2));
            }

            catch (Exception e) {
            }
        }
    }

    private void calculateFromCurrency2() {
        if (mRate1 != null && mRate2 != null) {

            try {

                if (mCurrency2Field.length() == 0) {
                    mCurrency1Field.setText("0");
                    mCurrency3Field.setText("0");
                }

                double curr2 = Double.valueOf(mCurrency2Field.getText().toString());
                // Mirror of calculateFromCurrency1 with the two currencies swapped: with rate2 4,
                // rate1 2 and EUR 0.5, 20 in currency 2 gives 10 in currency 1 and 2.5 euros.
                double dollar = curr2 / mRate2.value;
                double resultToCurr1 = dollar * mRate1.value;
                double resultToEur = (dollar * mEuroRate.value);

                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                formatter.setGroupingUsed(false);
                mCurrency3Field.setText(formatter.format(resultToEur));
                mCurrency1Field.setText(formatter.format(resultToCurr1));
            }

            catch (Exception e) {
            }
        }
    }

    private void customizeAppearance() {
        // The colour is applied only when the string contains '#', as in '#FF0000'. The background
        // image requested next arrives asynchronously and then replaces this colour as the tile's
        // background drawable.
        if (mIcon.background_color != null && mIcon.background_color.contains("#"))
            this.setBackgroundColor(Color.parseColor(mIcon.background_color));

        setBackgroundUrl(((App2BizzSherlockActivity) getContext()).getWindowManager());
        setImageBackground(((App2BizzSherlockActivity) getContext()).getWindowManager());
    }

    public void setImageBackground(WindowManager manager) {
        // The image is skipped when the field is null, empty or the text 'null'.
        if (mIcon.image != null && mIcon.image.length() > 0 && !mIcon.image.equals("null")) {
            System.out.println("Application de l'image URL");

            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);

            String url = "";
            // On an xlarge screen the tablet image is used for each of the five listed densities;
            // otherwise the file for the device's density is used, and any other density falls
            // back to the xxhdpi image, tablet or not.
            switch (metrics.densityDpi) {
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
                    break;
            }

            if (!url.equals("")) {
                AppUtils.setImageViewWithUrl(mBackgroundImageView, url);
                mBackgroundImageView.setVisibility(View.VISIBLE);
            } else {
                mBackgroundImageView.setVisibility(View.GONE);
            }
        }
    }

    public void setBackgroundUrl(WindowManager manager) {
        // Same checks and density choice as setImageBackground, applied to the background_image
        // fields instead.
        if (mIcon.background_image != null && mIcon.background_image.length() > 0 && !mIcon.background_image.equals("null")) {
            System.out.println("Application Background Image");
            // Définition de l'image de fond de la page du dashboard à
            // afficher

            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);

            AppUtils.Trace(metrics.densityDpi);

            String url = "";
            switch (metrics.densityDpi) {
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
                    break;
            }

            // The bitmap is loaded asynchronously and set on the whole tile; no failure handler is
            // overridden, so a failed load keeps the current background.
            App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View vs, Bitmap loadedImage) {
                    RatesIcon.this.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                }
            });
        }
    }

    /**
     * Conversions run only from afterTextChanged; these two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // mSelectedEditText is set in onFocusChange before this listener is attached, so it is
        // non-null here. The source field is chosen by view id.
        if (mSelectedEditText.getId() == R.id.currency3EditText)
            calculateFromEuros();
        else if (mSelectedEditText.getId() == R.id.currency2EditText)
            calculateFromCurrency2();
        else if (mSelectedEditText.getId() == R.id.currency1EditText)
            calculateFromCurrency1();
    }

    @Override
    public void onClick(View v) {

    }

}
