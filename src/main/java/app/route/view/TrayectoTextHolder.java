/*
 * Keeps the stop TextView of a row view, looked up once when constructed.
 */
package app.route.view;

import android.view.View;
import android.widget.TextView;

import es.eltara.metroandroid.R;

public class TrayectoTextHolder {

    private TextView texto;

    public TrayectoTextHolder(View vista) {
        texto = (TextView) vista.findViewById(R.id.trayecto_parada);
    }
}
