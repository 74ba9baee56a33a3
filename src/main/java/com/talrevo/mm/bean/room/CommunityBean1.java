/*
 * Wraps one CommunityData1 payload together with the inherited error code and description, and its
 * main behaviour is in toString for logging.
 */
package com.talrevo.mm.bean.room;

public class CommunityBean1 extends AbsBean {

    private CommunityData1 data = new CommunityData1();

    public CommunityData1 getData() {
        return data;
    }

    public void setData(CommunityData1 data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Only 200 counts as success here; any other code prints the code and desc instead of the
        // data.
        if (getErrorCode() == 200) {
            return "data:" + data;
        } else {
            return "code:" + getErrorCode() + "  msg:" + this.getDesc();
        }
    }
}
