/*
 * Feeds a list of ServerInfoItem rows to a list view, drawing each row's country name, a highlight
 * for the selected position and a flag icon. A flag name is first matched against the app's own
 * drawables by its bare file name. When no drawable matches, the full name goes to the shared
 * Universal Image Loader, which loads it asynchronously with rounded corners and uses all_country
 * as placeholder and fallback. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package org.strongswan.android.newui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {
    private ArrayList<ServerInfoItem> mDatas;
    private Context mContext;
    /**
     * Position drawn with the touched background; the default of -1 highlights no row.
     */
    private int mSelected = -1;
    private String mPackageName;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    DisplayImageOptions options;

    /**
     * Configures the process-wide ImageLoader singleton with LIFO task order, MD5 disk cache file
     * names, one memory size per image and debug logs. The constructor calls it for every new
     * adapter.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public ServerListAdapter(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.all_country).showImageForEmptyUri(R.drawable.all_country)
                .showImageOnFail(R.drawable.all_country).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        initImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as zero rows.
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
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_server_item, parent, false);
            holder.viewListItem = convertView.findViewById(R.id.view_list_item);
            holder.imgServerIcon = (ImageView) convertView.findViewById(R.id.img_server_icon);
            holder.txtServerName = (TextView) convertView.findViewById(R.id.txt_server_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row view's id is reset to its position each time it is bound, so a recycled view
        // carries its current position.
        convertView.setId(position);

        ServerInfoItem item = (ServerInfoItem) getItem(position);

        if (position == mSelected) {
            holder.viewListItem.setBackgroundResource(R.drawable.list_item_touch);
        } else {
            holder.viewListItem.setBackgroundResource(R.drawable.listview_item_selecter);
        }

        int resId = R.drawable.all_country;
        // A null or empty flag name keeps the bundled all_country drawable as the background.
        if (item.mFlagIconName != null && !item.mFlagIconName.equals("")) {
            String iconName = toSimpleIconName(item.mFlagIconName);
            String uri = "@drawable/" + iconName;
            // getIdentifier returns 0 when no drawable has that name, which sends the row to the
            // image loader below.
            resId = mContext.getResources().getIdentifier(uri, "drawable", mPackageName);
        }

        if (resId == 0) {
            // Clears any local flag that a recycled row still shows before the loader fills the
            // image.
            holder.imgServerIcon.setBackgroundResource(0);
            imageLoader.displayImage(item.mFlagIconName, holder.imgServerIcon, options, animateFirstListener);
        } else {
            // Cancels any pending load for this recycled ImageView so a late result cannot
            // overwrite the local flag.
            imageLoader.cancelDisplayTask(holder.imgServerIcon);
            holder.imgServerIcon.setImageDrawable(null);
            holder.imgServerIcon.setBackgroundResource(resId);
        }

        holder.txtServerName.setText(item.mCountry);

        return convertView;
    }

    /**
     * Strips the path and the extension, so "flags/de.png" becomes "de". A slash or dot at index 0
     * is kept, so "/de" stays as it is.
     */
    private String toSimpleIconName(String icon) {
        // 一个斜杠
        if (icon.lastIndexOf("/") > 0) {
            icon = icon.substring(icon.lastIndexOf("/") + 1, icon.length());
        }
        if (icon.lastIndexOf(".") > 0) {
            icon = icon.substring(0, icon.lastIndexOf("."));
        }

        return icon;
    }

    /**
     * Stores the list reference without copying it; the view refreshes only after
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<ServerInfoItem> vector) {
        mDatas = vector;
    }

    public void setSelected(int selected) {
        this.mSelected = selected;
    }

    public class ViewHolder {
        public View viewListItem;
        public ImageView imgServerIcon;
        public TextView txtServerName;
    }
}
