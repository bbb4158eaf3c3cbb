// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm.internal;

/** Creates the rows of objects. */
public final class OsObject {

    /** A new row holding the primary key; a key that exists, or a null one for a required key, is refused. */
    public static long createRowWithPrimaryKey(SharedRealm sharedRealm, Table table, Object primaryKeyValue) {
        long key = table.getPrimaryKey();
        if (primaryKeyValue == null && !table.isColumnNullable(key)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + table.getColumnName(key) + "' to null.");
        }
        if (table.findFirst(key, primaryKeyValue) != Table.NO_MATCH) {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        long row = table.addEmptyRow();
        table.set(key, row, primaryKeyValue instanceof Number ? ((Number) primaryKeyValue).longValue() : primaryKeyValue);
        return row;
    }
}
