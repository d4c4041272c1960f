/*
 * Robolectric tests of the screens reached from MainActivity's menu and of the smaller activities:
 * the settings and info fragments, the QR generator, the toolbar screen and the payment return
 * receiver. Menu screens are opened through open, which checks that the progress bar shows while
 * the fragment waits and is hidden once the main looper has run its pending work. The application
 * is cast to SampleDetails so the payment test can read the fields ResultRcvActivity sets on it.
 */
package ralrotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final SampleDetails app = (SampleDetails) RuntimeEnvironment.getApplication();

    /** Opens MainActivity's menu entry and waits for the screen's data. */
    private static MainActivity open(MainActivity main, int entry) {
        // Entry ids are those MainActivity gives its menu items, 1 for settings and 2 for info;
        // showFragment shows the bar before the transaction, and it is hidden only after the
        // looper runs, so both checks depend on idle coming between them.
        shadowOf(main).clickMenuItem(entry);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheDeviceAndKeepBothSwitches() {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        // Expected values are the build's version code and name, the device's OS release and
        // country; the switches start at their defaults, push on and ad push off.
        assertEquals("1", text(main, R.id.settings_txt_description_version_code));
        assertEquals("1.0", text(main, R.id.settings_txt_description_version_name));
        assertEquals(Build.VERSION.RELEASE, text(main, R.id.settings_txt_description_os_version));
        assertEquals(Locale.getDefault().getCountry(), text(main, R.id.settings_txt_description_country));
        assertTrue(((Switch) main.findViewById(R.id.settings_swtich_push)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.settings_swtich_ad_push)).isChecked());

        // Clicking each row flips its switch, and the new states are saved as "nomal_push_value"
        // and "ad_push_value" in the "key" preferences.
        main.findViewById(R.id.row_push).performClick();
        main.findViewById(R.id.row_ad_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("key", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("nomal_push_value", true));
        assertTrue(prefs.getBoolean("ad_push_value", false));

        // Opening again builds a new fragment, so the states it shows must come from what was
        // saved.
        open(main, 1);
        assertFalse("device info now says D", ((Switch) main.findViewById(R.id.settings_swtich_push)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.settings_swtich_ad_push)).isChecked());
        ((Switch) main.findViewById(R.id.settings_swtich_push)).setChecked(true);
        // An identity stored in the "fingerpush" preferences shows on the next opening, along with
        // the detail button.
        app.getSharedPreferences("fingerpush", Context.MODE_PRIVATE).edit().putString("identity", "kim").commit();
        open(main, 1);
        assertTrue(((Switch) main.findViewById(R.id.settings_swtich_push)).isChecked());
        assertEquals("kim", text(main, R.id.settings_txt_description_identity));
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_btn_detail).getVisibility());
    }

    @Test
    public void screensLeftBeforeThePushServerAnswersStayClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings, then info, are each popped before the looper runs; the bar must still end
        // hidden, so work finishing after its fragment left cannot leave it showing.
        for (int entry = 1; entry <= 2; entry++) {
            shadowOf(main).clickMenuItem(entry);
            main.getFragmentManager().executePendingTransactions();
            main.getFragmentManager().popBackStackImmediate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());
    }

    @Test
    public void infoListsTheAppReport() {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        ListView list = main.findViewById(R.id.listView);
        Map<String, String> rows = new HashMap<>();
        // Each row view's first child holds the key and its second the value; the report has five
        // distinct keys.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        assertEquals(5, rows.size());
        assertEquals("ralrotix", rows.get("appname"));
        assertEquals("A", rows.get("push"));
    }

    @Test
    public void screensStayEmptyWhenThePushServerFails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removing the app's own package makes its package lookup fail; info then has no adapter
        // at all and settings shows an empty version name.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        open(main, 2);
        ListAdapter none = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        assertNull(none);
        open(main, 1);
        assertEquals("", text(main, R.id.settings_txt_description_version_name));
    }

    /**
     * Copies the 200 by 200 pixels of the shown bitmap and decodes them with ZXing; the width
     * check guards the fixed size the decode relies on.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[200 * 200];
        assertEquals(200, qr.getWidth());
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrMakeEncodesTheTrimmedText() throws Exception {
        GeneratorActivity generator = Robolectric.buildActivity(GeneratorActivity.class).setup().get();
        EditText input = generator.findViewById(R.id.text);
        // Surrounding spaces are trimmed before encoding, and a blank input leaves the previous
        // code in place.
        input.setText("  hello qr ");
        generator.findViewById(R.id.gen_btn).performClick();
        assertEquals("hello qr", decode(generator.findViewById(R.id.image)));
        input.setText("second");
        generator.findViewById(R.id.gen_btn).performClick();
        assertEquals("second", decode(generator.findViewById(R.id.image)));
        input.setText(" ");
        generator.findViewById(R.id.gen_btn).performClick();
        assertEquals("nothing to encode keeps the last code", "second", decode(generator.findViewById(R.id.image)));
    }

    @Test
    public void toolbarScreenShowsTheSnackbar() {
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("ralrotix", toolbar.getTitle().toString());
        // The snackbar is attached to the window, so its text is looked up from the decor view
        // once the looper has run.
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        assertEquals("Replace with your own action",
                ((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void paymentReturnLinkIsRecordedOnTheApplication() {
        // The manifest routes this custom-scheme link to ResultRcvActivity, which finishes at once
        // after setting the flag and the address on the application.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("paysample://done?order=7"));
        assertEquals(ResultRcvActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(ResultRcvActivity.class, back).create().get().isFinishing());
        assertTrue(app.hasPayResult);
        assertEquals(back.getData(), app.payUri);

        // A link of another scheme still sets the flag but replaces the address with null.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/done"));
        assertTrue(Robolectric.buildActivity(ResultRcvActivity.class, other).create().get().isFinishing());
        assertTrue(app.hasPayResult);
        assertNull(app.payUri);
    }
}
