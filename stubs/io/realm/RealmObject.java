/*
 * Stand-in for Realm's RealmObject (the served Realm runs only on Android's native libraries):
 * the base class of the stored models. The in-memory store in Realm keeps the objects themselves.
 */
package io.realm;

public abstract class RealmObject {
}
