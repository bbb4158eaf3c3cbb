// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm.log;

/** Realm's log, written through android.util.Log. */
public final class RealmLog {

    public static void debug(String message, Object... args) {
        android.util.Log.d("REALM", String.format(message, args));
    }
}
