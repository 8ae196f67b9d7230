/*
 * Checks that launching the activity initialises the cover ad once and shows it only when 8000 ms
 * of main-looper time have passed.
 */
package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.garbebex.coverscreen.CoverAdComponent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The cover ad: set up at launch, shown 8 s later on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class CoverAdTest {
    @Test
    public void theAdShowsEightSecondsAfterLaunch() {
        Application activity = Robolectric.buildActivity(Application.class).create().get();
        // Creating the activity alone must init the ad without showing it.
        assertEquals(1, CoverAdComponent.initCount);
        assertEquals(0, CoverAdComponent.showCount);

        ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
        // At 7999 ms the delayed show is still pending.
        mainLooper.idleFor(Duration.ofMillis(7999));
        assertEquals(0, CoverAdComponent.showCount);
        // The last millisecond reaches 8000 ms, so the posted show runs exactly once.
        mainLooper.idleFor(Duration.ofMillis(1));
        assertEquals(1, CoverAdComponent.showCount);
        // Showing must not init the ad a second time.
        assertEquals(1, CoverAdComponent.initCount);
        assertFalse(activity.isFinishing());
    }
}
