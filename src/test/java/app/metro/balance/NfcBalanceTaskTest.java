/*
 * Exercises the NFC balance flow under Robolectric: a test opens the NFC balance screen, delivers
 * a tag-discovered intent carrying a StandInCard tag, and checks which fragment or dialog follows.
 * Setup enables NFC hardware and the NFC system feature and starts StubServer, which answers the
 * card-reading service. The StandInCard.Reader shadow sends each IsoDep command the app issues to
 * the card last tapped. When a test passes a reply, tap starts its own HttpServer on the loopback
 * interface and points StubServer.PROPERTY at it, so that JSON becomes the service's answer;
 * tearDown stops that server and clears the static field.
 */
package app.metro.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import metro.ttp.adapters.LatTitleAdapter;
import metro.ttp.ui.CardInfoFragment;
import metro.ttp.ui.NfcBalanceFragment;
import stubserver.StubServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A card tapped while the NFC balance screen is on top: the app relays the service's commands to
 * the stand-in card and shows the balance the service returns, or the read error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Reader.class)
public class NfcBalanceTaskTest {

    /**
     * Static so the static tap helper can set it and tearDown can stop it; it stays null when a
     * test relies on StubServer alone.
     */
    private static HttpServer cardReading;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both the adapter's hardware flag and the package manager's feature are set, so a check
        // of either finds NFC present.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Only tests given a reply start this server; stop(0) closes it without waiting for
        // exchanges in progress.
        if (cardReading != null) {
            cardReading.stop(0);
            cardReading = null;
        }
    }

    /**
     * Taps with StubServer's own card-reading answer.
     */
    private static EltaRaActivity tap(StandInCard card) throws IOException {
        return tap(card, null);
    }

    /** With a reply, the card reading is answered with it at once instead of by the stand-in. */
    private static EltaRaActivity tap(StandInCard card, String reply) throws IOException {
        // The controller is kept to deliver the tag intent to this same activity later.
        ActivityController<EltaRaActivity> controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        EltaRaActivity activity = controller.get();
        // Enables this activity's NFC adapter before the balance screen opens.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        // Opens the NFC balance screen by its label id, with no payload.
        activity.onIndexedItem(R.string.lbl_consulta_saldo_ttp, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof NfcBalanceFragment);
        if (reply != null) {
            // Port 0 takes a free port, read back below for the URL; a backlog of 0 takes the
            // system default.
            cardReading = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Every request under /middlelat/ gets the same reply and a JSESSIONID cookie,
            // whatever command it carries.
            cardReading.createContext("/middlelat/", exchange -> {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S1; Path=/");
                // The length is the UTF-8 byte count, not the string length, because the reply can
                // hold accented characters such as the ú of Metrobús.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            cardReading.start();
            // The app reads its base URL from StubServer.PROPERTY, so the card reading now goes to
            // this server.
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + cardReading.getAddress().getPort());
        }
        // newIntent delivers the discovered tag to the running activity; card.tap() also makes
        // this card the one the IsoDep shadow answers for.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tap()));
        // Runs the card reading and the screen change it leads to.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(EltaRaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedCardShowsItsMultiTripAndSeasonTitles() throws IOException {
        EltaRaActivity activity = tap(new StandInCard(StandInCard.TRANSPORT_APP, "0010000012345"));

        Fragment card = shown(activity);
        assertTrue(card instanceof CardInfoFragment);
        assertEquals(activity.getString(R.string.header_multi_title), text(card.getView(), R.id.txtTypeCard));
        ListView list = card.getView().findViewById(android.R.id.list);
        ListAdapter titles = list.getAdapter();
        assertTrue(titles instanceof LatTitleAdapter);
        // Two titles: the multi-trip one first, the season one second.
        assertEquals(2, titles.getCount());

        View multiTrip = titles.getView(0, null, list);
        assertEquals("Metrobús 10 viajes", text(multiTrip, R.id.name_view));
        assertEquals("7", text(multiTrip, R.id.trip_count_view));
        // A multi-trip row labels its count as trips available; the season row below labels days
        // remaining.
        assertEquals(activity.getString(R.string.viajes_disponibles), text(multiTrip, R.id.type_label));

        View season = titles.getView(1, null, list);
        assertEquals("Abono Joven", text(season, R.id.name_view));
        assertEquals("A-C2", text(season, R.id.zones_view));
        assertEquals(activity.getString(R.string.dias_restantes), text(season, R.id.type_label));
        // The service's yyyy-MM-dd dates are shown as dd-MM-yyyy.
        assertEquals("01-12-2026", text(season, R.id.valid_since_value));
        assertEquals("31-12-2030", text(season, R.id.valid_until_value));
        // The validate-until value is hidden on this season row.
        assertEquals(View.GONE, season.findViewById(R.id.validate_until_value).getVisibility());

        // The info button opens the card detail as a DialogFragment tagged Mas_Info_Tarjeta.
        card.getView().findViewById(R.id.infoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Mas_Info_Tarjeta")).getDialog();
        // Series and expiry are shown as the label resource, a space, then the value; the expiry
        // date is also in dd-MM-yyyy.
        assertEquals(activity.getString(R.string.serie_tarjeta_chip) + " 04A1B2C3D4E5F6", text(detail.getWindow().getDecorView(), R.id.series));
        assertEquals(activity.getString(R.string.caducidad) + " 15-01-2034", text(detail.getWindow().getDecorView(), R.id.expiry_time));
        // The detail's list holds a single item for this card.
        assertEquals(1, ((RecyclerView) detail.findViewById(android.R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void aCardWithoutTheTransportApplicationShowsTheReadError() throws IOException {
        // A card whose application id is not TRANSPORT_APP answers the SELECT with an error
        // status, and its GET DATA stays refused, so the number is never read.
        EltaRaActivity activity = tap(new StandInCard("F0000000000001", "0010000012345"));

        // The balance screen is left and the read error is shown.
        assertTrue(!(shown(activity) instanceof NfcBalanceFragment) && !(shown(activity) instanceof CardInfoFragment));
        // The read error is a DialogFragment tagged AlertDialog, its message in the content view.
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialog");
        assertNotNull(alert);
        // The message is the msg_error_tty string.
        assertEquals(activity.getString(R.string.msg_error_tty), text(alert.getDialog().getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void anErrorReplyWithABalanceButNoTitleListShowsTheBalance() throws IOException {
        // Like the service's other error replies it carries only its status (here with a null
        // description) beside the balance.
        EltaRaActivity activity = tap(new StandInCard(StandInCard.TRANSPORT_APP, "0010000012345"),
                "{\"status\":{\"code\":\"0020\",\"description\":null},\"balance\":{\"cardNumber\":\"0010000012345\",\"profiles\":[],"
                + "\"titMV1\":{\"name\":\"Metrobús 10 viajes\",\"titleId\":\"1010\",\"profileId\":\"1\",\"profileName\":null,\"validityZones\":null,\"trips\":7}}}");

        Fragment card = shown(activity);
        assertTrue(card instanceof CardInfoFragment);
        ListView list = card.getView().findViewById(android.R.id.list);
        // Despite the 0020 status and the empty profiles, the titMV1 title is still listed with
        // its 7 trips.
        assertEquals("7", text(list.getAdapter().getView(0, null, list), R.id.trip_count_view));
    }

    @Test
    public void aSeasonTitleWithoutProfilesOrChargeDatesShowsItsRechargeDates() throws IOException {
        // The recharge's first validation and start keys are named as the charge's are.
        EltaRaActivity activity = tap(new StandInCard(StandInCard.TRANSPORT_APP, "0010000012345"),
                "{\"status\":{\"code\":\"0000\"},\"titleList\":{\"controlDigit\":\"00\"},\"balance\":{\"cardNumber\":\"0010000012345\","
                + "\"titTemp\":{\"name\":\"Abono Joven\",\"titleId\":\"2010\",\"profileId\":\"2\",\"profileName\":null,\"validityZones\":\"A\","
                + "\"initRechargeDate\":\"2026-12-01\",\"firstDateValRecharge\":\"2026-12-03\"}}}");

        Fragment card = shown(activity);
        assertTrue(card instanceof CardInfoFragment);
        ListView list = card.getView().findViewById(android.R.id.list);
        // The titTemp title, with no profiles and only recharge dates, is the list's only row.
        View season = list.getAdapter().getView(0, null, list);
        // initRechargeDate fills valid since, turned from 2026-12-01 into 01-12-2026.
        assertEquals("01-12-2026", text(season, R.id.valid_since_value));
        // firstDateValRecharge is shown as the first validation date, 2026-12-03 as 03-12-2026.
        assertEquals("03-12-2026", text(season, R.id.first_validated_value));
    }
}
