// Stand-in for the Realm runtime (Realm Java 3.x) that LectureRealmProxy calls: tables kept in memory,
// with only the members the generated proxy and its host use.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A table in memory: typed, optionally nullable and indexed columns, rows of values, and a
 * primary key column. The static native* calls reach a table by the pointer it hands out.
 */
public class Table {
    /**
     * Columns and rows are kept in Java lists on the heap rather than in Realm's native core, so
     * findFirst always scans the rows one by one and a search index here is only a flag that
     * speeds nothing up.
     */
    public static final long NO_MATCH = -1;

    private static final AtomicLong POINTERS = new AtomicLong();
    private static final Map<Long, Table> TABLES = new ConcurrentHashMap<>();

    private final String name;
    /**
     * The pointer is a counter value starting at 1, not a native address as in Realm; TABLES maps
     * it back to this table and never removes an entry.
     */
    private final long nativePtr = POINTERS.incrementAndGet();
    private final List<String> names = new ArrayList<>();
    private final List<RealmFieldType> types = new ArrayList<>();
    private final List<Boolean> nullable = new ArrayList<>();
    private final List<Boolean> indexed = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private long primaryKey = NO_MATCH;

    public Table(String name) {
        this.name = name;
        TABLES.put(nativePtr, this);
    }

    public String getName() {
        return name;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public long addColumn(RealmFieldType type, String columnName, boolean isNullable) {
        names.add(columnName);
        types.add(type);
        nullable.add(isNullable);
        indexed.add(false);
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, java.util.Arrays.copyOf(rows.get(i), names.size()));
        }
        return names.size() - 1;
    }

    public void addSearchIndex(long column) {
        indexed.set((int) column, true);
    }

    public void setPrimaryKey(long column) {
        primaryKey = column;
    }

    public long getColumnCount() {
        return names.size();
    }

    public String getColumnName(long column) {
        return names.get((int) column);
    }

    public RealmFieldType getColumnType(long column) {
        return types.get((int) column);
    }

    public long getColumnIndex(String columnName) {
        return names.indexOf(columnName);
    }

    public boolean hasPrimaryKey() {
        return primaryKey != NO_MATCH;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public boolean isColumnNullable(long column) {
        return nullable.get((int) column);
    }

    public boolean hasSearchIndex(long column) {
        return column >= 0 && indexed.get((int) column);
    }

    public long size() {
        return rows.size();
    }

    long addEmptyRow() {
        rows.add(new Object[names.size()]);
        return rows.size() - 1;
    }

    Object get(long column, long row) {
        return rows.get((int) row)[(int) column];
    }

    void set(long column, long row, Object value) {
        if (value == null && !isColumnNullable(column)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + getColumnName(column) + "' to null.");
        }
        rows.get((int) row)[(int) column] = value;
    }

    long findFirst(long column, Object value) {
        Object key = value instanceof Number ? ((Number) value).longValue() : value;
        for (int i = 0; i < rows.size(); i++) {
            if (Objects.equals(rows.get(i)[(int) column], key)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstLong(long column, long value) {
        return findFirst(column, value);
    }

    public long findFirstNull(long column) {
        return findFirst(column, null);
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    /** isDefault marks a write of a field's default value; it is written like any other. */
    public void setLong(long column, long row, long value, boolean isDefault) {
        set(column, row, value);
    }

    public void setString(long column, long row, String value, boolean isDefault) {
        set(column, row, value);
    }

    public void setNull(long column, long row, boolean isDefault) {
        set(column, row, null);
    }

    /**
     * This is a plain Java lookup where Realm calls native code, so a pointer missing from TABLES
     * gives a NullPointerException.
     */
    public static long nativeFindFirstInt(long nativeTablePtr, long column, long value) {
        return TABLES.get(nativeTablePtr).findFirstLong(column, value);
    }

    public static void nativeSetLong(long nativeTablePtr, long column, long row, long value, boolean isDefault) {
        TABLES.get(nativeTablePtr).setLong(column, row, value, isDefault);
    }

    public static void nativeSetString(long nativeTablePtr, long column, long row, String value, boolean isDefault) {
        TABLES.get(nativeTablePtr).setString(column, row, value, isDefault);
    }

    public static void nativeSetNull(long nativeTablePtr, long column, long row, boolean isDefault) {
        TABLES.get(nativeTablePtr).setNull(column, row, isDefault);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmException("Value already exists: " + value);
    }
}
