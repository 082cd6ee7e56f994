/*
 * Holds app-wide constants: where a downloaded apk is kept on external storage, the server host
 * list from a string-array resource with the host in use, a certificate alias, and file names for
 * content pages. Loading this class reads App.instance, so App.instance must already be set by
 * then.
 */
package org.strongswan.android.app;

import android.os.Environment;

import com.dalvebex.vpn.R;

import java.io.File;

public class Constants {
	 //客户端存储路径
	public static final File file = new File(
	        Environment.getExternalStorageDirectory(), "/yesvpn/newest.apk");
    
    public static String hosts[] = App.instance.getResources().getStringArray(R.array.hosts);
    public static int hostindex=0;
    /**
     * host is copied once, when the class loads, from hosts[0]. Changing hostindex later does not
     * change host unless host is also reassigned.
     */
    public static String host = hosts[hostindex];
    
    
    /**
	 * Alias used to reference the user certificate.
	 */
	public static final String certAlias = "strongswan";
	
	public static final String cnlist = "enlist.txt";
    public static final String cnindex = "enindex.txt";
    public static final String cnad = "enad.html";
    public static final String cninfo = "eninfo.html";
    public static final String cnacc = "enacc.html";
    public static final String faq = "faqen.html";
    public static final String contactus = "contact.html";
    public static final String tutorial = "tutorial.html";

}
