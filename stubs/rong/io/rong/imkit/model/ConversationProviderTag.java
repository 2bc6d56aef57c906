// Stand-in for the RongCloud IM SDK (not served; its server can't be had): binds a conversation-row provider to a conversation type.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    /** ConversationType.getName() of the rows it draws. */
    String conversationType() default "private";

    int portraitPosition() default 1;
}
