/*
 * Shows a remote image inside a FrameLayout with a progress spinner, using the Universal Image
 * Loader singleton. The child views come from a layout that inflateLayout adds once. loadUrl only
 * stores the address and the download starts in onAttachedToWindow, so the url must be set before
 * the view is attached. While the load runs, the listener cross-fades between the image and the
 * spinner.
 */
package be.cyvarix.app2bizz.components.custom.imageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import be.cyvarix.app2bizz.dieterennews.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadingImageView extends FrameLayout {

    /**
     * Set by loadUrl and read only on attach, so a change made after attaching has no effect until
     * the view is attached again.
     */
    private String url;
    private ImageView image;

    /**
     * Null until inflateLayout has run; it is public, so callers can reach the spinner directly.
     */
    public ProgressBar progress;
    private ImageLoader loader;


    public LoadingImageView(Context context) {
        super(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // The layout is inflated on the first attach, if setImageResource has not done it, so image
        // and progress exist before any load starts.
        inflateLayout();
        if(this.url != null && this.image != null){
            loader = ImageLoader.getInstance();
            if (loader != null ){
                // Clears any earlier picture so the old bitmap is not visible while the new one
                // loads.
                image.setImageDrawable(null);
                loader.init(ImageLoaderConfiguration.createDefault(getContext()));
                loader.displayImage(this.url, image, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // On start the image fades out and the spinner fades in; on completion,
                        // failure or cancel they swap.
                        image.startAnimation(getFadeOutAnimation());
                        progress.startAnimation(getFadeInAnimation());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        progress.startAnimation(getFadeOutAnimation());
                        image.startAnimation(getFadeInAnimation());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failure and cancel reuse the completion path with a null bitmap, so the
                        // spinner is hidden whatever the outcome.
                        onLoadingComplete(imageUri, view, null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onLoadingComplete(imageUri, view, null);
                    }
                });
            }
        }
        super.onAttachedToWindow();
    }

    public void loadUrl(String url){
        this.url = url;
    }

    /**
     * setFillAfter keeps the end alpha after the 500 ms run, so a faded-out view stays invisible
     * instead of snapping back. A new instance is built for each call, so the image and the
     * spinner never share one animation object.
     */
    private AlphaAnimation getFadeInAnimation(){
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        return anim;
    }

    private AlphaAnimation getFadeOutAnimation(){
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Inflates first if needed, so a local resource can be shown before the view is attached.
     */
    public void setImageResource(int resId) {
        inflateLayout();
        image.setImageResource(resId);
    }

    public void inflateLayout(){
        // The check on image makes repeat calls do nothing, so the layout is added to this view
        // only once.
        if(this.image != null) return;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.loading_imageview_layout, this);
        this.image = (ImageView) findViewById(R.id.loading_imageview_image);
        this.progress = (ProgressBar) findViewById(R.id.loading_imageview_progress);
    }
}
