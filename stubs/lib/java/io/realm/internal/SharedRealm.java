// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/** The tables of a realm file, by name. */
public final class SharedRealm {
    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private boolean closed;

    public SharedRealm(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("The class '" + name + "' doesn't exist in this Realm.");
        }
        return table;
    }

    public Table createTable(String name) {
        Table table = new Table(name);
        tables.put(name, table);
        return table;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
