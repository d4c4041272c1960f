/*
 * Turns text typed into a field into a QR code image when the button is pressed. onCreate binds
 * the three views from the layout and installs a click listener. Each click reads and trims the
 * field, encodes it with ZXing into a 200 by 200 bit matrix, renders that matrix as a bitmap and
 * shows it in the image view.
 */
package ralrotix.mobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class GeneratorActivity extends AppCompatActivity {

    EditText inputField;
    Button generateButton;
    ImageView qrImage;
    /**
     * Holds the trimmed text from the latest click and is overwritten on each press.
     */
    String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator);

        inputField = findViewById(R.id.text);
        generateButton = findViewById(R.id.gen_btn);
        qrImage = findViewById(R.id.image);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText = inputField.getText().toString().trim();
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    BitMatrix matrix = writer.encode(inputText, BarcodeFormat.QR_CODE, 200, 200);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(matrix);
                    qrImage.setImageBitmap(bitmap);
                } catch (WriterException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
