/*
 * Pass-through activity that copies param1 and param2 from its launch intent into an intent for
 * MainActivity, starts MainActivity, and finishes immediately.
 */
package ralrotix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class _gate extends Activity {

    private String param1, param2;// 전달받은 값
    /**
     * Static and reused, so every launch shares it; each launch overwrites both extras and stores
     * null for any that is absent.
     */
    private static Intent forwardIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 전달된 데이터 받기
        Intent intent = new Intent(getIntent());
        param1 = intent.getStringExtra("param1");
        param2 = intent.getStringExtra("param2");

        Log.d("bb", "param11=" + param1);

        forwardIntent.setClass(this, MainActivity.class);
        forwardIntent.putExtra("param1", param1);
        forwardIntent.putExtra("param2", param2);

        startActivity(forwardIntent);

        //액티비티 종료시키기
        this.finish();

        super.onCreate(savedInstanceState);

    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            // Back finishes this activity and consumes the key.
            case KeyEvent.KEYCODE_BACK:

                finish();

                return true;
        }

        return super.onKeyDown(keycode, e);
    }


}
