// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.push;

/** Which push channel delivered a notification. */
public enum PushType {
    RONG
}
