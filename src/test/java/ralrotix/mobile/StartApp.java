/*
 * Drives a whole app start under Robolectric for a person to watch. From splash it builds each
 * activity the previous one started, gives the main looper two seconds of time after each so timed
 * hand-offs fire, and prints each screen's name. When a screen starts nothing more, it prints the
 * URL the static web view last loaded and saves a PNG of that screen's window under target.
 */
package ralrotix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ralrotix.mobile.fragment.MainFragment;

/**
 * Starts the app as Android would: the application, the launcher activity (with the link given
 * as -Dlink, if any), then each activity it starts. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent next = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), splash.class));
        // The -Dlink system property, when set, becomes the launch intent's data, as a link
        // opening the app would.
        if (System.getProperty("link") != null) next.setData(Uri.parse(System.getProperty("link")));
        Activity screen = null;
        while (next != null) {
            // The class named by each started intent is loaded and checked to be an Activity
            // before it is built.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("web screen loaded: " + shadowOf(MainFragment.webView).getLastLoadedUrl());
        View decor = screen.getWindow().getDecorView();
        // NATIVE graphics mode on the class lets the decor view draw real pixels into this bitmap.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the last screen: target/start.png");
    }
}
