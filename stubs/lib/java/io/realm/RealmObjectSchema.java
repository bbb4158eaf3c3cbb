// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm;

import io.realm.internal.Table;

/** The schema of one class: the columns of its table. */
public class RealmObjectSchema {
    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /** Adds a column; a primary key column is also indexed. */
    public RealmObjectSchema add(String name, RealmFieldType type, boolean primary, boolean indexed, boolean required) {
        long column = table.addColumn(type, name, !required);
        if (indexed || primary) {
            table.addSearchIndex(column);
        }
        if (primary) {
            table.setPrimaryKey(column);
        }
        return this;
    }
}
