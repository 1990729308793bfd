package app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;

/**
 * Help screen: the app's help text, all of it in fragment_help.
 */
public class HelpFragment extends BaseMetroFragment {

    @Override
    public String getTagEstadistica() {
        return "Ayuda";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
