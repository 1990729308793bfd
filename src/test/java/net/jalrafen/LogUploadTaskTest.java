/*
 * Sets the registration id on the application context and checks that LogUploadTask.sendLog
 * returns true for one token and false for another. The stub server is started once for the class.
 */
package net.jalrafen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import es.eltara.metroandroid.servicios.RegistroHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The log upload of a web user (MessageUtils): accepted for a registered device, refused otherwise. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theServerTakesTheLogOfARegisteredDeviceOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // The registration id is read from the context, so this token is what the next upload
        // sends.
        RegistroHelper.setRegistrationId(context, "token-prueba-1");
        assertTrue(new LogUploadTask(context, "registro de prueba").sendLog());

        // Overwrites the id on the same context; a new task is built after the change, so the
        // refused upload carries this token.
        RegistroHelper.setRegistrationId(context, "token-desconocido");
        LogUploadTask refused = new LogUploadTask(context, "registro de prueba");
        assertFalse(refused.sendLog());
    }
}
