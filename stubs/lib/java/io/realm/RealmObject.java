// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm;

import io.realm.internal.RealmObjectProxy;

/** The base of Realm model classes. */
public abstract class RealmObject implements RealmModel {

    /** An unmanaged object is always valid; a managed one while its realm is open and its row exists. */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
            return state.getRow$realm() != null && state.getRow$realm().isAttached() && !state.getRealm$realm().isClosed();
        }
        return object != null;
    }
}
