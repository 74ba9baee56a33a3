package com.talrevo.mm.event;

/**
 * A wired or Bluetooth headset was plugged in or removed.
 */
public class HeadSetConnectStateChangeEvent {
    private final boolean connect;

    public HeadSetConnectStateChangeEvent(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }
}
