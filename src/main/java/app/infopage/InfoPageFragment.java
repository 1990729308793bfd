package app.infopage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;

/**
 * Information page about the metro, all of it in fragment_info_page.
 */
public class InfoPageFragment extends BaseMetroFragment {

    public static InfoPageFragment newInstance() {
        return new InfoPageFragment();
    }

    @Override
    public String getTagEstadistica() {
        return "Informacion_Pagina";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_page, container, false);
    }
}
