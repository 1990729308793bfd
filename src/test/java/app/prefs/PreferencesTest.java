package app.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    @Test
    public void aDownloadedCampaignIsListedUnderItsStartDateAndAFailedBannerResetsItsRecord() {
        Context context = RuntimeEnvironment.getApplication();
        Archivo.TipoArchivo tipo = Archivo.TipoArchivo.PUBLICIDAD_FALDON;
        Date inicio = Archivo.crearFecha(1, 3, 2026);
        ArchivoPatrocinado campania = new ArchivoPatrocinado(inicio, null, false, "faldon.png", null, tipo, false);

        Preferences.saveValue(context, campania, "faldon.png");

        // What UpdateCheckTask.loadCampaigns reads back to delete the old campaigns.
        List<String> keys = Preferences.loadStringList(tipo.tag, context);
        assertEquals(1, keys.size());
        assertEquals(inicio, Preferences.parseDate(keys.get(0), tipo));
        assertEquals("faldon.png", Preferences.getPreferences(context).getString(keys.get(0), null));
        assertEquals("faldon.png", Preferences.loadValue(context, campania, null));

        Preferences.save(Preferences.buildEntry(campania, context), context);
        assertEquals("", Preferences.loadValue(context, campania, null));
    }
}
