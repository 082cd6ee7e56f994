/*
 * Renders server entries as rows with a flag image and a country name, with the same view used for
 * the closed and the drop-down state. The constructor sets up the shared ImageLoader and the
 * display options. Each row first tries to map the flag name to a bundled drawable. If no match is
 * found, the image loader fetches the original name as an image URI, showing a generic placeholder
 * while loading or on failure.
 */
package org.strongswan.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvebex.vpn.R;

import org.strongswan.android.newui.AnimateFirstDisplayListener;
import org.strongswan.android.newui.ServerInfoItem;

public class MyCustomAdapter extends ArrayAdapter<ServerInfoItem> {
	

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	public  MyCustomAdapter(Context context,int textViewResourceId) {
		super(context, textViewResourceId);
		// This configures the process-wide ImageLoader singleton that imageLoader refers to,
		// before any row asks it to display.
		initImageLoader(context);
		// all_country covers the loading, empty-URI and failure cases. Loaded images are cached in
		// memory and on disk and drawn with corners rounded by 20 pixels.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.all_country) 	
		.showImageForEmptyUri(R.drawable.all_country)	
		.showImageOnFail(R.drawable.all_country)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	}	
	public static void initImageLoader(Context context) {
		// The reduced thread priority keeps loading off the UI's pace. LIFO order serves the most
		// recently requested rows first, and MD5 names give valid disk-cache file names for any
		// URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();

		ImageLoader.getInstance().init(config);
	}	
	// This funtion called for each row ( Called data.size() times )

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);

	}

	//This funtion called for each row ( Called data.size() times )
	@Override
	public	View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);

	}

	// This funtion called for each row ( Called data.size() times )

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		//Get the current item from ListData
		try
		{
			// Each call inflates a new row and holder, stores the holder as the row's tag, and
			// sets the row id to its position.
			ViewHolder holder = new ViewHolder();		
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.select_server_item, parent, false);
			holder.viewListItem = convertView.findViewById(R.id.view_list_item);
			holder.imgServerIcon = (ImageView)convertView.findViewById(R.id.img_server_icon);
			holder.txtServerName = (TextView) convertView.findViewById(R.id.txt_server_name);

			convertView.setTag(holder);
			convertView.setId(position);   
			ServerInfoItem serverInfoItem = getItem(position);
			int defIcon = R.drawable.all_country;
			String sImageName = serverInfoItem.mFlagIconName;
			// For a non-empty name such as "flags/de.png", the name is reduced to "de" and looked
			// up as a drawable in this package. getIdentifier returns 0 when no drawable has that
			// name.
			if(sImageName != null && !sImageName.equals(""))
			{
				sImageName = toSimpleIconName(sImageName);
				String sDrawableName = "@drawable/"+sImageName;
				defIcon = getContext().getResources().getIdentifier(sDrawableName, "drawable", getContext().getPackageName());
			}
			
			// defIcon stays all_country when the name is null or empty. So only a non-empty name
			// with no matching drawable reaches the image loader, which gets the full original
			// string.
			if(defIcon == 0)
			{
				imageLoader.displayImage(serverInfoItem.mFlagIconName, holder.imgServerIcon, options, animateFirstListener);
			}
			else
			{
				holder.imgServerIcon.setImageResource(defIcon);
			}
			holder.txtServerName.setText(serverInfoItem.mCountry);		
		}
		catch(Exception e)
		{

		}


		// Any exception while binding is caught. The row is returned as far as it was filled, or
		// the caller's convertView if inflation itself threw.
		return convertView;

	}
	private String toSimpleIconName(String sImageName) {
		// The path is dropped only at a slash past the first character; the extension always goes,
		// so "flags/de.png" and "de.png" give "de".
		if(sImageName.lastIndexOf("/")>0)
		{
			sImageName = sImageName.substring(sImageName.lastIndexOf("/")+1,sImageName.length());
		}
		// Only a dot past the first character counts, so ".png" is returned unchanged.
		if(sImageName.lastIndexOf(".")>0)
		{
			sImageName = sImageName.substring(0,sImageName.lastIndexOf("."));
		}
		return sImageName;
	}

	/**
	 * Holds the row's child views, found once at inflation and kept as the row's tag.
	 */
	public class ViewHolder {

		public TextView txtServerName;
		public View viewListItem;
		public ImageView imgServerIcon;
	}

}
