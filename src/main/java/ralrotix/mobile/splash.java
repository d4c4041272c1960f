/*
 * Splash screen that animates a logo and, after a 2000 ms delay, forwards to _gate with "param1"
 * and "param2" taken from the query of the launching URI. onCreate either requests storage
 * permission or posts the delayed forward itself; the permission result handler posts a forward in
 * both the granted and denied branches, the denied one after a toast. When the launching intent
 * has extras, the granted branch goes through onNewIntent instead, which passes on only the
 * extras' "param1".
 */
package ralrotix.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class splash extends Activity {
    /**
     * Created while the activity is being built on the main thread, so the posted runnables run on
     * the main thread.
     */
    private Handler handler = new Handler();
    int splashDelayMillis = 2000;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    int permissionRequestCode = 1;

    @SuppressLint("NewApi")
    private void requestStoragePermission() {
        Log.i("bb", "CheckPermission : " + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Both branches request the same two permissions with permissionRequestCode, so the flow
        // always continues in onRequestPermissionsResult; the second branch first shows a toast
        // when a rationale should be shown.
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission((Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)) {
            Log.e("bb", "permission deny");
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = "이 앱이 저장매체 사용 읽고 쓰기를 허용 하시겠습니까?";

                Toast.makeText(splash.this, message, Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.getLong("install_date", 0);
        Log.d("bbc", "x");

        if (Build.VERSION.SDK_INT >= 23000) {
            requestStoragePermission();
        } else {
            // After splashDelayMillis, a launching URI such as "...?param1=a&param2=b" gives "a"
            // and "b"; a missing parameter stays null and is still put as an extra.
            handler.postDelayed(new Runnable() {
                private String param1, param2;

                @Override
                public void run() {
                    if (getIntent() != null) {
                        Uri uri = getIntent().getData();
                        if (uri != null) {
                            param1 = uri.getQueryParameter("param1");
                            param2 = uri.getQueryParameter("param2");
                            Log.d("bb", uri.toString());
                            Log.d("bb", "param1=" + param1);
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(splash.this, _gate.class);
                    intent.putExtra("param1", param1);
                    intent.putExtra("param2", param2);

                    startActivity(intent);
                    // Called right after startActivity so this animation pair applies to the
                    // switch to _gate.
                    overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
                    finish();
                }
            }, splashDelayMillis);
        }
        // The content view is set after posting the runnable; it only runs after the delay, so the
        // layout is ready first.
        setContentView(R.layout.splash);
        Animation ani_appear = AnimationUtils.loadAnimation
                (this, R.anim.appear_from_left);
        ImageView iv = findViewById(R.id.imageView1);
        iv.startAnimation(ani_appear);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when extras are present; an intent without extras, for example one carrying
        // only a data URI, is ignored here.
        if (intent.getExtras() != null) {
            String param1 = intent.getExtras().getString("param1");
            Log.d("bb", "param1=" + param1);
            Intent intent1 = new Intent();
            intent1.setClass(splash.this, _gate.class);
            // Only "param1" is passed on; "param2" is not read on this path.
            if (param1 != null)
                intent1.putExtra("param1", param1);
            startActivity(intent1);
            overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Results follow the order of the request, so index 0 is read storage and index 1 is
            // write storage; both must be granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                handler.postDelayed(new Runnable() {
                    private String param1, param2;

                    @Override
                    public void run() {
                        if (getIntent() != null) {
                            Log.d("bb", "0");
                            Uri uri = getIntent().getData();
                            if (uri != null) {
                                Log.d("bb", "-1");
                                param1 = uri.getQueryParameter("param1");
                                param2 = uri.getQueryParameter("param2");
                                Log.d("bb", uri.toString());
                                Log.d("bb", "param1=" + param1);
                            }
                        }
                        // With extras, the launching intent goes through onNewIntent, which
                        // forwards only the extras' "param1" and drops the URI values read above.
                        if (getIntent().getExtras() != null) {

                            Log.d("bb", "1");
                            onNewIntent(getIntent());
                        } else {
                            Log.d("bb", "2");
                            Intent intent = new Intent();
                            intent.setClass(splash.this, _gate.class);
                            intent.putExtra("param1", param1);
                            intent.putExtra("param2", param2);
                            // This path starts _gate with the default transition, since no
                            // animation pair is set.
                            startActivity(intent);
                            finish();
                        }
                    }
                }, splashDelayMillis);
            } else {
                // A denial still leads to _gate after the same delay; only the toast tells the
                // user that file downloads will not work.
                Log.d("bb", "Permission always deny");
                String strMessage="거부하시어 파일다운로드 서비스는 불가능 합니다";
                Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    private String param1, param2;

                    @Override
                    public void run() {
                        if (getIntent() != null) {
                            Uri uri = getIntent().getData();
                            if (uri != null) {
                                param1 = uri.getQueryParameter("param1");
                                param2 = uri.getQueryParameter("param2");
                                Log.d("bb", uri.toString());
                                Log.d("bb", "param1=" + param1);
                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(splash.this, _gate.class);
                        intent.putExtra("param1", param1);
                        intent.putExtra("param2", param2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
                        finish();
                    }
                }, splashDelayMillis);
            }

        }

    }
}
