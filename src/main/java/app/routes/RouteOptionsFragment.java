/*
 * Screen where the user sets a route's date, time and transport type before searching.
 * onViewCreated fills the pickers and the spinner from the OpcionesRuta in route and registers
 * this fragment as their listener. Each change is then written back: date and time go into the
 * Calendar from getFechaHora, and the spinner choice is stored as a string resource id. The search
 * button puts route into the activity's intent and, like cancel, asks the listener to show the
 * home fragment.
 */
package app.routes;

import app.ui.spinners.StationSpinnerAdapter;
import app.base.BaseMetroFragment;
import app.base.ConfirmDialogFragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.servicios.DialogosAlerta;

import java.util.Calendar;

public class RouteOptionsFragment extends BaseMetroFragment implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OpcionesRuta route;

    private void setupOkButton(View view) {
        Button botonOK = (Button) view.findViewById(R.id.idbotoninforutas);
        // The OK button only shows an informational dialog and leaves route unchanged.
        botonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String titulo = metroActivity.getResources().getString(R.string.titulo_info_rutas);
                String aviso = metroActivity.getResources().getString(R.string.formato_exportar_informacion);

                DialogosAlerta.mostrarDialogoSimple(metroActivity, ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK,
                        aviso, titulo, null);
            }
        });
    }

    private void setupActionButtons(View view) {
        Button botonCancelar = (Button) view.findViewById(R.id.botoncancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel navigates home without storing route; nothing happens when no listener is
                // set.
                if (listener != null) {
                    listener.onIndexedItem(R.string.fragment_home, null);
                }
            }
        });

        Button botonBuscar = (Button) view.findViewById(R.id.botonbuscar);
        botonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // route goes into the intent only when the intent already has extras, under the
                // key read from R.string.dato_opcionesRuta; otherwise the search just navigates
                // home.
                if (metroActivity.getIntent() != null && metroActivity.getIntent().getExtras() != null) {
                    String dato_opcionesRuta = getResources().getString(R.string.dato_opcionesRuta);
                    metroActivity.getIntent().putExtra(dato_opcionesRuta, route);
                }
                if (listener != null) {
                    listener.onIndexedItem(R.string.fragment_home, null);
                }
            }
        });
    }

    private void setupDatePicker(View view, Calendar calendar) {
        this.datePicker = view.findViewById(R.id.datePicker);
        // Calendar.MONTH and DatePicker both count months from 0, so the value passes through
        // unchanged; passing this makes onDateChanged run on each change.
        datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        // This has to follow the assignment above, because setCalendarViewShown reads the
        // datePicker field.
        setCalendarViewShown(false);
    }

    private void setupSpinner(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter adapter = new StationSpinnerAdapter(metroActivity,
                R.array.array_spinner,
                R.layout.toolbar_middle);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    private void setupTimePicker(View view, Calendar calendar) {
        timePicker = view.findViewById(R.id.timePicker);
        // Called after the field is set for the same reason. The listener is attached last, so
        // setting the initial hour and minute does not call onTimeChanged.
        setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Sets the view's bottom margin to the system bars' bottom inset, so a 48 px bar gives a 48 px
     * margin. The insets are returned unconsumed, and the layout params must be MarginLayoutParams
     * or the cast throws.
     */
    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = navigationBars.bottom;
        view.setLayoutParams(params);
        return insets;
    }

    public static RouteOptionsFragment newInstance(Activity metroActivity) {

        RouteOptionsFragment routeOptionsFragment = new RouteOptionsFragment();
        // Gives the fragment its OpcionesRuta before any view exists, as setRoute requires.
        routeOptionsFragment.setRoute(new OpcionesRuta());

        return routeOptionsFragment;
    }

    @Override
    public String getTagEstadistica() {
        return "Trayectos_Opciones";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_options, container, false);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = route.getFechaHora();
        // Keeps the stored hour and minute, so picking 3 March with 14:30 stored gives 3 March
        // 14:30.
        calendar.set(year, monthOfYear, dayOfMonth,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Compares the chosen label with the strings for R.string.metro, metro_ligero and bus; a
        // label matching none leaves the metro id assigned below.
        String itemSelected = (String) parent.getItemAtPosition(position);

        Resources resources = metroActivity.getResources();
        int idTipoRuta = R.string.metro;

        String tipoRutaMetro = resources.getString(R.string.metro);
        String tipoRutaMetroLigero = resources.getString(R.string.metro_ligero);
        String tipoRutaAutobuses = resources.getString(R.string.bus);

        if (tipoRutaMetro.equals(itemSelected)) {
            idTipoRuta = R.string.metro;
        } else if (tipoRutaMetroLigero.equals(itemSelected)) {
            idTipoRuta = R.string.metro_ligero;
        } else if (tipoRutaAutobuses.equals(itemSelected)) {
            idTipoRuta = R.string.bus;
        }

        route.setIdTipoRuta(idTipoRuta);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection the type falls back to metro, the same default onItemSelected uses.
        route.setIdTipoRuta(R.string.metro);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = route.getFechaHora();

        // Keeps the stored year, month and day and replaces only the hour and minute.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                hourOfDay, minute);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pickers receive the same Calendar the listeners later mutate. When setRoute has not
        // run, as after recreation, a new OpcionesRuta is used.
        if (route == null) {
            route = new OpcionesRuta();
        }
        Calendar calendar = route.getFechaHora();

        setupDatePicker(view, calendar);
        setupTimePicker(view, calendar);
        setupSpinner(view);
        setupOkButton(view);
        setupActionButtons(view);

        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.panel_lower),
                (v, insets) -> applyBottomInset(v, insets));
    }

    public void setCalendarViewShown(boolean shown) {
        // Any exception from the picker is logged under the package name instead of being thrown.
        try {
            datePicker.setCalendarViewShown(shown);
        } catch (Exception e) {
            Log.e(metroActivity.getPackageName(), String.valueOf(e.getMessage()));
        }
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    /**
     * This must be called before the view is created. Otherwise onViewCreated starts from a new
     * OpcionesRuta.
     */
    public void setRoute(OpcionesRuta route) {
        this.route = route;
    }
}
