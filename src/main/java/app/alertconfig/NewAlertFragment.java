/*
 * Shows the active network lines so the user can pick one for a new alert, and caps how many
 * different lines can hold alerts. onViewCreated lists the active lines through an EquipmentType
 * adapter in ALERTAS mode, turns system-bar insets into margins on one child view, and opens the
 * FALDON cloud item. Each tap re-reads the lines that already have alerts and either passes the
 * tap to the base list handling or, at the cap of 14, pops the back stack and shows an explanatory
 * dialog.
 */
package app.alertconfig;

import app.base.BaseMetroListFragment;
import app.base.ConfirmDialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationFilters;
import adapters.EquipmentType;

import java.util.List;

public class NewAlertFragment extends BaseMetroListFragment {
    /**
     * Despite the name, all four system-bar insets become margins, not just the bottom one. The
     * view's layout params must be MarginLayoutParams or the cast throws. Returning CONSUMED stops
     * the insets from reaching child views.
     */
    private static WindowInsetsCompat applyBottomInset(View root, WindowInsetsCompat windowInsets) {
        Insets bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        layoutParams.bottomMargin = bottomInset.bottom;
        layoutParams.topMargin = bottomInset.top;
        layoutParams.rightMargin = bottomInset.right;
        layoutParams.leftMargin = bottomInset.left;
        root.setLayoutParams(layoutParams);
        return WindowInsetsCompat.CONSUMED;
    }

    private void showMaxLinesDialog() {
        String title = getString(2131886805);
        // 14 is the same line limit checked in onListItemClick; change both together.
        String message = String.format(getString(2131886318), String.valueOf(14));
        DialogosAlerta.mostrarDialogoSimple(metroActivity, ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
    }

    public static NewAlertFragment newInstance() {
        return new NewAlertFragment();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Fetched on every tap so the count matches the alerts saved so far; a null result ignores
        // the tap entirely.
        List<Linea> lines = AlertasHelper.getLineasConAlertas(metroActivity, ServiceLocator.getInstance());
        Linea line = (Linea) listView.getItemAtPosition(position);
        if (lines == null) {
            return;
        }
        // A line that already has alerts is always let through, even at the cap: with 14 lines
        // holding alerts, tapping one of them proceeds, while tapping a fifteenth line leaves this
        // screen.
        if (lines.contains(line)) {
            super.onListItemClick(listView, view, position, id);
        } else if (lines.size() == 14) {
            // A new line cannot be added once 14 lines already have alerts
            metroActivity.getSupportFragmentManager().popBackStack();
            showMaxLinesDialog();
        } else {
            super.onListItemClick(listView, view, position, id);
        }
    }

    @Override
    public void setSelectedItem(Object item) {
        // The selected item is ignored; every selection sets the same actionId.
        actionId = 2131886674;
    }

    @Override
    public String getTagEstadistica() {
        return "Nueva_Alerta";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492895, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(2131297068), (v, insets) -> applyBottomInset(v, insets));
        super.onViewCreated(view, bundle);
        // Only lines reported as active by the network appear in the list.
        List<Linea> lineas = StationFilters.getActiveLineas(ServiceLocator.getInstance().getNetwork());
        setListAdapter(new EquipmentType((MetroApplication) metroActivity.getApplication(), lineas, false, EquipmentType.DisplayMode.ALERTAS));
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
}
