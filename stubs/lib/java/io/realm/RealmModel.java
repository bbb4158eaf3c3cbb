// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm;

/** A class whose objects Realm can keep. */
public interface RealmModel {
}
