// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column: a stored field, its column name and
// what a clash on a unique column does.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * ActiveAndroid also offers ROLLBACK, ABORT and IGNORE; this stub offers only two.
     */
    enum ConflictAction { FAIL, REPLACE }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
