/*
 * Response wrapper whose RoomData payload is marked nullable, so callers must check getData before
 * using it.
 */
package com.talrevo.mm.bean.room;

import android.support.annotation.Nullable;

public class RoomTabBean extends AbsBean {

    @Nullable
    private RoomData data;

    @Nullable
    public RoomData getData() {
        return data;
    }

    public void setData(@Nullable RoomData data) {
        this.data = data;
    }


}
