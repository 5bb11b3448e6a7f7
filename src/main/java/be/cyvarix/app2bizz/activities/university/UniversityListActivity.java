/*
 * Lists the subjects passed in the intent as an expandable list grouped by category, and remembers
 * which groups the user collapsed. createSections sorts the subjects, puts them into Sections
 * keyed by category name (subjects with category_id 0 go into an "Autre" section with id "0"),
 * sorts the sections, attaches the adapter and restores each group's expanded or collapsed state
 * from SharedPreferencesManager. The adapter's collapse and expand callbacks keep
 * collapsedSectionsIds in step with the list, and onDestroy stores it for the next visit. Tapping
 * a subject opens UniversityDetailsActivity with that serialized subject.
 */
package be.cyvarix.app2bizz.activities.university;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.expandable.Section;
import be.cyvarix.app2bizz.adapters.expandable.UniversalExpandableListAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Subject;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.widget.ExpandableListView;

@SuppressLint("DefaultLocale")
public class UniversityListActivity extends App2BizzSherlockActivity {

    private UniversalExpandableListAdapter adapter;
    private ExpandableListView liste;
    /**
     * Read from the intent and applied to the action bar on each resume.
     */
    String title;

    private ArrayList<Section> sections = new ArrayList<Section>();
    private ArrayList<Subject> subjects = new ArrayList<Subject>();
    /**
     * Seeded from preferences, changed by the adapter's collapse and expand callbacks, and saved
     * in onDestroy; add checks contains, so each id appears at most once.
     */
    ArrayList<String> collapsedSectionsIds = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.university_list_v2_layout;
    }

    @Override
    protected void recupComponents() {
        this.title = getIntent().getStringExtra(getString(R.string._intent_title));
        this.subjects = (ArrayList<Subject>) getIntent().getSerializableExtra(getString(R.string._intent_subjects));
        liste = (ExpandableListView) findViewById(R.id.activity_list_expandableListeView);
    }

    @Override
    protected void initializeComponents() {
        createSections();
    }

    private void createSections() {
        // On créé les différentes sections.
        ArrayList<Subject> subjectWhithoutCategory = new ArrayList<Subject>();
        // Sorted by Subject's natural ordering before grouping; items are appended in that order,
        // so each section keeps it.
        Collections.sort(subjects);
        for (Subject s : subjects) {
            if (s.category_id != 0) {
                //Si le sujet a une catégorie, il est ajouté à la section existante correspondant. Si elle n'existe pas, on la créé.
                Category c = App2biz.dbh.findById(Category.class, s.category_id);
                // Sections are matched by category name, not id: two categories with the same name
                // share the first section and its id, and a Section object is built here on every
                // pass even when an existing one is reused.
                Section section = new Section(c.name);
                section.setId(c.id);
                boolean found = false;
                for (Section se : sections) {
                    if (se.getName().equals(section.getName())) {
                        found = true;
                        se.getItems().add(s);
                        break;
                    }
                }
                if (!found) {
                    section.getItems().add(s);
                    this.sections.add(section);
                }
            } else {
                subjectWhithoutCategory.add(s);
            }
        }
        if (subjectWhithoutCategory.size() > 0) {
            // The catch-all section uses id "0", the same value that marks a subject without a
            // category, so its collapsed state is saved and restored like any other.
            Section s = new Section("Autre");
            s.setId("0");
            s.getItems().addAll(subjectWhithoutCategory);
            sections.add(s);
        }
        // Triage des sections.
        Collections.sort(sections);

        adapter = createAdapter();

        liste.setAdapter(adapter);

        // Expand the first element
        if (liste.getAdapter().getCount() > 0) {
            liste.expandGroup(0);
        }

        //Et on collapse celles qui ont été collapsées précédemment
        String[] closedUniversities = SharedPreferencesManager.getUniversitySectionsClosedIds();
        // Example: stored ids "4" and "7" collapse the sections with those ids and expand all the
        // others; positions come from indexOf because sections is the same list, in the same
        // order, that the adapter shows.
        if (closedUniversities != null && closedUniversities.length > 0) {
            Collections.addAll(this.collapsedSectionsIds, closedUniversities);
            for (Section s : sections) {
                boolean shouldExpand = true;
                for (String id : closedUniversities) {
                    if (id.equals(s.getId())) {
                        liste.collapseGroup(sections.indexOf(s));
                        shouldExpand = false;
                        break;
                    }
                }
                if (shouldExpand) {
                    liste.expandGroup(sections.indexOf(s));
                }
            }
        } else {
            // Si aucun collapse sauvegardé, on ouvre tout.
            for (int i = 0; i < sections.size(); i++) {
                liste.expandGroup(i);
            }
        }
    }

    private UniversalExpandableListAdapter createAdapter() {
        return new UniversalExpandableListAdapter(this, R.layout.activity_list_header, R.layout.activity_list_row, sections) {

            @Override
            public void onGroupViewCreated(Section item, int groupPosition, boolean isExpanded, View vue) {
                // The header shows the section name and its item count, e.g. "Marketing (3)".
                TextView title = (TextView) vue.findViewById(R.id.university_details_name);
                if (title != null) {
                    StringBuilder strB = new StringBuilder("");
                    if (item.getName() != null) {
                        strB.append(item.getName());
                    }
                    if (item.getItems() != null) {
                        strB.append(" (" + item.getItems().size() + ")");
                    }
                    title.setText(strB);
                }

                ImageView img = (ImageView) vue.findViewById(R.id.university_details_puce);
                // The colour is applied only when the configured string contains "#", which is
                // checked before parseColor is called.
                if (img != null && App2biz.style.navigation_bar_title_text_color != null && App2biz.style.navigation_bar_title_text_color.contains("#")) {
                    img.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
                }
            }

            @Override
            public void onElementViewCreated(Object item, int groupPosition, int childPosition, boolean isLastElement,
                                             View convertView) {
                final Subject s = (Subject) item;
                TextView title = (TextView) convertView.findViewById(R.id.title);
                if (title != null && s.name != null && s.name.length() > 0) {
                    title.setText(s.name);
                }

                TextView description = (TextView) convertView.findViewById(R.id.description);
                // The duration is shown as a bare number and only when it is non-null and
                // non-zero.
                if (description != null && s.duration != null
                        && s.duration != 0) {
                    description.setText(String.valueOf(s.duration));
                }

                ImageView picture = (ImageView) convertView.findViewById(R.id.photo_list_cell_picture);
                if (picture != null && s.image != null && s.image.length() > 0) {
                    // Subject images are stored as paths relative to AppConstants.SERVER_URL.
                    AppUtils.setImageViewWithUrl(picture, AppConstants.SERVER_URL + s.image);
                }

                if(convertView != null){
                    // The listener is set again each time a row is bound and captures the final
                    // subject, so a reused row opens the subject it currently shows.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UniversityListActivity.this, UniversityDetailsActivity.class);
                            intent.putExtra(getString(R.string._intent_subject), s);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onGroupCollapsed (int groupPosition){
                super.onGroupCollapsed(groupPosition);
                // On ajoute à la liste des sections collapsées si elle n'y est pas déjà.
                sections.get (groupPosition).setExpanded (false);
                String id = sections.get (groupPosition).getId ();
                if (!collapsedSectionsIds.contains (id)) {
                    collapsedSectionsIds.add (id);
                }
            }

            @Override
            public void onGroupExpanded (int groupPosition){
                super.onGroupExpanded(groupPosition);
                // On enleve la section de la liste des sections collapsées
                sections.get (groupPosition).setExpanded (true);
                String id = sections.get (groupPosition).getId ();
                // remove(Object) deletes the id if present and does nothing otherwise, so
                // expanding a group that was never collapsed is harmless.
                collapsedSectionsIds.remove(id);
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title may be null when the intent carried no title extra.
        AppUtils.customizeActionBar(this, this.title);
    }

    @Override
    protected void onDestroy() {
        // On sauvegarde dans les préférences la liste des ids de sections collapsées, pour les réafficher correctement la prochaine fois.
        StringBuilder builder = new StringBuilder();
        // Example: collapsed ids 4 and 7 are stored as "4,7,". An empty list is written too, so
        // sections expanded again do not come back collapsed.
        for (String collapsedId : collapsedSectionsIds) {
            builder.append(collapsedId);
            builder.append(",");
        }
        SharedPreferencesManager.setUniversitySectionsClosedIds(builder.toString());
        super.onDestroy();
    }
}
