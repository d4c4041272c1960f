/*
 * Shows a web page's full-screen view, such as a video, over the whole activity window and then
 * restores the window. onShowCustomView wraps the given view in a black container that absorbs
 * touches, adds it to the window's decor view, and lets the sensor choose the orientation.
 * onHideCustomView removes that container, tells the web callback the view is gone, and restores
 * the orientation saved on entry. The customView field marks whether a full-screen view is
 * showing, so the two calls must alternate.
 */
package ralrotix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {
    private Activity activity;

    private View customView;
    private int originalOrientation;
    private CustomViewCallback customViewCallback;
    private FullscreenContainer fullscreenContainer;

    public FullscreenChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view can show at a time, so a second request is declined at once by
        // telling its callback the view is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        originalOrientation = activity.getRequestedOrientation();

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(activity);
        fullscreenContainer.addView(view, -1);
        decorView.addView(fullscreenContainer, -1);

        customView = view;
        customViewCallback = callback;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);

        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(originalOrientation);
    }

    static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
