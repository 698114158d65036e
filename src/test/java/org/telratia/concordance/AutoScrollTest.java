package org.telratia.concordance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telratia.concordance.service.TestHost;

/** A focused score field scrolls clear of the Next button and of the keyboard, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp")
public class AutoScrollTest {

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    @Test
    public void focusedFieldScrollsClearAndBack() {
        NewSectionScoresActivity screen = Robolectric.buildActivity(NewSectionScoresActivity.class).setup().get();
        View field = screen.findViewById(R.id.newMathScore);
        field.requestFocus();
        int nextToButton = screen.getScrollDelta();
        assertTrue(nextToButton > 0);
        // The host's part: Robolectric reports the focused view only when told.
        shadowOf(screen).setCurrentFocus(field);

        // The keyboard pushes the Next button up, then goes.
        View buttonLayout = screen.findViewById(R.id.nextButtonLayout);
        int left = buttonLayout.getLeft(), top = buttonLayout.getTop(), right = buttonLayout.getRight(), bottom = buttonLayout.getBottom();
        buttonLayout.layout(left, top - 100, right, bottom - 100);
        assertTrue(screen.getScrollDelta() > nextToButton);
        buttonLayout.layout(left, top, right, bottom);
        assertEquals(0, screen.getScrollDelta());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
