package ralrotix.mobile;

import android.app.Application;
import android.net.Uri;

public class PayApplication extends Application {
	
	/*결제 수신된 uri 저장*/
	public boolean resultReceived;
	/**
	 * Public fields with no locking; they start as false and null.
	 */
	public Uri resultUri;
}
