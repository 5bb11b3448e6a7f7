/*
 * Shows a serialized list of cards passed in the intent, one list row per card. The row inflated
 * by UniversalAdapter is handed to a CardContent, which finds its views and fills them from the
 * card. The action bar title comes from the intent extra on each resume.
 */
package be.cyvarix.app2bizz.activities.cards;

import android.view.View;
import android.widget.ListView;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.container.CardContent;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Card;

import java.util.ArrayList;

/**
 * The cards it gets, each shown by a CardContent.
 */
public class CardListActivity extends App2BizzSherlockActivity {

	ListView liste;
	ArrayList<Card> cards;

	@Override
	protected int getLayoutId() {
		return R.layout.media_list_layout;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void recupComponents() {
		liste = (ListView) findViewById(R.id.media_list);
		cards = (ArrayList<Card>) getIntent().getSerializableExtra(getString(R.string._intent_liste));
	}

	@Override
	protected void initializeComponents() {
		liste.setAdapter(new UniversalAdapter(this, R.layout.card_list_cell, cards) {
			@Override
			public void onViewLoaded(Object item, int position, ViewHolder holder, View convertView) {
				// A new CardContent wraps each row view on every bind; it must find its views with
				// recupComponents before setCard and init fill them, and changing this order would
				// fill views that have not been looked up.
				CardContent content = new CardContent(convertView);
				content.recupComponents();
				content.setCard((Card) item);
				content.init();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}
}
