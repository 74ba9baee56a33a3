/*
 * Holds one shared, eagerly created record of the newest version, its url and whether the check
 * ran.
 */
package com.talrevo.mm.app;

public class SystemInfoManager {

    public String newVersion;
    public String url;
    //是否已检测版本更新
    public boolean checked;

    private static final SystemInfoManager instance = new SystemInfoManager();

    public static SystemInfoManager getInstance() {
        return instance;
    }
}
