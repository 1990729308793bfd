package app.callbacks;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

/**
 * Receives the file, its Ubicacion and a EltaRaActivity together.
 */
public interface CloudSyncCallback {
    void onCloudSyncRequested(ArchivoPatrocinado archivo, ContenidosNube.Ubicacion2 ubicacion, EltaRaActivity activity);
}
