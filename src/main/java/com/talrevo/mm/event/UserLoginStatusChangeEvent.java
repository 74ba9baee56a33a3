package com.talrevo.mm.event;

/**
 * The current user logged in (or the user info was set) or logged out.
 */
public class UserLoginStatusChangeEvent {
    private final boolean login;

    public UserLoginStatusChangeEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
