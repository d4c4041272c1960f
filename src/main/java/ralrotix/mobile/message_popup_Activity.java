/*
 * Shows an incoming message in a dialog that cannot be cancelled, built from the intent extras
 * "msg", "title", "weblink" and "imgUrl". onCreate reads the extras, starts ImageLoadTask when an
 * image URL is given, and shows the dialog at once; the task downloads the bitmap on a background
 * thread and sets it on imageView when it finishes, since the dialog is normally up before the
 * image arrives. The detail button forwards the fields to MainActivity and closes this screen; the
 * close button only closes it.
 */
package ralrotix.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class message_popup_Activity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * message holds the URL-encoded text from the intent until showPopupDialog decodes it in
     * place.
     */
    private String message = null, title, extraArg, weblink, imgUrl;
    private URL imageUrl;
    /**
     * Written by ImageLoadTask on a background thread and read on the UI thread in onPostExecute
     * and showPopupDialog.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private Dialog dialog;
    private String logTag = "message_popup_Activity";

    private void showPopupDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.setTitle("메시지");
        // Back presses and outside touches do not close the dialog; only the two buttons do.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlide;

        Button detailButton = dialog.findViewById(R.id.hello);
        Button closeButton = dialog.findViewById(R.id.close);
        TextView subjectView = dialog.findViewById(R.id.tv_subject);
        TextView messageView = dialog.findViewById(R.id.tv_message);
        TextView weblinkView = dialog.findViewById(R.id.tv_weblink);
        imageView = dialog.findViewById(R.id.img);
        // A null or empty title falls back to the app name, and that name is also what the detail
        // button passes on.
        if (TextUtils.isEmpty(title))
            title = this.getResources().getString(R.string.app_name);
        Log.d("bb", "subject=" + title);
        try {
            // URLDecoder turns "+" into a space and %XX escapes into UTF-8 characters, so
            // "Hi%21+there" becomes "Hi! there".
            message=URLDecoder.decode(this.message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        subjectView.setText(title);
        
         messageView.setText(message);
        weblinkView.setText(weblink);
        Log.d(logTag, "imgUrl<==>" + imgUrl);
        // With an image URL the download has usually not finished yet, so the bitmap is still null
        // here and onPostExecute fills the view later; without one the view is hidden.
        if(imgUrl!=null)
            imageView.setImageBitmap(bitmap);
        else imageView.setVisibility(View.GONE);
        detailButton.setEnabled(true);
        closeButton.setEnabled(true);
        detailButton.setText("자세히 보기");

        //확인
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // "param1" is added only when a web link was given; the other extras are always
                // put, even when null.
                if(weblink!=null)
                intent.putExtra("param1", weblink);

                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("arg1",extraArg);
                intent.putExtra("file_url",imgUrl);
                // The dialog is cancelled and this screen finished before MainActivity starts;
                // startActivity still works from this context after finish.
                dialog.cancel();
                finish();
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Opens imgUrl in whatever app handles ACTION_VIEW; the View parameter is the form Android
     * needs for a method named in a layout's onClick attribute.
     */
    public void go_img_url(View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgUrl));
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_popup_);
        // getExtras() must not be null here, so this screen has to be started with extras.
        message = getIntent().getExtras().getString("msg");
        title = getIntent().getExtras().getString("title");
        weblink=getIntent().getExtras().getString("weblink");
        imgUrl = getIntent().getExtras().getString("imgUrl");
        if (imgUrl != null)
            new ImageLoadTask().execute(imgUrl);
        showPopupDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers the screen being destroyed while the dialog is still showing.
        dialog.dismiss();
    }

    public class ImageLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Reads the imgUrl field, not its argument; on a bad URL or a network error the trace is
         * printed and bitmap stays null.
         */
        @Override
        protected Void doInBackground(String... strings) {
            try {
                imageUrl = new URL(imgUrl);
                URLConnection conn = imageUrl.openConnection();
                conn.connect();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null when the data cannot be decoded as an image.
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
                Log.d(logTag, "noti image pass1");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Passing a null bitmap here clears the image view.
            if(imgUrl!=null)
            imageView.setImageBitmap(bitmap);
        }
    }
}
