/*
 * Fetches an app report from the FingerPush service when the view is created and shows each
 * key/value pair of the returned JSON object as one list row. onCreateView inflates the layout and
 * passes its root to loadAppReport, whose callback turns the JSON entries into InfoItem objects
 * and binds them to the ListView through InfoAdapter. Both callback outcomes call
 * notifyMainActivity(false) on SampleDetails before doing anything else.
 */
package ralrotix.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ralrotix.mobile.R;
import ralrotix.mobile.SampleDetails;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class InfoFragment extends Fragment {


	public InfoFragment() {
	}

	@SuppressWarnings("deprecation")
	private void loadAppReport(final View view) {

		FingerPushManager.getInstance(getActivity())
			.getAppReport(new NetworkUtility.ObjectListener() {
				
				@Override
				public void onError(String code, String message) {
					SampleDetails.getInstance().notifyMainActivity(false);
				}
				
				@Override
				public void onComplete(String code, String message, JSONObject json) {
					SampleDetails.getInstance().notifyMainActivity(false);
					
					// Only a "200" code with a non-null object fills the list; any other code, or
					// a missing object, leaves the list as the layout inflated it.
					if( code.equals("200") == false ||
							json == null) {
						return;
					}
					
					Iterator<String> keys = json.keys();
					ArrayList<InfoItem> items = new ArrayList<InfoFragment.InfoItem>();
					while(keys.hasNext()) {
						String key = keys.next();
						
						// optString returns non-string values such as numbers or nested objects as
						// text, so every key in the object gets a row.
						String value = json.optString(key);
						items.add(new InfoItem(key, value));
					}
					
					// A screen left before the answer came has no activity to show the rows in.
					if (getActivity() == null) {
						return;
					}
					InfoAdapter adapter = new InfoAdapter(getActivity(), R.layout.row_info, items);
					// The view is the root captured from onCreateView, so the list is found in
					// this fragment's own layout even though the answer arrives later.
					ListView listview = view.findViewById(R.id.listView);
					listview.setAdapter(adapter);
				}
			});
	}
	
	/**
	 * Renders each InfoItem into a row_info row, with the key in the main text view and the value
	 * in the sub text view.
	 */
	private class InfoAdapter extends ArrayAdapter<InfoItem> {
		
		private ArrayList<InfoItem> items;

		public InfoAdapter(Context context, int textViewResourceId,
				ArrayList<InfoItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A recycled row passed in by the list is reused; a new row is inflated only when
			// there is none, which needs the fragment to still have its activity.
			if( v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_info, null);
			}
			InfoItem item = items.get(position);
			if (item != null) {
				TextView content = v.findViewById(R.id.infoList_txt_content);
				TextView subContent = v.findViewById(R.id.infoList_txt_sub_content);
				
				content.setText(item.getKey());
				subContent.setText(item.getValue());
			}
			
			return v;
		}
	}
	
	/**
	 * One JSON entry as a key/value pair, fixed at construction.
	 */
	private class InfoItem {
		private String key;
		private String value;
		
		public InfoItem(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		public String getKey() {
			return this.key;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);
		
		// Loading starts before the view is returned; the list is filled later, when the callback
		// runs.
		loadAppReport(v);
		
		return v;
	}
}
