/*
 * Shows the list of downloaded applications and switches the app to the one the user taps. The
 * base class's onCreate calls recupComponents, which finds the views and starts DownloadAppTask.
 * It then calls initializeComponents, which attaches the item click listener. When the download
 * finishes, the apps are sorted by name and the adapter is created. A tap hides the list, runs
 * CleanTask with the chosen app's identifier, and when that task ends, relaunches the package's
 * launch activity and finishes this screen.
 */
package be.cyvarix.app2bizz.activities.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Applications;
import be.cyvarix.app2bizz.tasks.database.CleanTask;
import be.cyvarix.app2bizz.tasks.web.download.DownloadAppTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class AppListActivity extends App2BizzSherlockActivity {

    /**
     * Shared by the adapter and the click listener. A click position is used as an index into this
     * list, so the adapter must be showing this same list in this same order.
     */
    private ArrayList<Applications> apps = new ArrayList<Applications>();
    private ListView liste;
    private UniversalAdapter mAdapter;
    private ProgressBar progress;

    @Override
    protected int getLayoutId() {
        return R.layout.apps_list_layout;
    }

    private AdapterView.OnItemClickListener getAppClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progress.setVisibility(View.VISIBLE);
                liste.setVisibility(View.INVISIBLE);
                // The identifier of the tapped entry is the only argument CleanTask receives. The
                // list stays hidden because restartApp follows when the task ends.
                getCleanTask().execute(new String[]{apps.get(position).identifier});
            }
        };
    }

    /**
     * The first call builds the adapter around the current apps list and attaches it to the
     * ListView. Later calls only notify the existing adapter.
     */
    private void createOrUpdateAdapter() {
        if (mAdapter == null) {
            mAdapter = new UniversalAdapter(AppListActivity.this, R.layout.apps_list_cell, apps) {

                @Override
                public void onViewLoaded(Object obj, int index, ViewHolder h, View currentView) {
                    final Applications app = (Applications) obj;

                    // The "title" key must match the key registered in onNewViewCreated, otherwise
                    // getView finds nothing.
                    TextView title = (TextView) h.getView("title");
                    title.setText(app.name);
                }

                @Override
                public void onNewViewCreated(ViewHolder h, View currentView) {
                    h.recupView(currentView, R.id.apps_title, "title");
                }
            };
            liste.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void recupComponents() {
        liste = (ListView) findViewById(android.R.id.list);
        progress = (ProgressBar) findViewById(R.id.apps_list_progress);

        // Started after both views are found, because onPostExecute writes to progress and may
        // attach the adapter to liste.
        getDownloadTask().execute();
    }

    private CleanTask getCleanTask() {
        return new CleanTask() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                restartApp();
            }
        };
    }

    /**
     * Recupere la liste de toutes les applications
     */
    private DownloadAppTask getDownloadTask() {
        return new DownloadAppTask() {

            @Override
            protected void onPostExecute(ArrayList<Applications> result) {
                // The activity keeps its own copy of the task's list, so later sorting does not
                // change the task's list.
                apps = (ArrayList<Applications>) result.clone();
                // An empty download never creates an adapter, so the list stays empty, but the
                // progress bar is still hidden.
                if (apps != null && apps.size() > 0) {
                    Collections.sort(apps, new AppsNameComparator());
                    createOrUpdateAdapter();
                }
                progress.setVisibility(View.INVISIBLE);
            }
        };
    }

    @Override
    protected void initializeComponents() {
        liste.setOnItemClickListener(getAppClickListener());
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity before the default back handling finishes this activity.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    private void restartApp() {
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TOP on the package's own launch intent brings back its root activity, and finish
        // removes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private class AppsNameComparator implements Comparator<Applications> {
        @Override
        public int compare(Applications lhs, Applications rhs) {
            // An entry that is null or has a null name sorts first. Otherwise names are compared
            // ignoring case, so "beta" against "Alpha" gives a positive result and "Alpha" comes
            // first.
            if (lhs == null || lhs.name == null) return -1;
            if (rhs == null || rhs.name == null) return 1;
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }

}
