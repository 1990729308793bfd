/*
 * Shows the HTML help text for one fare category, chosen by its displayed label. newInstance
 * stores the label in both a field and the arguments, and onCreate restores it from the arguments
 * when the fragment is rebuilt. onViewCreated builds fareMap from label to Archivo and selects the
 * entry for the label. It then loads that entry into a WebView, trying cloud text first and the
 * bundled raw resource second. The accessibility label gets special title handling. FareCategory
 * maps labels to statistics tags through tagFor.
 */
package info;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseMetroFragment;
import app.media.AttachmentUtils;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.views.MetroBar;

import java.util.HashMap;

public class FareInfoFragment extends BaseMetroFragment {

    /**
     * Bundle key for the category label, so the value survives fragment recreation.
     */
    private static final String ARG_CATEGORY = "category";

    /**
     * Holds a localized display label, such as the value of R.string.abonos, not an enum name.
     */
    private String category;
    /**
     * Stays null when the label has no fareMap entry; loadFareContent then does nothing.
     */
    private Archivo selectedFare;
    private MetroBar metroBar;
    /**
     * Raw map from localized label to Archivo, rebuilt on every onViewCreated by populateFares.
     */
    private HashMap fareMap;

    public enum FareCategory {
        TARIFAS(R.string.tarifas, "Informacion_Tarifas"),
        ABONOS(R.string.abonos, "Informacion_Abonos"),
        TARJETA_AZUL(R.string.tarjeta_azul, "Informacion_Tarjeta_Azul"),
        TURISTICOS(R.string.turisticos, "Informacion_Turisticos"),
        AEROPUERTO(R.string.aeropuerto, "Informacion_Aeropuerto");

        public final String tag;
        public final int resourceId;

        FareCategory(int resourceId, String tag) {
            this.resourceId = resourceId;
            this.tag = tag;
        }

        /**
         * Compares each constant's label in the activity's current resources with category. It
         * returns null when nothing matches, including for a null category and for the
         * accessibility label, which has no constant. For example, the R.string.aeropuerto text
         * yields "Informacion_Aeropuerto".
         */
        public static String tagFor(String category, Activity activity) {
            for (FareCategory type : values()) {
                if (activity.getResources().getString(type.resourceId).equals(category)) {
                    return type.tag;
                }
            }
            return null;
        }
    }

    /**
     * The keys are resolved in the current locale, so a category saved under another locale finds
     * no entry. Two resources with equal text would overwrite each other.
     */
    private void populateFares() {
        fareMap = new HashMap();
        fareMap.put(getResourceString(R.string.tarifas), new Archivo(Archivo.TipoArchivo.TARIFAS, R.raw.faq_tarifas));
        fareMap.put(getResourceString(R.string.abonos), new Archivo(Archivo.TipoArchivo.ABONOS, R.raw.faq_abonos));
        fareMap.put(getResourceString(R.string.tarjeta_azul), new Archivo(Archivo.TipoArchivo.TARJETA_AZUL, R.raw.faq_tarjeta_azul));
        fareMap.put(getResourceString(R.string.turisticos), new Archivo(Archivo.TipoArchivo.TURISTICOS, R.raw.faq_turisticos));
        fareMap.put(getResourceString(R.string.aeropuerto), new Archivo(Archivo.TipoArchivo.AEROPUERTO, R.raw.faq_aeropuerto));
        fareMap.put(getResourceString(R.string.accesibilidad), new Archivo(Archivo.TipoArchivo.ACCESIBILIDAD, R.raw.info_accesibilidad));
    }

    /**
     * Converts system bar insets into margins on v. For example, a 24px status bar gives topMargin
     * 24. The view's layout params must be MarginLayoutParams or the cast throws. Returning
     * CONSUMED stops the insets from reaching child views.
     */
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
     * The argument must be a String or null, or the cast throws. The copy in the arguments is the
     * one that survives recreation; the field does not.
     */
    public static FareInfoFragment newInstance(Object category) {
        FareInfoFragment fragment = new FareInfoFragment();
        fragment.setCategory(category != null ? (String) category : null);
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, fragment.category);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadFareContent(View rootView) {
        if (selectedFare != null) {
            WebView contentView = rootView.findViewById(R.id.infoTarifas_contenido);
            contentView.getSettings().setBuiltInZoomControls(true);
            contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Cloud text is looked up by the Archivo's file name. A null result falls back to the
            // raw resource id that the Archivo holds as its content.
            String text = AttachmentUtils.readCloudText(selectedFare, selectedFare.obtenerNombreFichero(), metroActivity);
            if (text == null) {
                text = AttachmentUtils.readRawResource(metroActivity, (Integer) selectedFare.getContenido(), "UTF-8");
            }
            if (text != null) {
                // The base URL points at the assets fonts folder, so relative references in the
                // HTML resolve there. If both reads return null, the WebView is left empty.
                contentView.loadDataWithBaseURL("file:///android_asset/fonts/", text, "text/html", "UTF-8", null);
            }
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getTagEstadistica() {
        // May return null; see tagFor.
        return FareCategory.tagFor(category, metroActivity);
    }

    //region Métodos vida
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null only when the fragment was recreated by the system rather than built
        // through newInstance, so the arguments are read only then.
        if (category == null && getArguments() != null) {
            category = getArguments().getString(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoView = inflater.inflate(R.layout.fragment_fare_info, container, false);
        // Kept so onViewCreated can set the bar title for the accessibility page.
        metroBar = infoView.findViewById(R.id.toolbar);
        return infoView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener is set before super.onViewCreated, so it is in place before anything done
        // there can request insets.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.cardContent), (v, insets) -> applyInsets(v, insets));
        super.onViewCreated(view, savedInstanceState);
        // Must run before the fareMap lookup below, which would otherwise fail on a null map.
        populateFares();
        TextView title = view.findViewById(R.id.tarifas_titulo);
        if (category != null) {
            title.setText(category);
            selectedFare = (Archivo) fareMap.get(category);
            loadFareContent(view);
        }
        // Calling equals on the resource string handles a null category. The accessibility page
        // hides the in-page title and shows its label in the toolbar instead.
        if (getResourceString(R.string.accesibilidad).equals(category)) {
            title.setVisibility(View.GONE);
            metroBar.setTitle(getString(R.string.accesibilidad));
        }
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
    //endregion
}
