/*
 * Stand-in for Realm's @PrimaryKey annotation (io.realm.annotations). Realm's Java API is not
 * served for the JVM (its engine is native), so the in-memory store in io.realm replaces it. This
 * one marks the field whose value keys a row: copyToRealmOrUpdate updates the stored row with the
 * same value in place.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
