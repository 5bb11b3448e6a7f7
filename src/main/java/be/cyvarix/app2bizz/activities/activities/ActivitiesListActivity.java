/*
 * Shows activities in swipeable tabs: the first tab holds every activity, and each further tab
 * holds one region, with each tab's activities grouped into expandable category sections. The list
 * starts from the activities passed in the launching intent. When the intent's distance flag is
 * set, a seek bar and a menu dialog let the user pick a radius, and actualizeDistance replaces
 * that list with database activities near the last known location. createSections turns
 * saveActivities into one section list per tab, and initializeComponents binds those lists to the
 * pager and the tab bar. Tab titles match pages only while the regions list, minus region "4",
 * lines up with the tabs after the first.
 */
package be.cyvarix.app2bizz.activities.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.CustomPagerAdapter;
import be.cyvarix.app2bizz.adapters.expandable.Section;
import be.cyvarix.app2bizz.adapters.expandable.UniversalExpandableListAdapter;
import be.cyvarix.app2bizz.comparators.AppActivityByNameComparator;
import be.cyvarix.app2bizz.comparators.CategoryComparator;
import be.cyvarix.app2bizz.comparators.RegionComparator;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.AppActivity;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Region;
import be.cyvarix.app2bizz.tools.DateUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.SeekBar;

public class ActivitiesListActivity extends App2BizzSherlockActivity {

    private TextView mDistanceTextview;
    private SeekBar mSeekbar;
    /**
     * Set from the launching intent in recupComponents and left false when the extra is absent,
     * which hides the seek bar and the distance menu item and shows rows without distances.
     */
    private boolean has_km;
    private UnderlinedTabbar mTabs;
    private JazzyViewPager mPager;
    private View colorLine;
    /**
     * One entry per tab: index 0 holds every activity in saveActivities, and index i holds the
     * region at regions index i - 1; each entry is that tab's list of category sections.
     */
    private ArrayList<ArrayList<Section>> sections = new ArrayList<ArrayList<Section>>();
    /**
     * Loaded from the database and sorted in initializeComponents, which also drops region "4"
     * after building the sections, so that position - 1 in the tab listener maps a tab to its
     * region.
     */
    private ArrayList<Region> regions = new ArrayList<Region>();
    /**
     * Activities the tabs are built from: at first the intent's list, then replaced in place by
     * each distance filter.
     */
    private ArrayList<AppActivity> saveActivities = new ArrayList<AppActivity>();
    /**
     * Search radius in kilometres, shared by the inline seek bar, the dialog and the filter; it
     * starts at 50, and both seek bars cap it at 100.
     */
    private Integer distance = 50;
    /**
     * Overwritten with the last known location each time a row shows a distance.
     */
    Location location;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_swipey_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches use mSeekbar, so the views and has_km must already be filled by
        // recupComponents when this runs.
        if (has_km == true) {
            mSeekbar.setMax(100);
            mSeekbar.setProgress(distance);
            mDistanceTextview.setText(String.format("%d Km", distance));
            // On attache la listener sur le seekbar avec 3 methodes

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Re-filtering only when the finger is released avoids rebuilding every tab on
                    // each step of the drag; onProgressChanged has already kept distance and the
                    // label current.
                    distance = seekBar.getProgress();
                    actualizeDistance();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    distance = progress;
                    // En changeant la position de la scrollbar on change le
                    // texto
                    // de la textview
                    mDistanceTextview.setText(String.format("%d Km", progress));
                }
            });

            // The Handler is created here on the main thread, so the first filter runs there half
            // a second later and replaces the intent's list even if the user never touches the
            // seek bar.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    actualizeDistance();
                };
            }, 500);

        } else {
            ((LinearLayout) mSeekbar.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void recupComponents() {

        mPager = (JazzyViewPager) findViewById(R.id.swipeyPager);
        regions = App2biz.dbh.getAll(Region.class);
        // The launching intent must carry this list; without it saveActivities becomes null and
        // createSections cannot iterate it.
        saveActivities = (ArrayList<AppActivity>) getIntent().getSerializableExtra(getResources().getString(R.string._intent_liste));
        mTabs = (UnderlinedTabbar) findViewById(R.id.activity_tabbar);
        colorLine = findViewById(R.id.colorline);

        mSeekbar = (SeekBar) findViewById(R.id.distanceSeekBar);
        mDistanceTextview = (TextView) findViewById(R.id.distanceTextview);
        // Guarded by hasExtra so has_km keeps its false default when the flag is absent.
        if (getIntent().hasExtra(getString(R.string._intent_hasKM))) {
            has_km = getIntent().getBooleanExtra(getString(R.string._intent_hasKM), false);
        }
    }

    @Override
    protected void initializeComponents() {
        // This sort fixes the order of the region tabs, and the tab titles read regions in the
        // same order.
        Collections.sort(regions, new RegionComparator());
        // Built while region "4" may still be in regions; createSections itself skips that region,
        // so no tab is added for it.
        createSections();
        // On enleve la région "4" (toutes), déjà couverte par le premier onglet
        Region all = App2biz.dbh.findById(Region.class, "4");
        // Removed only after createSections; on later rebuilds the region is already gone and
        // remove changes nothing.
        regions.remove(all);

        // A new adapter on every call, so a rebuild after a distance change replaces all pages.
        mPager.setAdapter(createPagerAdapter());
        mTabs.setTabs(sections);
        mTabs.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_tabs_background));
        if (AppUtils.isNavigationBarTitleTextColorPresent()) {
            mTabs.setUnderlineColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
        }

        mTabs.setOnTabCreatedListener(new UnderlinedTabbar.onTabCreatedListener() {
            @Override
            public void onTabCreated(final int position, final Tab tab, final Object obj, final ViewGroup container) {
                final TextView title = (TextView) tab.findViewById(R.id.tab_button);

                // Tab 0 is the all-activities tab and tab n shows the name of regions[n - 1]; with
                // regions sorted as A, B, tab 2 is titled B.
                if (position > 0) {
                    title.setText(regions.get(position - 1).name);
                } else {
                    title.setText(getResources().getString(R.string.all));
                }
            }
        });

        // Tabs and pager drive each other: picking a tab moves the pager, and a swipe selects the
        // matching tab.
        mTabs.setOnTabChangedListener(new UnderlinedTabbar.onTabChangedListener() {
            @Override
            public void onTabChanged(final int position, final Tab last, final Object lastObj,
                    final ViewGroup oldIndicator) {
                mPager.setCurrentItem(position);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                mTabs.setSelectedItem(arg0, mTabs.root);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Keeps up to four pages on each side of the current one alive, so their expandable lists
        // are not rebuilt on every swipe.
        mPager.setOffscreenPageLimit(4);

        if (AppUtils.isNavigationBarTitleTextColorPresent()) {
            colorLine.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
        }
    }

    /**
     * Builds one page per entry of sections from the list layout; the object handed to
     * onPageCreated is that tab's section list.
     */
    private CustomPagerAdapter createPagerAdapter() {
        CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(R.layout.activity_list_v2_layout, sections, mPager) {

            @Override
            public void onPageCreated(ViewGroup container, View element, int position, Object object) {
                ExpandableListView liste = (ExpandableListView) element.findViewById(R.id.activity_list_expandableListeView);

                @SuppressWarnings("unchecked")
                ArrayList<Section> sectionsForRegion = (ArrayList<Section>) object;

                liste.setAdapter(getActivitiesListAdapter(sectionsForRegion));
                if (sectionsForRegion.size() > 0) {
                    // Every category group starts expanded, so all activities show without a tap.
                    for (int i = 0; i < sectionsForRegion.size(); i++) {
                        liste.expandGroup(i);
                    }
                }
            }
        };
        return mPagerAdapter;
    }

    /**
     * Wraps one tab's sections: each Section is a group header, and its items, cast to
     * AppActivity, are the rows.
     */
    private UniversalExpandableListAdapter getActivitiesListAdapter(ArrayList<Section> sectionsForRegion) {
        return new UniversalExpandableListAdapter(this, R.layout.activity_list_header, R.layout.activity_list_row, sectionsForRegion) {

            @Override
            public void onGroupViewCreated(Section item, int groupPosition, boolean isExpanded, View vue) {
                TextView title = (TextView) vue.findViewById(R.id.university_details_name);
                // The header reads the name plus the item count, so a section "Sport" with 3
                // activities shows "Sport (3)".
                StringBuilder strB = new StringBuilder(item.getName());
                strB.append(" (").append(item.getItems().size()).append(")");
                title.setText(strB);
                ImageView img = (ImageView) vue.findViewById(R.id.university_details_puce);
                if (AppUtils.isNavigationBarTitleTextColorPresent())
                    img.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
            }

            @Override
            public void onElementViewCreated(Object item, int groupPosition, int childPosition,
                    boolean isLastElement, View vue) {
                final AppActivity app = (AppActivity) item;

                TextView title = (TextView) vue.findViewById(R.id.title);
                TextView description = (TextView) vue.findViewById(R.id.description);
                ImageView picture = (ImageView) vue.findViewById(R.id.photo_list_cell_picture);

                if (title != null) {
                    // Without the distance flag a row shows only the title; with it, a distance
                    // prefix is added when both the device location and the activity's coordinates
                    // are known.
                    if (has_km == false) {
                        title.setText(app.title);
                    } else {
                        location = App2biz.followMe.getLastKnownLocation();
                        AppUtils.Trace(location);
                        if (location != null && app.latitude != null && app.longitude != null) {
                            float[] results = new float[3];
                            // distanceBetween writes the distance in metres into results[0];
                            // dividing by 1000 and casting to int truncates it, so 12,345 m shows
                            // as "12KM - " before the title.
                            Location.distanceBetween(app.latitude, app.longitude, location.getLatitude(),
                                    location.getLongitude(), results);
                            int distance = 0;
                            if (results.length > 0)
                                distance = (int) (results[0] / 1000);

                            title.setText(distance + "KM - " + app.title);
                        } else {
                            title.setText(app.title);
                        }
                    }
                }
                if (description != null)
                    description.setText(app.privilege_resume);

                // INVISIBLE rather than GONE keeps the picture's space, so rows with and without
                // images keep the same layout.
                if (app.image != null) {
                    picture.setVisibility(View.VISIBLE);
                    AppUtils.setImageViewWithUrl(picture, AppConstants.SERVER_URL + app.image);
                } else {
                    picture.setVisibility(View.INVISIBLE);
                }

                // Opens the details screen for this row's activity, passed under the "activity"
                // key.
                vue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivitiesListActivity.this, ActivitiesDetailsActivity.class);
                        intent.putExtra("activity", app);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    /**
     * Rebuilds sections from saveActivities: first the all-activities tab with categories sorted
     * by CategoryComparator, then one entry per region in regions order, skipping region "4".
     * Region tabs keep categories in the order their ids are first met among the activities.
     */
    private void createSections() {
        sections.clear();
        ArrayList<AppActivity> ActivitiesForRegion;
        ArrayList<Integer> catIds;
        ArrayList<Category> categories;
        ArrayList<Section> sectionsForRegion;

        catIds = getCategoriesIds(saveActivities);

        categories = getCategories(catIds);

        Collections.sort(categories, new CategoryComparator());

        ArrayList<Section> sectionsForRegionAll = getSectionsForRegion(saveActivities, categories);

        sections.add(sectionsForRegionAll);

        for (Region r : regions) {
            // Each region tab gets only the activities whose region_ids include that region's id.
            ActivitiesForRegion = (ArrayList<AppActivity>) getActivitiesForRegion(r).clone();

            catIds = getCategoriesIds(ActivitiesForRegion);

            categories = getCategories(catIds);

            sectionsForRegion = getSectionsForRegion(ActivitiesForRegion, categories);

            // Sections are still computed for region "4" but not added, which keeps sections
            // aligned with the regions left after initializeComponents removes it.
            if (!r.id.equals("4")) {
                sections.add(sectionsForRegion);
            }
        }

    }

    /**
     * For each category, gathers the activities tagged with its id, sorted by name, and drops
     * categories with no match. Categories sharing a name merge into one section: with two
     * categories named "Sport", the second one's activities are appended after the first's under
     * one header. An activity with several categories appears in each of their sections.
     */
    private ArrayList<Section> getSectionsForRegion(ArrayList<AppActivity> ActivitiesForRegion,
            ArrayList<Category> categories) {
        ArrayList<Section> sectionsForRegion = new ArrayList<Section>();
        for (Category cat : categories) {

            // On recup les activités associées à cette catégorie
            ArrayList<AppActivity> activitiesForCat = new ArrayList<AppActivity>();
            for (AppActivity act : ActivitiesForRegion) {
                if (act.categorie_ids.contains((Integer.valueOf(cat.id)))) {
                    activitiesForCat.add(act);
                }
            }

            Collections.sort(activitiesForCat, new AppActivityByNameComparator());

            if (activitiesForCat.size() != 0) {
                Section s = new Section(cat.name);

                boolean found = false;
                if (sectionsForRegion.size() > 0) {
                    for (Section section : sectionsForRegion) {
                        if (section.getName().equals(s.getName())) {
                            section.getItems().addAll(activitiesForCat);
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    s.setItems((ArrayList<AppActivity>) activitiesForCat.clone());
                    sectionsForRegion.add(s);
                }
            }
        }
        return sectionsForRegion;
    }

    /**
     * Looks up each id in the database and keeps only the first of any equal categories, in id
     * order.
     */
    private ArrayList<Category> getCategories(ArrayList<Integer> catIds) {
        ArrayList<Category> categories = new ArrayList<Category>();
        for (Integer i : catIds) {
            Category cat = App2biz.dbh.findById(Category.class, i);
            if (!categories.contains(cat)) {
                categories.add(cat);
            }
        }
        return categories;
    }

    /**
     * Collects each category id once, in first-seen order across the activities.
     */
    private ArrayList<Integer> getCategoriesIds(ArrayList<AppActivity> ActivitiesForRegion) {
        ArrayList<Integer> catIds = new ArrayList<Integer>();
        for (AppActivity act : ActivitiesForRegion) {
            for (Integer i : act.categorie_ids) {
                if (!catIds.contains(i)) {
                    catIds.add(i);
                }
            }
        }
        return catIds;
    }

    /**
     * Region ids are strings parsed with Integer.valueOf to match region_ids, so a non-numeric id
     * throws NumberFormatException; each matching activity is added once.
     */
    private ArrayList<AppActivity> getActivitiesForRegion(Region r) {
        ArrayList<AppActivity> ActivitiesForRegion = new ArrayList<AppActivity>();
        for (AppActivity a : saveActivities) {
            if (a.region_ids.contains(Integer.valueOf(r.id)) && !ActivitiesForRegion.contains(a)) {
                ActivitiesForRegion.add(a);
            }
        }
        return ActivitiesForRegion;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The distance item gets id 0 and exists only when the distance flag is set, which is what
        // case 0 below handles.
        if (has_km) {
            menu.add(0, 0, 0, R.string.distance).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        case 0:
            // show the distance dialog
            final Dialog d = new Dialog(ActivitiesListActivity.this);
            d.setTitle(R.string.distance);
            d.setContentView(R.layout.dialog_km);
            final SeekBar seek = (SeekBar) d.findViewById(R.id.dialog_km_seek);
            final TextView distance = (TextView) d.findViewById(R.id.dialog_km_distance);
            Button validateButton = (Button) d.findViewById(R.id.dialog_km_validate);

            seek.setMax(100); // Maximum 100km
            // Starts from the current radius; moving this bar changes only the dialog's label
            // until the button is pressed.
            seek.setProgress(this.distance);
            distance.setText(String.format("%d Km", this.distance));

            // On attache la listener sur le seekbar avec 3 methodes
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // En changeant la position de la scrollbar on change le
                    // texto
                    // de la textview
                    distance.setText(String.format("%d Km", progress));

                }
            });

            // On attache la listener sur le button pour enregistrer la
            // distance et rafraichir la liste
            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validate saves the radius and re-filters, which rebuilds the tabs, and then
                    // closes the dialog, whose dismiss listener rebuilds them once more.
                    ActivitiesListActivity.this.distance = seek.getProgress();
                    actualizeDistance();
                    try {
                        d.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            // Any dismissal, including back, rebuilds the tabs from the current saveActivities.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    ActivitiesListActivity.this.initializeComponents();
                }
            });
            d.show();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Replaces saveActivities with the database activities that are visible, have coordinates and
     * an end_at not earlier than now, and lie within distance km of the last known location. It
     * then rebuilds the tabs and returns to the first one.
     */
    private void actualizeDistance() {
        // The filter always starts from every visible, not ended activity in the database, not from
        // the current list, so a wider radius brings entries back.
        ArrayList<AppActivity> activities = App2biz.dbh.getAll(AppActivity.class);
        // end_at is compared to this value as a string, so the check depends on both using
        // DateUtils' format.
        String now = DateUtils.dateToString(new Date());
        ArrayList<AppActivity> filteredActivities = new ArrayList<AppActivity>();
        Location location = App2biz.followMe.getLastKnownLocation();

        for (AppActivity app : activities) {
            // on regarde si on a une latitude et longitude
            if (app.latitude != null && app.longitude != null && Boolean.TRUE.equals(app.visible)
                    && app.end_at != null && app.end_at.compareTo(now) >= 0) {

                // on regarde si la localisation est activé
                if (App2biz.followMe.providerEnabled()) {
                    // With the location provider off or no known location nothing passes, and
                    // every tab ends up empty.
                    if (location != null) {
                        float[] results = new float[3];

                        Location.distanceBetween(app.latitude, app.longitude, location.getLatitude(),
                                location.getLongitude(), results);
                        AppUtils.Trace(results[0]);

                        // distance is in km and results[0] in metres: with a radius of 50, an
                        // activity 49,800 m away is kept and one 50,200 m away is dropped.
                        if (results[0] <= distance * 1000) {
                            filteredActivities.add(app);
                        }
                    }
                }
            }
        }
        saveActivities.clear();
        saveActivities.addAll(filteredActivities);

        // createSections reads saveActivities, so the list must be refilled before this rebuild.
        initializeComponents();

        // Returns to the all-activities tab after each rebuild.
        mTabs.setSelectedItem(0, mTabs.root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.customizeActionBar(this, getString(R.string.list_loisirs));
    }
}
