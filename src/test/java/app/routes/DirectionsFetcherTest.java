package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectionsFetcherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theWalkingPathAnsweredByTheDirectionsServiceIsDrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Constructor<GoogleMap> constructor = GoogleMap.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        GoogleMap map = constructor.newInstance(context);
        LatLng from = new LatLng(39.927, -1.6351);
        LatLng to = new LatLng(39.927, -1.6);
        DirectionsFetcher fetcher = new DirectionsFetcher();

        assertTrue(fetcher.fetchRoute(map, context, new ArrayList<>(Arrays.asList(from, to)), "walking", false, "es", false));
        for (int i = 0; i < 500 && map.getPolylines().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, fetcher.getPolylines().size());
        assertEquals(Arrays.asList(from, to), map.getPolylines().get(0).getPoints());
    }
}
