/*
 * Groups a user's current and next UserLevelInfo, medal and mount lists and a distanceScore; the
 * four references are @Nullable.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class UserPrivilegeInfo {
    public int distanceScore;
    @Nullable
    public List<UserMedalInfo> medal;
    @Nullable
    public List<UserMountInfo> mounts;
    @Nullable
    public UserLevelInfo nextUserLevelEnum;
    @Nullable
    public UserLevelInfo userLevel;

    /**
     * Concatenation prints null references as null and non-null ones through their own toString,
     * with lists printing each element's.
     */
    public String toString() {
        return "UserPrivilegeInfo{distanceScore=" + this.distanceScore + ", userLevel=" + this.userLevel + ", nextUserLevelEnum=" + this.nextUserLevelEnum + ", medal=" + this.medal + ", mounts=" + this.mounts + '}';
    }
}
