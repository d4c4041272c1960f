package ralrotix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ralrotix.mobile.fragment.MainFragment;

public class ReaderActivity extends AppCompatActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        IntentResult getResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (getResult != null) {
            if (getResult.getContents() == null) {
                Toast.makeText(this, "스캔을 취소하셨습니다", Toast.LENGTH_LONG).show();
            } else {
                MainFragment.sendScanResult(getResult.getContents());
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


        IntentIntegrator scanInt = new IntentIntegrator(this);

        scanInt.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanInt.setPrompt("Scan");

        scanInt.setCameraId(0);
        scanInt.setBeepEnabled(false);
        scanInt.setBarcodeImageEnabled(false);

        scanInt.initiateScan();
    }
}
