/*
 * Builds the view-pager variant of the dashboard tile: a vertical, centred LinearLayout that
 * inflates its own layout holding an image, a title and a separate background ImageView.
 * setBackgroundUrl asks the shared App2biz.loader for a bitmap and, when loading completes, puts
 * it in that background ImageView rather than on the tile itself. setImageUrl passes its URL to
 * AppUtils and forces the image visible.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

@SuppressLint("NewApi")
public class DashboardItemViewPager extends LinearLayout {

    ImageView imageView;
    TextView  texteView;
    ImageView backgroundImageView;


    public DashboardItemViewPager(Context context) {
        super(context);
        init(context);
    }

    public DashboardItemViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashboardItemViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        // The children are attached to this tile, so the three lookups below only find them after
        // this call.
        this.inflate(getContext(), R.layout.dashboard_item_layout_viewpager, this);

        imageView = (ImageView) this.findViewById(R.id.dashboard_item_image);
        texteView = (TextView) this.findViewById(R.id.dashboard_item_title);
        backgroundImageView = (ImageView) this.findViewById(R.id.dashboardImageBackground);
    }

    public void setBackgroundUrl(String url) {
        App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {

            // Called after the asynchronous load; the bitmap goes into the background ImageView,
            // so any background drawable set on the tile itself is left untouched.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                backgroundImageView.setImageBitmap(loadedImage);
            }

            // A failed load only logs the URI, and the background ImageView keeps its previous
            // image.
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                super.onLoadingFailed(uri, view, failReason);
                Log.e("onLoadingFailed", "uri = " + uri);
            }
        });
    }

    public void setImageUrl(String url) {
        AppUtils.setImageViewWithUrl(imageView, url);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setText(String texte) {
        texteView.setText(texte);

        // Non-empty text shows the title, but null or empty text never hides it; hideTextView is
        // the way to hide it.
        if (texte != null && texte.length() > 0)
            texteView.setVisibility(View.VISIBLE);
    }

    public void setTextColor(int color) {
        texteView.setTextColor(color);
    }

    public void hideTextView() {
        texteView.setVisibility(View.GONE);
    }

    public void showTextView() {
        texteView.setVisibility(View.VISIBLE);
    }
}
