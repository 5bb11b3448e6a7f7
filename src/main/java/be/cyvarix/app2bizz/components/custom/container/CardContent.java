/*
 * Binds one Card to the views of a list cell: the constructor keeps the cell's root view, setCard
 * stores the card, recupComponents finds the image and web views inside that root, and init fills
 * them. init reads the card's fields, so both setCard and recupComponents must run before it. The
 * small image is shown in the cell, and tapping it opens ImageDialogActivity with the full image's
 * URL.
 */
package be.cyvarix.app2bizz.components.custom.container;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.reusable.ImageDialogActivity;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Card;

@SuppressLint("NewApi")
public class CardContent {
	View parent;
	public LoadingWebView web;
	ImageView image;
	public Card mCard;

	public CardContent(View parent) {
		this.parent = parent;
	}

	public void setCard(Card c) {
		this.mCard = c;
	}

	public void recupComponents() {
		image = (ImageView) parent.findViewById(R.id.card_list_cell_image);
		web = (LoadingWebView) parent.findViewById(R.id.card_list_cell_content);
	}

	public void init() {
		if(parent != null) {
			if(image != null) {
				// Relative image paths from the card are prefixed with AppConstants.SERVER_URL, so
				// a path such as "img/a.png" becomes SERVER_URL + "img/a.png".
				if(mCard.small_image != null && mCard.small_image.length() > 0)
					AppUtils.setImageViewWithUrl(image, AppConstants.SERVER_URL + mCard.small_image);
				// The click handler is attached only when a full-size image exists; without one,
				// tapping the cell image does nothing here.
				if(mCard.image != null && mCard.image.length() > 0)
					image.setOnClickListener(getImageClickListener(AppConstants.SERVER_URL + mCard.image));
			}

			if(web != null) {
				if(mCard != null && mCard.content != null && mCard.content.length() > 0) {
					web.loadDataWithBaseURL(AppUtils.getFormattedHtml(mCard.content, null), "text/html", "UTF-8");
				}
				web.setHorizontalScrollBarEnabled(false);
				web.setVerticalScrollBarEnabled(false);
				if(mCard.background_color != null && mCard.background_color.length() > 0)
					web.setBackgroundColor(Color.parseColor(mCard.background_color));
			}
		}
	}

	private OnClickListener getWebClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(null));
				intent.putExtra("card", mCard);
				parent.getContext().startActivity(intent);
			}
		};
	}

	/**
	 * The URL is captured as final so the anonymous listener can pass it to ImageDialogActivity
	 * under the "url" extra.
	 */
	private OnClickListener getImageClickListener(final String url) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), ImageDialogActivity.class);
				intent.putExtra("url", url);
				parent.getContext().startActivity(intent);
			}
		};
	}

	private OnTouchListener getDisableScrollListener() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

}
