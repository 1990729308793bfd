package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.analytics.TrackerHelper;
import app.callbacks.IndexedCallback;
import app.media.ViewUtils;
import app.ui.menu.MenuFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.views.MetroBar;

/**
 * BaseMetroFragment Fragment base del que heredan los Fragment de la app.
 *
 */
public abstract class BaseMetroFragment extends AppCompatDialogFragment {

    /**
     * MetroActivity Osea la activity contenedora de este Fragment, castaeada a EltaRa activity.
     */
    protected EltaRaActivity metroActivity;
    /**
     *  Oyente, callback de los eventos de este Fragment al MetrOyente de las activitys contenedoras
     */
    protected IndexedCallback listener;

    /**
     * Below M the listener is also taken from the activity. A host that does not implement
     * IndexedCallback makes attaching fail with a ClassCastException naming the host.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                listener = (IndexedCallback) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + "Must implemetes details");
            }
        }
    }

    /**Necesario para agregar los oyentes correctamente al fragment**/
    @Override
    public void onAttach(Context context) {
        // Runs on every version, so the listener is assigned here even where the Activity overload
        // skips it.
        super.onAttach(context);
        try {
            listener = (IndexedCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "Must implemetes details");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // metroActivity is only assigned in onViewCreated, so onResume relies on the view having
        // been created while attached to an activity.
        TrackerHelper.reportScreen(metroActivity.getLocationManager(), getClass().getSimpleName(), getTagEstadistica());
    }

    public abstract String getTagEstadistica();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /////Establece estado de la metro bar y la activity
        metroActivity = (EltaRaActivity) getActivity();
        if (metroActivity != null) {
            // Status bar colour and bar setup are applied only while attached.
            metroActivity.getWindow().setStatusBarColor(ContextCompat.getColor(metroActivity, R.color.red_metro_bar));
            metroActivity.setupMetroBar();


        }
        ///Configura la MetroBar
        MetroBar metroBar = view.findViewById(R.id.metro_bar);
        if (metroBar != null) {
            // MenuFragment keeps its own left-button behaviour; in every other subclass the left
            // button goes back.
            if (!(this instanceof MenuFragment))
                metroBar.setLeftClickListener(v -> handleToolbarBack(v));

            ViewCompat.setOnApplyWindowInsetsListener(metroBar, (v, insets) -> applySystemInsets(v, insets));
        }

        ViewUtils.setupView(view);
    }
    /**
     * Vuelve atras al pulsar el boton izquierdo de la MetroBar
     *
     */
    private void handleToolbarBack(View v) {
        metroActivity.onBackPressed();
    }

    /*Asigna el padding izquierdo, superior y derecho de la MetroBar segun las barras del sistema
     */
    private static WindowInsetsCompat applySystemInsets(View v, WindowInsetsCompat insets) {
        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The bottom padding keeps the view's own value. The other three sides are overwritten
        // each time this runs, so padding set for them in the layout does not survive.
        v.setPadding(sysBars.left, sysBars.top, sysBars.right, v.getPaddingBottom());
        return insets;
    }


    /**
     *  Busca el boton y le asigna la accion de click
     *
     * @param buttonResId El identificador del boton desde R id
     * @param idMessage El identificador de la accion que se envia al oyente al pulsar el boton
     * @return El Boton encontrado con findViewById()
     *
     */
    protected Button bindButton(int buttonResId, int idMessage) {
        // Must be called after the fragment's view exists, since the button is looked up in it.
        Button button = getView().findViewById(buttonResId);
        bindClickAction(button, idMessage);
        return button;
    }
    /**
     *  Carga un recurso string desde android: es lo mismo que metroActivity.getString()
     *
     * @param resourceId El identificador del texto
     * @return Un String con ese mensaje
     *
     */
    protected String getResourceString(int resourceId) {

        return metroActivity.getResources().getString(resourceId);
    }
    /**
     * Crea el enlace en el click del boton con el mensaje correspondiente
     *
     * @param button: boton al que se le cuelga el click
     * @param actionId: mensaje de ese boton, se usa como callback
     *
     */
    protected void bindClickAction(Button button, final int actionId) {
        // Replaces any click listener the button already had.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends null as the data. listener is set in onAttach, and there is no null check
                // here.
                listener.onIndexedItem(actionId, null);
            }
        });
    }

    /**
     *  Crea el enlace en el click del boton con el mensaje correspondiente, y pasa un objeto ademas del callback
     * @param button: boton al que se le cuelga el click
     * @param actionId: mensaje de ese boton, se usa como callback
     * @param data: Objeto que enviar para que se procese en el callback
     *
     */
    protected void bindClickActionWithData(Button button,final int actionId, final Object data) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIndexedItem(actionId, data);
            }
        });
    }
}
