package org.strongswan.android.newui;

public class UpdateObject {
    public String apkVersion;
    public String listVersion;
    public String adVersion;
    public String apk;
    
    public static final UpdateObject object = new UpdateObject();
    static {
        object.apkVersion = "0";
        object.listVersion = "0";
        object.adVersion = "0";
    }

}
