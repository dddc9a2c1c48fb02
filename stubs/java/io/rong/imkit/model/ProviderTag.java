// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// marks a message provider with the content class it draws.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether the read receipt of a sent message of this kind is shown. */
    boolean showReadState() default false;
}
