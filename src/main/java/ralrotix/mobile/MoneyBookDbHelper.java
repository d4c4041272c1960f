/*
 * Stores received push messages in a SQLite table and renders the ten newest as one HTML string.
 * insertRecord writes one row per message, using the insert time as its date. buildHistoryHtml
 * reads rows newest first by _id, URL-decodes the message and title, and appends one HTML block
 * per row. It adds an img tag only when the row has an image URL.
 */
package ralrotix.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyBookDbHelper extends SQLiteOpenHelper {

    public MoneyBookDbHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: the history reader fetches values by index (0 = _id, 1 = message,
        // 2 = title, 3 = imgurl, 4 = weblink, 5 = create_at), and the insert supplies values in
        // the same order.
        db.execSQL("CREATE TABLE MONEYBOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, title TEXT, imgurl TEXT, weblink TEXT,create_at Date);");
    }

    /**
     * Empty, so raising the version passed to the constructor leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertRecord(String message, String title, String imgurl, String weblink, String create_at) {
        SQLiteDatabase db = getWritableDatabase();
        // values are bound as parameters; the date is always taken from the current time
        db.execSQL("INSERT INTO MONEYBOOK VALUES(null, ?, ?, ?, ?, ?);", new Object[]{
                String.valueOf(message), String.valueOf(title), imgurl, String.valueOf(weblink),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
        db.close();
    }

    public String buildHistoryHtml() {
        SQLiteDatabase db = getReadableDatabase();
        // Descending _id puts the newest first, so with 25 rows the loop sees ids 25 down to 16.
        Cursor cursor = db.rawQuery("SELECT * FROM MONEYBOOK  order by _id desc limit 10", null);
        String html = "";

        while (cursor.moveToNext()) {
            String message = null;
            String subject = null;
            String imgUrl = null;

            if (cursor.getString(3) != null) {
                imgUrl = cursor.getString(3);
            } else imgUrl = null;

            android.util.Log.d("bb", "'" + imgUrl + "'");

            // Message and title are decoded as URL-encoded text, so a '+' becomes a space and %XX
            // byte sequences become UTF-8 characters.
            try {
                message = URLDecoder.decode(cursor.getString(1), "UTF-8");
                subject = URLDecoder.decode(cursor.getString(2), "UTF-8");
                Log.d("DBHelper", "title=" + subject);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // TextUtils.isEmpty treats both null and an empty string as no image, so those rows
            // get the shorter block without an img tag.
            if (!TextUtils.isEmpty(imgUrl)) {

                html = html + "<p>" + cursor.getString(0) + " : [ " + subject + " ]</p>\n"
                        + "<p>" + message + "</p>"
                        + "<p>" + "<img alt=\"\" src=" + imgUrl + "  /></p>"
                        + "<p>" + "사진 " + cursor.getString(3) + "</p>"
                        + "<p>" + "<a href=\"" + cursor.getString(4) + "\">" + cursor.getString(4) + "</a>" + "</p>" + "\n"

                        + "수신날짜 " + cursor.getString(5) + "<p>"
                        + "</p>" + "<p>"
                        + "</p>" + "<br><br>" + "\n\n";

                android.util.Log.d("bb", "result= " + html);
            } else {
                html = html + "<p>" + cursor.getString(0) + " : [ " + subject + " ]</p>\n"
                        + message + "\n"
                        + "<p>" + "<a href=\"" + cursor.getString(4) + "\">" + cursor.getString(4) + "</a>" + "</p>" + "\n"
                        + "수신날짜 " + cursor.getString(5) + "<p>"
                        + "</p>" + "<p>"
                        + "</p>" + "<p>"
                        + "</p>" + "<br><br>" + "\n";
            }
        }
        cursor.close();

        return html;
    }


}
