package com.gs.android.dc.domain.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a required field for ReflectHelper.checkNeededFields: 1 must not be null, 2 must not be
 * null or empty; any other value is not checked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NeedField {
    /**
     * RUNTIME retention lets ReflectHelper read the mark by reflection; the default 1 rejects only
     * null.
     */
    int isNeed() default 1;
}
