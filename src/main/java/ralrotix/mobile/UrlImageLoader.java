/*
 * Downloads, off the main thread, the picture named by each image span's source in a styled text
 * and swaps in a span that draws it, then sets the edited text on the view in onPostExecute. The
 * constructor keeps the context, used only for resources, the text, which is edited in place
 * rather than copied, and the target view. A source that fails to open or doesn't decode leaves
 * its span as it was, so the rest of the text still shows.
 */
package ralrotix.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture behind each image span of the text off the main thread, puts it in the span's
 * place, then sets the text on the view. A picture that can't be loaded keeps its place-holder.
 */
public class UrlImageLoader extends AsyncTask<Void, Void, SpannableStringBuilder> {
    private Context context;
    private SpannableStringBuilder text;
    private TextView view;

    public UrlImageLoader(Context context, SpannableStringBuilder text, TextView view) {
        this.context = context;
        this.text = text;
        this.view = view;
    }

    @Override
    protected SpannableStringBuilder doInBackground(Void... params) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            try (InputStream in = new URL(span.getSource()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for bytes that are not an image; the span is skipped
                // rather than removed.
                if (bitmap == null) continue;
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Bounds taken from the bitmap show the picture at its own size; a 3 by 2 PNG
                // gives bounds (0, 0, 3, 2).
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The range is read before removeSpan, after which it can no longer be read, so
                // the new span covers the same characters and keeps the same source string.
                int start = text.getSpanStart(span), end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ImageSpan(drawable, span.getSource()), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                Log.d("UrlImageLoader", "image not loaded: " + span.getSource());
            }
        }
        return text;
    }

    @Override
    protected void onPostExecute(SpannableStringBuilder result) {
        view.setText(result);
    }
}
