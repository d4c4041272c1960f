/*
 * Handles incoming FingerPush FCM messages: it may open a popup activity carrying the message
 * fields, may store the message in the local MoneyBook database, and updates a launcher badge with
 * a running message count. onCreate must run first, because it opens the "key" preferences that
 * onMessage and showNotification both read. For each message, onMessage calls showNotification,
 * then increments msg_count in those preferences and broadcasts the new count through
 * sendBadgeCount, which gets the launcher activity name from getLauncherClassName. A message whose
 * title or body contains a fixed keyword counts as an ad and is stored and shown only when the
 * ad_push_value setting is on.
 */
package ralrotix.mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushFcmListener;
import com.fingerpush.android.FingerPushManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class IntentService extends FingerPushFcmListener {

    /**
     * Last badge count sent, mirrored from msg_count in onMessage.
     */
    private int messageCount;
    private boolean adFound = false;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Public and static, and assigned in onCreate from the same "key" file as prefs, so it stays
     * null until an instance has been created.
     */
    public static SharedPreferences settingsPrefs;

    private void showNotification(Bundle bundle) {
        Intent intent = null;
        Boolean show_intent = false;

        // The popup intent copies the payload fields, some under two extra names (weblink and
        // param1, imgUrl and file_url, msg and message). The mode extra is the PT value of the
        // receive code that FingerPushManager derives from data.code.
        intent = new Intent(this, message_popup_Activity.class);
        intent.putExtra("msgTag", bundle.getString("data.msgTag"));
        intent.putExtra("mode", FingerPushManager.getInstance(this).getReceiveCode(bundle.getString("data.code")).optString("PT"));
        intent.putExtra("lCode", bundle.getString("data.labelCode"));
        intent.putExtra("weblink", bundle.getString("data.weblink"));
        intent.putExtra("param1", bundle.getString("data.weblink"));
        intent.putExtra("title", bundle.getString("data.title"));
        intent.putExtra("imgUrl", bundle.getString("data.imgUrl"));
        intent.putExtra("file_url", bundle.getString("data.imgUrl"));
        intent.putExtra("msg", bundle.getString("data.message"));
        intent.putExtra("message", bundle.getString("data.message"));
        intent.putExtra("badge", bundle.getString("data.badge"));
        intent.putExtra("sound", bundle.getString("data.sound"));
        Log.d("bb", "msgTag=" + bundle.getString("data.msgTag"));
        Log.d("bb", "messsage=" + bundle.getString("data.message"));
        Log.d("bb", "weblink=" + bundle.getString("data.weblink"));
        Log.d("bb", "imgUrl=" + bundle.getString("data.imgUrl"));
        Log.d("bb", "title=" + bundle.getString("data.title"));
        Log.d("bb", "badge=" + bundle.getString("data.badge"));
        Log.d("bb", "sound=" + bundle.getString("data.sound"));

        // Today's date, formatted as year, month and day, is stored with each saved record.
        long today=System.currentTimeMillis();

        Date date=new Date(today);

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy년 MM월 dd일");
        String strCurDate=sdf.format(date);

        // adFound is an instance field, so it is reset for every message. Because the pattern is
        // wrapped in .* on both sides, the keyword anywhere in the body or the title marks the
        // message as an ad.
        adFound = false;
        if(bundle.getString("data.message").matches(".*광고.*"))
        {
            adFound = true;
        }
        if(bundle.getString("data.title").matches(".*광고.*"))
        {
            adFound = true;
        }



        // ad_push_value defaults to false, so ads are dropped until the setting has been turned
        // on.
        Boolean ad_push_value = settingsPrefs.getBoolean("ad_push_value",false);
        Log.d("bb","now_ad_finded="+adFound);


        // There are three cases. An ad with the setting on is stored and shown. A non-ad is stored
        // and shown whatever the setting. An ad with the setting off is neither stored nor shown.
        if(adFound && ad_push_value) {
            MoneyBookDbHelper mMoneyBookDbHelper = new MoneyBookDbHelper(getApplicationContext(), "MoneyBook.db", null, 1);
            mMoneyBookDbHelper.insertRecord(
                    bundle.getString("data.message"),
                    bundle.getString("data.title"),
                    bundle.getString("data.imgUrl"),
                    bundle.getString("data.weblink"),
                    strCurDate);

            show_intent = true;

        }else if(!adFound){
            MoneyBookDbHelper mMoneyBookDbHelper = new MoneyBookDbHelper(getApplicationContext(), "MoneyBook.db", null, 1);
            mMoneyBookDbHelper.insertRecord(
                    bundle.getString("data.message"),
                    bundle.getString("data.title"),
                    bundle.getString("data.imgUrl"),
                    bundle.getString("data.weblink"),
                    strCurDate);

            show_intent = true;
        }else if(adFound&&!ad_push_value){
            show_intent = false;

        }

        Log.d("bb","nomal_push_value="+settingsPrefs.getBoolean("nomal_push_value",false));

        if(bundle.getString("data.sound").equalsIgnoreCase("1")&&ad_push_value){
            show_intent = true;
        }


        Intent notificationIntent = new Intent(getBaseContext(), Received_listviewActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            PendingIntent pt = PendingIntent
                    .getActivity(this, (int) System.currentTimeMillis(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);


        FingerNotification fingerNotification = new FingerNotification(this);
        // The identifier is the current time cast to int, so messages that arrive at different
        // moments get separate notification ids.
        fingerNotification.setNotificationIdentifier((int)System.currentTimeMillis());
        fingerNotification.setIcon(getNotificationIcon());
        fingerNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        fingerNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) fingerNotification.setColor(Color.rgb(0,114,162));
        // Android 8.0 이상이면 알림 채널을 등록한다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fingerNotification.createChannel("channel_id", "channel_name");

        fingerNotification.setVibrate(new long[]{0, 500, 600, 1000});
        fingerNotification.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        // The condition is true exactly when show_intent is true, on any SDK level.
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
        // outside any task.
        if ((( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && show_intent)||show_intent) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The popup is started through the application context only for a message that is
            // shown.
            getApplication().startActivity(intent);
        }
    }


    /**
     * Asks the package manager for this package's activities that handle MAIN with the LAUNCHER
     * category. It returns the class name of the first match, or an empty string when there is
     * none.
     */
    private String getLauncherClassName(Context context) {
        // 패키지명으로부터 런처 액티비티명을 알아내는 메소드
        PackageManager pm = getPackageManager();
        // 매니패스트에 선언되어있는 메인액티비티를 조사한다.
        Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setPackage(getPackageName());
        List<ResolveInfo> infos = pm.queryIntentActivities(intentMain, 0);

        // LAUNCHER 속성을 가진 액티비티가 없으면 빈 문자열 리턴
        if (infos != null && infos.size() > 0 ) {
            Log.d("bb", "getpackagemanager");
            return infos.get(0).activityInfo.name;
        } else {
            Log.d("bb", "no getpackagemanager");
            return "";
        }
    }

    /**
     * From Lollipop on, the small icon is the ic_stat_name drawable; older versions use the
     * launcher mipmap.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_name : R.mipmap.ic_launcher;
    }



    //뱃지
    public void sendBadgeCount(Context context, int count){

        // Broadcasts the count under the BADGE_COUNT_UPDATE action, together with this package
        // name and the launcher class name from getLauncherClassName.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name",context.getPackageName());
        intent.putExtra("badge_count_class_name",getLauncherClassName(context));
        intent.putExtra("badge_count",count);
        this.sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs and settingsPrefs open the same private "key" file, so the settings and the
        // message counter share storage.
        prefs = this.getSharedPreferences("key", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        settingsPrefs = this.getSharedPreferences("key", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onMessage(Context context, Bundle bundle) {
        // The notification step runs before counting, so a message suppressed as an ad still
        // raises the badge count.
        showNotification(bundle);
        prefsEditor.putBoolean("is_my_msg", true);

        // A missing or zero msg_count starts at 1. Otherwise the stored value goes up by one: a
        // stored 3 is written back as 4, and 4 is sent as the badge.
        if (prefs.getInt("msg_count", 0)==0){
            prefsEditor.putInt("msg_count", 1);
            messageCount = 1;

        }else{
            messageCount = prefs.getInt("msg_count",0);
            prefsEditor.putInt("msg_count",messageCount+1);
            messageCount++;

        }


        // commit writes synchronously, so the new count is saved before the badge broadcast and
        // before the next message reads it.
        prefsEditor.commit();

        Log.d("bb", "is_my_msg2=" + prefs.getBoolean("is_my_msg", false));
        sendBadgeCount(getApplicationContext(), messageCount);
    }


}
