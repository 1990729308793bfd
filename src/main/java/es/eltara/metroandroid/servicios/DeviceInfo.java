package es.eltara.metroandroid.servicios;

import android.os.Build;

/**
 * Utilidades para obtener datos del dispositivo
 */
public abstract class DeviceInfo {

    /**
     * Obtiene el nombre del dispositivo a partir del fabricante y el modelo, con la primera
     * letra en mayúscula.
     *
     * @return nombre identificativo del dispositivo
     */
    public static String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The prefix check is case-sensitive. When the model already starts with the manufacturer,
        // the model is used alone so the name is not doubled.
        if (model.startsWith(manufacturer)) {
            return CapitalizeUtils.capitalizeWords(model);
        } else {
            return CapitalizeUtils.capitalizeWords(manufacturer) + " " + model;
        }
    }
}
