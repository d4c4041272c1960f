/*
 * Shows the push message history and the message that opened this screen. onCreate renders the
 * stored history as HTML in a text view, starts loading its images, and passes any launch extras
 * to onNewIntent. onNewIntent copies the message fields into instance fields, decodes the text,
 * starts an image download when an image URL is present, and asks FingerPushManager to check the
 * push. On success it shows the message in a dialog and resets the badge count to zero. When the
 * activity is destroyed while a web link is set, it starts MainActivity with that link.
 */
package ralrotix.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class Received_listviewActivity extends AppCompatActivity {

    private String msgTag = null;


    private String message = null;
    private String subject = null;
    private String imgUrl = null;
    private String weblink = null;
    private Bitmap bitmap;
    private ImageView dialogImage;
    private URL imageUrl;

    /**
     * Public and static, and set in onCreate, so they hold the view and text of the most recently
     * created instance.
     */
    public static TextView resultView = null;   //객체 변수 초기화
    public static SpannableStringBuilder cachedText = null; //객체 변수 초기화

    public Received_listviewActivity() {
    }


    /**
     * Builds the message dialog from the fields filled in by onNewIntent. The image gets the
     * bitmap only if the download has already finished; otherwise dialogImage keeps a reference so
     * ImageDownloadTask can set the picture later. OK finishes the activity, which leads to the
     * web-link hand-off in onDestroy, while Close only dismisses the dialog.
     */
    private void showMessageDialog() {

        final Dialog dialog = new Dialog(Received_listviewActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.setTitle("메시지");
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlide;
        final Button okButton = dialog.findViewById(R.id.hello);
        final Button closeButton = dialog.findViewById(R.id.close);
        final TextView tv_subject = dialog.findViewById(R.id.tv_subject);
        final TextView tv_message = dialog.findViewById(R.id.tv_message);
        final TextView tv_weblink = dialog.findViewById(R.id.tv_weblink);

        final ImageView img = dialog.findViewById(R.id.img);

        tv_subject.setText(subject);
        tv_message.setText(message);
        tv_weblink.setText(weblink);
        if (imgUrl != null) {
            img.setImageBitmap(bitmap);
            dialogImage = img;
        } else {
            img.setVisibility(View.GONE);
        }

        okButton.setEnabled(true);
        closeButton.setEnabled(true);

        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();

                                        }
                                    }
        );

        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               dialog.cancel();
                                           }
                                       }
        );

        dialog.show();
    }

    /**
     * Resolves a MAIN/LAUNCHER intent limited to this package and returns the class name of the
     * first match, or an empty string when none resolves.
     */
    private String getLauncherActivityClassName(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(getPackageName());

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(launchIntent, 0);
        if (activityList != null && activityList.size() > 0) {
            Log.d("bb", "getpackagemanager");
            return activityList.get(0).activityInfo.name;
        } else {
            Log.d("bb", "no getpackagemanager");
        }
        return "";
    }

    /**
     * Broadcasts the launcher badge update action with this package, its launcher class and the
     * count; onNewIntent passes 0 to clear the badge.
     */
    public void sendBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityClassName(context));
        intent.putExtra("badge_count", count);
        sendBroadcast(intent);
    }

    /**
     * Opens the image URL in whichever activity handles ACTION_VIEW; the public signature with a
     * View parameter lets a layout onClick attribute call it.
     */
    public void go_img_url(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgUrl));

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.received_listview);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        /* DB를 읽어서 재밌는 HTML 문서를 뽑아냅니다 */
        MoneyBookDbHelper helper;

        helper = new MoneyBookDbHelper(getApplicationContext(), "MoneyBook.db", null, 1);

        String hist = helper.buildHistoryHtml();
        // Html.fromHtml turns the markup into styled text and makes each img tag an image span;
        // that text and the view are then handed to UrlImageLoader.
        Spanned source = Html.fromHtml(hist);


        if (source instanceof SpannableStringBuilder)
            cachedText = (SpannableStringBuilder) source;
        else
            new SpannableStringBuilder(source);

        resultView = findViewById(R.id.result);
        resultView.setText(cachedText);

        UrlImageLoader imageLoader = new UrlImageLoader(resultView.getContext(), cachedText, resultView);
        imageLoader.execute();

        resultView.setLinksClickable(true);
        resultView.setAutoLinkMask(Linkify.ALL);


        // Launch extras go through onNewIntent, so the first message is handled the same way as
        // later ones delivered to a running instance.
        if (getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }

    }


    @Override
    protected void onDestroy() {

        // Whenever the activity is destroyed with a non-empty web link, MainActivity opens in a
        // new task with the link as param1, the same extra that _gate forwards.
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(weblink)) {
            intent.putExtra("param1", weblink);
            startActivity(intent);
        }

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        if (intent.getExtras() != null) {

            msgTag = intent.getExtras().getString("msgTag");
            message = intent.getExtras().getString("msg");
            subject = intent.getExtras().getString("title");
            weblink = intent.getExtras().getString("weblink");
            imgUrl = intent.getExtras().getString("imgUrl");
            String mode = intent.getExtras().getString("mode");
            String lCode = intent.getExtras().getString("lCode");

            Log.d("bb", "message=" + message);
            Log.d("bb", "subject=" + subject);
            Log.d("bb", "weblink=" + weblink);
            Log.d("bb", "imgUrl=" + imgUrl);
            // Only the message is URL-decoded; subject, weblink and imgUrl are used as received.
            try {
                message = URLDecoder.decode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            if (TextUtils.isEmpty(subject)) { // msgs에서 subject가 없으면, app_name으로.
                subject = getResources().getString(R.string.app_name);
            }

            // The download runs in the background alongside the push check, so either one may
            // finish first; onPostExecute covers the case where the dialog is already showing.
            if (imgUrl != null) {
                new ImageDownloadTask().execute(imgUrl);
            }

            // The dialog and the badge reset happen only after FingerPushManager reports success
            // for this tag, mode and lCode; on error only a log line is written.
            FingerPushManager.getInstance(this).checkPush(msgTag, mode, lCode, new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String serviceName, String serviceTag, JSONObject result) {
                    Log.d("Received_list", "onComplete=" + serviceName + serviceTag);

                    showMessageDialog();

                    sendBadgeCount(getApplicationContext(), 0);

                }

                @Override
                public void onError(String serviceTag, String result) {
                    Log.d("bb", "onError=" + serviceTag + result);

                }
            });


        }
    }

    /**
     * Downloads the image on a worker thread, reading the URL from the imgUrl field rather than
     * from params. A malformed URL or an I/O error is printed and leaves bitmap as it was, and
     * undecodable data makes decodeStream return null.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {

                imageUrl = new URL(imgUrl);
                URLConnection conn = imageUrl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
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
            // A dialog shown before the download finished gets the picture now.
            if (dialogImage != null) {
                dialogImage.setImageBitmap(bitmap);
            }
        }
    }

}
