/*
 * Stand-in for Realm's @Ignore annotation (io.realm.annotations). Realm's Java API is not served
 * for the JVM (its engine is native), so the in-memory store in io.realm replaces it. This one
 * marks a field that is not stored: copyToRealmOrUpdate does not copy it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
