/*
 * Stand-in for Realm's @RealmClass annotation (io.realm.annotations). Realm's Java API is not
 * served for the JVM (its engine is native), so the in-memory store in io.realm replaces it. This
 * one marks a model class as stored; every RealmObject subclass is stored here, so it only
 * documents intent.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
