/*
 * Starts a barcode scan as soon as the activity is created, hands the decoded text to
 * MainFragment, and then closes. onCreate configures the ZXing integrator and starts the scanner,
 * whose outcome comes back through onActivityResult.
 */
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

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // A null result means the request was not a scan, so it goes to the default handling; a
        // cancelled scan only shows a toast and keeps this activity open.
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "스캔을 취소하셨습니다", Toast.LENGTH_LONG).show();
            } else {
                MainFragment.sendScanResult(result.getContents());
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

        Button btn = findViewById(R.id.scan_btn);


        IntentIntegrator integrator = new IntentIntegrator(this);

        // All barcode formats are accepted, and both the beep and the saving of the barcode image
        // are off.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan");

        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);

        integrator.initiateScan();
    }
}
