/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a StringProperty of a token model that PropertyTokenManager keeps in the token store. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MCCTrackedProperty {
}
