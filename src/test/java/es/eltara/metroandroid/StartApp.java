package es.eltara.metroandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Starts the app the way Android does, under Robolectric: {@code mvn -q test -Dtest=StartApp}.
 * The Application comes from the manifest, the LAUNCHER activity is started, the permission
 * answer is delivered, and each activity it opens is started in turn. The texts on screen are
 * printed and a screenshot is written under target/screenshots. The app's requests go to the
 * stand-in server (stubs/server), started on a free loopback port. Shared storage is mounted, as
 * on a device, so the cloud files the start downloads land there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("=== stand-in server " + StubServer.start() + " ===");
        // a device's shared storage is mounted; Robolectric reports it removed unless told
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Context ctx = app;
        System.out.println("=== application " + app.getClass().getName() + " ===");
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity shown = null;
        for (int step = 0; intent != null && step < 4; step++) {
            Class<? extends Activity> cls;
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("not in the build yet: " + intent.getComponent().getClassName());
                break;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            settle();
            shown = c.get();
            System.out.println("--- " + cls.getSimpleName() + " ---");
            for (String t : Screens.visibleTexts(shown)) {
                System.out.println("  " + t);
            }
            ShadowActivity sa = shadowOf(shown);
            ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
            if (asked != null && !shown.isFinishing()) {
                // the user allows what the app asks for
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                shown.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  (permissions granted: " + String.join(", ", asked.requestedPermissions) + ")");
            }
            Intent next = sa.getNextStartedActivity();
            if (next == null || !shown.isFinishing()) {
                break;
            }
            intent = next;
        }
        Dialog asked = ShadowDialog.getLatestDialog();
        if (asked instanceof AlertDialog && asked.isShowing()) {
            // the user accepts what the dialog asks (the download of the new cloud content)
            System.out.println("  dialog: " + String.join(" / ", Screens.visibleTexts(asked.getWindow().getDecorView())));
            ((AlertDialog) asked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        if (shown != null) {
            System.out.println("screenshot: " + Screens.screenshot(shown, "start-app").getAbsolutePath());
        }
        StubServer.stop();
    }

    /** Lets the startup tasks (real background threads) finish and deliver their results, 3 s at most. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
