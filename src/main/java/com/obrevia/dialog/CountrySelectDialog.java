/*
 * Shows a list of country items in a translucent, dimmed dialog and reports the tapped row's
 * position to a listener. onCreate reads mDataList only once, so setData must be called before
 * onCreate runs (normally on the first show); later setData calls do not reach the adapter. A null
 * or empty list hides the list and shows a no-content text instead. A tap stores the position,
 * passes it to the adapter to redraw the highlight, and then calls the listener, so setListener
 * must come before any tap.
 */
package com.obrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import java.util.ArrayList;

import org.strongswan.android.newui.CountryInfoItem;
import org.strongswan.android.newui.CountryListAdapter;

public class CountrySelectDialog extends Dialog {

	private ArrayList<CountryInfoItem> mDataList = null;

	public interface SelectCountryListener {

		void onSelectCountry(int index);
	}

	private SelectCountryListener mListener;

	private Context mContext;
	private CountryListAdapter mAdapter;
	private TextView mTxtNoContent;

	private int mSelected;

	public CountrySelectDialog(Context context, View.OnClickListener listener) {
		// The translucent no-title theme leaves layout sizing to R.layout.country_select_dialog;
		// the click listener argument is not stored.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dim the content behind the dialog
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.3 darkens the content behind
		// to 30 percent.
		params.dimAmount = 0.3f;

		getWindow().setAttributes(params);

		setContentView(R.layout.country_select_dialog);

		mAdapter = new CountryListAdapter(mContext);
		ListView listCountry = (ListView) findViewById(R.id.list_country);
		listCountry.setAdapter(mAdapter);
		// Hands the adapter whatever list was set before this point; null is passed through
		// unchanged.
		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();

		listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is the zero-based row index, matching the list's index, for example 2
				// for the third country.
				mSelected = position;
				mAdapter.setSelected(position);
				mAdapter.notifyDataSetChanged();
				mListener.onSelectCountry(position);
			}

		});

		mTxtNoContent = (TextView) findViewById(R.id.txt_no_content);
		// Checks null first so size() is never called on a missing list.
		if (mDataList == null || mDataList.size() == 0) {
			listCountry.setVisibility(View.GONE);
			mTxtNoContent.setVisibility(View.VISIBLE);
		} else {
			listCountry.setVisibility(View.VISIBLE);
			mTxtNoContent.setVisibility(View.GONE);
		}
	}

	public void setData(ArrayList<CountryInfoItem> data) {
		mDataList = data;
	}

	public void setListener(SelectCountryListener listener) {
		mListener = listener;
	}

}
