/*
 * Receives a payment result link, records it on the application object and closes at once. Only
 * the paysample scheme sets hasPayResult and keeps the URI; any other scheme stores null in
 * payUri.
 */
package ralrotix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ResultRcvActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("PaySample", "[ResultRcvActivity] called__onCreate");
		super.onCreate(savedInstanceState);	
	
		//앱전역적으로 사용되는 변수(클래스)
		SampleDetails myApp = (SampleDetails) getApplication();
		
		Intent intent = getIntent();
		Uri launch_uri = null;
		Log.d("PaySample", "[ResultRcvActivity] launch_uri=["+ intent.getData().toString()+"]");	
	
		if( intent.getData().getScheme().equals("paysample") ){
			myApp.hasPayResult = true;	
			launch_uri = intent.getData();	
		}	
		myApp.payUri = launch_uri;	
		finish();
	} 
}
