/*
 * Robolectric tests of the web screen. Before each test a MainActivity is set up, and the static
 * web view, its WebViewClient and WebChromeClient, and the JavaScript interface registered as
 * "Android" are read through the Robolectric shadows. Tests call those callbacks directly, as the
 * browser engine would, and check the intents started, dialogs shown, URLs loaded, downloads
 * queued, SMS sent and preferences saved. The helpers read the next started activity's data, idle
 * the looper before reading the last loaded URL, and click buttons of the latest alert dialog.
 */
package ralrotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import ralrotix.mobile.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ObservableWebView web;
    private WebViewClient client;
    private WebChromeClient chrome;
    private MainFragment.AndroidJsInterface bridge;

    @Before
    public void openTheWebScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = MainFragment.webView;
        // Clients are read from the shadow as the fragment installed them, so each test exercises
        // the app's own handlers.
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
        bridge = (MainFragment.AndroidJsInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    private String started() {
        // Throws NullPointerException when nothing was started, so every use also asserts that an
        // activity started.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private String loaded(WebView view) {
        // Loads posted to the main thread appear only after idling, so the looper runs before the
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainWebViewRoutesEachKindOfLink() {
        // An https link returns false and is recorded as loaded in the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://localhost/p"));
        assertEquals("https://localhost/p", loaded(web));
        // Store, tel, mailto and sms links return true and go to another app as view intents with
        // the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://market.android.com/details?id=a"));
        assertEquals("http://market.android.com/details?id=a", started());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0101"));
        assertEquals("tel:0101", started());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@localhost"));
        assertEquals("mailto:a@localhost", started());
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:0101"));
        assertEquals("sms:0101", started());
        // With an Intent fragment the link is parsed and a view of "//localhost/x" starts; without
        // the fragment it returns false and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://localhost/x#Intent;scheme=http;end"));
        assertEquals("//localhost/x", started());
        assertFalse(client.shouldOverrideUrlLoading(web, "intent://localhost/x"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A video-site link opens outside with the new-task flag set.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=1"));
        Intent youtube = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=1", youtube.getDataString());
        assertTrue((youtube.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A messenger link whose app isn't installed first shows a dialog, and only its positive
        // button opens the link.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://line.me/jp.naver.line.android/x"));
        assertNull("no app, so it asks first", shadowOf(app).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://line.me/jp.naver.line.android/x", started());
    }

    @Test
    public void paymentSchemesSendToTheStoreUnlessTheAppIsInstalled() {
        // Each payment scheme whose app is missing opens a store page and toasts a request to
        // install the app and try again.
        assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://pay"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", started());
        assertTrue(client.shouldOverrideUrlLoading(web, "paypin://pay"));
        assertEquals("tstore://PRODUCT_VIEW/0000284061/0", started());
        assertTrue(client.shouldOverrideUrlLoading(web, "mpocket.online.ansimclick://pay"));
        assertEquals("market://details?id=kr.co.samsungcard.mpocket", started());
        assertEquals("어플을 설치 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        // Installing a package under the name checked makes the same scheme link start itself
        // instead of the store.
        PackageInfo isp = new PackageInfo();
        isp.packageName = "kvp.jjy.MispAndroid";
        shadowOf(app.getPackageManager()).installPackage(isp);
        assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://pay"));
        assertEquals("ispmobile://pay", started());
    }

    @Test
    public void popupWindowRoutesDownloadsAndCloses() {
        // onCreateWindow receives a message carrying a transport; the chrome client puts its new
        // popup web view into it and returns true.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = MainFragment.popupWebView;
        assertSame(popup, transport.getWebView());
        // The popup's layout is added to the activity's frameLayout1.
        assertSame(activity.findViewById(R.id.frameLayout1), MainFragment.popupLayout.getParent());
        WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // In the popup an https link returns true and loads in the popup itself, while a payment
        // scheme is started outside.
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, "https://localhost/in-popup"));
        assertEquals("https://localhost/in-popup", loaded(popup));
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, "payco://pay"));
        assertEquals("payco://pay", started());
        // An intent link naming a package that isn't installed, seen as the page starts, opens a
        // store search for that package.
        popupClient.onPageStarted(popup, "intent://x#Intent;scheme=app;package=com.missing;end", null);
        assertEquals("market://search?q=pname:com.missing", started());

        // The cookie set for the site must travel with the download request, together with the
        // page's user agent and, as title, the file name from the disposition header.
        CookieManager.getInstance().setCookie("https://localhost/", "sid=1");
        shadowOf(popup).getDownloadListener().onDownloadStart("https://localhost/files/report.pdf", "agent",
                "attachment; filename=report.pdf", "application/pdf", 10);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "sid=1")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "agent")));

        // The looper runs a second before checking, so removal posted for later has run; both the
        // static popup view and its layout's parent end null.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(MainFragment.popupWebView);
        assertNull(MainFragment.popupLayout.getParent());
    }

    @Test
    public void pageDialogsSslErrorsAndLoadErrors() {
        boolean[] confirmed = {false};
        // JsResult's listener reports the answer: the alert's positive button confirms, and the
        // confirm dialog's negative button cancels.
        assertTrue(chrome.onJsAlert(web, "u", "hi", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        JsResult question = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web, "u", "sure?", question));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(question).wasCancelled());

        boolean[] cancelled = {false};
        // Only cancel is overridden; back on the shown SSL dialog must cancel the handler and
        // dismiss the dialog.
        client.onReceivedSslError(web, new SslErrorHandler() {
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        AlertDialog ssl = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ssl.isShowing());
        ssl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(cancelled[0]);
        assertFalse(ssl.isShowing());

        // The -2 lookup error twice for the same URL reloads once only; the -6 connect error then
        // hides the web view.
        client.onReceivedError(web, -2, "lookup", "https://localhost/");
        client.onReceivedError(web, -2, "lookup", "https://localhost/");
        assertEquals("reloaded once, not in a loop", 1, shadowOf(web).getReloadInvocations());
        client.onReceivedError(web, -6, "connect", "https://localhost/");
        assertEquals(View.GONE, web.getVisibility());
    }

    /**
     * Chooser parameters asking for images only, with capture on or off.
     */
    private static WebChromeClient.FileChooserParams chooser(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** The host WebView's part of the file chooser: a picked result's address, else null. */
    private static void hostParsesFileChooserResults() throws Exception {
        // parseResult asks the WebView provider's statics, so WebViewFactory's private provider is
        // set to a proxy whose every method returns a statics proxy; that gives the result
        // intent's data as a one-item array for RESULT_OK with an intent, otherwise null.
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[] {statics},
                (p, m, a) -> (int) a[0] == Activity.RESULT_OK && a[1] != null ? new Uri[] {((Intent) a[1]).getData()} : null);
        Class<?> factory = Class.forName("android.webkit.WebViewFactoryProvider");
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {factory}, (p, m, a) -> parser));
    }

    @Test
    public void fileChooserHandsThePickedPictureOrTheCameraFileToThePage() throws Exception {
        hostParsesFileChooserResults();
        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        List<Uri[]> given = new ArrayList<>();
        ValueCallback<Uri[]> page = given::add;
        // Without capture a chooser is started for result; request code 3 with a picked Uri hands
        // the page that Uri.
        chrome.onShowFileChooser(web, page, chooser(false));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        fragment.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, given.get(0)[0]);

        // With capture on, the chooser's first initial intent is a camera intent writing to a
        // FileProvider address, and RESULT_OK without data hands the page that camera file.
        chrome.onShowFileChooser(web, page, chooser(true));
        Intent offered = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) offered.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString().startsWith("content://ralrotix.mobile.fileprovider/files/"));
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        assertEquals(photo, given.get(1)[0]);

        // A cancelled result still answers the page's callback, with null.
        chrome.onShowFileChooser(web, page, chooser(false));
        fragment.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertNull(given.get(2));
    }

    @Test
    public void geolocationIsAskedUntilAccepted() {
        // Denying once means the next prompt asks again; after accepting, the next prompt grants
        // without a new dialog, so the latest dialog is still the accepted one.
        List<Boolean> granted = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://localhost", (o, allow, retain) -> granted.add(allow));
        click(DialogInterface.BUTTON_NEGATIVE);
        chrome.onGeolocationPermissionsShowPrompt("https://localhost", (o, allow, retain) -> granted.add(allow));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        chrome.onGeolocationPermissionsShowPrompt("https://localhost", (o, allow, retain) -> granted.add(allow));
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(false, true, true), granted);
    }

    @Test
    public void fullScreenVideoCoversTheWindowAndScrollsAreReported() {
        // The video is wrapped in a cover added to the decor view and orientation follows the
        // sensor; hiding removes the cover, runs the callback and sets orientation back to
        // unspecified.
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        View cover = (View) video.getParent();
        assertSame(activity.getWindow().getDecorView(), cover.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(cover.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        int[] at = new int[2];
        // ObservableWebView reports the position given to scrollTo through the callback, left then
        // top.
        web.setOnScrollChangedCallback((l, t) -> { at[0] = l; at[1] = t; });
        web.scrollTo(3, 40);
        assertEquals(3, at[0]);
        assertEquals(40, at[1]);
    }

    @Test
    public void bridgeServesThePage() throws Exception {
        assertEquals("no insecure script joins the bridge", WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                web.getSettings().getMixedContentMode());
        // Progress commands from the page take effect on the main thread, so the bar changes only
        // after idling.
        bridge.select_tag_excute("startProgressbar");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MainFragment.progressBar.getVisibility());
        bridge.select_tag_excute("stopProgressbar");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, MainFragment.progressBar.getVisibility());
        // updateUserInfo stores the value that getSharedPreferences later passes back to the page
        // as a javascript URL.
        bridge.updateUserInfo("kim");
        bridge.getSharedPreferences();
        assertEquals("javascript:callbackGetSharedPreferences('kim')", loaded(web));
        bridge.get_value();
        assertTrue(loaded(web).startsWith("javascript:set_value('"));
        // target_main called from another thread doesn't load at once; the last load is still the
        // set_value call until the main looper idles.
        Thread page = new Thread(() -> bridge.target_main("https://localhost/main"));
        page.start();
        page.join();
        assertTrue("not loaded off the main thread", shadowOf(web).getLastLoadedUrl().startsWith("javascript:set_value"));
        assertEquals("https://localhost/main", loaded(web));
        bridge.load_webviewurl("https://localhost/other");
        assertEquals("https://localhost/other", loaded(web));
        bridge.action_view("geo:1,2");
        assertEquals("geo:1,2", started());
        bridge.callChrome("https://localhost/outside");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/outside", started());
        bridge.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        bridge.openActivity("qr");
        assertEquals(ReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Nothing is sent before the positive button; two numbers separated by a space end with
        // the send to the second, and two SMS_SENT_ACTION receivers are registered.
        bridge.send_sms_excute("hello", "0101 0102");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        assertNull("sent only once the user agrees", sms.getLastSentTextMessageParams());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0102", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("SMS_SENT_ACTION")).count());
        // An ordered delivery broadcast with RESULT_OK makes the registered receiver toast the
        // arrival notice.
        app.sendOrderedBroadcast(new Intent("SMS_DELIVERED_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS 도착 완료", ShadowToast.getTextOfLatestToast());

        // terminator finishes the activity once the looper runs.
        bridge.terminator();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idRegistersTheUserWithThePushServer() throws Exception {
        // The stored regid holds a space, which must reach the server form-encoded as "+" in the
        // query but reach the page as it is.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("regid", "tok 1").commit();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("push.example").build();
        SSLSocketFactory usual = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A held certificate is made trusted through the default HTTPS socket factory so the
        // bridge's HTTPS call reaches the local server on the fixed port; finally restores the old
        // factory for later tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            server.enqueue(new MockResponse());
            server.start(InetAddress.getByName("127.0.0.1"), 50005);
            bridge.id("kim");
            assertEquals("/push/save_my_id.php?regid=tok+1&userid=kim", server.takeRequest().getPath());
            assertEquals("javascript:regid('tok 1')", loaded(web));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(usual);
        }

        // With no server listening, id still saves the user id in "pref", but the page gets no
        // regid call, so the last load stays about:blank.
        web.loadUrl("about:blank");
        bridge.id("lee");
        assertEquals("lee", app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("userid", ""));
        assertEquals("server down: no regid call", "about:blank", loaded(web));
    }

    @Test
    public void qrScanResultsGoToThePageAndACancelIsTold() {
        // The reader starts the scanner for a result; a cancel toasts a notice that the scan was
        // cancelled and keeps the reader open.
        bridge.openActivity("qr");
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Intent scan = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(reader.get()).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("스캔을 취소하셨습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(reader.get().isFinishing());

        // A result holding a quote and a backslash reaches the page escaped for a single-quoted
        // script string, and the reader then finishes.
        shadowOf(reader.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's \\ ok"));
        assertEquals("javascript:scan_result('it\\'s \\\\ ok')", loaded(web));
        assertTrue(reader.get().isFinishing());
        // sendScanResult is static and loads its own callback into the static web view.
        MainFragment.sendScanResult("https://localhost/q");
        assertEquals("javascript:scan_site_value_result('https://localhost/q')", loaded(web));
    }
}
