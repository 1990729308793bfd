/*
 * Shows a fixed schedule layout with no data of its own. Beyond inflating the view, it only
 * returns a constant statistics tag and opens the FALDON cloud item once the view is created.
 */
package info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

public class ScheduleInfoFragment extends BaseMetroFragment {

    //region Métodos vida
    @Override
    public String getTagEstadistica() {
        return "Informacion_Horario";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_info, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, the same order the other information fragments use.
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
    //endregion
}
