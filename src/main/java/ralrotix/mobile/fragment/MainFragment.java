/*
 * Shows the app's web pages in a fragment and connects them to native Android features.
 * onCreateView inflates the layout, configures the main WebView, exposes a JavaScript bridge named
 * Android, and installs a chrome client and a view client that send non-web links to other apps or
 * to store pages. When page script opens a new window, onCreateWindow lays a WebPopupLayout over
 * the main view, slides it in, and returns its WebView to the engine; a window close slides it
 * out, and the shared animation listener removes it. The WebViews, popup, progress bars,
 * animations and file-chooser callback are static fields, so the bridge, the static scan entry
 * point and every callback act on the view set from the latest onCreateView. Image picks from
 * either WebView come back through onActivityResult with request code 3.
 */
package ralrotix.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ralrotix.mobile.FullscreenChromeClient;
import ralrotix.mobile.MainActivity;
import ralrotix.mobile.ObservableWebView;
import ralrotix.mobile.R;
import ralrotix.mobile.ReaderActivity;
import ralrotix.mobile.splash;

import com.fingerpush.android.FingerPushManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import util.app.install.check.AppInstallChecker;

public class MainFragment extends Fragment {

	public static String logTag = "MainFragment";

	/**
	 * Static so that sendScanResult and the bridge can reach the page; each onCreateView replaces
	 * it with the newly inflated view.
	 */
	public static ObservableWebView webView;
	/**
	 * Pending multi-file chooser callback shared by both WebViews. A new chooser first answers the
	 * old one with null, and onActivityResult clears it after delivery, because WebView expects
	 * each callback to be answered exactly once.
	 */
	public static ValueCallback<Uri[]> filePathCallback;

	/**
	 * Set by onCreateWindow; destroyed and nulled when the popup closes, either through the close
	 * handler or at the end of the disappear animation.
	 */
	public static WebView popupWebView;
	public static WebPopupLayout popupLayout;
	/**
	 * Read by PopupAnimationListener when an animation ends: true keeps the popup and false tears
	 * it down. Callers set it before they start the matching animation.
	 */
	public static boolean popupVisible;

	public static ProgressBar progressBar;
	/**
	 * Shown when a popup page starts and hidden when it finishes; the popup's load progress itself
	 * is reported to progressBar.
	 */
	public static ProgressBar popupProgressBar;

	/**
	 * Last URL reported by the main view's page start or finish, or by a popup page finish,
	 * whichever came last.
	 */
	public static String currentUrl;

	/**
	 * Reloaded from the "pref" file wherever it is needed; holds the userid, regid and keyagree
	 * keys.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Close button of the latest popup, taken from WebPopupLayout in onCreateWindow.
	 */
	protected Button closeButton;
    /**
     * Lowercased text after the last dot of a guessed download name, used to look up the
     * download's MIME type.
     */
    protected String fileExtension;


    /**
     * The hosting activity, set in onCreateView; the SMS delivery receiver shows its toasts with
     * it.
     */
    Context hostContext;
	/**
	 * Rebuilt for each download started in a popup.
	 */
	DownloadManager.Request downloadRequest;

	private BottomNavigationView bottomNav;
	
	/**
	 * Single-Uri upload callback. It is completed by request 2001 results and cancelled with null
	 * when a request 3 result is not OK.
	 */
	public ValueCallback<Uri> uploadCallback;
	/**
	 * Frame layout that popups are added to and removed from, above the main WebView.
	 */
	private FrameLayout container;

	private String capturedFileName;
	public static Animation appearAnimation;
	public static Animation disappearAnimation;
	private static Context appContext;
	/**
	 * Where the camera writes its photo. onActivityResult puts it into a result intent that has no
	 * data, which is what a capture to EXTRA_OUTPUT returns.
	 */
	private Uri cameraImageUri = null;

	public MainFragment() {
	}

	/**
	 * Opens url with ACTION_VIEW limited to packageName and returns true when an activity in that
	 * package can handle it. Otherwise it asks the user; on yes it opens the same url without the
	 * package limit, so any handler can take it. It returns false as soon as the dialog is shown,
	 * before the user answers.
	 */
	private boolean launchPackageIntent(String url, Context context, String packageName) {
		Intent callIntent = new Intent(Intent.ACTION_VIEW);
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.setPackage(packageName);
		boolean retval = true;
		callIntent.setData(Uri.parse(url));
		List<ResolveInfo> activitiesList =context.getPackageManager().queryIntentActivities(callIntent, -1);
		if (activitiesList.size() > 0){
			context.startActivity(callIntent);
			Log.d(logTag,"callProgram activitiesList.size() > 0");
		} else {
			Log.d(logTag,"callProgram activitiesList.size() 2");
			// The dialog is built on the fragment's activity rather than on the context argument,
			// which some callers pass as the application context.
			new AlertDialog.Builder(getActivity())
					.setTitle("알림")
					.setMessage("이 기능이 작동하려면 앱이 설치되어야 합니다\n 설치페이지로 이동합니까?")
					.setPositiveButton("네",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							// No package is set here, so the system chooses among all handlers;
							// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity
							// context.
							Intent intent =new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							context.startActivity(intent);
						}
					}).setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
						}
					})
					.setCancelable(false)
					.create()
					.show();
			retval = false;
		}
		return retval;
	}

	/**
	 * With _isCapture false it opens a plain gallery picker. With true it makes a timestamped PNG
	 * file in the app's files directory and a Uri for it, then opens a GET_CONTENT image chooser
	 * that also offers the camera as an extra entry writing to that Uri. Both paths use request
	 * code 3, which onActivityResult answers.
	 */
	private void launchImageChooser(boolean _isCapture) {
		Log.d(logTag, "_isCapture = " + _isCapture);
		if(!_isCapture) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(Intent.createChooser(intent, "사진 가져올 방법을 선택하세요."), 3);
		}
		else {
			Intent takePictures = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = getActivity().getFilesDir();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The pattern gives an eight-digit date, an underscore and a six-digit time, followed
			// by .PNG, so captures made in different seconds get different files.
			capturedFileName = dateFormat.format(new Date())+".PNG";
			File file = new File(path, capturedFileName);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				cameraImageUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + '.' + "fileprovider", file);

			}
			else {
				cameraImageUri = Uri.fromFile(file);
			}
			Intent intent = null;
			// _isCapture is always true inside this outer else, so the GET_CONTENT chooser in the
			// second branch is the one that gets built.
			if(!_isCapture) {
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent= Intent.createChooser(intent, "사진 가져올 방법을 선택하세요.");
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {takePictures});
			}
			else {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				intent = Intent.createChooser(i, "Image Chooser");
				// EXTRA_OUTPUT makes the camera save the full image at cameraImageUri instead of
				// returning data in the result intent.
				takePictures.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {takePictures});
			}
			startActivityForResult(intent, 3);
		}
	}

	public static void sendScanResult(final String scan) {
		Log.d(logTag, "scan=" + scan);
		// 자바스크립트 문자열 안에 들어가므로 역슬래시와 따옴표를 이스케이프
		final String escapedScan = scan.replace("\\", "\\\\").replace("'", "\\'");
		if (scan.startsWith("http://") || scan.startsWith("https://")) {
			if (webView != null) {
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:scan_site_value_result('" + escapedScan + "')");
					}
				});
			}
		} else {
			if (webView != null) {
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:scan_result('" + escapedScan + "')");
					}
				});
			}
		}
	}

	/**
	 * RelativeLayout for one popup window: a full-size white WebView and a centred progress bar. A
	 * close button is also created and laid out, but only the WebView and the progress bar are
	 * added as children, and the button and bar start hidden.
	 */
	public static class WebPopupLayout extends RelativeLayout {
		private Button closeButton;
		private WebView webView;
		ProgressBar progressBar;

		@SuppressLint("ResourceType")
		@SuppressWarnings("deprecation")
		public WebPopupLayout(Context context) {
			super(context);
			webView = new WebView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.generateViewId();
			} else {
				// Before JELLY_BEAN_MR1 fixed ids are assigned directly.
				webView.setId(256);
			}
			webView.setScrollContainer(false);
			LayoutParams webViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webViewParams.addRule(ALIGN_PARENT_TOP);
			webView.setLayoutParams(webViewParams);
			webView.setBackgroundColor(Color.WHITE);

			closeButton = new Button(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				closeButton.generateViewId();
			} else {
				closeButton.setId(257);
			}

			closeButton.setText("X");
			progressBar= new ProgressBar(context);

			LayoutParams progressBarparams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			progressBarparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			webViewParams.addRule(ALIGN_PARENT_TOP);
			progressBar.setLayoutParams(progressBarparams);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		// 5.0 이상는 동그라미 ProgressBar 채우기
				progressBar.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
			}

			LayoutParams buttonParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
			closeButton.setLayoutParams(buttonParams);
			addView(webView);
			addView(progressBar);

			closeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// Placeholder listener; onCreateWindow installs the close handler that is actually
			// used.
			closeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		/**
		 * Getters through which onCreateWindow takes the popup's WebView, button and progress bar
		 * into the fragment's fields.
		 */
		public WebView getTheWebView() {
			return webView;
		}

		public Button getTheButton() {
			return closeButton;
		}


		public ProgressBar getTheProgress() {
			return progressBar;
		}
	}

	/**
	 * Listener shared by the appear and disappear animations. When an animation ends it checks
	 * popupVisible: if false the popup was closing, so it removes popupLayout from the container,
	 * destroys and nulls popupWebView, hides the layout and shows the main WebView again. If true,
	 * the popup that just slid in is left alone.
	 */
	private class PopupAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			//애니매이션 작업이 끝날때
			if (popupVisible == true) {
				popupVisible = true;
			} else {
				popupVisible = false;	//애니메이션 작업이 끝난 후 webview null처리
				container.removeView(popupLayout);
				popupWebView.destroy();
				popupWebView = null;
				popupLayout.setVisibility(View.GONE);
				if(webView!=null)
					webView.setVisibility(View.VISIBLE);

			}

		}


		public void onAnimationRepeat(Animation animation) {
			//애니매이션이 반복될때
		}

		public void onAnimationStart(Animation animation) {
			//애니매이션이 시작할때
		}
	}

	/**
	 * Sends a non-web URL to another app and returns true when the WebView should not load it. An
	 * intent: URI is parsed; if nothing resolves it and it names a package, the store search for
	 * that package opens, otherwise its data URI is viewed. Three other prefixes open a store page
	 * when their payment app is missing. All other URLs, and those prefixes when the app is
	 * installed, go to a plain ACTION_VIEW.
	 */
	private boolean handleUrlScheme(WebView view, String url) {  		// 결제 앱 등 외부 앱 스킴 처리
		Log.d(logTag, "url_scheme_intent");
		Log.d("PaySample","[PayDemoActivity] called__test - url=["+url+"]");
		if (url.startsWith("intent")) { // chrome 버젼 방식
			Intent schemeIntent;
			try {
				// Malformed intent syntax makes parseUri throw; false then leaves the URL to the
				// caller.
				schemeIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				Log.d("PaySample","[PayDemoActivity] URISyntaxException=["+e.getMessage()+"]");
				return false;
			}

			// 설치 페이지로 이동
			if (getActivity().getPackageManager().resolveActivity(schemeIntent, 0) == null) {
				// getPackage is null when the intent names no package; the data URI route below is
				// then tried instead.
				String packageName = schemeIntent.getPackage();
				if (packageName != null) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://search?q=pname:" + packageName));
					startActivity(marketIntent);
					return true;
				}
			}

			// 인텐트의 데이터 uri 로 이동
			Intent dataIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeIntent.getDataString()));
			try {
				startActivity(dataIntent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.d("PaySample","[PayDemoActivity] ActivityNotFoundException=["+e.getMessage()+"]");
				return false;
			}

		} else if (url.startsWith("ispmobile")) {		// isp 모듈
			// When the app is missing, the store page opens and true stops the WebView from
			// loading the ispmobile URL; when it is installed, control falls to the generic
			// ACTION_VIEW below.
			if (!(new AppInstallChecker(getActivity())).isInstalled("kvp.jjy.MispAndroid")) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
				startActivity(marketIntent);
				return true;
			}
		} else if (url.startsWith("paypin")) {
			if (!(new AppInstallChecker(getActivity())).isInstalled("com.skp.android.paypin")) {				// paypin
				if (!handleUrlScheme(view, "tstore://PRODUCT_VIEW/0000284061/0")) {
					handleUrlScheme(view, "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k");
				}
				return true;
			}
		} else if (url.startsWith("mpocket.online.ansimclick")) {		// 삼성 앱카드
			if (!(new AppInstallChecker(getActivity())).isInstalled("kr.co.samsungcard.mpocket")){
				// The toast is shown before the store page opens, so the user sees why the store
				// appeared.
				Toast.makeText(getActivity(), "어플을 설치 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));  // 삼성 앱카드
				startActivity(marketIntent);
				return true;
			}
		}

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(getActivity(), "해당 어플을 설치해 주세요.", Toast.LENGTH_LONG).show();
			if (!url.contains("tstore://")) {
				return false;
			}
		}
		return true;

	}
	/**
	 * Sends one text through SmsManager with sent and delivered PendingIntents, and registers a
	 * new pair of receivers on the activity for every call. Only the delivery receiver gives
	 * feedback, toasting success or failure through hostContext.
	 */
	public void sendSms(String phoneNumber, String message) {
		String SENT = "SMS_SENT_ACTION";
		String DELIVERED = "SMS_DELIVERED_ACTION";

		// Both PendingIntents use request code 0 and a fixed action, so repeated calls get the
		// same broadcast intents, and every registered receiver of a kind reacts to each
		// broadcast.
		PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(DELIVERED), 0);

		// SMS 전송 직후 _onReceive 수신  (전송결과를 위해서)
		this.getActivity().registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The sent receiver only breaks on RESULT_OK and ignores other codes, so a failed
				// send produces no message.
				switch(getResultCode()){
					case Activity.RESULT_OK:
						break;
				}
			}
		}, new IntentFilter(SENT));

		// SMS 수신 완료시 _onReceive 수신              (수신결과를 위해서)
		this.getActivity().registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				switch(getResultCode()){
					case Activity.RESULT_OK:
						Toast.makeText(hostContext, "SMS 도착 완료", Toast.LENGTH_SHORT).show();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(hostContext, "SMS 도착 실패", Toast.LENGTH_SHORT).show();
						break;
				}
			}


		}, new IntentFilter(DELIVERED));

		// getDefault uses the default SMS subscription, and the text goes out as a single message.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}


	/**
	 * Request 3 comes from launchImageChooser. On RESULT_OK the multi-file callback gets
	 * parseResult of the intent; any other result answers both callbacks with null so the page's
	 * file input is not left waiting. Request 2001 passes a single Uri, or null, to uploadCallback
	 * only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 3: {
				if (resultCode == Activity.RESULT_OK) {
					// With no pending callback there is nothing to deliver; the return also skips
					// the super call at the end.
					if(filePathCallback == null) return;
					if(intent == null)
						intent = new Intent();
					// A gallery pick carries its own data Uri and is used as it is; a camera
					// capture returns no data, so cameraImageUri is set and parseResult reports
					// that file.
					if (intent.getData() == null) {
						intent.setData(cameraImageUri);
					}
					filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					// Cleared after delivery so that a later result or a new chooser does not
					// answer the same callback a second time.
					filePathCallback =null;
				} else {
					if (filePathCallback != null) {
						filePathCallback.onReceiveValue(null);
						filePathCallback = null;
					}
					if (uploadCallback != null) {
						uploadCallback.onReceiveValue(null);
						uploadCallback = null;
					}
				}
				break;
			}
			case 2001:
				if (resultCode == Activity.RESULT_OK) {
					// Returning here also skips the super call.
					if (uploadCallback == null) {
						return;
					}
					Uri result;
					// resultCode is already RESULT_OK in this branch, so only a null intent gives
					// a null result.
					if (intent == null || resultCode != Activity.RESULT_OK) {
						result = null;
					} else {
						result = intent.getData();
					}
					uploadCallback.onReceiveValue(result);
					uploadCallback = null;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}

	public class AndroidJsInterface{ // android 스크립트
		Context context;
		AndroidJsInterface(Context context)
		{
			this.context = context;
		}

		@JavascriptInterface
		public void select_tag_excute(String data){
			Log.d(logTag, data + " 0string_check called");

			if(data.equalsIgnoreCase("excute_picture_activity")){

			}else if(data.equalsIgnoreCase("stopProgressbar")){
				webView.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);

					}
				});
			}else if(data.equalsIgnoreCase("startProgressbar")){
				webView.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}else if(data.equalsIgnoreCase("excute_setting_activity")){


			}
			else if(data.equalsIgnoreCase("clear_history")){
				Log.d(logTag, data + " string_check called");
			}
			else if(data.equalsIgnoreCase("reset_picture_popup_permission_value")){
				Log.d(logTag, data + " string_check called");
			}
			else if(data.equalsIgnoreCase("CloseApp")){
			}
		}

		@JavascriptInterface
		public void excute_picture_activity(String data) {
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:check_value(this)");
				}
			});
		}

		@JavascriptInterface
		public void getSharedPreferences() {
			Log.d("bb","프리퍼런스 호출");
			prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

			final String userId=prefs.getString("userid","");
			webView.post(new Runnable() {
				public void run() {
					Log.d("bb",userId + " ==called");
					webView.loadUrl("javascript:callbackGetSharedPreferences('" + userId + "')");
				}
			});
		}

		@JavascriptInterface
		public void updateUserInfo(String userId) {	// 유저아이디 셋팅
			prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			if(userId!=null){
				editor.putString("userid", userId);
				editor.commit();
				Log.d("bb",userId + "saved");

			}

		}


		@JavascriptInterface
		public void get_value() {
			Log.d(logTag, " get value called");
			prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			webView.post(new Runnable() {
				public void run() {
					String android_id = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					webView.loadUrl("javascript:set_value('" + android_id+ "')");
				}
			});
		}

		@JavascriptInterface
		public void target_main(final String uri) {  // 메인 이동
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(uri);
				}
			});
			Log.d(logTag, uri + " url called");
		}

		@JavascriptInterface
		public void load_webviewurl(String uri) {  // 메인 이동
			// Another name for target_main with the same behaviour.
			target_main(uri);
		}

		@JavascriptInterface
		public void action_view(String uri) {		// 새로운 uri 로딩
			Uri uri1 = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
			context.startActivity(intent);
			Log.d(logTag, uri + " url called");
		}


		@JavascriptInterface
		public void terminator() {
			Log.d(logTag, " finish called");
			// finish is posted because the bridge thread is not the activity's main thread.
			webView.post(new Runnable() {
				public void run() {
					getActivity().finish();
				}
			});
		}

		@JavascriptInterface
		public void showToast(String toast) {		// 토스트
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		}


		@JavascriptInterface
		public void id(String id) {			// 프리퍼런스에 userid 저장 후 regid 등록

			prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			if (id != null) {
				editor.putString("userid", id);
				editor.commit();
			}

			final String registrationID = prefs.getString("regid", "");
			Log.d(logTag, registrationID + " regid saved");

			try {
				// getString with an empty default never returns null here, so in practice only a
				// null id skips the request.
				if(registrationID != null && id != null) {
					URL url = new URL("https://push.example:50005/push/save_my_id.php?regid="+ URLEncoder.encode(registrationID, "UTF-8") + "&userid=" + URLEncoder.encode(id, "UTF-8"));
					InputStream is = url.openStream();
					is.close();
					webView.post(new Runnable() {
						public void run() {

							webView.loadUrl("javascript:regid('" + registrationID+ "')");
						}
					});
				}else{
					Log.d(logTag,"id 와 토큰 값이 없다");
				}

			} catch (MalformedURLException e) {
				// URL or network failures are only printed, and the page then gets no regid
				// callback.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void send_sms_excute(final String message, final String number) {				// 문자 보내기 (사용자 확인 후)
			Log.d(logTag, message + " " + number);
			webView.post(new Runnable() {
				public void run() {
					new AlertDialog.Builder(getActivity())
							.setMessage(number + "\n\n" + message + "\n\n문자를 보내시겠습니까?")
							.setNegativeButton("취소", null)
							.setPositiveButton("보내기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									StringTokenizer strTok = new StringTokenizer(number);
									int count = strTok.countTokens();
									String[] numbers = new String[count];
									for (int i = 0; i < count; i++) {
										numbers[i] = strTok.nextToken();
										Log.d(logTag, numbers[i]);
										sendSms(numbers[i], message);
									}
								}
							}).show();
				}
			});
		}
		@JavascriptInterface
		public void openActivity(String data)
		{
			Log.d(logTag, data + " 오픈액티비티 호출 called");
			Intent i = new Intent(getActivity(), ReaderActivity.class);
			startActivity(i);


		}
		
		@JavascriptInterface
		public void callChrome(final String data)
		{
			webView.post(new Runnable() {
				public void run() {
					MainActivity.openExternalUrl(data, getActivity());
				}
			});
		}
	}

	/**
	 * Builds the fragment's view and wires everything together: it stores the activity as context,
	 * initialises the push manager, inflates the layout, starts loading the launch or default URL,
	 * applies WebView settings, adds the bridge, extends the user agent, keeps the screen on, and
	 * installs the chrome and view clients.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = this.getActivity();
		hostContext = appContext;
		// Called with the activity; the returned instance is not kept.
		FingerPushManager.getInstance(getActivity());

		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		this.container = rootView.findViewById(R.id.frameLayout1);
		webView = rootView.findViewById(R.id.webView_id);
		progressBar = rootView.findViewById(R.id.progressBar1);
		appearAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.appear_from_right);
		disappearAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.disappear_to_right);
		// One listener serves both animations, and popupVisible tells it which one has ended.
		PopupAnimationListener animationListener = new PopupAnimationListener();
		appearAnimation.setAnimationListener(animationListener); //애니매이션 리스너 연결
		disappearAnimation.setAnimationListener(animationListener);
		popupVisible = false;
		bottomNav = rootView.findViewById(R.id.bottom_navigation);


		// The bottom navigation and the dots text under it start hidden.
		bottomNav.setVisibility(View.GONE);
		final TextView dots = rootView.findViewById(R.id.textView2);	//하단 툴바 아래 띄우는 설정
		dots.setVisibility(View.GONE);


		Log.d(logTag, "param1111=" + MainActivity.launchUrl);

		// MainActivity.launchUrl, when it is set, takes priority over the site_url string resource
		// as the first page.
		if (MainActivity.launchUrl != null) {
			webView.loadUrl(MainActivity.launchUrl);
		} else {
			webView.loadUrl(getResources().getString(R.string.site_url));
		}
		WebSettings settings = webView.getSettings();
		settings.setTextZoom(100);
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setBlockNetworkImage(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		// File access is set several times; each call overrides the one before, and the call after
		// the debugging block leaves it enabled.
		settings.setAllowFileAccess(false);
		webView.getSettings().setTextZoom(100);

		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(appContext.getFilesDir().getPath());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			// The main view blocks http content on https pages; onCreateWindow gives popups the
			// opposite setting.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote web contents debugging is turned on only when the application info has the
			// FLAG_DEBUGGABLE bit set.
			int FLAG_DEBUG = getActivity().getApplicationInfo().flags
					& ApplicationInfo.FLAG_DEBUGGABLE;
			if (FLAG_DEBUG != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
// 쿠키 관리 설정
			cookieManager.setAcceptCookie(true);
// 타사 쿠키 관리 설정
			cookieManager.setAcceptThirdPartyCookies(webView, true);

		}
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDisplayZoomControls(false);
		// With multiple windows supported and scripts allowed to open windows, window.open and
		// target=_blank call onCreateWindow instead of navigating this view.
		webView.getSettings().setSupportMultipleWindows(true);
		// Registered under the name Android, so page script calls for example
		// Android.showToast(text).
		webView.addJavascriptInterface(new AndroidJsInterface(getActivity()), "Android");
		String originUserAgent = webView.getSettings().getUserAgentString();
		// Two tokens are appended to the default string. Example: a user agent X becomes "X
		// webapp-android APP_NUMBER".
		final String newUserAgent = originUserAgent +
				" " +
				"webapp-android" +
				" " +
				"APP_NUMBER";
		webView.getSettings().setUserAgentString(newUserAgent);
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		webView.setWebChromeClient(
				new FullscreenChromeClient(getActivity()) {
					// Starts splash and, on Jelly Bean or later, finishes all activities of this
					// task's affinity; the popup's alert failure path uses it.
					private void restartApp() {
						Intent restartIntent = new	Intent(getActivity(), splash.class);
						startActivity(restartIntent);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							MainFragment.this.getActivity().finishAffinity();
						}
					}
					@Override
					public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

						if (getActivity().isFinishing()) { return false;}		// 안드로이드 엑티비티가 소멸되면
						new AlertDialog.Builder(getActivity())
								.setTitle("알림")
								.setIcon(R.mipmap.ic_launcher)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												result.confirm();
											}
										}) .setCancelable(false)
								.create()
								.show();
						return true;
					}
					@Override
					public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
						// The dialog cannot be cancelled, so the page always gets either confirm
						// (yes) or cancel (no).
						new AlertDialog.Builder(getActivity())
								.setTitle("알림")
								.setMessage(message)
								.setPositiveButton("네",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												result.confirm();
											}
										}).setNegativeButton("아니오",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												result.cancel();
											}
										})
								.setCancelable(false)
								.create()
								.show();
						return true;
					};
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The chrome clients of both WebViews report their progress to this same
						// main progress bar.
						progressBar.setProgress(newProgress);
					}
					@Override
					public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath,
													 WebChromeClient.FileChooserParams fileChooserParams) {
						// Returning true takes charge of filePath; the callback is answered later
						// in onActivityResult.
						Log.d("MainActivity", "5.0+");
						if (filePathCallback != null) {
							filePathCallback.onReceiveValue(null);
							filePathCallback = null;
						}
						filePathCallback = filePath;
						boolean isCapture = fileChooserParams.isCaptureEnabled();
						Log.d(logTag, "isCapture=" + isCapture);
						launchImageChooser(isCapture);
						return true;
					}
					@Override
					public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
						Log.d(logTag, "onGeolocationPermissionsShowPrompt PASSED");

						prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
						Log.d(logTag, "X1==");
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(R.mipmap.ic_launcher);
						builder.setTitle("알림 메세지");
						builder.setMessage(getResources().getString(R.string.app_name) + "의 위치 확인 요청에 승인 하시겠습니까?");
						builder.setPositiveButton("수락", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// origin, allow, remember
								callback.invoke(origin, true, false);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("keyagree", true);
								editor.commit();
							}
						});
						builder.setNegativeButton("거부", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// origin, allow, remember
								callback.invoke(origin, false, false);
								SharedPreferences.Editor editor = prefs.edit();

								editor.putBoolean("keyagree", false);
								editor.commit();
							}
						});
						AlertDialog alertDialog = builder.create();
						if (prefs.getBoolean("keyagree", false)) {
							// 이미 수락함.
							callback.invoke(origin, true, false);
						} else {
							alertDialog.show();

						}
						return;
					}



					@Override
					public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {


						popupLayout = new WebPopupLayout(getActivity());
						MainFragment.this.container.addView(popupLayout);
						popupWebView = popupLayout.getTheWebView();
						closeButton = popupLayout.getTheButton();
						popupProgressBar = popupLayout.getTheProgress();
						popupVisible = true;
						popupLayout.startAnimation(appearAnimation);
						WebSettings settings = popupWebView.getSettings();
						settings.setTextZoom(100);
						settings.setJavaScriptEnabled(true);
						settings.setSaveFormData(true);
						settings.setSavePassword(true);
						settings.setJavaScriptCanOpenWindowsAutomatically(true);
						settings.setUseWideViewPort(true);
						settings.setDomStorageEnabled(true);
						settings.setAllowFileAccess(true);
						settings.setBuiltInZoomControls(true);
						// Unlike the main view, the popup turns app cache off and, below, allows
						// mixed content.
						settings.setAppCacheEnabled(false);
						settings.setLoadWithOverviewMode(true);
						popupWebView.getSettings().setTextZoom(100);
						popupWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);


						settings.setCacheMode(WebSettings.LOAD_DEFAULT);
						CookieManager cookieManager = CookieManager.getInstance();
// 쿠키 허용 여부 설정
						cookieManager.setAcceptCookie(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
							popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
// 쿠키 관리 설정
							cookieManager.setAcceptCookie(true);
// 타사 쿠키 관리 설정
							cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
						}
						popupWebView.getSettings().setDisplayZoomControls(false);
						// Removes and destroys the popup directly, without the disappear
						// animation, and leaves popupVisible as it was.
						closeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MainFragment.this.container.removeView(popupLayout);
								popupWebView.destroy();
								popupWebView = null;
								Log.d(logTag,webView.isActivated() + "parent webview is activated");
								webView.setVisibility(View.VISIBLE);
								closeButton.setVisibility(View.GONE);
							}
						});
						popupWebView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								// Returning false leaves each touch to the WebView's own handling.
								return false;
							}
						});
						// Saves a file the popup downloads. The name is guessed from the URL,
						// Content-Disposition and MIME type, and the MIME type is looked up from
						// that name's extension, falling back to the server's. The cookies for the
						// URL and the user agent are sent with the request, and the file goes to
						// the public Downloads directory with a completion notification.
						popupWebView.setDownloadListener(new DownloadListener() {
							@SuppressLint("DefaultLocale")
							public void onDownloadStart(String url,
														String userAgent, String contentDisposition,
														String mimetype, long contentLength) {
								downloadRequest = new DownloadManager.Request(Uri.parse(url));
								MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
								String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
								Log.d(logTag, fileName);
								// Example: report.PDF gives pdf and then application/pdf. A name
								// with no dot has lastIndexOf -1, so the substring starts at 0 and
								// the whole name is used as the extension.
								fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
								String extensionType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
								downloadRequest.setMimeType(extensionType != null ? extensionType : mimetype);
								String cookies = CookieManager.getInstance().getCookie(
										url);
								downloadRequest.addRequestHeader("cookie", cookies);
								downloadRequest.addRequestHeader("User-Agent", userAgent);
								downloadRequest.setDescription(getResources().getString(R.string.app_name));
								downloadRequest.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
								downloadRequest.allowScanningByMediaScanner();
								downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								downloadRequest.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										URLUtil.guessFileName(url, contentDisposition, mimetype));
								final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
								// A failure to enqueue shows a toast instead of ending the app.
								try {
									dm.enqueue(downloadRequest);
								} catch (final Exception ex) {
									Toast.makeText(getActivity(), "다운로드를 시작하지 못했습니다.", Toast.LENGTH_SHORT).show();
								}
							}
						});
						popupWebView.setWebChromeClient(new WebChromeClient() {
							@Override
							public boolean onJsAlert(WebView view, String url, String message,
													 final JsResult result) {
								// When no popup WebView exists, true is returned without showing a
								// dialog.
								if (popupWebView == null) {
									return true;

								}
								try {
								new AlertDialog.Builder(getActivity())
										.setTitle("알림")
										.setIcon(R.mipmap.ic_launcher)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int which) {
														result.confirm();
													}
												}).setCancelable(false)
										.create()
										.show();
								}catch (Exception e) {
									restartApp();
									getActivity().moveTaskToBack(true);
									getActivity().finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								  }
								return true;
							}
							@Override
							public boolean onJsConfirm(WebView view, String url,
													   String message, final JsResult result) {
								new AlertDialog.Builder(getActivity())
										.setTitle("알림")
										.setMessage(message)
										.setPositiveButton("네",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int which) {
														result.confirm();
													}
												}).setNegativeButton("아니오",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int which) {
														result.cancel();
													}
												})
										.setCancelable(false)
										.create()
										.show();
								return true;
							}
							@Override
							public void onCloseWindow(WebView window) {
								// Page script closed the window: popupVisible is cleared first so
								// PopupAnimationListener tears the popup down when the slide-out
								// ends.
								super.onCloseWindow(window);
								popupVisible = false;
								popupLayout.startAnimation(disappearAnimation);
							}
							@Override
							public void onProgressChanged(WebView view, int newProgress) {
								progressBar.setProgress(newProgress);
							}
							@Override
							public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath,
															 WebChromeClient.FileChooserParams fileChooserParams) {
								Log.d("MainActivity", "5.0+");
								if (filePathCallback != null) {
									filePathCallback.onReceiveValue(null);
									filePathCallback = null;
								}
								filePathCallback = filePath;
								boolean isCapture = fileChooserParams.isCaptureEnabled();
								launchImageChooser(isCapture);
								return true;
							}
						});
						// resultMsg.obj carries the WebViewTransport; the new WebView must be set
						// on it before sendToTarget so the engine attaches the window to that
						// view.
						WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
						transport.setWebView(popupWebView);
						resultMsg.sendToTarget();
						popupWebView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageStarted(WebView view, String uri, Bitmap favicon) {
								super.onPageStarted(view, uri, favicon);
								popupProgressBar.setVisibility(View.VISIBLE);
								Log.d(logTag, "here3=" + uri);
								if (uri != null && !uri.equals("about:blank")) {
									if (uri.startsWith("http://") ||
											uri.startsWith("https://")) {
										if (uri.contains("http://market.android.com") ||
												uri.contains("http://m.ahnlab.com/kr/site/download") ||
												uri.endsWith(".apk"))
										{
											try {
												handleUrlScheme(view, uri);
											} catch (ActivityNotFoundException e) {

											}
										}
									} else if (uri.startsWith("mailto:")) {

										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse(uri)));
									} else if (uri.startsWith("tel:")) {
										Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
										startActivity(callIntent);
									} else {
										try {
											handleUrlScheme(view, uri);
										} catch (ActivityNotFoundException e) {

										}
									}
								}

								if (uri.startsWith("bandapp://")) {
									MainActivity.openExternalUrl(uri, getActivity().getApplicationContext());
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
								} else if (uri.startsWith("rtsp://")) {
									// This branch clears popupVisible and opens the link
									// externally without starting an animation.
									Log.d(logTag, "here4=" + uri);
									popupVisible=false;

									MainActivity.openExternalUrl(uri, getActivity().getApplicationContext());
								} else if (uri.startsWith("https://open.kakao.com/o/")) {
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									launchPackageIntent(uri, getActivity().getApplicationContext(), "com.kakao.talk");
								} else if (uri.startsWith("http://plus.kakao.com/home/")) {			// 카카오 채널
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									MainActivity.openExternalUrl(uri, getActivity().getApplicationContext());
								} else if (uri.startsWith("intent://screen_channel_home")) {			// 카카오 채널
									handleUrlScheme(view, uri);
									Log.d(logTag, "here4=" + uri);
								}else if (uri.startsWith("intent:kakaolink://")) {			// 카카오 링크
										Log.d(logTag, "here3=" + uri);
										popupVisible=false;
										popupLayout.startAnimation(disappearAnimation);
										try {
											MainActivity.openExternalUrl(uri, getActivity().getApplicationContext());
										} catch (ActivityNotFoundException e) {

										}

								}
							}
							// currentUrl is shared with the main view, so it holds whichever page
							// finished last.
							public void onPageFinished(WebView view, String url) {
								popupProgressBar.setVisibility(View.GONE);
								currentUrl = url;
							}

							// The dialog's only button cancels the load, shows a toast and
							// finishes the activity, and Back also cancels. No path calls proceed,
							// so a page with a certificate error does not load.
							public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
								alertDialog.setTitle(getResources().getString(R.string.app_name));
								alertDialog.setIcon(R.mipmap.ic_launcher);
								alertDialog.setMessage("ssl 인증서를 통해 보안접속을 하시겠습니까?");
								alertDialog.setNegativeButton("예",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												handler.cancel();
												Toast toast = Toast.makeText(getActivity(), "보안접속만 허용됩니다.재시작 후 수락해 주세요.", Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
												getActivity().finish();
											}
										});
								alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
											handler.cancel();
											dialog.dismiss();
											return true;
										}
										return false;
									}
								});
								AlertDialog alerts = alertDialog.create();
								alerts.show();


							}



							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								Log.d(logTag, "here2=" + url);
								popupProgressBar.setVisibility(View.VISIBLE);
								if (url.startsWith("intent:")) {
									final String uriTokenStart = "#Intent;";

									final int uriTokenStart_position = url.indexOf(uriTokenStart);
									// Without the #Intent; marker false is returned, so the popup
									// tries to load the URL itself.
									if(uriTokenStart_position < 0){
										return false;
									}

									final String actionUrl = url.substring(7,uriTokenStart_position);

									try{
										Intent intent_url = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
										startActivity(intent_url);
										return true;
									} catch (ActivityNotFoundException e) {

										final int end_token_position = url.indexOf(";end;");

										final int less_scheme_uri_start_position = uriTokenStart_position +uriTokenStart.length();

										final String intentParams = url.substring(less_scheme_uri_start_position,
												end_token_position < 0 ? url.length() : end_token_position);
									}
								} else if(url.contains("youtube.com")) {
									popupVisible=false;
									// Only the popup WebView is hidden; the link itself opens
									// outside the app.
									popupWebView.setVisibility(View.GONE);
									MainActivity.openExternalUrl(url, getActivity().getApplicationContext());

									return true;
								}
								else if (url.contains("vguardend://")) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
									return true;
								} else if(url.contains("jp.naver.line.android")){
									launchPackageIntent(url,getActivity(), "jp.naver.line.android");
									return true;
								}
								else if(url.startsWith("http://qr.kakao.com/")){	// qr.kakao.com 카카오톡 친구추가 처리
									launchPackageIntent(url, getActivity(), "com.kakao.talk");

									return true;
								}
								else if (
										url.startsWith("https://open.kakao.com/o/") ||
												url.startsWith("http://open.kakao.com/o/") ||
												url.startsWith("http://pf.kakao.com/") ||
												url.startsWith("https://pf.kakao.com/") ||
												url.startsWith("http://pf.kakao.com/_sample1/chat")||
												url.startsWith("https://pf.kakao.com/_sample1")||
												url.startsWith("https://band.us/@sampleband") ||
												url.startsWith("https://booking.naver.com/booking/6/bizes/100001") ||
												url.startsWith("http://pf.kakao.com/_sample2/chat")||
												url.startsWith("https://booking.naver.com/booking/6/bizes/100001") ||
												url.startsWith("http://naver.me/sample01")) {
									// These fixed link prefixes close the popup and open the link
									// outside the app.
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									MainActivity.openExternalUrl(url, getActivity().getApplicationContext());
									return true;
								} else if (url.startsWith("http://plus.kakao.com/home/")) {			// 카카오 채널
									MainActivity.openExternalUrl(url, getActivity().getApplicationContext());
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);

									return true;
								} else if (url.startsWith("payco://")) {		// 페이코
									Log.d(logTag, "here4=" + url);


									MainActivity.openExternalUrl(url, getActivity().getApplicationContext());
									popupVisible=false;
									if(popupLayout != null)
										popupLayout.startAnimation(disappearAnimation);
									return true;
								}else if (url.startsWith("bandapp://")) {		// 밴드
									Log.d(logTag, "here4=" + url);
									MainActivity.openExternalUrl(url, getActivity().getApplicationContext());
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									return true;
								}else if (url.startsWith("mailto:")) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									return true;
								}else if (url.startsWith("tel:")) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									popupVisible=false;
									popupLayout.startAnimation(disappearAnimation);
									return true;
								}
								else if (url.startsWith("intent:")) {

								}else{
									// Every URL that no branch above matched is loaded in the
									// popup itself, and true stops WebView from also loading it;
									// only intent: URLs whose direct start failed reach
									// handleUrlScheme below.
									Log.d(logTag, "nweb load");
									popupWebView.loadUrl(url);
									return true;
								}

								return handleUrlScheme(view, url);
							}
						});
						Log.d(logTag, "onCreateWindow2");
						return true;
					}
				}
		);
		webView.setWebViewClient(new WebViewClient() {
			// Decides how the main WebView handles a navigation. http and https pages other than
			// store or .apk links are loaded with view.loadUrl and false is returned. sms, mailto
			// and tel open their apps, and some fixed patterns open externally. Other schemes,
			// store links and failed intent: URIs go to handleUrlScheme, whose result is returned.
			// A null or about:blank URL returns true.
			public boolean shouldOverrideUrlLoading(final WebView view, String uri) { // 페이지 조종하기
				Log.d(logTag, "checked");
				Log.d(logTag, uri + ":uristring");

				if (uri != null && !uri.equals("about:blank")) {
					if (uri.startsWith("intent:")) {

						final String uriTokenStart = "#Intent;";
						final int uriTokenStart_position = uri.indexOf(uriTokenStart);

						if (uriTokenStart_position < 0) {
							return false;
						}
						final String actionUrl = uri.substring(7, uriTokenStart_position);
						try {
							Intent intent_url = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));

							startActivity(intent_url);
							return true;
						} catch (ActivityNotFoundException e) {
							final int end_token_position = uri.indexOf(";end;");

							final int less_scheme_uri_start_position = uriTokenStart_position + uriTokenStart.length();
							final String intentParams = uri.substring(less_scheme_uri_start_position,
									end_token_position < 0 ? uri.length() : end_token_position);
						}
					} else if (uri.contains("youtube.com")) {
						// Any open popup's WebView is hidden before the link opens outside the
						// app.
						popupVisible=false;
						if (popupWebView != null)
							popupWebView.setVisibility(View.GONE);
						MainActivity.openExternalUrl(uri, getActivity().getApplicationContext());

						return true;
					}
					else if (uri.contains("vguardend://")) {
						handleUrlScheme(view, uri);
						return true;

					} else if (uri.contains("jp.naver.line.android")){
						launchPackageIntent(uri,getActivity(), "jp.naver.line.android");
						return true;
					} else if (uri.startsWith("http://qr.kakao.com/")) {		  // qr.kakao.com 카카오톡 친구추가 처리
						launchPackageIntent(uri, getActivity(), "com.kakao.talk");
						return true;
					} else if (uri.startsWith("http://") || uri.startsWith("https://")) {		// 프로토콜 검사
						/** 마켓 링크가 아니면 웹뷰에서 로딩 **/
						if (!uri.contains("http://market.android.com") &&
								!uri.contains("http://m.ahnlab.com/kr/site/download") &&
								!uri.endsWith(".apk")) {
							view.loadUrl(uri);
							return false;
						}
					} else if (uri.startsWith("sms:")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						return true;


					} else if (uri.startsWith("mailto:")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						return true;
					} else if (uri.startsWith("tel:")) {
						Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(callIntent);
						return true;
					}
					return handleUrlScheme(view, uri);

				}
				return true;
			}


			// The dialog has no buttons; only Back cancels the handler and closes it, and until
			// then the failing load stays pending.
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(getResources().getString(R.string.app_name));
				alertDialog.setIcon(R.mipmap.ic_launcher);
				alertDialog.setMessage("ssl 인증서를 통해 보안접속을 하시겠습니까?");
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				final AlertDialog alerts = alertDialog.create();
				alerts.show();
			}


			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The main progress bar is hidden at page start as well as at finish; page script
				// shows it with the startProgressbar bridge command.
				progressBar.setVisibility(View.GONE);
				currentUrl = url;
				Log.d(logTag, url);
				Log.d(logTag, url + ":started");
			}
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				currentUrl = url;
			}

			// Example: the first failure of A reloads and records A, a second failure of A in a
			// row does nothing, and a failure of B reloads again.
			private String reloadedUrl;	// 오류로 한 번 다시 불러온 주소

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A connection failure hides the WebView rather than reloading it.
				if (errorCode == ERROR_CONNECT) {  // 네트워크 오류
					view.setVisibility(View.GONE);
				} else if (!TextUtils.equals(failingUrl, reloadedUrl)) {
					reloadedUrl = failingUrl;
					webView.reload();
				}
			}

		});
		return rootView;
	}

}
