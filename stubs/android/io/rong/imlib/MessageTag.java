// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message type on the wire (value, e.g. "VA:RoomText") and says how it is stored (flag).
 * The project uses the names ISCOUNTED / ISPERSISTED and the literals 3 and 16.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not stored, not counted. */
    int NONE = 0;
    /** Kept in the conversation's message store. */
    int ISPERSISTED = 1;
    /** Kept and counted as unread when received (3 = counted, which includes persisted). */
    int ISCOUNTED = 3;
    /** A status message: delivered, never stored (16). */
    int STATUS = 16;

    String value();

    /** Not stored unless the type says so: the project's untagged types are commands and notices. */
    int flag() default NONE;
}
