// Stand-in for Realm's RealmClass annotation (stubs/: Realm is served by no registry and its native
// core cannot run on a JVM). It only marks a model class; the replacement Realm needs nothing from it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
