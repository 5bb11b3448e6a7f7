/*
 * Shows one Subject, meaning its name, its HTML content and one tappable row for each kind of
 * linked content (audio, movies, quizzes, cards, pages, documents). recupComponents binds the
 * views and resolves the subject, so it must run before initializeComponents, which reads both.
 * initializeComponents calls setFiltersStatus to hide every row whose kind has no matching
 * database records, then makes this activity the click listener of all six rows. onClick builds
 * the intent for the tapped row's target screen. When exactly one row qualifies, setFiltersStatus
 * opens it at once and finishes this screen.
 */
package be.cyvarix.app2bizz.activities.university;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.audio.PlayerActivity;
import be.cyvarix.app2bizz.activities.cards.CardListActivity;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.activities.documents.DocumentListActivity;
import be.cyvarix.app2bizz.activities.movies.MoviesListActivity;
import be.cyvarix.app2bizz.activities.pages.PageSingleActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Audios;
import be.cyvarix.app2bizz.model.classes.Card;
import be.cyvarix.app2bizz.model.classes.Document;
import be.cyvarix.app2bizz.model.classes.Group;
import be.cyvarix.app2bizz.model.classes.Movie;
import be.cyvarix.app2bizz.model.classes.Page;
import be.cyvarix.app2bizz.model.classes.Quizz;
import be.cyvarix.app2bizz.model.classes.Subject;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class UniversityDetailsActivity extends App2BizzSherlockActivity implements View.OnClickListener {

	/**
	 * Each of these layouts is a tappable row whose first child must be an ImageView, because
	 * setFiltersStatus casts getChildAt(0) to set the row icon.
	 */
	private LinearLayout audio, movies, cards, quizzs,pages,documents;
	private TextView name;
	private WebView content;
	private ImageView barre;
	/**
	 * Stays null when the intent carries neither extra, or when the id is not in the database;
	 * every row is then hidden, so onClick cannot be reached by a tap with a null subject.
	 */
	private Subject subject;

	@Override
	protected int getLayoutId() {
		return R.layout.university_details_layout;
	}

	@Override
	protected void recupComponents() {
		audio = (LinearLayout) findViewById(R.id.university_audio);
		movies = (LinearLayout) findViewById(R.id.university_movie);
		cards = (LinearLayout) findViewById(R.id.university_cards);
		quizzs = (LinearLayout) findViewById(R.id.university_quizzs);
		name = (TextView) findViewById(R.id.university_details_name);
		content = (WebView) findViewById(R.id.university_details_content);
		barre = (ImageView) findViewById(R.id.university_details_puce);
		pages = (LinearLayout)findViewById(R.id.university_pages);
		documents = (LinearLayout)findViewById(R.id.university_documents);
		// The id extra takes precedence: if both extras are present, the subject is loaded from
		// the database and the serialized one is ignored.
		if (getIntent().hasExtra(getString(R.string._intent_subject_id))) {
			subject = App2biz.dbh.findById(Subject.class, getIntent().getStringExtra(getString(R.string._intent_subject_id)));
		} else if (getIntent().hasExtra(getString(R.string._intent_subject))) {
			subject = (Subject) getIntent().getSerializableExtra(getString(R.string._intent_subject));
		}
	}

	@Override
	protected void initializeComponents() {

		// Runs before the listeners are registered; when it auto-launches the only available row
		// it calls onClick directly, and the rest of this method still executes after its finish()
		// call.
		setFiltersStatus(subject);
		// Without a subject (no extra, or an id not in the database) the name and content stay empty.
		if (subject != null) name.setText(subject.name);
		name.setTextColor(Color.WHITE);
		AppUtils.setNavigationBarColorThemeIfPresent(name);
		if (subject != null && subject.content != null) {
			// An empty base URL is passed, and the HTML is formatted with the colour "#ffffff" so
			// the body text matches the white title set above.
			content.loadDataWithBaseURL("", AppUtils.getFormattedHtml(subject.content, "#ffffff"), "text/html", "utf-8", null);
		}
		// The background is made transparent, and from Honeycomb on the WebView is switched to a
		// software layer (setLayerType only exists from that level, hence the version check).
		content.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			content.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		if (AppUtils.isNavigationBarTitleTextColorPresent()) {
			// The side bar takes the configured navigation title colour only when AppUtils reports
			// one; otherwise it keeps its layout colour.
			barre.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
		}

		audio.setOnClickListener(this);
		movies.setOnClickListener(this);
		quizzs.setOnClickListener(this);
		cards.setOnClickListener(this);
		pages.setOnClickListener(this);
		documents.setOnClickListener(this);
	}

	/**
	 * Permet de n'afficher que les filtres disponibles dans le cursus.
	 * Les filtres non utilisés sont masqués (GONE).
	 * 
	 * @param s
	 *            : Subject, l'objet contenant les id des filtres
	 */
	private void setFiltersStatus(Subject s) {
		// One flag per row; each becomes true only when the subject points at content that
		// actually exists, and the flags drive visibility, auto-launch and the header below.
		boolean has_audio = false, has_movie = false, has_cards = false, has_quizzs = false,has_pages = false,has_documents = false;

		if (s != null) {
			// A null or 0 group id means no content; a non-zero id still counts only if at least
			// one record carries that group_id, so an empty group hides its row.
			if (s.audio_group_id != null && s.audio_group_id != 0) {
				if (App2biz.dbh.findAllBy(Audios.class, "group_id", s.audio_group_id.toString()).size() > 0) {
					has_audio = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) audio.findViewById(R.id.university_details_sep));
				}
			}
			if (s.movie_group_id != null && s.movie_group_id != 0) {
				if (App2biz.dbh.findAllBy(Movie.class, "group_id", s.movie_group_id.toString()).size() > 0) {
					has_movie = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) movies.findViewById(R.id.contact_details_mobile_value));
				}
			}
			if (s.quizz_group_id != null && s.quizz_group_id != 0) {
				if (App2biz.dbh.findAllBy(Quizz.class, "group_id", s.quizz_group_id.toString()).size() > 0) {
					has_quizzs = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) quizzs.findViewById(R.id.contact_details_office_value));
				}
			}
			if (s.card_group_id != null && s.card_group_id != 0) {
				if (App2biz.dbh.findAllBy(Card.class, "group_id", s.card_group_id.toString()).size() > 0) {
					has_cards = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) cards.findViewById(R.id.TextView02));
				}
			}
			if (s.page_id != null && s.page_id != 0) {
				// Pages and documents are matched on the record's own id rather than on a group,
				// so each refers to a single record.
				if (App2biz.dbh.findAllBy(Page.class, "id", s.page_id.toString()).size() > 0) {
					 has_pages = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) pages.findViewById(R.id.contact_details_office_value_page));
				}
			}
			if (s.document_id != null && s.document_id != 0) {
				if (App2biz.dbh.findAllBy(Document.class, "id", s.document_id.toString()).size() > 0) {
					has_documents = true;
					AppUtils.setNavigationBarColorThemeIfPresent((TextView) documents.findViewById(R.id.contact_details_office_value_documents));
				}
			}
		}

		// All six icons are set whether or not their row will be shown; with a quiz arrow colour
		// configured, SRC_IN keeps each icon's shape and replaces its colours with that one.
		Drawable d = getResources().getDrawable(R.drawable.university_list_audio);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView) this.audio.getChildAt(0)).setImageDrawable(d);

		d = getResources().getDrawable(R.drawable.university_list_card);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView)this.cards.getChildAt(0)).setImageDrawable(d);

		d = getResources().getDrawable(R.drawable.university_list_document);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView)this.documents.getChildAt(0)).setImageDrawable(d);

		d = getResources().getDrawable(R.drawable.university_list_movie);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView)this.movies.getChildAt(0)).setImageDrawable(d);

		d = getResources().getDrawable(R.drawable.university_list_pages);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView)this.pages.getChildAt(0)).setImageDrawable(d);

		d = getResources().getDrawable(R.drawable.university_list_quizz);
		if (AppUtils.isQuizzArrowColorPresent()) {
			d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
		}
		((ImageView)this.quizzs.getChildAt(0)).setImageDrawable(d);

		// Available rows fade in, and the others become GONE so they take no space in the layout.
		if (has_audio) {
			audio.startAnimation(getFadeInAnimation());
		} else {
			audio.setVisibility(LinearLayout.GONE);
		}
		if (has_movie) {
			movies.startAnimation(getFadeInAnimation());
		} else {
			movies.setVisibility(LinearLayout.GONE);
		}
		if (has_quizzs) {
			quizzs.startAnimation(getFadeInAnimation());
		} else {
			quizzs.setVisibility(LinearLayout.GONE);
		}
		if (has_cards) {
			cards.startAnimation(getFadeInAnimation());
		} else {
			cards.setVisibility(LinearLayout.GONE);
		}
		if (has_pages) {
			pages.startAnimation(getFadeInAnimation());
		} else {
			pages.setVisibility(LinearLayout.GONE);
		}
		if (has_documents) {
			documents.startAnimation(getFadeInAnimation());
		} else {
			documents.setVisibility(LinearLayout.GONE);
		}
		
		// Example: only a movie group with records gives counter 1, so only onClick(movies) fires
		// and starts MoviesListActivity, and finish() removes this screen so Back returns to the
		// previous one.
		int counter = (has_audio ? 1 : 0) + (has_cards ? 1 : 0) + (has_movie ? 1 : 0) + (has_quizzs ? 1 : 0) + (has_pages ? 1 : 0) + (has_documents ? 1 : 0);
		if (counter == 1) {
			// On le lance automatiquement
			if (has_audio) {
				onClick(audio);
			}
			if (has_cards) {
				onClick(cards);
			}
			if (has_movie) {
				onClick(movies);
			}
			if (has_quizzs) {
				onClick(quizzs);
			}
			if (has_pages) {
				onClick(pages);
			}
			if (has_documents) {
				onClick(documents);
			}
			finish();
		}

		// INVISIBLE rather than GONE keeps the header's space when no row is available; the header
		// is still updated when the screen is finishing after an auto-launch.
		if (!has_audio && !has_cards && !has_documents && !has_movie && !has_pages && !has_quizzs) {
			findViewById(R.id.university_details_formats).setVisibility(View.INVISIBLE);
		} else {

			findViewById(R.id.university_details_formats).setVisibility(View.VISIBLE);
			AppUtils.setNavigationBarColorThemeIfPresent((TextView) findViewById(R.id.university_details_formats));
		}

	}

	/**
	 * Fades from transparent to opaque over 300 ms after a 300 ms delay; fillAfter keeps the row
	 * opaque, and a new instance is built for each row that starts one.
	 */
	private AlphaAnimation getFadeInAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(300);
		anim.setStartOffset(300);
		return anim;
	}

	@Override
	public void onClick(View v) {
		// Stays null when the view id matches no case or the subject's field is null, and then
		// nothing is started.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.university_audio:
				if (subject.audio_group_id != null) {
					intent = new Intent(this, PlayerActivity.class);
					// Audio and cards pass the full list of records to their target, whereas
					// movies pass only the Integer group id and quizzes the id as a String.
					ArrayList<Audios> audios = App2biz.dbh.findAllBy(Audios.class, "group_id", subject.audio_group_id.toString());
					intent.putExtra(getString(R.string._intent_liste), audios);
					// The title extra is added only when the group found through
					// AppUtils.getFormatedGroupId exists and has a name; otherwise the target
					// opens without one.
					Group g = App2biz.dbh.findById(Group.class, AppUtils.getFormatedGroupId(1, subject.audio_group_id));
					if (g != null && g.name != null) {
						intent.putExtra(getString(R.string._intent_title), g.name);
					}
				}
				break;
			case R.id.university_movie:
				if (subject.movie_group_id != null) {
					intent = new Intent(this, MoviesListActivity.class);
					intent.putExtra(getString(R.string._intent_group_id), subject.movie_group_id);
					Group g = App2biz.dbh.findById(Group.class, AppUtils.getFormatedGroupId(3, subject.movie_group_id));
					if (g != null && g.name != null) {
						intent.putExtra(getString(R.string._intent_title), g.name);
					}
				}
				break;
			case R.id.university_cards:
				if (subject.card_group_id != null) {
					intent = new Intent(this, CardListActivity.class);
					intent.putExtra(getString(R.string._intent_liste), App2biz.dbh.findAllBy(Card.class, "group_id", subject.card_group_id.toString()));
					Group g = App2biz.dbh.findById(Group.class, AppUtils.getFormatedGroupId(2, subject.card_group_id));
					if (g != null && g.name != null) {
						intent.putExtra(getString(R.string._intent_title), g.name);
					}
				}
				break;
			case R.id.university_quizzs:
				if (subject.quizz_group_id != 0) {
					intent = new Intent(this, QuestionActivity.class);
					intent.putExtra(getString(R.string._intent_group_id), subject.quizz_group_id.toString());
					Group g = App2biz.dbh.findById(Group.class, AppUtils.getFormatedGroupId(5, subject.quizz_group_id));
					if (g != null && g.name != null) {
						intent.putExtra(getString(R.string._intent_title), g.name);
					}
				}
				break;
			//pages
			case R.id.university_pages:
				if (subject.page_id != 0){
					intent = new Intent(this, PageSingleActivity.class);
					intent.putExtra(getString(R.string._intent_page_id), subject.page_id.toString());
					}
				break;
			
			
			case R.id.university_documents:
				if ( subject.document_id != 0){
	                // The single document found by id is wrapped in a one-element list for
	                // DocumentListActivity, and the subject's name serves as the title instead of
	                // a group name.
	                ArrayList<Document> documents = new ArrayList<Document>();
					documents.add(App2biz.dbh.findById(Document.class, this.subject.document_id));
                   intent = new Intent(this, DocumentListActivity.class);
                    intent.putExtra(getString(R.string._intent_liste), documents);
					//on ajoute le titre
					intent.putExtra(getString (R.string._intent_title), this.subject.name);
					}
				break;
			
			}
		

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action bar is titled with the subject's name on every resume, but only when a
		// subject with a name was resolved.
		if (subject != null && subject.name != null) {
			AppUtils.customizeActionBar(this, subject.name);
		}
	}

}
