// Stand-in for the RongCloud IM SDK (not served; its server can't be had): binds a message provider to its content class.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Show the sender's portrait beside the row. */
    boolean showPortrait() default true;

    /** Centre the row (no portrait, no side). */
    boolean centerInHorizontal() default false;
}
