/*
 * Shows device details from FingerPush and two switches, one for general push and one for
 * advertising push. onCreateView looks up the views, makes an editor on MainActivity.preferences
 * and starts loadDeviceInfo; its callback fills the text views, sets the push switch from the
 * server's activity flag and the ad switch from the saved preference, and shows the detail button
 * when an identity is set. Switch changes reach onCheckedChanged: general push saves
 * "nomal_push_value" and calls setPushAlive, ad push only saves "ad_push_value". Tapping a row
 * toggles its switch, which goes through the same path.
 */
package ralrotix.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ralrotix.mobile.MainActivity;
import ralrotix.mobile.R;
import ralrotix.mobile.SampleDetails;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.DeviceInfo;

import org.json.JSONObject;

public class SettingsFragment  extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Whole rows that toggle their switch when tapped, handled in onClick.
	 */
	private View pushRow, adPushRow;
	private Button detailButton;
	private View identityView;
	/**
	 * Static, so it holds the switch of the most recently created view and is shared by every
	 * instance of this fragment.
	 */
	public static Switch pushSwitch;
	private Switch adPushSwitch;
	/**
	 * Replaced by the server's identity; the detail button is shown only when it is not blank.
	 */
	private String identity = "";
	/**
	 * Created in onCreateView, so both setters need onCreateView to have run first.
	 */
	SharedPreferences.Editor prefEditor;

	/**
	 * Writes go through prefEditor from onCreateView; the log line reads the value back through
	 * the preferences fetched again from the "key" file.
	 */
	private void setAdPushEnabled(boolean flag) {
		MainActivity.preferences = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE);
		if (flag) {
			prefEditor.putBoolean("ad_push_value", true);
		} else {
			prefEditor.putBoolean("ad_push_value", false);
		}
		// commit writes synchronously, so the value is stored before the log line reads it.
		prefEditor.commit();
		Log.d("bb", "ad_push_value =" + MainActivity.preferences.getBoolean("ad_push_value", false));
	}
	
	private void loadDeviceInfo(final View v) {

		FingerPushManager.getInstance(getActivity())
			.getDeviceInfo(new NetworkUtility.ObjectListener() {
				
				@Override
				public void onError(String code, String message) {
					SampleDetails.getInstance().notifyMainActivity(false);
				}
				
				@Override
				public void onComplete(String code, String message, JSONObject json) {
					SampleDetails.getInstance().notifyMainActivity(false);
					
					if( code.equals("200") == false ||
							json == null) {
						return;
					}
					String key = json.optString(DeviceInfo.APPKEY);
					String deviceType = json.optString(DeviceInfo.DEVICE_TYPE);
					String timeZone = json.optString(DeviceInfo.TIMEZONE);
					String country = json.optString(DeviceInfo.COUNTRY);
					String versionCode = json.optString(DeviceInfo.VERCODE);
					String versionName = json.optString(DeviceInfo.VERNAME);
					String osVersion = json.optString(DeviceInfo.OSVER);
					// The push switch is on only when the activity field is exactly "A"; any other
					// value, or a missing field, turns it off.
					boolean activity = json.optString(DeviceInfo.ACTIVITY).equals("A");
					// The ad switch comes from the local preference, not from the server, and is
					// off when nothing has been saved.
					boolean ad = MainActivity.preferences.getBoolean("ad_push_value", false);



					identity = json.optString(DeviceInfo.IDENTITY);
					
					TextView tv;
					tv = v.findViewById(R.id.settings_txt_description_version_code);
					tv.setText(versionCode);
					
					tv = v.findViewById(R.id.settings_txt_description_version_name);
					tv.setText(versionName);
					
					tv = v.findViewById(R.id.settings_txt_description_os_version);
					tv.setText(osVersion);
					
					tv = v.findViewById(R.id.settings_txt_description_country);
					tv.setText(country);
					
					// Listeners are cleared so that showing the loaded state is not taken as a change.
					pushSwitch.setOnCheckedChangeListener(null);
					adPushSwitch.setOnCheckedChangeListener(null);
					pushSwitch.setChecked(activity);//알림
					adPushSwitch.setChecked(ad);//광고성
					
					// trim makes a whitespace-only identity count as blank, so the label and
					// button are left as they were.
					if( identity.trim().length() > 0) {
						((TextView)identityView).setText(identity);
						setButtonVisible(true);
					}
					// Reattached only after both switches are set, so later user changes are saved
					// again.
					pushSwitch.setOnCheckedChangeListener(SettingsFragment.this);
					adPushSwitch.setOnCheckedChangeListener(SettingsFragment.this);
					
				}
			});
	}
	/**
	 * Saves the choice locally, then tells FingerPush through setPushAlive; both callbacks are
	 * empty, so a failed call leaves the saved value and switch as the user set them.
	 */
	private void setPushEnabled(boolean flag) {
		MainActivity.preferences = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE);
		if (flag) {
			prefEditor.putBoolean("nomal_push_value", true);
		} else {
			prefEditor.putBoolean("nomal_push_value", false);
		}
		prefEditor.commit();
		Log.d("bb", "ad_push_value =" + MainActivity.preferences.getBoolean("nomal_push_value", false));
		FingerPushManager pm = FingerPushManager.getInstance(getActivity());
		pm.setPushAlive(flag, new NetworkUtility.ObjectListener() {
			@Override
			public void onError(String code, String message) {
			}
			
			@Override
			public void onComplete(String code, String message, JSONObject object) {
			}
		});
	}
	 
	private void setButtonVisible(boolean show) {
		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		detailButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch id maps to its setter; any other id is ignored.
		switch(buttonView.getId()) {
		case R.id.settings_swtich_push:
			setPushEnabled(isChecked);
			break;
		case R.id.settings_swtich_ad_push:
			setAdPushEnabled(isChecked);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Switch sw = pushSwitch;
		
		switch(v.getId()) {
		// The ad row case swaps in adPushSwitch and then falls through to the toggle below; the
		// push row keeps the default pushSwitch, and other ids do nothing.
		case R.id.row_ad_push:
			sw = adPushSwitch;
		case R.id.row_push:
			// Changing the checked state fires onCheckedChanged, so tapping a row saves the same
			// way as tapping the switch.
			sw.setChecked(sw.isChecked() == false); 
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		
		pushRow = v.findViewById(R.id.row_push);
		adPushRow = v.findViewById(R.id.row_ad_push);
		prefEditor=MainActivity.preferences.edit();
		pushSwitch = v.findViewById(R.id.settings_swtich_push);
		adPushSwitch = v.findViewById(R.id.settings_swtich_ad_push);
		identityView = v.findViewById(R.id.settings_txt_description_identity);
		detailButton = v.findViewById(R.id.settings_btn_detail);

		pushRow.setOnClickListener(this);
		adPushRow.setOnClickListener(this);
		
		// The request starts before the listeners are set below; its callback later detaches and
		// reattaches them around its own setChecked calls.
		loadDeviceInfo(v);
		
		pushSwitch.setOnCheckedChangeListener(this);
		adPushSwitch.setOnCheckedChangeListener(this);
		
		return v;
	}
}
