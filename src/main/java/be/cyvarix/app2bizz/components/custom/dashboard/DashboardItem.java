/*
 * Builds a dashboard tile as a vertical, centred LinearLayout that inflates its own image and
 * title children. setImageUrl hands its URL to AppUtils, while setBackgroundUrl asks the shared
 * App2biz.loader for a bitmap and applies it later as the tile's own background drawable. The
 * title's visibility is driven by setText together with hideTextView and showTextView.
 */
package be.cyvarix.app2bizz.components.custom.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class DashboardItem extends LinearLayout {

    ImageView imageView;
    TextView  texteView;


    public DashboardItem(Context context) {
        super(context);
        init(context);
    }

    public DashboardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public DashboardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        // Inflating with this as root attaches the children to the tile itself, so the two lookups
        // below must come after it.
        this.inflate(getContext(), R.layout.dashboard_item_layout, this);

        imageView = (ImageView) this.findViewById(R.id.dashboard_item_image);
        texteView = (TextView) this.findViewById(R.id.dashboard_item_title);
    }

    public void setBackgroundUrl(String url) {
        App2biz.loader.loadImage(url, new SimpleImageLoadingListener() {

            // Runs after the asynchronous load; the bitmap replaces the background of the whole
            // tile, not of a child view.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DashboardItem.this.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }

            // A failed load only logs the URI, so the background stays as it was.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("ImageLoader", "loading failed : " + imageUri);
            }

        });
    }

    public void setImageUrl(String url) {
        AppUtils.setImageViewWithUrl(imageView, url);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setText(String texte) {
        texteView.setText(texte);

        // Non-empty text shows the title, but null or empty text never hides it, so a title
        // already shown stays visible until hideTextView is called.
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
