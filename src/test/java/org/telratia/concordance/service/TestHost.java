package org.telratia.concordance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.telratia.concordance.MainActivity;
import org.telratia.concordance.R;

import timber.log.Timber;

/**
 * The host's part in the tests: the data server stand-in, running the services the app starts,
 * and moving on to the screen an activity starts.
 */
public final class TestHost {

    public static final File DATA_SERVER = new File("stubs/data-server");
    private static Process server;

    public static void startDataServer() throws Exception {
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", DATA_SERVER.getPath())
                .redirectErrorStream(true)
                .redirectOutput(new File("target/data-server.log"))
                .start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("data server did not start");
    }

    /** Stops the server, if running, and the static Timber trees that outlive each test. */
    public static void tearDown() throws InterruptedException {
        Timber.uprootAll();
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Copies a file of the data server into the app's files, as a download would. */
    public static void install(Application app, String name, String as) throws IOException {
        Files.copy(new File(DATA_SERVER, name).toPath(), new File(app.getFilesDir(), as).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Opens the main screen with the data server's tables installed; its resume loads them. */
    public static ActivityController<MainActivity> mainWithData(Application app) throws IOException {
        install(app, "concordance.json", "concordance.json");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs each service started so far, as the host would, and delivers its broadcast. */
    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DataDownloadService.class, intent).create().get().onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pauses the current screen and starts the one its last started intent names. */
    public static <T extends Activity> ActivityController<T> moveOn(ActivityController<?> current, Class<T> next) {
        Intent intent = shadowOf(current.get()).getNextStartedActivity();
        if (intent == null || !next.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + next.getSimpleName() + " to start, got " + intent);
        }
        current.pause();
        return Robolectric.buildActivity(next, intent).setup();
    }

    /**
     * Up hands the host the parent that the manifest names (the host's part is not modelled), and
     * Start over opens the main screen on top of the task.
     */
    public static void checkUpAndStartOver(Activity screen, Class<? extends Activity> parent) {
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(parent.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());

        shadowOf(screen).clickMenuItem(R.id.action_startOver);
        Intent startOver = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), startOver.getComponent().getClassName());
        assertTrue((startOver.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
