package com.talrevo.mm.bean;

/**
 * The white-diamond balance carried by Event.WhiteDiamondBalanceChangeEvent / WhiteDiamonBalanceEvent;
 * no field of it is read in the app.
 */
public class WhiteDiamonBalance {
}
