// Stand-in for Realm's RealmObject (stubs/: Realm is served by no registry and its native core
// cannot run on a JVM). Model classes extend it; the replacement Realm keeps them as they are.
package io.realm;

/**
 * Empty, unlike Realm's class, which offers methods such as isValid.
 */
public abstract class RealmObject {
}
