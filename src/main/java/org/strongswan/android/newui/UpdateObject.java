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

    /**
     * Compares dotted version numbers part by part, so "1.10" is newer than "1.9"; a missing part
     * counts as 0. Throws NumberFormatException when a part is not a number.
     */
    public static boolean isNewer(String version, String current) {
        String[] a = version.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }

}
