/*
 * Runs the occupancy screens of the main activity against the stub server, whose train positions
 * follow a fixed clock set through at(). The tall screen qualifier keeps every carousel row laid
 * out, so reading the RecyclerView's children sees the whole line. trains() collects the names of
 * the visible train slots row by row. The tests check the carousel against 06:07 and a timed
 * refresh at 06:13. They also check the car list of a train reached from the carousel, and the
 * empty car list of a node built by hand.
 */
package occupancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import stubserver.StubServer;

/**
 * The carousel of line 1 towards its end (via 2), opened from the list of line directions, as the
 * stand-in computes it from the clock: trains leave every 6 minutes off-peak and take 2 minutes
 * between stations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp")
public class CarouselFragmentTest {

    /**
     * Built in start() and taken through pause, stop and destroy in stop().
     */
    private ActivityController<EltaRaActivity> controller;

    @Before
    public void start() throws Exception {
        // Must run before the activity is built, so its tasks finish on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        // The clock is fixed before the activity exists, so the first data it loads already
        // reflect 06:07.
        at("06:07");
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private static void at(String time) {
        ZoneId zone = ZoneId.systemDefault();
        // Today's date at the given local time in the system zone. The stub server's clock stays
        // fixed there until at() is called again, so train positions do not drift while a test
        // runs.
        StubServer.setClock(Clock.fixed(LocalDate.now().atTime(LocalTime.parse(time)).atZone(zone).toInstant(), zone));
    }

    /** Runs what is posted, layout passes included. */
    private static void idle() {
        // idleFor advances Robolectric's main-looper clock by 100 ms, running posts delayed within
        // that window as well as pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    /** From the occupancy menu: the directions of the lines, then line 1 towards Los Olivos. */
    private Fragment openCarousel() {
        controller.get().onIndexedItem(R.string.tag_occupancy, null);
        idle();
        RecyclerView directions = shown().getView().findViewById(android.R.id.list);
        // Child 1 is the second direction row; the text assertion fails the test if the list order
        // changes.
        TextView lineOneTowardsItsEnd = directions.getChildAt(1).findViewById(R.id.text);
        assertEquals("Los Olivos", lineOneTowardsItsEnd.getText().toString());
        directions.getChildAt(1).performClick();
        idle();
        return shown();
    }

    /** Train slots shown, with the train names in the order of the line. */
    private static String trains(Fragment carousel) {
        RecyclerView list = carousel.getView().findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        // Only laid-out rows are children; the 2000dp height keeps all 13 on screen, so none are
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.train_name1, R.id.train_name2}) {
                TextView name = list.getChildAt(i).findViewById(id);
                // Visibility is tested on the name's parent, the slot shown or hidden as a whole,
                // not on the TextView.
                if (((View) name.getParent()).getVisibility() == View.VISIBLE) {
                    names.append(names.length() > 0 ? " " : "").append(name.getText());
                }
            }
        }
        return names.toString();
    }

    @Test
    public void showsTheTrainsOfTheDirectionAndRefreshesOnTheTimer() throws Exception {
        // Stored before the carousel opens, with a refresh interval of 1 second.
        Preferences.putInt(controller.get(), "seg_refresco_carrusel", 1);
        Fragment carousel = openCarousel();

        assertTrue(carousel instanceof CarouselFragment);
        RecyclerView list = carousel.getView().findViewById(android.R.id.list);
        // 13 stations, two nodes (station, stretch) per row
        assertEquals(13, list.getAdapter().getItemCount());
        // Row 0 is the first station of the direction.
        assertEquals("Puerta del Río", ((TextView) list.getChildAt(0).findViewById(R.id.stationName)).getText().toString());
        // 06:07: the 06:06 train is in the first stretch, the 06:00 one between stations 4 and 5
        assertEquals("102 101", trains(carousel));

        // At 06:13 the 06:00, 06:06 and 06:12 departures have run 13, 7 and 1 minutes. The newest
        // sits in the first stretch, so its name comes first in row order.
        at("06:13");
        // Real time must pass beyond the 1-second refresh interval; idle() then runs what the
        // refresh posted to the main thread.
        Thread.sleep(1500);
        idle();
        assertEquals("103 102 101", trains(carousel));
    }

    @Test
    public void aTrainOpensItsCarsWithOccupancyAndTemperature() {
        Fragment carousel = openCarousel();
        RecyclerView list = carousel.getView().findViewById(android.R.id.list);
        // Slot 2 of row 0 is the first stretch, which at 06:07 holds the 06:06 train.
        list.getChildAt(0).findViewById(R.id.train_icon2).performClick();
        idle();

        Fragment cars = shown();
        assertTrue(cars instanceof TrainCarsFragment);
        RecyclerView rows = cars.getView().findViewById(R.id.accident_list);
        assertEquals(6, rows.getAdapter().getItemCount());
        // Child count equals item count, so the loop below checks all six cars, not only the
        // visible ones.
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            assertTrue(((TextView) row.findViewById(R.id.TrainCarTemperature)).getText().toString().endsWith("ºC"));
            // at 06:07 the line is nearly empty: every car shows the low level
            Drawable icon = ((ImageView) row.findViewById(R.id.TrainCarIconImageOccupation)).getDrawable();
            assertEquals(R.drawable.ocupacion_coche_baja, shadowOf(icon).getCreatedFromResId());
        }
    }

    @Test
    public void aTrainWithoutCarsShowsNoCars() {
        // The nested classes are inner classes, so each instance is created through an outer one;
        // the train gets no cars.
        CarruselData.CarruselNode node = new CarruselData().new CarruselNode();
        node.train = node.new CarruselTrain();
        // Opens the car screen directly with the node as argument, bypassing the carousel.
        controller.get().onIndexedItem(R.string.tag_train_cars, node);
        idle();

        RecyclerView rows = shown().getView().findViewById(R.id.accident_list);
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
