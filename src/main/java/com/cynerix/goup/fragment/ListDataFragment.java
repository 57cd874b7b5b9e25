/*
 * Formats stored temperature and humidity samples into one text block, with one line per sample
 * and a computed timestamp. The samples come from the arguments of the fragment registered under
 * the tag "TAG", not from this fragment's own arguments. Nothing is shown when those arguments are
 * absent.
 */
package com.cynerix.goup.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListDataFragment extends BaseFragment {
	private View view;
	private Fragment fragment;
	private TextView textView;
	private String TAG = "ListDataFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.list_data, container, false);
		textView = view.findViewById(R.id.listData);
		fragment = this.getFragmentManager().findFragmentByTag("TAG");
		Bundle bundle = fragment.getArguments();
		if (bundle != null) {
			List<Integer> listTemp = bundle
					.getIntegerArrayList("temperature");
			List<Integer> listHum = bundle
					.getIntegerArrayList("humidity");
			int interval = bundle.getInt("interval");
			Date startTime = (Date) bundle
					.getSerializable("start time");
			int sampleSize = bundle.getInt("sampleSize");
			StringBuilder string = new StringBuilder();
			if (listTemp != null) {
				for (int i = 0; i < listTemp.size(); i++) {
					// Only the first sampleSize entries are written: 10 samples with sampleSize 4
					// give 4 lines. Humidity is read at the same index as temperature.
					if (i < sampleSize) {
						string.append(" time: ");
						// Each sample is interval * i after the start time: with an interval of
						// 60, sample 3 is offset by 180.
						Date newDate = AndUtils.getDateOffsetSecond(startTime, interval * i, this.timeZone);
						string.append(new SimpleDateFormat("MMM dd HH:mm:ss").format(newDate));
						string.append(", temperature: ");
						// Values are in tenths, and integer division drops the fraction, so 253
						// prints as 25.
						string.append(listTemp.get(i) / 10);
						string.append(", humidity: ");
						string.append(listHum.get(i) / 10);
						string.append("\n");
					}
				}
			}
			textView.setText(string);
		}
		return view;
	}

}
