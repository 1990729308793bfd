/*
 * Checks how TeleindicadorView switches one board between showing a wait and showing a status
 * message. The same view gets a board with waits of 3 and 9 minutes, then one with -1 for both.
 * The test reads the destination text, the status text and the visibility of the results view.
 */
package es.eltara.metroandroid.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeleindicadorViewTest {

    /**
     * Only proximo and siguiente vary between calls; every other constructor argument is fixed, so
     * the view's change can come only from the two waits.
     */
    private static InfoTeleindicador board(int proximo, int siguiente) {
        return new InfoTeleindicador(1, "Línea 1", 103, 103, "Plaza de la Villa", 1, "Los Olivos", proximo, siguiente,
                "2026-12-16T10:00:00.000UTC", "2026-12-16T10:00:00.000UTC", 0);
    }

    @Test
    public void aPlatformWithNoMoreTrainsShowsNoNextDeparturesInsteadOfAWait() {
        TeleindicadorView view = new TeleindicadorView(RuntimeEnvironment.getApplication());
        // Looked up once and reused, since both setStopTime calls update the same view instance.
        TextView status = view.findViewById(R.id.status_text);

        // A normal board first, so the later assertions prove the view turns the status back on
        // and hides the results after having shown a wait.
        view.setStopTime(board(3, 9), false);
        assertEquals("3 min", ((TextView) view.findViewById(R.id.destination_text)).getText().toString());
        assertEquals(View.INVISIBLE, status.getVisibility());

        // No next train on either count (the board sends no integer): no wait is shown.
        view.setStopTime(board(-1, -1), false);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("No hay próximas salidas", status.getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.results_view).getVisibility());
    }
}
