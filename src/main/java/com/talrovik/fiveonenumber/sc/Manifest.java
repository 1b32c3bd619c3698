/*
 * Holds the app's custom permission name as a string constant.
 */
package com.talrovik.fiveonenumber.sc;

/**
 * 自动生成的权限内部类
 */
public final class Manifest {
    public static final class permission {
        public static final String sc = "getui.permission.GetuiService.com.talrovik.fiveonenumber.sc";
    }
}
