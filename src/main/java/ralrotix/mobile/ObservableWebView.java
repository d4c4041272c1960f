/*
 * WebView that reports each change of scroll position to one optional listener, which callers set
 * or read through the accessor pair; while the listener is null, no reports are sent.
 */
package ralrotix.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private ScrollListener scrollCallback = null;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            // l and t are the new horizontal and vertical scroll offsets; the old offsets are not
            // passed on.
            scrollCallback.onScrolled(l, t);
        }
    }

    public ScrollListener getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(final ScrollListener onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t);
    }
}
