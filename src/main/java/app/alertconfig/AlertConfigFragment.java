/*
 * Lets the user create or edit an alert for a metro line by choosing weekdays and one or two time
 * ranges, then sends it to the server. A factory sets either an existing alert or a bare line, and
 * onViewCreated copies the alert into two maps: dayStates for weekdays and timeStates for the four
 * time slots. The switches, time fields and add or remove buttons then edit only those maps. A
 * save click turns the maps into intervals, validates them, writes them into the alert and sends a
 * save or modify request through the presenter. Server replies come back through onNotification,
 * which stores the returned key and pops back to the alerts list.
 */
package app.alertconfig;

import app.base.BaseMetroFragment;
import app.callbacks.NotificationCallback;
import app.callbacks.TextCallback;
import app.media.ViewUtils;
import app.parser.AlertSerializer;
import app.prefs.Preferences;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.alertas.IntervaloHorario;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.views.TTFEditText;

import java.util.HashMap;
import java.util.List;

/**
 * Fragmento para configurar alertas.
 */

public class AlertConfigFragment extends BaseMetroFragment implements TimePickerFragment.TimeSetListener, NotificationCallback, TextCallback {

    /**
     * Set directly by setLine, or taken from the alert in setAlert. It feeds the header and
     * becomes the line of a new alert in prepareAlert.
     */
    protected Linea line; // Línea a la que están asociadas las alertas.

    /**
     * Null while creating a new alert until prepareAlert builds one on save. Once it has a server
     * key, saveAlert sends a modify request instead of a new save.
     */
    protected Alerta alert; // Alerta asociada a la pantalla.

    /**
     * Flipped on each click of the weekend button and not read back from the switches, so it
     * starts false even when the loaded alert already has Saturday and Sunday on. In that case the
     * first click sets both on again.
     */
    private boolean weekendSelected = false;

    /**
     * Works the same way as weekendSelected, but for the Monday to Friday button.
     */
    private boolean weekdaysSelected = false;

    /**
     * getDaySwitch reads these fields first and looks the switch up in the view when a field is
     * null.
     */
    private SwitchCompat lunesSwitch;
    private SwitchCompat martesSwitch;
    private SwitchCompat miercolesSwitch;
    private SwitchCompat juevesSwitch;
    private SwitchCompat viernesSwitch;
    private SwitchCompat sabadoSwitch;
    private SwitchCompat domingoSwitch;

    /**
     * Rebuilt by buildIntervals on every save click. Each one stays null when none of its two
     * slots holds a value.
     */
    private IntervaloHorario firstInterval;
    private IntervaloHorario secondInterval;
    /**
     * Raw map from Alerta.DiaSemana to Boolean. loadDayStates fills a key for every weekday, so
     * the unboxing in saveDaySelections always finds a value.
     */
    protected HashMap dayStates;
    /**
     * Raw map from TimeSlot to a display string or null. A value is read as two hour digits, one
     * separator character and two minute digits; for example "07:45" is read as 7 and 45. For a
     * new alert it holds the slot's label text until a time is picked.
     */
    protected HashMap timeStates;
    /**
     * Created in onViewCreated with this fragment as its callback, so every request it sends is
     * answered in onNotification.
     */
    protected ServerRequestSender presenter;
    /**
     * Holds the key returned when registration reports ACTUALIZAR_CLAVE. onNotification stores it
     * as the registration id once the token update succeeds, and only then saves the alert.
     */
    private String pendingServerKey;

    /**
     * Opens the screen to edit an existing alert; setAlert also copies the alert's line.
     */
    public static AlertConfigFragment newInstance(Alerta alert) {
        AlertConfigFragment alertConfigFragment = new AlertConfigFragment();
        alertConfigFragment.setAlert(alert);
        return alertConfigFragment;
    }

    /**
     * Opens the screen to create a new alert on the given line, with alert left null.
     */
    public static AlertConfigFragment newInstance(Linea line) {
        AlertConfigFragment alertConfigFragment = new AlertConfigFragment();
        alertConfigFragment.setLine(line);
        return alertConfigFragment;
    }

    /**
     * Needs line to be non-null. The header text is parsed as HTML so that the origin and
     * destination can break onto separate lines.
     */
    private void showLineHeader(View view) {
        ImageView ivLogo = (ImageView) view.findViewById(R.id.fragment_alert_config_iv_logo_linea);
        ivLogo.setImageResource(ResourceUtils.getLineaIconId(metroActivity, line));
        TextView tvHeader = (TextView) view.findViewById(R.id.fragment_alert_config_tv_header);

        tvHeader.setText(Html.fromHtml(line.obtenerOrigenYDestinoConSaltoLinea()));
    }

    /**
     * Each button flips its own flag and pushes that value into its switches. setChecked fires the
     * switches' change listeners, which keep dayStates in step.
     */
    private void bindToggleButtons(final View view) {
        Button buttonWeekend = (Button) view.findViewById(R.id.fragment_alert_config_toggle_weekend_button);
        buttonWeekend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekendSelected = !weekendSelected;
                setDaySwitch(view, Weekday.SABADO, weekendSelected);
                setDaySwitch(view, Weekday.DOMINGO, weekendSelected);
            }
        });
        Button buttonWeekdays = (Button) view.findViewById(R.id.fragment_alert_config_toggle_weekdays_button);
        buttonWeekdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekdaysSelected = !weekdaysSelected;
                setDaySwitch(view, Weekday.LUNES, weekdaysSelected);
                setDaySwitch(view, Weekday.MARTES, weekdaysSelected);
                setDaySwitch(view, Weekday.MIERCOLES, weekdaysSelected);
                setDaySwitch(view, Weekday.JUEVES, weekdaysSelected);
                setDaySwitch(view, Weekday.VIERNES, weekdaysSelected);
            }
        });
    }

    /**
     * Every weekday gets an entry. An entry is false when the alert is null or has no day list, so
     * validateForm and saveDaySelections never meet a missing key.
     */
    private void loadDayStates() {
        dayStates = new HashMap();
        for (Weekday weekday : Weekday.values()) {
            dayStates.put(weekday.day, weekday.isDaySelected(alert));
        }
    }

    /**
     * Label placeholders are used only for a new alert, which fills all four slots and shows both
     * rows. An existing alert with a single interval leaves both second slots null, so the second
     * row starts hidden.
     */
    private void loadTimeStates() {
        timeStates = new HashMap();
        for (TimeSlot timeSlot : TimeSlot.values()) {
            String rc = timeSlot.formatTime(alert);
            // When editing, a null from formatTime is kept as null. That null is what marks the
            // second range as absent.
            if (rc == null && alert == null) {
                rc = getString(timeSlot.labelId);
            }
            timeStates.put(timeSlot, rc);
        }
    }

    /**
     * The container is hidden only when both second-slot entries are null, and it is shown again
     * once the add button fills them.
     */
    private void updateTimeRowVisibility(View view) {
        // Si no hay segundo intervalo establecido no muestra su fila de tiempos
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dias_semana_tiempos_container);
        if (hasNoTimes()) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The saved state is applied before the listener is attached, so the initial setChecked does
     * not write back into dayStates.
     */
    private void bindDaySwitch(final View view, final Weekday day) {
        SwitchCompat daySwitch = getDaySwitch(view, day);
        daySwitch.setChecked((Boolean) dayStates.get(day.day));
        daySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dayStates.put(day.day, isChecked);
            }
        });

        // A tap on the day label toggles the switch. That fires the change listener above, so
        // dayStates is updated through the same path.
        View textView = view.findViewById(day.labelViewId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat daySwitch = getDaySwitch(view, day);
                daySwitch.toggle();
            }
        });
    }

    /**
     * setChecked fires the change listener only when the value actually changes, and that listener
     * updates dayStates.
     */
    private void setDaySwitch(View view, Weekday day, boolean value) {
        SwitchCompat daySwitch = getDaySwitch(view, day);
        daySwitch.setChecked(value);
    }

    /**
     * The hour and minutes are read when the field is bound, so the picker opens at the shown
     * time. onTimeSelected binds the field again to refresh both the text and these captured
     * values.
     */
    private void bindTimeField(View view, final TimeSlot option) {
        final TTFEditText textView = (TTFEditText) view.findViewById(option.viewId);
        String text = (String) timeStates.get(option);
        final int hour = parseHour(text);
        final int minutes = parseMinutes(text);
        textView.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timepickerFragment = TimePickerFragment.newInstance(hour, minutes, option, AlertConfigFragment.this);
                timepickerFragment.show(metroActivity.getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * Reads the first two characters; for example "07:45" gives 7. A null time gives
     * Integer.MIN_VALUE. Any non-null value needs at least two characters.
     */
    private int parseHour(String time) {
        int hour = Integer.MIN_VALUE;
        if (time != null) {
            final String sHour = time.substring(0, 2);
            hour = Integer.valueOf(sHour).intValue();
        }
        return hour;
    }

    /**
     * Reads the characters at positions 3 and 4; for example "07:45" gives 45. A null time gives
     * Integer.MIN_VALUE. Any non-null value needs at least five characters.
     */
    private int parseMinutes(String time) {
        int minutes = Integer.MIN_VALUE;
        if (time != null) {
            final String sMinute = time.substring(3, 5);
            minutes = Integer.valueOf(sMinute).intValue();
        }
        return minutes;
    }

    /**
     * Returns false while timeStates is still null, before loadTimeStates has run. It returns true
     * only when both second-range slots are null.
     */
    private boolean hasNoTimes() {
        return timeStates != null
                && timeStates.get(TimeSlot.HORA_INI_2) == null
                && timeStates.get(TimeSlot.HORA_FIN_2) == null;
    }

    /**
     * When no second range exists, a click fills both second slots with their labels and binds
     * those fields. It then attaches the remove listener and shows the row. INVISIBLE keeps the
     * button's layout space, so the row does not shift.
     */
    private void bindAddSecondRange(final View view) {
        final ImageView addButton = (ImageView) view.findViewById(R.id.dias_semana_anadir_intervalo);

        if (hasNoTimes()) {
            addButton.setClickable(true);
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addButton.setVisibility(View.INVISIBLE);
                    String tmp = getString(TimeSlot.HORA_INI_2.labelId);
                    timeStates.put(TimeSlot.HORA_INI_2, tmp);
                    bindTimeField(view, TimeSlot.HORA_INI_2);
                    tmp = getString(TimeSlot.HORA_FIN_2.labelId);
                    timeStates.put(TimeSlot.HORA_FIN_2, tmp);
                    bindTimeField(view, TimeSlot.HORA_FIN_2);
                    bindRemoveSecondRange(view);
                    updateTimeRowVisibility(view);
                }
            });
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first pop removes this screen's entry. The second pops down to the AlertsFragment entry;
     * with flags 0 that entry is kept and ends up on top.
     */
    private void popBackToList() {
        FragmentManager fm = metroActivity.getSupportFragmentManager();
        fm.popBackStack();
        fm.popBackStack(AlertsFragment.class.getName(), 0);
    }

    /**
     * The listener is attached only while a second range exists. Clearing both slots hides the row
     * and brings the add button back.
     */
    private void bindRemoveSecondRange(final View view) {
        if (!hasNoTimes()) {
            ImageView removeButton = (ImageView) view.findViewById(R.id.dias_semana_eliminar_intervalo);
            removeButton.setClickable(true);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeStates.put(TimeSlot.HORA_INI_2, null);
                    timeStates.put(TimeSlot.HORA_FIN_2, null);
                    bindAddSecondRange(view);
                    updateTimeRowVisibility(view);
                }
            });
        }
    }

    /**
     * The order matters. validateForm reads the intervals that buildIntervals has just made.
     * prepareAlert must run before the two save steps so that they fill a fresh alert or cleared
     * lists instead of adding to the old ones.
     */
    private void bindSaveButton(final View view) {
        ImageView saveButton = (ImageView) view.findViewById(R.id.save_button);

        saveButton.setClickable(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildIntervals();
                if (validateForm()) {
                    prepareAlert();
                    saveDaySelections();
                    saveTimeIntervals();
                    saveAlert();
                }
            }
        });
    }

    /**
     * The checks run in order: at least one day, then each interval ending after it starts, then
     * no overlap. The first failure shows its own toast and stops the save.
     */
    private boolean validateForm() {
        if (!dayStates.values().contains(Boolean.TRUE)) {
            Toast.makeText(metroActivity, metroActivity.getString(R.string.alertsconfig_toast_error_no_dias_seleccionados), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isIntervalValid(firstInterval) || !isIntervalValid(secondInterval)) {
            Toast.makeText(metroActivity, R.string.alert_toast_incorrectTime, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (intervalsOverlap()) {
            Toast.makeText(metroActivity, R.string.alerts_config_toast_intervalo_solapado, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A missing interval counts as valid, so an alert with only the first range, or no ranges,
     * passes this check.
     */
    private boolean isIntervalValid(IntervaloHorario interval) {
        boolean valid = true;
        if (interval != null) {
            valid = interval.horaInicioMenorHoraFin();
        }
        return valid;
    }

    /**
     * Only evaluated when both intervals exist. The check runs in both directions so the
     * outcome does not depend on which interval receives the call.
     */
    private boolean intervalsOverlap() {
        boolean overlap = false;

        if (firstInterval != null && secondInterval != null) {
            overlap = firstInterval.estaSolapadoCon(secondInterval)
                    || secondInterval.estaSolapadoCon(firstInterval);
        }

        return overlap;
    }

    /**
     * A range gets an interval object as soon as either of its slots holds a value, so a
     * half-filled range reaches validation with one end unset. Each time is rebuilt from parseHour
     * and parseMinutes through getValorFormateado, the same form onTimeSelected builds before
     * formatting.
     */
    private void buildIntervals() {
        firstInterval = null;
        secondInterval = null;
        for (TimeSlot timeOption : TimeSlot.values()) {
            String formattedTime = (String) timeStates.get(timeOption);

            if (formattedTime != null) {
                String clean = IntervaloHorario.getValorFormateado(parseHour(formattedTime)) + IntervaloHorario.getValorFormateado(parseMinutes(formattedTime));
                switch (timeOption) {
                    case HORA_INI_1:
                        if (firstInterval == null) {
                            firstInterval = new IntervaloHorario();
                        }
                        firstInterval.setHoraInicio(clean);
                        break;
                    case HORA_FIN_1:
                        if (firstInterval == null) {
                            firstInterval = new IntervaloHorario();
                        }
                        firstInterval.setHoraFin(clean);
                        break;
                    case HORA_INI_2:
                        if (secondInterval == null) {
                            secondInterval = new IntervaloHorario();
                        }
                        secondInterval.setHoraInicio(clean);
                        break;
                    case HORA_FIN_2:
                        if (secondInterval == null) {
                            secondInterval = new IntervaloHorario();
                        }
                        secondInterval.setHoraFin(clean);
                        break;
                }
            }
        }
    }

    /**
     * Finds a conflict with another alert on the same line that shares days, as judged by
     * contieneDiasDeAlerta. An alert with the same server key is skipped, so an edited alert is
     * not compared with itself. A null list from the helper counts as no duplicates.
     */
    private boolean isAlertNotDuplicated() {
        boolean response = true;

        List<Alerta> alertasExistentes = AlertasHelper.getAlertasLinea(metroActivity, alert.getLinea());

        if (alertasExistentes != null) {
            for (Alerta existingAlert : alertasExistentes) {
                if ((alert.getClaveServidor() == null || !alert.getClaveServidor().equals(existingAlert.getClaveServidor())) &&
                        alert.contieneDiasDeAlerta(existingAlert)) {
                    response = false;
                    break;
                }
            }
        }

        return response;
    }


    /*
     * Comunicación con servidor
     */
    private void saveAlert() {
        // When there is no network, nothing is sent and no message is shown.
        if (isAlertNotDuplicated()) {

            if (ConnectionUtils.isNetworkAvailable(metroActivity)) {
                // An alert that already has a server key is modified in place. Otherwise the
                // device is registered first, with this fragment passed in as the callback.
                if (alert.getClaveServidor() != null) {
                    presenter.modifyAlert(alert);
                } else {
                    Pair<RegistroHelper.EstadoRegistro, String> resultadoRegistro = RegistroHelper.registrarDispositivo(metroActivity, this, presenter);

                    if (resultadoRegistro != null) {
                        switch (resultadoRegistro.first) {
                            case NINGUNA:
                                presenter.saveAlert(alert);
                                break;
                            case ACTUALIZAR_CLAVE:
                                // No request is sent here. The save waits for onNotification to
                                // confirm the ACTUALIZAR_CLAVE token update.
                                pendingServerKey = resultadoRegistro.second;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(metroActivity, metroActivity.getString(R.string.alerts_config_existent_warning), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds only the days whose switch is on. prepareAlert has already cleared or created the day
     * list.
     */
    private void saveDaySelections() {
        for (Weekday day : Weekday.values()) {
            if ((Boolean) dayStates.get(day.day)) {
                alert.anyadirDiaSemana(day.day);
            }
        }
    }

    /**
     * The first range is added before the second, which matches formatTime reading index 0 for
     * slot 1 and index 1 for slot 2.
     */
    private void saveTimeIntervals() {
        if (firstInterval != null) {
            alert.anyadirIntervaloHorario(firstInterval);
        }
        if (secondInterval != null) {
            alert.anyadirIntervaloHorario(secondInterval);
        }
    }

    /**
     * Sets the container's margins to the system bar insets on every side. Returning CONSUMED
     * stops the insets from being passed on to its children.
     */
    private static WindowInsetsCompat applyInsetMargins(View v, WindowInsetsCompat windowInsets) {
        final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        marginParams.bottomMargin = insets.bottom;
        marginParams.topMargin = insets.top;
        marginParams.rightMargin = insets.right;
        marginParams.leftMargin = insets.left;
        v.setLayoutParams(marginParams);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * On an edit the old lists are set to null before being refilled, so days that were turned off
     * and a removed second range drop out of the alert.
     */
    private void prepareAlert() {
        if (alert == null) {
            alert = new Alerta();
            alert.setLinea(line);
        } else {
            alert.setListaDiasSemana(null);
            alert.setListaIntervalosHorarios(null);
        }
    }

    /*
     * Método del Interface {@link app.alertconfig.TimePickerFragment.TimeSetListener}
     * @param hour
     * @param minutes
     */
    @Override
    public void onTimeSelected(TimeSlot option, int hour, int minutes) {
        // Hour and minutes are each formatted by getValorFormateado and joined; getHoraFormateada
        // then turns the result into the display form stored in timeStates. getView() must still
        // be non-null when the picker calls back.
        String tmp = IntervaloHorario.getValorFormateado(hour) + IntervaloHorario.getValorFormateado(minutes);
        tmp = IntervaloHorario.getHoraFormateada(tmp);
        timeStates.put(option, tmp);
        bindTimeField(getView(), option);
    }


    /**
     * onNotification calls this for successful results too. A positive messageId shows that
     * message; otherwise a generic save error is shown.
     */
    private void showResultError(ServerOperationResult result) {
        int resourceError = result.getTipoResultado().messageId;
        if (resourceError > 0) {
            Toast.makeText(metroActivity, metroActivity.getString(resourceError), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(metroActivity, metroActivity.getString(R.string.alert_toast_savingAlertError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The server key comes from the result detail. The alert is stored in Preferences under the id
     * that StationFilters.reverseNotificationCorrespondence gives for the line id.
     */
    private void applyServerKey(ServerOperationResult result) {
        String key = result.getDetalle();
        alert.setClaveServidor(key);
        String alertId = StationFilters.reverseNotificationCorrespondence(alert.getLinea().getId());
        Preferences.saveAlert(metroActivity, alert, alertId);
    }

    /**
     * Implementación de la lógica de presentación del resultado de una operación de negocio.
     */
    @Override
    public void onNotification(ServerOperationResult result) {
        // A null result or a null result type shows the unknown-error toast. When
        // mostrarErrorUsuario returns true, nothing further is done here.
        if (result != null && result.getTipoResultado() != null) {
            if (!RegistroHelper.mostrarErrorUsuario(metroActivity, result)) {
                switch (result.getAccion()) {
                    case MODIFICAR_ALERTA:
                        if (result.getTipoResultado() == ServerOperationResult.ResultCode.ALTA_ALERTA_OK) {
                            // The key is computed before applyServerKey sets the new server key on
                            // the alert, and the entry stored under it is removed first.
                            String newKey = AlertSerializer.toKey(alert);
                            Preferences.remove(newKey, metroActivity);
                            applyServerKey(result);
                        }
                        // This runs for every result of a modify or save, successful or not, and
                        // the screen always returns to the list.
                        showResultError(result);
                        popBackToList();
                        break;
                    case GUARDAR_ALERTA:
                        if (result.getTipoResultado() == ServerOperationResult.ResultCode.ALTA_ALERTA_OK) {
                            applyServerKey(result);
                        }
                        showResultError(result);
                        popBackToList();
                        break;
                    case ACTUALIZAR_CLAVE:
                        // Only a successful token update stores pendingServerKey and sends the
                        // save request, which is again answered here.
                        if (result.getTipoResultado() == ServerOperationResult.ResultCode.ACTUALIZAR_TOKEN_OK) {
                            RegistroHelper.setRegistrationId(metroActivity, pendingServerKey);
                            presenter.saveAlert(alert);
                        } else {
                            showResultError(result);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            Toast.makeText(metroActivity, metroActivity.getString(R.string.error_desconocido), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTextResult(String values) {
        // A non-empty value is stored as the user id, then the alert is saved. An empty or null
        // value shows the save-error toast instead.
        if (!TextUtils.isEmpty(values)) {
            RegistroHelper.guardarIdUsuario(metroActivity, values);
            presenter.saveAlert(alert);
        } else {
            Toast.makeText(metroActivity, metroActivity.getString(R.string.alert_toast_savingAlertError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the cached field when it is set and otherwise looks up the weekday's switchViewId in
     * the given view. It returns null if the view has no such id.
     */
    private SwitchCompat getDaySwitch(View view, Weekday weekday) {
        SwitchCompat daySwitch = null;
        switch (weekday) {
            case LUNES:
                daySwitch = lunesSwitch;
                break;
            case MARTES:
                daySwitch = martesSwitch;
                break;
            case MIERCOLES:
                daySwitch = miercolesSwitch;
                break;
            case JUEVES:
                daySwitch = juevesSwitch;
                break;
            case VIERNES:
                daySwitch = viernesSwitch;
                break;
            case SABADO:
                daySwitch = sabadoSwitch;
                break;
            case DOMINGO:
                daySwitch = domingoSwitch;
                break;
        }
        if (daySwitch == null) {
            daySwitch = (SwitchCompat) view.findViewById(weekday.switchViewId);
        }
        return daySwitch;
    }

    /**
     * A non-null alert also sets line to the alert's line; a null alert leaves line as it was.
     */
    public void setAlert(Alerta alert) {
        this.alert = alert;

        if (this.alert != null) {
            this.line = alert.getLinea();
        }
    }

    public void setLine(Linea line) {
        this.line = line;
    }

    // Métodos ciclo de vida fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_alerts_config, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getTagEstadistica() {
        // Fixed tag returned to the base fragment for usage statistics.
        return "Configurar_Alerta";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setupView(view);
        View cardViewContainer = view.findViewById(R.id.fragment_alerts_config_cardview_container);
        // This tells the framework to dispatch the window insets using the callback,
        // overriding the framework's window inset dispatch behavior
        ViewCompat.setOnApplyWindowInsetsListener(cardViewContainer, (v, windowInsets) -> applyInsetMargins(v, windowInsets));

        // Runs after the insets listener is set up and before the presenter and the bindings.
        super.onViewCreated(view, savedInstanceState);

        presenter = new ServerRequestSender(metroActivity, this);
        showLineHeader(view);
        // The maps must be loaded before the add, remove, visibility, switch and time-field
        // bindings below, since all of them read dayStates or timeStates.
        loadDayStates();
        loadTimeStates();
        bindAddSecondRange(view);
        bindRemoveSecondRange(view);
        bindSaveButton(view);
        updateTimeRowVisibility(view);
        for (Weekday weekday : Weekday.values()) {
            bindDaySwitch(view, weekday);
        }
        for (TimeSlot timeSlot : TimeSlot.values()) {
            bindTimeField(view, timeSlot);
        }
        bindToggleButtons(view);
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }

    /**
     * Días de la semana disponible. Para cada días se guarda el switch de configuración y el
     * textView del día de la semana.
     */
    public enum Weekday {
        LUNES(Alerta.DiaSemana.LUNES, R.id.lunes_switch, R.id.lunes_text_view),
        MARTES(Alerta.DiaSemana.MARTES, R.id.martes_switch, R.id.martes_text_view),
        MIERCOLES(Alerta.DiaSemana.MIERCOLES, R.id.miercoles_switch, R.id.miercoles_text_view),
        JUEVES(Alerta.DiaSemana.JUEVES, R.id.jueves_switch, R.id.jueves_text_view),
        VIERNES(Alerta.DiaSemana.VIERNES, R.id.viernes_switch, R.id.viernes_text_view),
        SABADO(Alerta.DiaSemana.SABADO, R.id.sabado_switch, R.id.sabado_text_view),
        DOMINGO(Alerta.DiaSemana.DOMINGO, R.id.domingo_switch, R.id.domingo_text_view);

        /**
         * The day stored in dayStates and in the alert, with the view ids of its switch and its
         * tappable label.
         */
        Alerta.DiaSemana day;
        int switchViewId;
        int labelViewId;

        Weekday(Alerta.DiaSemana day, int switchViewId, int labelViewId) {
            this.day = day;
            this.switchViewId = switchViewId;
            this.labelViewId = labelViewId;
        }

        /**
         * Returns false for a null alert or a null day list, so a new alert starts with every
         * switch off.
         */
        boolean isDaySelected(Alerta alert) {
            return alert != null && alert.getListaDiasSemana() != null &&
                    alert.getListaDiasSemana().contains(day);
        }
    }

    /**
     * Each slot holds the view id of its time field and the string id of its placeholder label.
     * values() order drives buildIntervals and the binding loop in onViewCreated.
     */
    public enum TimeSlot {
        HORA_INI_1(R.id.hora_ini_tv, R.string.alerts_config_time_ini_intervalo),
        HORA_FIN_1(R.id.hora_fin_tv, R.string.alerts_config_time_fin_intervalo),
        HORA_INI_2(R.id.hora_ini_tv2, R.string.alerts_config_time_ini_intervalo2),
        HORA_FIN_2(R.id.hora_fin_tv2, R.string.alerts_config_time_fin_intervalo2);

        int viewId;
        int labelId;

        TimeSlot(int viewId, int labelId) {
            this.viewId = viewId;
            this.labelId = labelId;
        }

        /**
         * Slot 1 reads the interval at index 0; slot 2 reads index 1 only when the list has more
         * than one interval. For example, a single-interval alert gives null for both second
         * slots, which keeps the second row hidden. It returns null for a null alert or an empty
         * list.
         */
        String formatTime(Alerta alert) {

            if (alert != null) {
                final List<IntervaloHorario> intervals = alert.getListaIntervalosHorarios();

                if (intervals != null && intervals.size() > 0) {

                    switch (this) {
                        case HORA_INI_1:
                            return intervals.get(0).getHoraInicioFormateada();
                        case HORA_FIN_1:
                            return intervals.get(0).getHoraFinFormateada();
                        case HORA_INI_2:
                            if (intervals.size() > 1) {
                                return intervals.get(1).getHoraInicioFormateada();
                            }
                            break;
                        case HORA_FIN_2:
                            if (intervals.size() > 1) {
                                return intervals.get(1).getHoraFinFormateada();
                            }
                            break;
                    }

                }
            }

            return null;
        }

    }

}
