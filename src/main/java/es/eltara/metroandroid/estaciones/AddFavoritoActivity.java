/*
 * Lets the user pick a station and then one of its directions, and hands the choice back to the
 * caller as the extras "estacion" (station id), "sentido" and "linea". A single ListView serves
 * two modes. showStations fills it with stations, and a click on a station moves to
 * showDirections. That mode swaps in a ConnectionAdapter whose rows ask for confirmation before
 * the result is returned. Each edit of the search box refilters the station list. Back goes from
 * directions to the full station list, or cancels from the station list.
 */
package es.eltara.metroandroid.estaciones;

import app.media.ViewUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.analytics.MetroTracker;
import app.analytics.TrackerHelper;
import app.metro.connections.ConnectionAdapter;
import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.views.MetroBar;

import java.util.List;

import app.adapters.StationAdapter;

/**
 * Listado de todas las estaciones para anadir
 */
public class AddFavoritoActivity extends AppCompatActivity {

    /**
     * Receives a screen report on each resume and, on a direct start, an event with the station
     * description.
     */
    private MetroTracker analytics;

    private StationAdapter stationAdapter;
    private ConnectionAdapter favoritoAdapter;

    private EditText searchInput;
    private ListView listView;

    /**
     * Decides what back does: true returns to the station list, false cancels the activity.
     */
    private boolean showingDirections = false;
    /**
     * Set by a station click or by the launching intent, and read by the confirmation dialog.
     */
    private Estacion selectedEstacion;
    private MetroBar metroBar;

    /**
     * Only the station id goes into the intent, not the object; finish closes the activity so the
     * caller gets the result at once.
     */
    private void returnResult(Estacion estacion, String sentido, String idlinea) {
        Intent result = new Intent();
        result.putExtra("estacion", estacion.getId());
        result.putExtra("sentido", sentido);
        result.putExtra("linea", idlinea);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Only the presence of a focused view is checked; the keyboard is always hidden through the
     * search box's window token.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Sets the bottom padding to the system bars' bottom inset so the last rows clear the
     * navigation bar, keeping the other padding. It returns the insets unchanged.
     */
    private static WindowInsetsCompat applyTopInset(View view, WindowInsetsCompat windowInsets) {
        Insets bottomInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomInsets.bottom);
        return windowInsets;
    }

    /**
     * Sets left, top and right padding from the system-bar insets so the bar sits below the status
     * bar, keeping its bottom padding.
     */
    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat windowInsets) {
        Insets bottomInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bottomInsets.left, bottomInsets.top, bottomInsets.right, view.getPaddingBottom());
        return windowInsets;
    }

    /**
     * Hides the search box and builds a fresh ConnectionAdapter on each call. The click listener
     * is replaced, so station clicks no longer apply.
     */
    private void showDirections(final Estacion estacion) {
        showingDirections = true;
        metroBar.setTitleResource(R.string.add_favorito_title_direction);
        searchInput.setVisibility(View.GONE);
        favoritoAdapter = new ConnectionAdapter((MetroApplication) getApplication(), estacion);
        listView.setAdapter(favoritoAdapter);
        listView.invalidate();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Rows already marked as favourite only get an informational dialog. Other rows
                // ask for confirmation, with the station description and the row's direction
                // formatted into the message.
                if (!favoritoAdapter.isFavorite(position)) {
                    new AlertDialog.Builder(AddFavoritoActivity.this).setTitle(R.string.anadir_favorito_popup_title)
                            .setMessage(String.format(getBaseContext().getString(R.string.anadir_favorito_popup_text), selectedEstacion.getDescripcion(), favoritoAdapter.getItem(position).getSentido()))
                            .setPositiveButton(R.string.anadir_favorito_popup_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both callers set selectedEstacion to the station passed to
                                    // showDirections before calling it, so the returned station is
                                    // the one shown.
                                    returnResult(selectedEstacion, favoritoAdapter.getItem(position).getSentido(), favoritoAdapter.getItem(position).getIdLinea());
                                }
                            })
                            .setNegativeButton(R.string.anadir_favorito_popup_negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(AddFavoritoActivity.this).setTitle(R.string.add_fav_already_added_title).setMessage(R.string.add_fav_already_added_text)
                            .setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Rebuilds the adapter on every call, which includes every keystroke in the search box.
     */
    private void showStations(List estaciones) {
        showingDirections = false;
        metroBar.setTitleResource(R.string.add_favorito_title);
        stationAdapter = new StationAdapter((MetroApplication) getApplication(), estaciones);
        listView.setAdapter(stationAdapter);
        listView.invalidate();
        searchInput.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is read through the list's own adapter, so a position in a filtered
                // list maps to the right station.
                Estacion estacion = (Estacion) parent.getItemAtPosition(position);
                selectedEstacion = estacion;
                showDirections(estacion);
                hideKeyboard();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (showingDirections) {
            // Clearing the text fires the text watcher. The explicit showStations that follows
            // then sets the list to the full station set without discarded stations.
            searchInput.setText(null);
            showStations(StationFilters.removeDiscardedStations(ServiceLocator.getInstance().getNetwork().getEstaciones()));
        } else {
            hideKeyboard();
            // No result intent is attached; the caller sees only RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content is drawn behind the system bars, which is why the list and the bar get inset
        // listeners below.
        EdgeToEdge.enable(this);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));

        analytics = MetroTracker.create(this);

        setContentView(R.layout.add_favorito_main);
        ViewUtils.setupActivity(this);

        searchInput = (EditText) findViewById(R.id.add_favorito_filter);
        listView = (ListView) findViewById(android.R.id.list);
        ViewCompat.setOnApplyWindowInsetsListener(listView, (view, windowInsets) -> applyTopInset(view, windowInsets));
        metroBar = (MetroBar) findViewById(R.id.home_metro_bar);
        ViewCompat.setOnApplyWindowInsetsListener(metroBar, (view, windowInsets) -> applyBottomInset(view, windowInsets));

        // Only afterTextChanged acts: it queries the network with the full current text and shows
        // the matches minus discarded stations.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<Estacion> estaciones = ServiceLocator.getInstance().getNetwork().obtenerListaEstacionesFiltradasPorTexto(searchInput.getText().toString());
                showStations(StationFilters.removeDiscardedStations(estaciones));
            }
        });

        // A caller can open directions for a known station directly. The -1 default is never used,
        // because hasExtra was checked first.
        if (getIntent().hasExtra("estacion")) {
            selectedEstacion = ServiceLocator.getInstance().getNetwork().getEstacion(getIntent().getIntExtra("estacion", -1));
            showDirections(selectedEstacion);
            // Reset after showDirections set it to true, so back from this start cancels the
            // activity instead of opening the station list.
            showingDirections = false;
            TrackerHelper.reportEvent(analytics, "Estacion_Favorita", "Mis estaciones", selectedEstacion.getDescripcion());
        } else {
            List<Estacion> estaciones = ServiceLocator.getInstance().getNetwork().getEstaciones();
            showStations(StationFilters.removeDiscardedStations(estaciones));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        TrackerHelper.reportScreen(analytics, getLocalClassName(), "Anyadir_Estacion_Favorita");
    }

}
