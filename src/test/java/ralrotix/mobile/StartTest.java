package ralrotix.mobile;

import static org.junit.Assert.assertEquals;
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

import ralrotix.mobile.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches splash with the intent, runs past its delay and follows each started activity. */
    static MainActivity launch(Intent launch) {
        ActivityController<splash> splash = Robolectric.buildActivity(splash.class, launch).setup();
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

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?param1=http://localhost/page")));
        assertEquals("http://localhost/page", shadowOf(MainFragment.webView).getLastLoadedUrl());
    }
}
