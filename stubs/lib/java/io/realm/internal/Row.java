// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm.internal;

/** A row of a table, read and written by column index. */
public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return index < table.size();
    }

    /** A null in an integer column reads as 0. */
    public long getLong(long column) {
        Object value = table.get(column, index);
        return value == null ? 0 : (Long) value;
    }

    public String getString(long column) {
        return (String) table.get(column, index);
    }

    public void setLong(long column, long value) {
        table.setLong(column, index, value, false);
    }

    public void setString(long column, String value) {
        table.setString(column, index, value, false);
    }

    public void setNull(long column) {
        table.setNull(column, index, false);
    }
}
