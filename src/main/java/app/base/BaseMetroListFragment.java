/*
 * Base class for list screens. It binds the host as an IndexedCallback when attached, sets up the
 * MetroBar and the view once the view is created, and reports the screen in onResume. A list click
 * checks the row, stores that row's item, passes it to the subclass through setSelectedItem, and
 * then sends actionId with the item to the listener. onResume uses metroActivity, which is
 * assigned only in onViewCreated, so a view must have been created first.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.ListFragment;

import app.analytics.TrackerHelper;
import app.callbacks.IndexedCallback;
import app.media.ViewUtils;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.views.MetroBar;

/**
 * BaseMetroListFragment
 *
 * Clase base de los Fragments de la APP que tienen un ListView
 *
 */
public abstract class BaseMetroListFragment extends ListFragment  {

    /** Obeto seleccionado de la lista **/
    protected Object selectedItem;
    /** MetroActivity contenedora de este Fragmento**/
    protected EltaRaActivity metroActivity;
    /** Callback desde la activity contenedora**/
    protected IndexedCallback listener;
    /** Id de la accion que se ejecuatar si se selecciona algo de la lista **/
    protected int actionId;
    /**
     * Called on every list click with the item just stored in selectedItem, before the listener is
     * told.
     */
    public abstract void setSelectedItem(Object selectedItem);

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        listView.setItemChecked(position, true);
        selectedItem = listView.getItemAtPosition(position);
        setSelectedItem(selectedItem);
        if(listener != null){
            // getSelectedItem is read after setSelectedItem, so an override of it sees whatever
            // the subclass did; actionId stays 0 unless a subclass assigns it.
            listener.onIndexedItem(actionId, getSelectedItem());
        }
    }

    public Object getSelectedItem(){
        return this.selectedItem;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast is repeated here only below API 23; in either overload a host that does not
        // implement IndexedCallback throws ClassCastException naming the host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                listener = (IndexedCallback) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + "Must implemetes details");
            }
        }
    }

    public abstract String getTagEstadistica();


    @Override
    public void onAttach(Context context) {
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
        // metroActivity is set in onViewCreated, so this depends on a created view, and a null
        // metroActivity throws here.
        TrackerHelper.reportScreen(metroActivity.getLocationManager(), getClass().getSimpleName(), getTagEstadistica());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /////Establece estado de la metro bar y la activity
        metroActivity = (EltaRaActivity) getActivity();
        // getActivity returns null once the fragment is detached; the bar setup is then skipped
        // and metroActivity stays null for onResume and the back handler.
        if (metroActivity!=null) {
            metroActivity.setupMetroBar();
        }
        ///Configura la MetroBar
        MetroBar metroBar = (MetroBar) view.findViewById(R.id.metro_bar);
        if (metroBar!=null) {
            // Unlike BaseMetroFragment, which leaves MenuFragment out, every list fragment gets
            // the back handler.
            metroBar.setLeftClickListener(v -> handleToolbarBack(v));
            ViewCompat.setOnApplyWindowInsetsListener(metroBar, (v, insets) -> applySystemInsets(v, insets));
        }
        ViewUtils.setupView(view);

    }

    private static WindowInsetsCompat applySystemInsets(View v, WindowInsetsCompat insets) {
        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The view keeps its own bottom padding and takes left, top and right from the system
        // bars, so a 24 px status bar gives a top padding of 24. The insets are returned
        // unconsumed.
        v.setPadding(sysBars.left, sysBars.top, sysBars.right, v.getPaddingBottom());
        return insets;
    }

    private void handleToolbarBack(View v) {
        metroActivity.onBackPressed();
    }

}
