// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the object name and storage flags of a message type.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * value is the object name that travels with the message; flag decides storage: ISPERSISTED keeps
 * it in the conversation, ISCOUNTED (which includes ISPERSISTED) also adds to the unread count.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default ISPERSISTED;
}
