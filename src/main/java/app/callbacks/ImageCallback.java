/*
 * Three results share this listener: a Bitmap, an Adjunto paired with its Aviso, and a File.
 */
package app.callbacks;

import android.graphics.Bitmap;

import es.eltara.metroandroid.modelo.avisos.Adjunto;
import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.io.File;

public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);

    void onAdjuntoLoaded(Aviso aviso, Adjunto adjunto);

    void onFileReady(File file);
}
