// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// marks a MessageContent class with its object name and storage flags.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {
    /** Stored in the local store. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread when received. */
    int ISCOUNTED = 2;

    String value();

    int flag() default ISPERSISTED | ISCOUNTED;
}
