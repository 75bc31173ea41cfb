/*
 * Stand-in for Realm's RealmObject (io.realm). Realm's Java API is not served for the JVM (its
 * engine is native), so an in-memory store replaces it. The app's model classes (model/db) only
 * extend it: the store keeps those objects themselves as its rows.
 */
package io.realm;

/**
 * Base of every stored model class. Its subclasses' own fields are the columns.
 */
public abstract class RealmObject {
}
