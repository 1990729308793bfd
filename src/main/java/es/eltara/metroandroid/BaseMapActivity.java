/*
 * Base for map screens that reloads incident data in the background on every resume and then
 * refreshes the toolbar's incident action. loadMapState keeps only the latest load in currentTask,
 * cancelling any earlier one first, and onPause cancels it as well. When the task reports back,
 * its state map is stored in the current network info, if there is one, before setupIncidentBar
 * decides whether the action shows. Tapping the action closes the screen with a result that points
 * the caller at the status menu.
 */
package es.eltara.metroandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.callbacks.MapCallback;
import app.incidents.IncidentsLoadTask;
import app.media.TaskRunner;

import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.views.MetroBar;

import java.util.HashMap;

public class BaseMapActivity extends AppCompatActivity {

    private AsyncTask currentTask;

    public void loadMapState() {

        if (currentTask != null) {
            // Cancels a load still pending from an earlier resume before the reference is replaced
            // and lost.
            currentTask.cancel(true);
        }

        MapCallback mapCallback = new MapCallback() {

            @Override
            public void onMapLoaded(HashMap estado) {
                if (((MetroApplication) getApplication()).getCurrentTrip() != null) {
                    ((MetroApplication) getApplication()).getCurrentTrip().guardarEstado(estado);
                }
                setupIncidentBar();
            }
        };
        currentTask = new IncidentsLoadTask(this, LocaleManager.loadLanguage(this), mapCallback, false);
        TaskRunner.execute(currentTask);
    }

    public void setupIncidentBar() {

        View actionBarLayout = findViewById(R.id.toolbar);
        if (actionBarLayout != null) {

            // The toolbar view must be a MetroBar here; any other view type makes this cast throw.
            MetroBar metroBar = (MetroBar) actionBarLayout;

            // The action is shown only when the network is complete, and then only when the
            // network info reports incidents.
            boolean active = ServiceLocator.getInstance().isNetworkIncomplete() ? false
                    : ServiceLocator.getInstance().getNetwork().hayIncidencias();

            metroBar.setActionVisible(active);

            metroBar.setActionClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    Intent intencion = new Intent();
                    // The extra holds the string resource id itself, an int, not its text.
                    intencion.putExtra("go_to_fragment", R.string.menu_status);
                    setResult(RESULT_OK, intencion);
                    finish();
                }

            });

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.metro_statusbar));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled here so no load keeps running while paused; onResume starts a fresh one
        // through loadMapState.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMapState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
