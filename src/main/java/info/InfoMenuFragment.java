/*
 * Lists the information menu entries and chooses an action id for the selected entry.
 * onViewCreated builds a map from localized label to string resource id. It then loads the labels
 * from the R.array.info string array and hands them to MenuListAdapter. setSelectedItem looks up
 * the selected label in that map and falls back to the value stored under a null key.
 */
package info;

import app.base.BaseMetroListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.media.ViewUtils;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.adapter.MenuListAdapter;

public class InfoMenuFragment extends BaseMetroListFragment {

    /**
     * Maps localized labels to resource ids, which setSelectedItem uses as action ids. Several
     * labels share R.string.action_fare.
     */
    private HashMap iconByLabel;
    /**
     * HashMap allows one null key, so the fallback entry is stored under null.
     */
    private static final String fallbackKey = null;

    /**
     * Must run before setSelectedItem, which reads this map; onViewCreated calls it before the
     * adapter is set.
     */
    private void populateIcons() {
        iconByLabel = new HashMap();
        iconByLabel.put(metroActivity.getResources().getString(R.string.tarifas), R.string.action_fare);
        iconByLabel.put(metroActivity.getResources().getString(R.string.turisticos), R.string.action_fare);
        iconByLabel.put(metroActivity.getResources().getString(R.string.aeropuerto), R.string.action_fare);
        iconByLabel.put(metroActivity.getResources().getString(R.string.preguntas_frecuentes), R.string.action_help);
        iconByLabel.put(metroActivity.getResources().getString(R.string.plan_de_metro), R.string.action_fare);

        iconByLabel.put(metroActivity.getResources().getString(R.string.menu_accesibilidad), R.string.action_fare);
        iconByLabel.put(metroActivity.getResources().getString(R.string.alimentacion_bebe), R.string.action_fare);

        iconByLabel.put(fallbackKey, R.string.action_favorite);
    }

    private List loadMenuItems() {
        // Copied into an ArrayList so the adapter gets a mutable list rather than the resource
        // array; a null array gives a null list.
        String[] itemArray = metroActivity.getResources().getStringArray(R.array.info);
        List data = null;
        if (itemArray != null) {
            data = new ArrayList(itemArray.length);
            Collections.addAll(data, itemArray);
        }
        return data;
    }

    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.bottomMargin = systemWindowInsets.bottom;
        mlp.topMargin = systemWindowInsets.top;
        mlp.rightMargin = systemWindowInsets.right;
        mlp.leftMargin = systemWindowInsets.left;
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * The item's toString() must equal a label as written in populateIcons. For example, a label
     * not in the map gets R.string.action_favorite through the null-key entry. data must be
     * non-null.
     */
    @Override
    public void setSelectedItem(Object data) {
        String text = data.toString();
        Integer icon = (Integer) iconByLabel.get(text);
        if (icon == null) {
            //fallback
            icon = (Integer) iconByLabel.get(fallbackKey);
        }
        // Stored in the inherited actionId field.
        actionId = icon;
    }

    @Override
    public String getTagEstadistica() {
        return "Menu_Informacion";
    }

    //region Métodos vida
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setupView(view);
        // Same inset-to-margin handling as in FareInfoFragment: it needs MarginLayoutParams and
        // consumes the insets.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.cardContent), (v, insets) -> applyInsets(v, insets));
        super.onViewCreated(view, savedInstanceState);
        populateIcons();
        List menuItems = loadMenuItems();
        setListAdapter(new MenuListAdapter(metroActivity, menuItems));
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
    //endregion
}
