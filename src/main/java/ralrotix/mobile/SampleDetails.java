package ralrotix.mobile;

import android.content.Context;
import android.net.Uri;

public class SampleDetails extends b.n.b_2 {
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
		b.n.a_2.k( this );
		
		instance = this;
	}
	
	public void notifyMainActivity(boolean b){
		mainActivity.handlePayResult(b);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// image loader configuration
		c.b.a.b.d_2.b_2 builder = new c.b.a.b.d_2.b_2(this);
		builder.z(5);
		builder.A(3);
		builder.u();
		builder.v(new c.b.a.a.a.c.c_2());
		builder.y(c.b.a.b.f.b_2.LIFO);
		builder.B();
		c.b.a.b.d_2 config = builder.t();
		
		c.b.a.b.c_2.a().b( config );
	}

}
