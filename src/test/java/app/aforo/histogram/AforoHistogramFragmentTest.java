/*
 * Checks the bar chart that opens when the activity is handed an AforoStation. A history of ten
 * readings is fed in, and the first data set must hold eight bars. Each bar's height is its
 * reading as a share of capacity, and its colour follows that level. AsyncTasks run inline and
 * StubServer answers the app, so one idle of the main looper settles each step before the chart is
 * read.
 */
package app.aforo.histogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.aforo.AforoControlInfo;
import es.eltara.metroandroid.modelo.aforo.AforoStation;
import stubserver.StubServer;

/**
 * The crowd-control history of a station as the station's panel opens it, with the bar count and
 * the disable threshold of the remote config (8 bars, 95 %).
 */
@RunWith(RobolectricTestRunner.class)
public class AforoHistogramFragmentTest {

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Builds one reading with a capacity of 200 and a fifteen-minute window; pasos over 200 is the
     * percentage, so 60 passes give 30 %.
     */
    private static AforoControlInfo reading(int pasos, long start) {
        AforoControlInfo info = new AforoControlInfo();
        info.setAforo(200);
        info.setPasos(pasos);
        info.setAplicaConteo(true);
        info.setFechaInicio(new Date(start));
        info.setFechaFin(new Date(start + 15 * 60000));
        return info;
    }

    @Test
    public void barsTakeTheColourOfTheirLevelAndHideWhatPassesTheThreshold() throws Exception {
        // Runs AsyncTasks on the calling thread, so their results are already posted when the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        // Drains the work queued by the activity's startup before the station is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // 30 %, 75 %, 125 % (25 % over, under the threshold: shown as 100), 225 % (over it)
        List<AforoControlInfo> history = new ArrayList<>();
        int[] passes = {60, 150, 250, 450, 60, 60, 60, 60, 60, 60};
        for (int i = 0; i < passes.length; i++) {
            // Each reading starts fifteen minutes before the previous one, counting back from a
            // fixed instant, so the list runs newest first and its head is also used as the
            // current reading.
            history.add(reading(passes[i], 1797400000000L - i * 15 * 60000L));
        }
        AforoStation station = new AforoStation();
        station.setHistorico(history);
        station.setInfoControlAforoAhora(history.get(0));
        activity.onIndexedItem(R.string.bundle_key_aforo_info_station, station);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof AforoHistogramFragment);
        BarDataSet bars = ((BarChart) shown.getView().findViewById(R.id.chart)).getData().getDataSets().get(0);
        // Ten readings give eight bars, so the chart shows only part of the history.
        assertEquals(8, bars.getEntryCount());
        assertEquals(30f, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals(100f, bars.getEntryForIndex(2).getY(), 0f);
        // The 450-pass reading is 225 %, past the threshold, and is expected as 101 instead of its
        // own height, while the 125 % bar above was expected as 100.
        assertEquals(101f, bars.getEntryForIndex(3).getY(), 0f);
        // The colours of the first three levels are compared by raw resource id, and the fourth by
        // its named colour.
        assertEquals(ContextCompat.getColor(activity, 2131100448), bars.getColor(0));
        assertEquals(ContextCompat.getColor(activity, 2131100446), bars.getColor(1));
        assertEquals(ContextCompat.getColor(activity, 2131100447), bars.getColor(2));
        assertEquals(ContextCompat.getColor(activity, R.color.aforo_chart_bar_soft_blue), bars.getColor(3));
    }
}
