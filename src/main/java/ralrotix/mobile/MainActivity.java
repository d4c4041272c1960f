package ralrotix.mobile;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import ralrotix.mobile.fragment.InfoFragment;
import ralrotix.mobile.fragment.MainFragment;
import ralrotix.mobile.fragment.SettingsFragment;

/**
 * Hosts the web screen, and from its options menu the settings and info screens in its place,
 * the message history, the QR generator and the toolbar screen.
 */
public class MainActivity extends AppCompatActivity {
    /** The "key" preferences, shared with the settings screen and the push service. */
    public static SharedPreferences preferences;
    /** The "param1" link this screen was started with; the web screen loads it. */
    public static String launchUrl;
    private ProgressBar progressBar;

    /**
     * Opens the link in another app, in a new task.
     */
    public static void openExternalUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, such as the application or a service.
        // Android refuses to start an activity from those without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows or hides the progress indicator while a screen waits for its data.
     */
    public void handlePayResult(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.main_progress);
        // This field is static and set on each creation, so code that reads it before this
        // screen's first onCreate sees null.
        preferences = getSharedPreferences("key", Context.MODE_PRIVATE);
        // Null when the screen was started without a "param1" extra.
        launchUrl = getIntent().getStringExtra("param1");
        SampleDetails.getInstance().mainActivity = this;
        // On recreation the fragment manager restores the shown screen itself. Replacing it here
        // as well would throw it away for a fresh web screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.main_container, new MainFragment()).commit();
        }
        handlePayResult(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 to 5 are the cases in onOptionsItemSelected, and the tests click by these
        // numbers.
        menu.add(0, 1, 0, "설정");
        menu.add(0, 2, 0, "정보");
        menu.add(0, 3, 0, "받은 메시지");
        menu.add(0, 4, 0, "QR 만들기");
        menu.add(0, 5, 0, "툴바 화면");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showFragment(new SettingsFragment());
                return true;
            case 2:
                showFragment(new InfoFragment());
                return true;
            case 3:
                startActivity(new Intent(this, Received_listviewActivity.class));
                return true;
            case 4:
                startActivity(new Intent(this, GeneratorActivity.class));
                return true;
            case 5:
                startActivity(new Intent(this, Main2Activity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Puts a screen in place of the web screen; back returns to it. */
    private void showFragment(Fragment fragment) {
        // Shown before the screen is placed; the settings and info screens hide it again once
        // their data has been handled.
        handlePayResult(true);
        // Kept on the back stack, so back pops to the web screen instead of closing the activity.
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment)
                .addToBackStack(null).commit();
    }
}
