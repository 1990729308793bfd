package app.notices.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.adapters.ExpandableStationsAdapter;
import app.base.BaseMetroFragment;
import app.callbacks.LoadedCallback;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.modelo.red.estaciones.UbicacionComparator;
import es.eltara.metroandroid.servicios.SincronizacionManager;
import es.eltara.metroandroid.views.MetroBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragmento con la lista de ubicaciones de una estación para categorizar un aviso
 */
public class LocationPickerFragment extends BaseMetroFragment implements LoadedCallback{

    ExpandableListView listView;
    ExpandableStationsAdapter adapter;

    List ubicaciones;
    List groupTitles;
    HashMap ubicacionesByGroup;
    private Aviso aviso;

    /**
     * Rebuilds the titles and the map from scratch on every call. Groups follow the enum's
     * declaration order, and ESTACION never becomes a group. Types whose filter result is null or
     * empty get no title, so every title maps to a non-empty list.
     */
    private void buildGroups(){
        groupTitles = new ArrayList<>();
        ubicacionesByGroup = new HashMap<>();
        for (Ubicacion.TipoUbicacion key : Ubicacion.TipoUbicacion.values()){// Por cada uno de los tipos de ubicación
            if (key != Ubicacion.TipoUbicacion.ESTACION){// Filtramos las estaciones
                List ubicacionesGroup = SincronizacionManager.filtrarUbicaciones(ubicaciones, key);
                if (ubicacionesGroup != null && ubicacionesGroup.size() > 0){// Y excluimos las agrupaciones de ubicaciones vacias
                    String groupTitle = getString(key.idTextoTipoUbicacion);
                    groupTitles.add(groupTitle);
                    // Only the ASCENSOR and ESCALERA lists are sorted with UbicacionComparator, in
                    // place. The other groups keep the order filtrarUbicaciones returned.
                    switch (key){
                        case ASCENSOR:
                        case ESCALERA:
                            Collections.sort(ubicacionesGroup, new UbicacionComparator());
                            break;
                    }
                    // The map is keyed by the displayed title, so two types whose texts are the
                    // same string would share one entry, the later list replacing the earlier.
                    ubicacionesByGroup.put(groupTitle, ubicacionesGroup);
                }
            }
        }
    }

    private void setupList(View container){
        // Agrupamos las ubicaciones por tipo
        buildGroups();

        adapter = new ExpandableStationsAdapter(metroActivity, groupTitles, ubicacionesByGroup);
        listView.setAdapter(adapter);
        // groupPosition and childPosition index groupTitles and the mapped list directly, so the
        // adapter must show groups and children in exactly that order.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Establecemos la ubicación del nuevo aviso
                Ubicacion ubicacion = (Ubicacion) ((List)ubicacionesByGroup.get(groupTitles.get(groupPosition))).get(childPosition);
                aviso.setUbicacion(ubicacion);
                metroActivity.onIndexedItem(R.string.nuevoAviso, aviso);
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                List ubicaciones = (List)ubicacionesByGroup.get(groupTitles.get(groupPosition));
                // A group with a single location selects it at once. Collapsing and returning true
                // keep the list from expanding it.
                if (ubicaciones != null && ubicaciones.size() == 1){//si solo hay un elemento del grupo saltamos directamente a su gestión
                    aviso.setUbicacion((Ubicacion) ubicaciones.get(0));
                    parent.collapseGroup(groupPosition);
                    metroActivity.onIndexedItem(R.string.nuevoAviso, aviso);
                    return true;
                }
                return false;
            }
        });
    }

    private void setupToolbar(View parent) {
        MetroBar toolbar = parent.findViewById(R.id.toolbar);
        toolbar.setTitleResource(R.string.notices_location);
    }

    /**
     * Only the bottom padding is replaced, not added to, so repeated inset dispatches never
     * accumulate. The received insets are returned as they are.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Update Padding valores relleno inicial
        Insets windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(v.getPaddingLeft(),
                v.getPaddingTop(),
                v.getPaddingRight(),
                windowInsets.bottom);
        return insets;
    }

    private void showErrorDialog() {
        Dialog dialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.error)
            .setMessage(R.string.error_ubicaciones)
            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    metroActivity.getSupportFragmentManager().popBackStack();
                }
            }).show();
        // The dialog can't be cancelled by back or an outside touch, so it can only be left
        // through its button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The notice lives in a field, not in the arguments, so it must be set before onViewCreated,
     * which reads its station; a fragment rebuilt by the system pops itself instead.
     */
    public static LocationPickerFragment newInstance(Aviso aviso) {
        LocationPickerFragment fragment = new LocationPickerFragment();
        fragment.setAviso(aviso);
        return fragment;
    }

    @Override
    public void onLoaded(List ubicaciones) {
        // The list is only built when locations arrived and the view still exists. A view already
        // gone ignores the result; a null or empty result shows the error dialog instead.
        if (getView() == null){
            return;
        }
        if (ubicaciones != null && ubicaciones.size() > 0){
            this.ubicaciones = ubicaciones;
            setupList(getView());
        }else{
            showErrorDialog();
        }
    }

    @Override
    public String getTagEstadistica() {
        return "Nuevo_Aviso_Ubicacion";
    }

    public void setAviso(Aviso aviso) {
        this.aviso = aviso;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.view_location_picker, container, false);

        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);

        listView = view.findViewById(R.id.expandable_list);

        // The list applies the bottom window inset as its own padding
        ViewCompat.setOnApplyWindowInsetsListener(listView, (v, insets) -> applyWindowInsets(v, insets));

        if (aviso == null) {
            // A fragment rebuilt by the system has no notice to place, so it leaves the screen.
            metroActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        // Loading starts only once the list view is found; results return through onLoaded.
        metroActivity.getSyncManager().cargarAvisos(metroActivity, aviso.getEstacion().getId(), this);
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
}
