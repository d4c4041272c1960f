package ralrotix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ralrotix.mobile.fragment.MainFragment;

public class ReaderActivity extends AppCompatActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        c.a.c.z.a.b_2 getResult = c.a.c.z.a.a_2.h(requestCode, resultCode, data);

        if (getResult != null) {
            if (getResult.a() == null) {
                Toast.makeText(this, "스캔을 취소하셨습니다", Toast.LENGTH_LONG).show();
            } else {
                MainFragment.sendScanResult(getResult.a());
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        Button btn = (Button) findViewById(R.id.scan_btn);


        c.a.c.z.a.a_2 scanInt = new c.a.c.z.a.a_2(this);

        scanInt.l(c.a.c.z.a.a_2.g);
        scanInt.m("Scan");

        scanInt.k(0);
        scanInt.j(false);
        scanInt.i(false);

        scanInt.f();
    }
}
