/*
 * Asks the package manager for the app's requested permissions and writes them to the debug log as
 * a JSON array via Gson. A failed package lookup only prints the stack trace.
 */
package com.talrovik.fiveonenumber.sc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.log.LogUtil;

public class PermissionChecker {
    public static void checkPermission(Context context){
        try {
            PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_PERMISSIONS);
            LogUtil.debug(PermissionChecker.class,"权限清单--->"+new Gson().toJson(pack.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
