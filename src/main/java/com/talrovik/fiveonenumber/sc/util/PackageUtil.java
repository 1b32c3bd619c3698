/*
 * Reads the running app's own package data (version name, version code and manifest meta-data)
 * through one shared instance. The caller must pass a Context to init() before any getter runs,
 * because each getter uses the stored context directly. A lookup that fails to find the package
 * prints the stack trace and returns a fallback value.
 */
package com.talrovik.fiveonenumber.sc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    private Context mContext;

    /**
     * The instance is created when SingleHolder is first loaded, on the first call here, and is
     * the same object for every caller.
     */
    public static PackageUtil getInstance(){
        return SingleHolder.mPackageUtil;
    }
    public void init(Context context){
        mContext = context;
    }

    /**
     * Throws if init() has not stored a context.
     */
    void check(){
        if(mContext == null){
            throw new RuntimeException("The field 'mContext' is null, please call method 'init()' first!");
        }
    }
    /**
     * 获取App的version
     * @return versionName 如："v1.0.0"或者"1.0.0"
     */
    public String getAppVersion() {
        // Stays null when the package lookup throws.
        String versionName = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取App的versionCode
     * @return 如：99或者1
     */
    public int getAppVersionCode() {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * @param key AndroidManifest.xml<application></application>标签内metaData的name属性
     * @return 对应key的value
     */
    public <T> T getApplicationMetaData(String key){
        Object value = null;
        try {
            ApplicationInfo mApplicationInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            value =  mApplicationInfo.metaData.get(key);
            // Integer meta-data values are returned as strings, so a value of 5 comes back as "5".
            // The final cast is unchecked, so a wrong T fails only at the caller's assignment.
            if (value instanceof Integer) {
                value = String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (T) value;
    }

    public PackageUtil() {
    }
    private static final class SingleHolder{
        static PackageUtil mPackageUtil = new PackageUtil();
    }
}
