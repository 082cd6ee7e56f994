/*
 * Hosts the app's home screen as three tabs: an embedded VPN activity and two web pages, for
 * account and news, whose URLs are the selected host plus a fixed path. onCreate clamps the host
 * index before any host lookup, builds the tabs, binds to VpnStateService, and wires the share and
 * overflow buttons in the layout's own action bar. The service binding lasts from onCreate to
 * onDestroy. Once the service connects, it is handed to the VPN screen if a reference to that
 * screen is held. Menu items open more web pages or the about screen, and Back ends the whole
 * process rather than just this activity.
 */
package org.strongswan.android.ui;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import java.util.Locale;

import org.strongswan.android.app.App;
import org.strongswan.android.app.Constants;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.newui.AboutActivity;
import org.strongswan.android.newui.WebViewActivity;

@SuppressWarnings("deprecation")
public class HomeTabActivity extends TabActivity {
	protected TextView tv_head;
	protected Button btn_leftTop;
	protected Button btn_rightTop;

	private static LocalActivityManager manager = null;
	private static LinearLayout container = null;
	public static HomeTabActivity context;
    
	public static Locale locale = Locale.CHINA;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform title bar is removed before any content is set, because window features
		// cannot be requested after that; the layout supplies its own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setLanguage(this, locale);
		setContentView(R.layout.home);
		context = this;
		// An out-of-range index is reset to 0, so the hosts lookups here and in the menu use the
		// first entry. For example, with three hosts an index of 3 or -1 becomes 0.
		if (Constants.hostindex<0||Constants.hostindex>=Constants.hosts.length)
			Constants.hostindex = 0;
		TabHost tabHost = getTabHost(); // The activity TabHost
		// Tabs whose content is an Intent need the local activity manager to start and hold their
		// embedded activities.
		tabHost.setup(getLocalActivityManager());
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		Context appContext = getApplicationContext();
        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent(appContext, MainActivityNew.class);
        spec = tabHost.newTabSpec("VPN").setIndicator(this.getString(R.string.page0))
                      .setContent(intent);
        tabHost.addTab(spec);
        // The page URL is plain concatenation of the host prefix and a path constant, fixed when
        // the tab is created.
        intent = new Intent(appContext, WebViewActivity.class).putExtra("url", Constants.hosts[Constants.hostindex]+Constants.cnacc);
        spec = tabHost.newTabSpec("Account").setIndicator(this.getString(R.string.page1))
                      .setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent(appContext, WebViewActivity.class).putExtra("url", Constants.hosts[Constants.hostindex]+Constants.cninfo);
        spec = tabHost.newTabSpec("News").setIndicator(this.getString(R.string.page2))
                      .setContent(intent);
        tabHost.addTab(spec);
	  Intent serviceIntent = new Intent(this, VpnStateService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running. The binding is
		// released in onDestroy.
		bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
   		//设置标题
		((TextView)findViewById(R.id.actionbar_title_text)).setText(App.instance.getTitle());
		
		ImageButton actionShareButton = (ImageButton)findViewById(R.id.action_button_1);
		actionShareButton.setImageResource(android.R.drawable.ic_menu_share);
		actionShareButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				shareApp(getString(R.string.subject_share),getString(R.string.content_share));
			}
		});

		View moreButton = findViewById(R.id.action_button_3);
		moreButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				PopupMenuHelper popupMenu = new PopupMenuHelper();
				// The popup uses the same menu resource as the options menu. The base helper
				// simply opens this activity's options menu, so its choices arrive in
				// onOptionsItemSelected.
				popupMenu.showMenu(HomeTabActivity.this, moreButton, R.menu.newmain);
			}
		});
	}
	private void shareApp(String subject,String content)
	{
		// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that accepts
		// shared text.
		Intent share=new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(share, getString(R.string.menu_share)));  
	}
	public static void setLanguage(Context context, Locale language) {
    }
	  @Override
	  protected void onDestroy()
	  {
	    super.onDestroy();
	    // The binding from onCreate is released whether or not the service has connected.
	    unbindService(mServiceConnection);
	  }
	  private VpnStateService mService;

	  private final ServiceConnection mServiceConnection = new ServiceConnection()
	  {
	    public void onServiceDisconnected(ComponentName name)
	    {
		 // The reference is cleared so nothing keeps using a service whose process went away.
		 mService = null;
	    }

	    public void onServiceConnected(ComponentName name, IBinder service)
	    {
		 // The cast holds because VpnStateService returns its LocalBinder to in-process clients.
		 mService = ((VpnStateService.LocalBinder)service).getService();

		 if(mainActivityNew!=null)
		 {
			 mainActivityNew.setService(mService);
		 }
	    }
	  };

	  @Override
	  public void onStart()
	  {
	    super.onStart();
	  }

	  @Override
	  public void onStop()
	  {
	    super.onStop();
	  }

	  private void finishApp()
	  {
	    finish();
	    // Killing the process after finish also ends any other activities and in-process services
	    // still running.
	    android.os.Process.killProcess(android.os.Process.myPid());
	  }
	  @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.newmain, menu);
	    return true;
	}
  	MainActivityNew mainActivityNew;
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    // Each handled item returns true after starting its screen; other ids fall through to the
	    // default case.
	    switch(item.getItemId())
	    {
		    case R.id.faq:
		    {
		  	  Intent i2 = new Intent(this, WebViewActivity.class);
			// The URL is built from the current host index on every click, so it follows any later
			// change to that index.
			i2.putExtra("url", Constants.hosts[Constants.hostindex]+Constants.faq);
			startActivity(i2);
				break;
		    }
	
		    case R.id.tutorial:
		    {
			  	  Intent i2 = new Intent(this, WebViewActivity.class);
				i2.putExtra("url", Constants.hosts[Constants.hostindex]+Constants.tutorial);
			startActivity(i2);
		    		break;
		    }
	
		    case R.id.contactus:
		    {
			  	  Intent i2 = new Intent(this, WebViewActivity.class);
				i2.putExtra("url", Constants.hosts[Constants.hostindex]+Constants.contactus);
			startActivity(i2);
		    		break;
		    }
		    case R.id.about:
		    {
			Intent i2 = new Intent(this, AboutActivity.class);
			startActivity(i2);
		    		break;
		    }
	
		    default:
		    {
		    	// Unhandled ids get the superclass result instead of true.
		    	return super.onOptionsItemSelected(item);
		    }
	    }
	  
	    return true;
    }
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            switch (keyCode)
	        {
	        // Back ends the app outright instead of leaving the tab activity, because finishApp
	        // kills the process.
	        case KeyEvent.KEYCODE_BACK:
	          finishApp();
	          return true;
	        }
            return super.onKeyDown(keyCode, event);
    }

}
