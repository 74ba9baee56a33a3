package com.talrevo.mm.event;

/**
 * A privilege was bought in the app store, so lists of the user's privileges are out of date.
 */
public class ExchangePrivilegesSuccessEvent {
}
