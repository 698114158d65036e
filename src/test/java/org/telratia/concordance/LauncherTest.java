/*
 * Drives the welcome screen under Robolectric, starting it from the launch intent that the package
 * manager resolves for the app. Each test builds the screen through launch() and then follows one
 * path. The first start, with the data server up, draws the screen to a PNG, checks the build info
 * and follows the Start button's effects. A later start, with terms already accepted, goes on to
 * the main screen at once. The terms link starts a view intent only after some activity can handle
 * it. TestHost.tearDown resets the shared state after each test.
 */
package org.telratia.concordance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.github.tony19.timber.loggly.LogglyTree;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.telratia.concordance.service.TestHost;
import org.telratia.concordance.util.PreferencesHelper;

import timber.log.Timber;

/** Starts the app from the launcher its manifest names, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    /**
     * The application Robolectric creates for the run; the package manager and the preferences the
     * tests use are reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    /**
     * Fails first if the launch intent does not name WelcomeActivity, so each test starts from the
     * manifest's launcher entry; setup() then takes the screen through create, start and resume.
     */
    private ActivityController<WelcomeActivity> launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
    }

    @Test
    public void startShowsBuildInfoAndStartOpensMain() throws Exception {
        // The server has to be up before launch, so that the services started during launch reach
        // it when runStartedServices runs them afterwards.
        TestHost.startDataServer();
        assertTrue(app instanceof App);
        ActivityController<WelcomeActivity> welcome = launch();
        TestHost.runStartedServices(app);

        View screen = welcome.get().getWindow().getDecorView();
        // The decor view is sized by the 360x640dp xhdpi qualifiers, and native graphics mode
        // makes draw() render real pixels into the ARGB bitmap, which is then written under
        // target/ as a PNG; no assertion reads the image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("v1.0 - b3 - release",
                ((TextView) welcome.get().findViewById(R.id.buildInfo)).getText().toString());
        // The single tap must store the terms as accepted, start MainActivity and finish the
        // welcome screen, and the three asserts below check each of these.
        welcome.get().findViewById(R.id.startButton).performClick();
        assertTrue(PreferencesHelper.isTermsAccepted(app));
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        // Analytics and remote logging ran through the app's calls.
        assertTrue(Timber.forest().get(0) instanceof LogglyTree);
        // ShadowLog holds the lines logged during the test, and the content-view event for the
        // welcome screen has to appear among those under this tag.
        assertTrue(ShadowLog.getLogsForTag("Answers").toString().contains("content view: Welcome"));
    }

    @Test
    public void laterStartGoesStraightToMain() throws Exception {
        // With acceptance already stored, setup alone forwards to MainActivity and finishes the
        // welcome screen, with no tap at all.
        PreferencesHelper.markTermsAccepted(app);
        ActivityController<WelcomeActivity> welcome = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void termsLinkOpensTermsPageOnlyWhenAnAppCanShowIt() throws Exception {
        WelcomeActivity welcome = launch().get();
        View termsLink = welcome.findViewById(R.id.termsLink);
        // No activity resolves the view intent yet, so the click must start nothing rather than
        // fail.
        termsLink.performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.terms_and_conditions_link)));
        // Registers a placeholder activity for exactly that view intent, so the second click finds
        // a handler and starts the intent with the terms link string as its data.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        termsLink.performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost:8765/terms.html", started.getDataString());
    }
}
