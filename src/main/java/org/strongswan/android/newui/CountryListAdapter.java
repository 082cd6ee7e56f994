/*
 * List adapter that shows CountryInfoItem rows using the select_server_item layout. It reuses rows
 * through a ViewHolder stored as the view's tag. The row at mSelected gets a distinct background.
 * Each row's flag drawable is looked up by name from countryFlagIconName, and all_country is used
 * when the name is empty or no drawable matches.
 */
package org.strongswan.android.newui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import java.util.ArrayList;

public class CountryListAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<CountryInfoItem> mDatas;

	/**
	 * Starts at 0, so the first row is highlighted until setSelected is called.
	 */
	private int mSelected;

	public class ViewHolder {
		public View viewListItem;
		public ImageView imgCountryFlag;
		public TextView txtCountryName;
	}

	private String mPackageName;

	public CountryListAdapter(Context context) {
		this.mContext = context;
		mPackageName = mContext.getPackageName();
	}

	@Override
	public int getCount() {
		// With no data set the list shows zero rows, so getItem is never called with a null list.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return mDatas.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view. Otherwise the cached holder
		// is reused and refilled below.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.select_server_item, parent, false);
			holder.viewListItem = convertView
					.findViewById(R.id.view_list_item);
			holder.imgCountryFlag = (ImageView) convertView
					.findViewById(R.id.img_server_icon);
			holder.txtCountryName = (TextView) convertView
					.findViewById(R.id.txt_server_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		final CountryInfoItem infoItem = (CountryInfoItem) getItem(position);
		if (position == mSelected) {
			holder.viewListItem.setBackgroundResource(R.drawable.list_item_touch);
		} else {
			holder.viewListItem.setBackgroundResource(R.drawable.listview_item_selecter);
		}

		int countryFlagResId = R.drawable.all_country;// 没有找到
		if (infoItem.countryFlagIconName != null
				&& !infoItem.countryFlagIconName.equals("")) {
			String flagIconRes = toSimpleIconName(infoItem.countryFlagIconName);
			flagIconRes = "@drawable/" + flagIconRes;
			// getIdentifier accepts the "@drawable/name" form and returns 0 when no drawable has
			// that name. For example, "flags/us.png" becomes "@drawable/us".
			countryFlagResId = mContext.getResources().getIdentifier(
					flagIconRes, "drawable", mPackageName);
		}

		// No drawable by that name: the fallback flag shows.
		if (countryFlagResId == 0)
			countryFlagResId = R.drawable.all_country;
		holder.imgCountryFlag.setBackgroundResource(countryFlagResId);
		holder.txtCountryName.setText(infoItem.countryName);
		// The text colour is set on every bind because a recycled row keeps whatever it had
		// before.
		holder.txtCountryName.setTextColor(mContext.getResources().getColor(R.color.white));
		return convertView;

	}

	/**
	 * Strips the path and extension, e.g. "flags/us.png" and "us.png" give "us". A slash at index 0
	 * is kept.
	 */
	private String toSimpleIconName(String iconName) {
		String simpleName = iconName;
		int iEndIdx;

		iEndIdx = simpleName.lastIndexOf("/");
		if (iEndIdx > 0) {
			simpleName = simpleName.substring(iEndIdx + 1, simpleName.length());
		}

		// lastIndexOf must be greater than 0, so a name that starts with a dot, such as ".png", is
		// returned unchanged.
		iEndIdx = simpleName.lastIndexOf(".");
		if (iEndIdx > 0) {
			simpleName = simpleName.substring(0, iEndIdx);
		}

		return simpleName;
	}

	public void setData(ArrayList<CountryInfoItem> datas) {
		// Only the reference is stored. The list view redraws only after notifyDataSetChanged is
		// called.
		mDatas = datas;
	}

	public void setSelected(int selected) {
		this.mSelected = selected;
	}

}
