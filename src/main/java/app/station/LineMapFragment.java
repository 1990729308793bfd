/*
 * Shows one metro line: its icon, its origin and destination text, a map image and, when the
 * current trip holds status situations for the line, a list of those situations. onViewCreated
 * reads the situations first, because loadMapImage and setupFooter both branch on them. With
 * situations, the map goes into a separately inflated footer that setupFooter appends under the
 * situation list. Without them, the map view in the fragment layout is used and the list gets no
 * adapter. The map comes from a stored cloud file when one exists, otherwise from a bundled
 * drawable.
 */
package app.station;

import app.base.BaseMetroListFragment;
import app.media.AttachmentUtils;
import app.media.ViewUtils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ServiceListAdapter;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.views.ScalableImageView;

import java.io.File;
import java.util.List;

public class LineMapFragment extends BaseMetroListFragment {
    private ImageView lineIcon;

    private Linea line;

    private TextView routeText;

    /**
     * Inflated by loadMapImage only when situations is non-null, and attached by setupFooter, so
     * it stays null whenever there are no situations.
     */
    View footerView;

    /**
     * Situations of this line taken from the current trip's line status; stays null when the trip,
     * its status map or this line's entry is missing.
     */
    List situations;

    /**
     * The line must be set before the view is created, because onViewCreated reads it directly;
     * a fragment rebuilt by the system pops itself instead.
     */
    public static LineMapFragment newInstance(Linea line) {
        LineMapFragment fragment = new LineMapFragment();
        fragment.setLine(line);
        return fragment;
    }

    private void setupReportButton(View view) {
        view.findViewById(R.id.activity_lineamapa_boton_reportar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The click goes to the activity's onIndexedItem with a resource-id key and no
                // item; the activity decides what that key opens.
                LineMapFragment.this.metroActivity.onIndexedItem(2131886489, null);
            }
        });

    }

    /**
     * Runs after loadMapImage, which inflates footerView only in the situations case, so the
     * footer added here is never null.
     */
    private void setupFooter() {
        if (this.situations != null) {
            // The footer is added before the adapter is set, an order ListView requires on older
            // platform versions.
            getListView().addFooterView(this.footerView);
            setListAdapter(new ServiceListAdapter(this.metroActivity, this.situations));
            return;
        }
        setListAdapter(null);
    }

    /**
     * Picks the image view from the footer or from the fragment layout, matching what setupFooter
     * will show, then fills it.
     */
    private void loadMapImage(View view) {
        Drawable image;
        ScalableImageView scalableImageView;
        if (this.situations != null) {
            this.footerView = LayoutInflater.from(this.metroActivity).inflate(R.layout.content_lineamapa, (ViewGroup) null);
            scalableImageView = (ScalableImageView) this.footerView.findViewById(R.id.lineamapa_imagen);
        } else {
            scalableImageView = (ScalableImageView) view.findViewById(R.id.lineamapa_imagen);
        }
        ContenidoNube cloudMap = new ContenidoNube(Archivo.TipoArchivo.MAPA_LINEA);
        cloudMap.setId(this.line.getId());
        File mapFile = AttachmentUtils.getCloudFile(cloudMap, cloudMap.obtenerNombreFichero(), this.metroActivity);
        // With no stored file, a bundled drawable is used; its name joins the map type's file-name
        // prefix with the lowercased line id, so an id of "L1" contributes "l1".
        if (mapFile == null || !mapFile.exists()) {
            MetroApplication metroApplication = (MetroApplication) this.metroActivity.getApplication();
            int drawableId = ResourceUtils.getDrawableId(getActivity(), cloudMap.getTipo().nombreFichero + this.line.getId().toLowerCase());
            image = this.metroActivity.getResources().getDrawable(drawableId);
        } else {
            // A stored file is decoded into a bitmap and wrapped with the activity's resources so
            // it is drawn at the screen density.
            image = new BitmapDrawable(this.metroActivity.getResources(), BitmapFactory.decodeFile(mapFile.getAbsolutePath()));
        }
        scalableImageView.setImageDrawable(image);
        scalableImageView.setVisibility(View.VISIBLE);
        scalableImageView.setContentDescription(getString(ResourceUtils.getMapLineDescriptionId(getContext(), this.line.getId())));
    }

    public void setSelectedItem(Object selectedItem) {
    }

    public Linea getLine() {
        return this.line;
    }

    public void setLine(Linea line) {
        this.line = line;
    }

    @Override
    public String getTagEstadistica() {
        return "Mapa_De_Linea";
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lineamapa, container, false);
    }

    public void onPause() {
        super.onPause();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.line == null) {
            // A fragment rebuilt by the system has no line to show, so it leaves the screen.
            this.metroActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        this.lineIcon = view.findViewById(R.id.lineamapa_linea_icono);
        this.lineIcon.setImageResource(ResourceUtils.getLineaIconId(this.metroActivity, this.line));
        this.routeText = view.findViewById(R.id.lineamapa_texto);
        this.routeText.setText(ViewUtils.fromHtml(this.line.obtenerOrigenYDestinoConSaltoLinea()));
        EstadoLinea estadoLineas = null;
        // The trip and its status map are both checked before the status is looked up by this
        // line's id.
        if (((MetroApplication) this.metroActivity.getApplication()).getCurrentTrip() != null && ((MetroApplication) this.metroActivity.getApplication()).getCurrentTrip().getEstadoLineas() != null) {
            estadoLineas = (EstadoLinea) ((MetroApplication) this.metroActivity.getApplication()).getCurrentTrip().getEstadoLineas().get(this.line.getId());
        }
        if (estadoLineas != null) {
            this.situations = estadoLineas.getSituaciones();
        }
        // Order matters: situations must be known before loadMapImage and setupFooter, and
        // setupFooter relies on the footer that loadMapImage inflated.
        loadMapImage(view);
        setupFooter();
        setupReportButton(view);
        this.metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }
}
