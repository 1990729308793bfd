/*
 * Shows one network map, chosen by TipoPlano. onCreate reads the type from the fragment arguments,
 * falling back to GENERAL. onViewCreated asks Preferences for the file name recorded for that map
 * type and derives the stored file name through ContenidoNube. If that file exists it is loaded
 * with Glide; otherwise the bundled drawable is shown. The type also supplies the statistics tag.
 */
package app.planos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import app.base.BaseMetroFragment;
import app.media.AttachmentUtils;
import app.prefs.Preferences;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;

/**
 * Network map (general or tourist): the image downloaded from the cloud content when there is
 * one, else the bundled placeholder.
 */
public class PlanoFragment extends BaseMetroFragment {

    /**
     * Each constant ties together the cloud file type looked up in Preferences, the bundled
     * drawable shown when nothing is downloaded, and the statistics tag.
     */
    public enum TipoPlano {
        GENERAL(Archivo.TipoArchivo.MAPA_GENERAL, R.drawable.plano_general, "Plano_General"),
        TURISTICO(Archivo.TipoArchivo.MAPA_TURISTICO, R.drawable.plano_turistico, "Plano_Turistico");

        final Archivo.TipoArchivo archivo;
        final int placeholder;
        final String tag;

        TipoPlano(Archivo.TipoArchivo archivo, int placeholder, String tag) {
            this.archivo = archivo;
            this.placeholder = placeholder;
            this.tag = tag;
        }
    }

    private static final String ARG_TIPO = "tipo";

    private TipoPlano tipo = TipoPlano.GENERAL;

    public static PlanoFragment newInstance(TipoPlano tipo) {
        PlanoFragment fragment = new PlanoFragment();
        fragment.tipo = tipo;
        Bundle args = new Bundle();
        // The type is also put in the arguments. A fragment recreated by the system is built with
        // the no-argument constructor, so the field would fall back to GENERAL without them.
        args.putSerializable(ARG_TIPO, tipo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the arguments or the key are missing, the GENERAL default stays.
        if (args != null && args.getSerializable(ARG_TIPO) != null) {
            tipo = (TipoPlano) args.getSerializable(ARG_TIPO);
        }
    }

    @Override
    public String getTagEstadistica() {
        return tipo.tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plano, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = view.findViewById(R.id.plano_imagen);
        // FileDownloadTask records a map by its name without extension; the stored file is
        // ContenidoNube.obtenerNombreFichero of that name.
        Archivo archivo = new Archivo(tipo.archivo);
        // Both map types are recorded by name, so the stored value is a String. It is null while
        // nothing has been downloaded.
        String fileName = (String) Preferences.loadValue(metroActivity, archivo, null);
        // The ContenidoNube here carries only the type and the name; it serves only to derive the
        // stored file name.
        File file = fileName == null ? null : AttachmentUtils.getCloudFile(archivo,
                new ContenidoNube(tipo.archivo, null, null, fileName, false).obtenerNombreFichero(), metroActivity);
        // A recorded name whose file is missing also falls back to the placeholder.
        if (file != null && file.exists()) {
            Glide.with(this).load(file).into(image);
        } else {
            image.setImageResource(tipo.placeholder);
        }
    }
}
