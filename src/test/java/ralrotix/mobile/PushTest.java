/*
 * Robolectric tests of push message handling. Each test hands a message bundle to IntentService as
 * a start command, then checks the popup activity it starts, the message count and badge
 * broadcast, the history stored in the database, and the popup and history screens built from the
 * started intent. A MockWebServer rule serves PNG pictures for the image cases. The assertions
 * expect the "msg_count" in the "key" preferences to start from zero in every test.
 */
package ralrotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ralrotix.mobile.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("key", Context.MODE_PRIVATE);
    /**
     * Built again before each test, so every delivery reaches a freshly created service.
     */
    private ServiceController<IntentService> service;

    @Before
    public void startService() {
        service = Robolectric.buildService(IntentService.class).create();
    }

    /**
     * Puts each field under the "data."-prefixed key the service reads; the tag is built from the
     * title so each message gets its own, and a null link or image is stored as a null value under
     * its key.
     */
    private static Bundle message(String title, String text, String link, String img, String sound) {
        Bundle b = new Bundle();
        b.putString("data.msgTag", "tag " + title);
        b.putString("data.code", "PT:DEFT;LC:1");
        b.putString("data.labelCode", "L1");
        b.putString("data.title", title);
        b.putString("data.message", text);
        b.putString("data.weblink", link);
        b.putString("data.imgUrl", img);
        b.putString("data.badge", "1");
        b.putString("data.sound", sound);
        return b;
    }

    /** Delivers the message as the push SDK does; returns the popup started for it, if any. */
    private Intent deliver(Bundle message) {
        // startCommand runs onStartCommand with start id 1; the next started activity is null when
        // the service showed no popup, as for an ad while ad push is off.
        service.withIntent(new Intent(app, IntentService.class).putExtras(message)).startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    private String history() {
        // Opens a helper on "MoneyBook.db" version 1 and returns its history as HTML, where each
        // title appears as "[ title ]".
        return new MoneyBookDbHelper(app, "MoneyBook.db", null, 1).buildHistoryHtml();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent lastBroadcast() {
        // Robolectric keeps every broadcast in order, so the last entry is the newest badge
        // update; this throws if nothing was broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void messagesAreStoredShownCountedAndBadged() {
        // The popup gets the text still percent-encoded, and its mode "DEFT" matches the PT part
        // of the code field.
        Intent popup = deliver(message("first", "hello%20world", "http://localhost/a", null, "0"));
        assertEquals(message_popup_Activity.class.getName(), popup.getComponent().getClassName());
        assertEquals("hello%20world", popup.getStringExtra("msg"));
        assertEquals("DEFT", popup.getStringExtra("mode"));
        assertEquals(1, prefs.getInt("msg_count", 0));

        // A message with no link and no image still gets a popup; after two deliveries both the
        // count and the badge broadcast read 2, and the badge names the splash class.
        assertNotNull(deliver(message("second", "m", null, null, "0")));
        assertEquals(2, prefs.getInt("msg_count", 0));
        Intent badge = lastBroadcast();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals(splash.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertTrue(history().contains("[ first ]") && history().contains("[ second ]"));
    }

    @Test
    public void adMessagesFollowTheAdPushSetting() {
        // With ad push at its default, off, a text carrying the ad marker 광고 gets no popup and no
        // history entry, yet the count still goes to 1.
        assertNull(deliver(message("sale", "광고 today", null, null, "0")));
        assertFalse(history().contains("[ sale ]"));
        assertEquals(1, prefs.getInt("msg_count", 0));
        assertNotNull("a plain message after an ad is shown", deliver(message("plain", "m", null, null, "0")));

        // commit writes the value synchronously, so the next delivery sees ad push on.
        prefs.edit().putBoolean("ad_push_value", true).commit();
        // With ad push on, a title carrying the marker is shown and stored; the count is 3 because
        // the blocked ad, the plain message and this one were all counted.
        assertNotNull(deliver(message("(광고) sale", "m", null, null, "1")));
        assertTrue(history().contains("[ (광고) sale ]"));
        assertEquals(3, prefs.getInt("msg_count", 0));
    }

    @Test
    public void popupShowsTheMessageAndItsImageAndOpensItsLink() throws Exception {
        // The queued response answers the first request with a 3 by 2 PNG, so the popup's image
        // should end up 3 pixels wide.
        server.enqueue(new MockResponse().setBody(TestSupport.png(3, 2)));
        String img = server.url("/a.png").toString();
        Intent popup = deliver(message("", "hello%20world", "http://localhost/news", img, "0"));
        ActivityController<message_popup_Activity> screen = Robolectric.buildActivity(message_popup_Activity.class, popup).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty title falls back to the app name, and the text is shown decoded, "%20" becoming
        // a space.
        assertEquals(app.getString(R.string.app_name), text(dialog, R.id.tv_subject));
        assertEquals("hello world", text(dialog, R.id.tv_message));
        assertEquals("http://localhost/news", text(dialog, R.id.tv_weblink));
        ImageView image = dialog.findViewById(R.id.img);
        // The picture arrives in the background, so the looper is run until the image view holds a
        // bitmap.
        TestSupport.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Tapping the picture opens its own address; the hello button finishes the popup and
        // starts MainActivity with the message link.
        image.performClick();
        assertEquals(img, shadowOf(app).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.hello).performClick();
        assertTrue(screen.get().isFinishing());
        // The started intent is run through MainActivity so the link can be read back from the
        // static web view its fragment loads.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("http://localhost/news", shadowOf(MainFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void popupWithoutLinkOrImageClosesOrOpensTheSite() {
        Intent popup = deliver(message("title", "m", null, null, "0"));
        ActivityController<message_popup_Activity> closed = Robolectric.buildActivity(message_popup_Activity.class, popup).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("title", text(dialog, R.id.tv_subject));
        // Without an image the image view is hidden; the close button finishes the popup and
        // starts nothing.
        assertEquals(View.GONE, dialog.findViewById(R.id.img).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        assertTrue(closed.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second popup from the same intent: with no link, hello still opens MainActivity, which
        // then loads the default site address.
        Robolectric.buildActivity(message_popup_Activity.class, popup).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.hello).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("http://localhost/", shadowOf(MainFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void historyListsTheTenNewestMessagesWithTheirPictures() throws Exception {
        // Eleven messages in all; the history is expected to list only the ten newest, newest
        // first, so t0 drops out and "pictured" comes before t9.
        for (int i = 0; i < 10; i++) deliver(message("t" + i, "m", null, null, "0"));
        server.enqueue(new MockResponse().setBody(TestSupport.png(3, 2)));
        deliver(message("pictured", "m", null, server.url("/b.png").toString(), "0"));

        Robolectric.buildActivity(Received_listviewActivity.class).setup();
        String listed = Received_listviewActivity.resultView.getText().toString();
        assertFalse(listed.contains("[ t0 ]"));
        assertTrue(listed.indexOf("[ pictured ]") < listed.indexOf("[ t9 ]") && listed.contains("[ t1 ]"));
        // Polls until the history text holds exactly one image span whose drawable is a bitmap 3
        // pixels wide, the downloaded picture.
        TestSupport.waitFor(() -> {
            Spanned shown = (Spanned) Received_listviewActivity.resultView.getText();
            ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
            return spans.length == 1 && spans[0].getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getWidth() == 3;
        });
    }

    @Test
    public void historyConfirmsAPushedMessageAndOpensItsLinkOnLeaving() {
        // The popup intent is pointed at the history screen as a push-opened start; its dialog
        // shows the text decoded, "m%21" becoming "m!", and the badge broadcast goes back to 0.
        Intent pushed = deliver(message("t", "m%21", "http://localhost/x", null, "0"));
        pushed.setComponent(new ComponentName(app, Received_listviewActivity.class));
        ActivityController<Received_listviewActivity> screen = Robolectric.buildActivity(Received_listviewActivity.class, pushed).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m!", text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        assertEquals(0, lastBroadcast().getIntExtra("badge_count", -1));

        // Tearing the screen down starts an activity that carries the message link as "param1".
        screen.pause().stop().destroy();
        assertEquals("http://localhost/x", shadowOf(app).getNextStartedActivity().getStringExtra("param1"));
    }

    @Test
    public void historyWithoutATagShowsNoDialogAndLeavesWithoutALink() {
        // The intent carries only a "msg" extra: no dialog is shown, and leaving starts nothing.
        Intent untagged = new Intent(app, Received_listviewActivity.class).putExtra("msg", "m");
        ActivityController<Received_listviewActivity> screen = Robolectric.buildActivity(Received_listviewActivity.class, untagged).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        screen.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
