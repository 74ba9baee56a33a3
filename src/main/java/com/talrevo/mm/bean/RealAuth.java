/*
 * Holds the real-name verification form: the name, the ID number, three ID-card photos stored as
 * strings, and the review status.
 */
package com.talrevo.mm.bean;

/**
 * The user's real-name verification: verifyStatus -1 not submitted, 0 under review, 1 approved, 2 rejected.
 */
public class RealAuth {
    private String realName;
    private String idCard;
    private String idCardFront;
    private String idCardBack;
    private String idCardHand;
    /**
     * This starts at -1, so an instance made by the default constructor reads as not submitted
     * until setVerifyStatus is called. Without the initializer, the int default of 0 would read as
     * under review.
     */
    private int verifyStatus = -1;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public String getIdCardHand() {
        return idCardHand;
    }

    public void setIdCardHand(String idCardHand) {
        this.idCardHand = idCardHand;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

}
