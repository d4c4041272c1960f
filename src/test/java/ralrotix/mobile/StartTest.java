/*
 * Tests that a launch reaches the web screen and that the menu opens each screen. launch walks the
 * start chain by hand: splash, after its two-second delay, starts _gate, which is only created,
 * and _gate starts MainActivity, whose fragment loads its page into the static
 * MainFragment.webView that the assertions read.
 */
package ralrotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ralrotix.mobile.fragment.InfoFragment;
import ralrotix.mobile.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches splash with the intent, runs past its delay and follows each started activity. */
    static MainActivity launch(Intent launch) {
        ActivityController<splash> splash = Robolectric.buildActivity(splash.class, launch).setup();
        // Two seconds of looper time pass splash's delay; without them splash would not yet have
        // started _gate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toGate = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(_gate.class.getName(), toGate.getComponent().getClassName());
        _gate gate = Robolectric.buildActivity(_gate.class, toGate).create().get();
        Intent toMain = shadowOf(gate).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    @Test
    public void launcherReachesTheWebScreenWithTheSiteOrTheForwardedLink() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("http://localhost/", shadowOf(MainFragment.webView).getLastLoadedUrl());

        // A view link's param1 query value becomes the page loaded, while other query values such
        // as param2 reach MainActivity's intent as extras.
        MainActivity linked = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?param1=http://localhost/page&param2=b")));
        assertEquals("http://localhost/page", shadowOf(MainFragment.webView).getLastLoadedUrl());
        assertEquals("b", linked.getIntent().getStringExtra("param2"));
    }

    @Test
    public void menuOpensEachScreenAndBackReturnsToTheWebScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] screens = {Received_listviewActivity.class, GeneratorActivity.class, Main2Activity.class};
        // Entries 3 to 5 start activities rather than fragments, in the order of the screens
        // array.
        for (int entry = 3; entry <= 5; entry++) {
            shadowOf(main).clickMenuItem(entry);
            assertEquals(screens[entry - 3].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof InfoFragment);
        // Info was added with addToBackStack, so popping brings the web fragment back into the
        // container.
        assertTrue("back pops to the web screen", main.getFragmentManager().popBackStackImmediate());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }
}
