package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;

/**
 * "Acerca de" screen: the app's name and the installed version that EltaRaActivity passes in.
 */
public class AboutFragment extends BaseMetroFragment {

    private String version;

    public static AboutFragment newInstance(String version) {
        AboutFragment fragment = new AboutFragment();
        fragment.version = version;
        return fragment;
    }

    @Override
    public String getTagEstadistica() {
        return "Acerca_de";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView versionText = view.findViewById(R.id.about_version);
        versionText.setText(getString(R.string.about_version, version != null ? version : ""));
    }
}
