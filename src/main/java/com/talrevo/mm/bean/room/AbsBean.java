package com.talrevo.mm.bean.room;

import java.io.Serializable;

/**
 * Base of the server reply beans: errorCode (200 = success; the presenters map the reply's "code" onto it) and desc.
 * Serializable, because BaseRequestPresenter caches replies with ObjectOutputStream.
 */
public class AbsBean implements Serializable {
    private int errorCode;
    private String desc;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
