package com.obdelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.session.MediaSession;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.huawei.hicar.stub.CarHostService;
import com.huawei.hicar.stub.CarMediaHost;
import com.huawei.hicarsdk.HostConnection;
import com.obdelia.letingsdk.core.SdkPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app here: the stub news server on loopback, the API setting pointed at it, then the
 * manifest's MAIN/LAUNCHER activity, or the activity or service named by -Dstart=<class>. The
 * main looper runs for -Dstart.seconds (default 8); activities the app starts meanwhile are
 * brought up in turn, and the one in front is drawn to target/start-<Activity>.png, with a dialog
 * it shows drawn over it. -Dstart.agreed=true starts as a later launch does: the agreement given
 * and the first run done. With -Dstart.host=true the car host stand-in is connected first and asks
 * the app to start its media; services started meanwhile are created too, and the host drives the
 * media session one holds.
 * <pre>mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=com.obdelia.X] [-Dstart.agreed=true] [-Dstart.host=true]</pre>
 * Not a test: surefire leaves it out of normal runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    { // from the start, so the server's address shows too
        ShadowLog.stream = System.out;
    }

    /**
     * The rule also waits for outstanding requests and image loads after the run, so the process
     * ends without work still running against a stopped server.
     */
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Robolectric's MediaPlayer plays any source as 3 s of media (the stub serves 3 s WAVs).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case. An
        // absent or other value keeps the first-launch path.
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.agreed")) {
            // Both flags are written as 1 to the "obdeliaData" preferences before any component
            // starts, so the splash reads them on its first pass.
            app.getSharedPreferences("obdeliaData", Context.MODE_PRIVATE).edit()
                    .putInt(SdkPreferences.hasAgreementKey, 1).putInt(SdkPreferences.hasLaunchedKey, 1).commit();
        }
        // With no host connected, host stays null, and drive returns null for every service.
        CarHostService host = Boolean.getBoolean("start.host") ? HostConnection.connect() : null;
        if (host != null) {
            host.sendMediaEvent(app.getPackageName(), "CallMediaStart");
            // The host stores the app's answer under EVENT_MEDIA_RESULT, and the line prints it as
            // it stands.
            System.out.println("StartApp: car host asked to start media: " + host.values.get(CarHostService.EVENT_MEDIA_RESULT));
        }
        CarMediaHost media = null;
        // An empty property means the launcher activity is used.
        String name = System.getProperty("start", "");
        PackageManager pm = app.getPackageManager();
        if (name.isEmpty()) {
            // getLaunchIntentForPackage returns null when the manifest declares no MAIN/LAUNCHER
            // activity. The run then stops with a hint.
            Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                System.out.println("StartApp: the manifest declares no MAIN/LAUNCHER activity; name one with -Dstart=<class>");
                return;
            }
            name = launch.getComponent().getClassName();
        }
        // The component takes the app's own package, so a class from another package is reported
        // as not declared.
        ComponentName component = new ComponentName(app, name);
        Intent intent = new Intent().setComponent(component);
        Activity front = null;
        // An activity entry is looked for first and a service entry second. The class is loaded by
        // name and cast unchecked, which the method-level SuppressWarnings covers.
        if (declared(pm, component, true)) {
            front = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        } else if (declared(pm, component, false)) {
            // The service is created and given one start command with flags 0 and start id 1, as a
            // first start would be.
            media = drive(host, Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().startCommand(0, 1).get());
        } else {
            System.out.println("StartApp: " + name + " is not an activity or service the manifest declares");
            return;
        }
        System.out.println("StartApp: started " + name);
        // The default of 8 seconds gives 80 steps. Each step advances the looper clock by 100 ms
        // and also sleeps 100 ms of real time, so network threads keep pace with the simulated
        // clock.
        long seconds = Long.getLong("start.seconds", 8);
        int heard = 0;
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Each step takes at most one started service. Intents without an explicit component,
            // or naming a service the manifest does not declare, are skipped.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null && declared(pm, service.getComponent(), false)) {
                System.out.println("StartApp: started " + service.getComponent().getClassName());
                Service created = Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1).get();
                // Only the first service that yields a media session is driven. Later services are
                // created but leave media unchanged.
                media = media == null ? drive(host, created) : media;
            }
            // heard counts the events already printed, so each step prints only the events
            // recorded since the last step.
            for (; media != null && heard < media.events.size(); heard++) {
                System.out.println("StartApp: car host got " + media.events.get(heard).first + " " + media.events.get(heard).second);
            }
            // At most one activity is brought up per step. The newest becomes front, and earlier
            // ones stay created but are no longer drawn.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && declared(pm, next.getComponent(), true)) {
                System.out.println("StartApp: started " + next.getComponent().getClassName());
                front = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                        .setup().get();
            }
        }
        // Metadata stays null until the app has published some to the session the host drives.
        if (media != null && media.metadata != null) {
            System.out.println("StartApp: car host shows " + media.metadata + " " + media.state);
        }
        // front is null only when a service was named and no activity started during the run.
        if (front == null) {
            System.out.println("StartApp: no screen in front (a service was started)");
            return;
        }
        View decor = front.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a decor view that was never laid out still yields a
        // 1 by 1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            // With dimming, the screen is darkened as the window manager would do. dimAmount runs
            // from 0 to 1, so a value of 0.6 gives alpha 153 of black.
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            // The dialog is centred on the screen. For example, a 1080-wide bitmap and a 900-wide
            // dialog give a shift of (1080 - 900) / 2 = 90 px.
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, so under Maven the file lands in the
        // module's target folder, named after the front activity's simple class name.
        File png = new File("target", "start-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: screen of " + front.getClass().getName() + " written to " + png.getAbsolutePath());
    }

    /** With the car host connected, it takes over the media session a started service holds and opens its tab. */
    private static CarMediaHost drive(CarHostService host, Service service) throws Exception {
        // A null host yields an empty array, so the loop body never runs and null is returned.
        // Only fields declared by the service's own class are searched, not its superclasses.
        for (Field field : host == null ? new Field[0] : service.getClass().getDeclaredFields()) {
            // The first field whose declared type is exactly MediaSession is used, whatever its
            // name.
            if (field.getType() == MediaSession.class) {
                field.setAccessible(true);
                CarMediaHost media = new CarMediaHost(service, (MediaSession) field.get(service));
                media.clickTab("tab:0", true, false);
                return media;
            }
        }
        return null;
    }

    /**
     * The lookup uses the component's exact class name. NameNotFoundException, raised when the
     * manifest has no such entry, is the only way to get false.
     */
    private static boolean declared(PackageManager pm, ComponentName component, boolean activity) {
        try {
            if (activity)
                pm.getActivityInfo(component, 0);
            else
                pm.getServiceInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
