/*
 * Has one method for the empty case and one carrying a ConfiguracionDescarga.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.nube.ConfiguracionDescarga;

public interface CloudItemCallback {
    void onCloudEmpty();

    void onCloudItemLoaded(ConfiguracionDescarga config);
}
