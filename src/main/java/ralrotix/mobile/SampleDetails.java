/*
 * Application class that turns on multidex, keeps a static reference to itself, and holds the
 * payment result fields and a MainActivity reference. At start-up it also configures the global
 * Universal Image Loader.
 */
package ralrotix.mobile;

import android.content.Context;
import android.net.Uri;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SampleDetails extends MultiDexApplication {
	private static SampleDetails instance;
	public MainActivity mainActivity;
	public Uri payUri;
	public boolean hasPayResult;
	
	
	public static SampleDetails getInstance() {
		return instance;
	}
	
	@Override
	protected void attachBaseContext( Context base ){
		super.attachBaseContext( base );
		MultiDex.install( this );
		
		// Set in attachBaseContext, which runs before onCreate, so getInstance returns this object
		// from then on.
		instance = this;
	}
	
	public void notifyMainActivity(boolean b){
		// Requires mainActivity to have been assigned from outside, because this class never sets
		// it.
		mainActivity.handlePayResult(b);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// image loader configuration
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		// Five loader threads at priority 3, below the normal 5, and LIFO order so the most
		// recently requested image loads first.
		builder.threadPoolSize(5);
		builder.threadPriority(3);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.writeDebugLogs();
		ImageLoaderConfiguration config = builder.build();
		
		ImageLoader.getInstance().init( config );
	}

}
