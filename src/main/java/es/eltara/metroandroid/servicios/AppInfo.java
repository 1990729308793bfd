package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Datos de la aplicación instalada.
 */
public abstract class AppInfo {

    /**
     * versionCode de la aplicación instalada; 0 si no se puede leer.
     */
    public static int getVersionCode(Context context) {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
