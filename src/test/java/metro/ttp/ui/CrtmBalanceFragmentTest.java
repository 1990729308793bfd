/*
 * Opens the card-balance screen through the activity's indexed-item entry with prefix and number
 * preferences set. It optionally types a number, presses the query button and inspects the
 * fragment left in the router container. A stored ten-digit card is expected to open
 * CardInfoFragment, whose list shows the card's titles through CrtmTitleAdapter. A five-digit
 * number is expected to keep the query screen and raise the malformed-card toast.
 */
package metro.ttp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import metro.ttp.adapters.CrtmTitleAdapter;
import stubserver.StubServer;

/**
 * The balance of a card queried by its prefix and number.
 */
@RunWith(RobolectricTestRunner.class)
public class CrtmBalanceFragmentTest {

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline, so the balance query to the stub server completes within the
        // button click. It is set before the server starts and before any activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static EltaRaActivity query(String number) {
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        // Goes straight to the balance screen by its string id, bypassing the menus; null is
        // passed as the item argument.
        activity.onIndexedItem(R.string.nfc_balance_partial, null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shown(activity).getView();
        // With null nothing is typed; the first test relies on the fragment taking the saved card
        // number instead.
        if (number != null) {
            ((EditText) screen.findViewById(R.id.numero_tarjeta)).setText(number);
        }
        // Idling after the click lets the result replace the fragment in fragmentRouter before
        // shown() is read.
        screen.findViewById(R.id.consultar_boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(EltaRaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    @Test
    public void theSavedCardShowsItsContracts() {
        Preferences.putString(RuntimeEnvironment.getApplication(), "prefijo_tarjeta_ttp", "001");
        Preferences.putString(RuntimeEnvironment.getApplication(), "numero_tarjeta_ttp", "0000012345");
        // 0000012345 has ten digits, unlike the 12345 of the refusal test below.
        EltaRaActivity activity = query(null);

        assertTrue(shown(activity) instanceof CardInfoFragment);
        ListView list = shown(activity).getView().findViewById(android.R.id.list);
        ListAdapter titles = list.getAdapter();
        assertTrue(titles instanceof CrtmTitleAdapter);
        // Two titles are expected; index 1, the second, is the season ticket checked below.
        assertEquals(2, titles.getCount());
        // Builds row 1 straight from the adapter with no convertView, so the check does not depend
        // on which rows the ListView has laid out.
        View season = titles.getView(1, null, list);
        assertEquals("Abono Joven", ((TextView) season.findViewById(R.id.name_view)).getText().toString());
        LinearLayout carga = season.findViewById(R.id.carga_concept_data_layout);
        assertEquals(3, carga.getChildCount());
        // The second of the three children is the use-by line: the label string, a space, then the
        // date.
        assertEquals(activity.getString(R.string.carga_uso_valor) + " 31-12-2030", ((TextView) carga.getChildAt(1)).getText().toString());
        // GONE rather than INVISIBLE, so this title's row reserves no space for a recharge
        // section.
        assertEquals(View.GONE, season.findViewById(R.id.recharge_layout).getVisibility());
    }

    @Test
    public void aNumberWithoutTenDigitsIsRefused() {
        Preferences.putString(RuntimeEnvironment.getApplication(), "prefijo_tarjeta_ttp", "001");
        // Only the prefix is stored and five digits are typed, so the screen must stay on the
        // query fragment.
        EltaRaActivity activity = query("12345");

        assertTrue(shown(activity) instanceof CrtmBalanceFragment);
        assertEquals(activity.getString(R.string.tarjeta_mal_formada), ShadowToast.getTextOfLatestToast());
    }
}
