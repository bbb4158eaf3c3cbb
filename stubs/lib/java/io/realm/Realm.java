// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm;

import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * A realm kept in memory. A model's proxy is the generated class "io.realm.<Model>RealmProxy",
 * reached as Realm's mediator reaches it.
 */
public class Realm extends BaseRealm {

    private Realm(String path) {
        super(path);
    }

    public static Realm getInstance(String path) {
        return new Realm(path);
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return sharedRealm.getTable((String) callProxy(clazz, "getTableName", new Class<?>[0]));
    }

    /** Creates a row with the primary key and a managed object bound to it. */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        checkIfValid();
        Table table = getTable(clazz);
        long row = OsObject.createRowWithPrimaryKey(sharedRealm, table, primaryKeyValue);
        RealmObjectContext context = objectContext.get();
        try {
            context.set(this, table.getUncheckedRow(row), schema.getColumnInfo(clazz), acceptDefaultValue, excludeFields);
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor();
            constructor.setAccessible(true);
            return clazz.cast(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            context.clear();
        }
    }

    /** Copies an unmanaged object into the realm; its primary key must not exist yet. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        // This stub copies without a write transaction; Realm throws IllegalStateException when
        // copyToRealm runs outside one.
        checkIfValid();
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) (object instanceof RealmObjectProxy
                ? object.getClass().getSuperclass() : object.getClass());
        return (E) callProxy(clazz, "copyOrUpdate", new Class<?>[] {Realm.class, clazz, boolean.class, java.util.Map.class},
                this, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    private static Class<?> proxyClass(Class<?> model) throws ClassNotFoundException {
        return Class.forName("io.realm." + model.getSimpleName() + "RealmProxy");
    }

    static Object callProxy(Class<?> model, String name, Class<?>[] types, Object... args) {
        try {
            Method method = proxyClass(model).getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
