/*
 * Maps the Lecture model onto rows of the "class_Lecture" table, with studyLectureNo as the
 * primary key. Each getter and setter reads or writes the row held in proxyState, using column
 * indexes cached in LectureColumnInfo. A proxy gets its realm, row and column info from the
 * thread-local BaseRealm.objectContext in realm$injectObjectContext. The static factories here set
 * that context just before new LectureRealmProxy() and clear it in a finally block. The other
 * static methods build and check the schema, import JSON, copy or update objects, write rows
 * directly through native table calls, and make detached copies. Identity-keyed caches passed
 * between them ensure a source object is handled once per operation.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The proxy stands in for a Lecture that is backed by a row. Field access goes to the row, not to
 * fields inherited from Lecture. Static methods serve the object as a whole; instance methods
 * serve one bound row.
 */
public class LectureRealmProxy extends kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture
    implements RealmObjectProxy, LectureRealmProxyInterface {

    /**
     * Column indexes for the eight persisted fields, resolved once so accessors never look columns
     * up by name. super(8) sizes the base for exactly these eight columns, so adding a field means
     * changing that count, this class, FIELD_NAMES and both schema methods together.
     */
    static final class LectureColumnInfo extends ColumnInfo {
        long studyLectureNoIndex;
        long lectureCodeIndex;
        long teacherNameIndex;
        long cateNameIndex;
        long lectureNameIndex;
        long studyStartDayIndex;
        long studyEndDayIndex;
        long studyStateIndex;

        /**
         * Each index comes from addColumnDetails, which is given the field's name and expected
         * type. The order of these lines does not need to match the table's column order.
         */
        LectureColumnInfo(SharedRealm realm, Table table) {
            super(8);
            this.studyLectureNoIndex = addColumnDetails(table, "studyLectureNo", RealmFieldType.INTEGER);
            this.lectureCodeIndex = addColumnDetails(table, "lectureCode", RealmFieldType.INTEGER);
            this.teacherNameIndex = addColumnDetails(table, "teacherName", RealmFieldType.STRING);
            this.cateNameIndex = addColumnDetails(table, "cateName", RealmFieldType.STRING);
            this.lectureNameIndex = addColumnDetails(table, "lectureName", RealmFieldType.STRING);
            this.studyStartDayIndex = addColumnDetails(table, "studyStartDay", RealmFieldType.STRING);
            this.studyEndDayIndex = addColumnDetails(table, "studyEndDay", RealmFieldType.STRING);
            this.studyStateIndex = addColumnDetails(table, "studyState", RealmFieldType.STRING);
        }

        /**
         * Builds a copy from another column info; the base constructor copies its own state first,
         * then copy(src, this) fills in the eight Lecture indexes.
         */
        LectureColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Called through the base class to get a copy with the requested mutability; the copy
            // constructor does the actual field transfer.
            return new LectureColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must really be LectureColumnInfo, or these casts throw
            // ClassCastException. A field left out of this list would keep its default of 0 in the
            // copy and point at the wrong column.
            final LectureColumnInfo src = (LectureColumnInfo) rawSrc;
            final LectureColumnInfo dst = (LectureColumnInfo) rawDst;
            dst.studyLectureNoIndex = src.studyLectureNoIndex;
            dst.lectureCodeIndex = src.lectureCodeIndex;
            dst.teacherNameIndex = src.teacherNameIndex;
            dst.cateNameIndex = src.cateNameIndex;
            dst.lectureNameIndex = src.lectureNameIndex;
            dst.studyStartDayIndex = src.studyStartDayIndex;
            dst.studyEndDayIndex = src.studyEndDayIndex;
            dst.studyStateIndex = src.studyStateIndex;
        }
    }

    /**
     * Persisted field names in declaration order, matching the order used in LectureColumnInfo and
     * createRealmObjectSchema.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("studyLectureNo");
        fieldNames.add("lectureCode");
        fieldNames.add("teacherName");
        fieldNames.add("cateName");
        fieldNames.add("lectureName");
        fieldNames.add("studyStartDay");
        fieldNames.add("studyEndDay");
        fieldNames.add("studyState");
        // Wrapped as unmodifiable because getFieldNames hands out this one shared instance.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Assigned only in realm$injectObjectContext from the thread-local context, and read by every
     * accessor to find its column.
     */
    private LectureColumnInfo columnInfo;
    /**
     * Holds the realm, the row, the default-value flag and the excluded fields for this instance.
     * It starts null and is created once in realm$injectObjectContext. Each accessor dereferences
     * it, so no accessor can work before injection has run.
     */
    private ProxyState<kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture> proxyState;

    LectureRealmProxy() {
        // Ends the construction phase. From here on, setters take their normal path: validity
        // check, then a write to the row. Before this call they take the under-construction
        // branch. Any setter calls made by the Lecture superclass constructor happen before this
        // line.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection is one-shot. A second call returns here and keeps the first realm, row and
        // column info, even if the thread-local context has changed since.
        if (this.proxyState != null) {
            return;
        }

        // Reads the per-thread context filled by objectContext.set, as in
        // createOrUpdateUsingJsonObject and copyOrUpdate. Those callers clear it in finally right
        // after construction, so injection has to happen inside that window to see the right row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // Cast to this class's column info; the context must have been set with the Lecture column
        // info, as the callers in this class do with realm.schema.getColumnInfo(Lecture.class).
        this.columnInfo = (LectureColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Whether setters that run during construction write default values to the row; read by
        // each non-key setter's under-construction branch.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$studyLectureNo() {
        // Checks the owning realm before any row access, so a read on a realm that can no longer
        // be used fails here instead of inside the row.
        proxyState.getRealm$realm().checkIfValid();
        // Integer columns come back as long. The cast narrows to int, which round-trips because
        // the key is only ever created from an int value.
        return (int) proxyState.getRow$realm().getLong(columnInfo.studyLectureNoIndex);
    }

    @Override
    public void realmSet$studyLectureNo(int value) {
        // While constructing, the incoming value is dropped. The key was written when the row was
        // created, by createObjectInternal or OsObject.createRowWithPrimaryKey, so there is
        // nothing left to set.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key
        proxyState.getRealm$realm().checkIfValid();
        // Once construction is done, any call throws, even one that passes the current value,
        // since nothing compares the two. A different key means creating a different object.
        throw new RealmException("Primary key field 'studyLectureNo' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$lectureCode() {
        proxyState.getRealm$realm().checkIfValid();
        // Read back as long and narrowed; lectureCode is stored as a non-null integer, so no null
        // check is needed.
        return (int) proxyState.getRow$realm().getLong(columnInfo.lectureCodeIndex);
    }

    @Override
    public void realmSet$lectureCode(int value) {
        if (proxyState.isUnderConstruction()) {
            // During construction, default values from the model's initializers are written only
            // when the creating code asked for them (acceptDefaultValue). Otherwise they are
            // ignored, so the row keeps what its creator wrote.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Writes through the table with the row's index. The trailing true marks this as a
            // default-value write, unlike the false passed by the insert methods.
            row.getTable().setLong(columnInfo.lectureCodeIndex, row.getIndex(), value, true);
            return;
        }

        // Normal path after construction: validity check, then a direct row write.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lectureCodeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$teacherName() {
        proxyState.getRealm$realm().checkIfValid();
        // Gives null when the column holds null. The cast to String changes nothing at runtime.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.teacherNameIndex);
    }

    @Override
    public void realmSet$teacherName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Null goes through setNull instead of setString. validateTable makes sure every
            // string column here is nullable, so null is a legal stored value.
            if (value == null) {
                row.getTable().setNull(columnInfo.teacherNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.teacherNameIndex, row.getIndex(), value, true);
            return;
        }

        // After construction, the same null-or-string split is applied straight on the row instead
        // of through the table.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.teacherNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.teacherNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$cateName() {
        proxyState.getRealm$realm().checkIfValid();
        // Same read path as realmGet$teacherName, on the cateName column.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cateNameIndex);
    }

    @Override
    public void realmSet$cateName(String value) {
        // Same three-way logic as realmSet$teacherName: skip when defaults are not accepted, write
        // defaults through the table, or write to the row once constructed.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cateNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.cateNameIndex, row.getIndex(), value, true);
            return;
        }

        // Null and non-null both reach the row; a null argument clears the stored value rather
        // than leaving it unchanged.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cateNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.cateNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$lectureName() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the lectureName column of the bound row; null stays null.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lectureNameIndex);
    }

    @Override
    public void realmSet$lectureName(String value) {
        // Construction-phase branch; writes happen only when acceptDefaultValue is true, as in the
        // other string setters.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.lectureNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.lectureNameIndex, row.getIndex(), value, true);
            return;
        }

        // Normal write path for lectureName; null is stored as null.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lectureNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lectureNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$studyStartDay() {
        proxyState.getRealm$realm().checkIfValid();
        // studyStartDay is stored as a plain string column; no date parsing happens in this layer.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.studyStartDayIndex);
    }

    @Override
    public void realmSet$studyStartDay(String value) {
        // Same construction-phase rules as the other string setters.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.studyStartDayIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.studyStartDayIndex, row.getIndex(), value, true);
            return;
        }

        // Post-construction write for studyStartDay, with null cleared through setNull.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.studyStartDayIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.studyStartDayIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$studyEndDay() {
        proxyState.getRealm$realm().checkIfValid();
        // studyEndDay is read as stored; no comparison with studyStartDay is made anywhere in this
        // class.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.studyEndDayIndex);
    }

    @Override
    public void realmSet$studyEndDay(String value) {
        // Construction-phase branch for studyEndDay; defaults are written only when accepted.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.studyEndDayIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.studyEndDayIndex, row.getIndex(), value, true);
            return;
        }

        // Post-construction write for studyEndDay.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.studyEndDayIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.studyEndDayIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$studyState() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads studyState as a nullable string.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.studyStateIndex);
    }

    @Override
    public void realmSet$studyState(String value) {
        // Construction-phase branch for studyState, matching the other string setters.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.studyStateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.studyStateIndex, row.getIndex(), value, true);
            return;
        }

        // Post-construction write for studyState; the last of the per-field setters, all with the
        // same structure.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.studyStateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.studyStateIndex, value);
    }

    /**
     * Adds the Lecture class to the schema if it is missing and returns it. If "Lecture" already
     * exists, the existing entry is returned untouched, so a change in the fields below does not
     * alter a schema that already exists.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("Lecture")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("Lecture");
            // The flags match what validateTable checks: studyLectureNo is the primary key,
            // indexed and non-null; lectureCode is non-null; each string field allows null.
            realmObjectSchema.add("studyLectureNo", RealmFieldType.INTEGER, true, true, true);
            realmObjectSchema.add("lectureCode", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("teacherName", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("cateName", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("lectureName", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("studyStartDay", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("studyEndDay", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("studyState", RealmFieldType.STRING, false, false, false);
            return realmObjectSchema;
        }
        return realmSchema.get("Lecture");
    }

    /**
     * Checks that the stored "class_Lecture" table matches these eight fields and returns their
     * resolved column indexes. Most mismatches throw RealmMigrationNeededException with the file
     * path. A null already stored in the key column throws IllegalStateException instead.
     */
    public static LectureColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Lecture")) {
            // A table that is missing entirely means the file predates this class and must be
            // migrated.
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Lecture' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Lecture");
        final long columnCount = table.getColumnCount();
        // Example: with 10 columns and allowExtraColumns true, the two extra columns are only
        // logged and checking continues; with 10 columns and the flag false, it throws. With 7
        // columns it throws whatever the flag.
        if (columnCount != 8) {
            if (columnCount < 8) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 8 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 8 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 8 but was " + columnCount);
            }
        }
        // Maps each stored column name, extras included, to its type, for the existence and type
        // checks on each field below.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indexes are resolved here so that the key, nullability and index checks below can refer
        // to columns by index.
        final LectureColumnInfo columnInfo = new LectureColumnInfo(sharedRealm, table);

        // The table must have a primary key, and it must be the studyLectureNo column; a key on
        // any other column is reported with that column's name.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'studyLectureNo' in existing Realm file. @PrimaryKey was added.");
        } else {
            if (table.getPrimaryKey() != columnInfo.studyLectureNoIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field studyLectureNo");
            }
        }

        if (!columnTypes.containsKey("studyLectureNo")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'studyLectureNo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Type checks compare against the stored column type; an int field needs an INTEGER
        // column.
        if (columnTypes.get("studyLectureNo") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'studyLectureNo' in existing Realm file.");
        }
        // A nullable key column is allowed only while it holds no nulls. One stored null stops
        // validation with an IllegalStateException, because such a row cannot keep an int key.
        if (table.isColumnNullable(columnInfo.studyLectureNoIndex) && table.findFirstNull(columnInfo.studyLectureNoIndex) != Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'studyLectureNo'. Either maintain the same type for primary key field 'studyLectureNo', or remove the object with null value before migration.");
        }
        // The key column must carry a search index, matching the indexed flag set in
        // createRealmObjectSchema.
        if (!table.hasSearchIndex(table.getColumnIndex("studyLectureNo"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'studyLectureNo' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("lectureCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'lectureCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lectureCode") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'lectureCode' in existing Realm file.");
        }
        // lectureCode maps to a primitive int, so its column must not be nullable.
        if (table.isColumnNullable(columnInfo.lectureCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'lectureCode' does support null values in the existing Realm file. Use corresponding boxed type for field 'lectureCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("teacherName")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'teacherName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("teacherName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'teacherName' in existing Realm file.");
        }
        // String fields are the reverse case: their columns must be nullable, because these fields
        // accept null.
        if (!table.isColumnNullable(columnInfo.teacherNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'teacherName' is required. Either set @Required to field 'teacherName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cateName")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'cateName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cateName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'cateName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.cateNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'cateName' is required. Either set @Required to field 'cateName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lectureName")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'lectureName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lectureName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'lectureName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lectureNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'lectureName' is required. Either set @Required to field 'lectureName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("studyStartDay")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'studyStartDay' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("studyStartDay") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'studyStartDay' in existing Realm file.");
        }
        // Same presence, type and nullability checks for studyStartDay.
        if (!table.isColumnNullable(columnInfo.studyStartDayIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'studyStartDay' is required. Either set @Required to field 'studyStartDay' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("studyEndDay")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'studyEndDay' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("studyEndDay") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'studyEndDay' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.studyEndDayIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'studyEndDay' is required. Either set @Required to field 'studyEndDay' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("studyState")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'studyState' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("studyState") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'studyState' in existing Realm file.");
        }
        // studyState is the last field checked; a table that reaches this point matches on all
        // eight fields.
        if (!table.isColumnNullable(columnInfo.studyStateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'studyState' is required. Either set @Required to field 'studyState' or migrate using RealmObjectSchema.setNullable().");
        }

        // Returned indexes are the ones the proxies use for every field access on this table.
        return columnInfo;
    }

    public static List<String> getFieldNames() {
        // Each call returns the same unmodifiable instance.
        return FIELD_NAMES;
    }

    public static String getTableName() {
        // Same name that validateTable looks up; the "class_" prefix sets it apart from the plain
        // class name used in the schema.
        return "class_Lecture";
    }

    /**
     * Creates a Lecture row from a JSONObject, or in update mode reuses the row with the same
     * studyLectureNo. It then writes each non-key field that appears in the JSON. The key itself
     * is only used to find or create the row, never written afterwards.
     */
    public static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // No fields are excluded when a new object is created below.
        final List<String> excludeFields = Collections.emptyList();
        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture obj = null;
        // In update mode a matching key reuses the existing row. A JSON null key skips the lookup,
        // so it always falls through to creation.
        if (update) {
            Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("studyLectureNo")) {
                // Looks up the key column with the JSON value read as long; NO_MATCH leaves obj
                // null so the creation branch runs.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("studyLectureNo"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is set right before construction so the new proxy binds to the found
                // row during injection. Clearing it in finally stops a failed construction from
                // leaving this row in the thread-local context.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The false means default values are not accepted, so constructing this proxy
                    // does not overwrite the existing row's fields with defaults.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class), false, Collections.<String> emptyList());
                    obj = new io.realm.LectureRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached for a new object, and in update mode when no row matched. A missing key field
        // throws. An explicit JSON null is passed on to createObjectInternal as a null key.
        if (obj == null) {
            if (json.has("studyLectureNo")) {
                if (json.isNull("studyLectureNo")) {
                    obj = (io.realm.LectureRealmProxy) realm.createObjectInternal(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class, null, true, excludeFields);
                } else {
                    // The true argument accepts default values, so a new row starts with the
                    // model's initial values for any field the JSON leaves out.
                    obj = (io.realm.LectureRealmProxy) realm.createObjectInternal(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class, json.getInt("studyLectureNo"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'studyLectureNo'.");
            }
        }

        // Fields missing from the JSON are left as they are: the existing row's values in update
        // mode, or the defaults of a new object. By now the object is constructed, so these
        // setters write straight to the row.
        if (json.has("lectureCode")) {
            if (json.isNull("lectureCode")) {
                // lectureCode is a non-null int column, so an explicit JSON null is rejected
                // instead of being stored.
                throw new IllegalArgumentException("Trying to set non-nullable field 'lectureCode' to null.");
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$lectureCode(json.getInt("lectureCode"));
            }
        }
        // String fields accept JSON null and store null through the setter's setNull branch.
        if (json.has("teacherName")) {
            if (json.isNull("teacherName")) {
                ((LectureRealmProxyInterface) obj).realmSet$teacherName(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$teacherName(json.getString("teacherName"));
            }
        }
        // Same handling as teacherName: null stores null, a value stores its string.
        if (json.has("cateName")) {
            if (json.isNull("cateName")) {
                ((LectureRealmProxyInterface) obj).realmSet$cateName(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$cateName(json.getString("cateName"));
            }
        }
        if (json.has("lectureName")) {
            if (json.isNull("lectureName")) {
                ((LectureRealmProxyInterface) obj).realmSet$lectureName(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$lectureName(json.getString("lectureName"));
            }
        }
        // Date-like fields are stored exactly as the JSON string; no parsing or format check
        // happens here.
        if (json.has("studyStartDay")) {
            if (json.isNull("studyStartDay")) {
                ((LectureRealmProxyInterface) obj).realmSet$studyStartDay(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$studyStartDay(json.getString("studyStartDay"));
            }
        }
        if (json.has("studyEndDay")) {
            if (json.isNull("studyEndDay")) {
                ((LectureRealmProxyInterface) obj).realmSet$studyEndDay(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$studyEndDay(json.getString("studyEndDay"));
            }
        }
        if (json.has("studyState")) {
            if (json.isNull("studyState")) {
                ((LectureRealmProxyInterface) obj).realmSet$studyState(null);
            } else {
                ((LectureRealmProxyInterface) obj).realmSet$studyState(json.getString("studyState"));
            }
        }
        // Returns the managed object; in update mode this is the existing row's proxy, with only
        // the fields present in the JSON changed.
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Builds a plain, unmanaged Lecture first and copies it into the realm only at the end, so
        // an exception while parsing leaves no partial row behind.
        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture obj = new kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unlike the JSONObject path, a null key here is an error, not a request for a
            // null-key row.
            if (name.equals("studyLectureNo")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing so the reader has moved past the
                    // value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'studyLectureNo' to null.");
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$studyLectureNo((int) reader.nextInt());
                    // Noted so the check after the loop can reject an object that never named the
                    // key.
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("lectureCode")) {
                // lectureCode is a non-null int column, so a null token is rejected the same way
                // as for the key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'lectureCode' to null.");
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$lectureCode((int) reader.nextInt());
                }
            } else if (name.equals("teacherName")) {
                // For string fields the null token is consumed and null is stored, instead of
                // calling nextString on a null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$teacherName(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$teacherName((String) reader.nextString());
                }
            } else if (name.equals("cateName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$cateName(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$cateName((String) reader.nextString());
                }
            } else if (name.equals("lectureName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$lectureName(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$lectureName((String) reader.nextString());
                }
            } else if (name.equals("studyStartDay")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$studyStartDay(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$studyStartDay((String) reader.nextString());
                }
            } else if (name.equals("studyEndDay")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$studyEndDay(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$studyEndDay((String) reader.nextString());
                }
            } else if (name.equals("studyState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((LectureRealmProxyInterface) obj).realmSet$studyState(null);
                } else {
                    ((LectureRealmProxyInterface) obj).realmSet$studyState((String) reader.nextString());
                }
            } else {
                // Names with no matching field are skipped along with their values, so extra JSON
                // properties do not stop parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is read, so the key may appear anywhere among the
        // properties.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'studyLectureNo'.");
        }
        // The fully populated unmanaged object is passed to copyToRealm, which does the actual
        // write.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed counterpart of object in this realm. It rejects objects that belong to
     * another thread's realm, returns objects already in this realm file as they are, and
     * otherwise updates the row with the same key or copies the object as a new row.
     */
    public static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture copyOrUpdate(Realm realm, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An object managed by a realm on another thread cannot be copied in.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a realm with the same file path is returned as is; no copy
        // or update happens.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to its managed result within one copy operation. A
        // source seen before returns the same managed object instead of being copied again.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture) cachedRealmObject;
        }

        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture realmObject = null;
        boolean canUpdate = update;
        // In update mode the key is looked up first. A match builds a proxy on that row and goes
        // to update. No match sets canUpdate to false, so the object is copied as a new row even
        // though update was requested.
        if (canUpdate) {
            Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // Binds the proxy under construction to the found row; false keeps the
                    // defaults from overwriting its stored values.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.LectureRealmProxy();
                    // Cached before update runs, so any later reference to the same source in this
                    // operation resolves to this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // Overwrites all non-key fields of the existing row with the source's values.
            return update(realm, realmObject, object, cache);
        } else {
            // No usable existing row: create one with the source's key and copy the fields.
            return copy(realm, object, update, cache);
        }
    }

    public static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture copy(Realm realm, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A source already copied in this operation returns its earlier managed copy.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture) cachedRealmObject;
        } else {
            // Default values are not accepted here; only the copied fields are written.
            kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture realmObject = realm.createObjectInternal(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class, ((LectureRealmProxyInterface) newObject).realmGet$studyLectureNo(), false, Collections.<String>emptyList());
            // Cached right after creation, before the fields are copied, so the mapping is in
            // place while the copy runs.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((LectureRealmProxyInterface) realmObject).realmSet$lectureCode(((LectureRealmProxyInterface) newObject).realmGet$lectureCode());
            ((LectureRealmProxyInterface) realmObject).realmSet$teacherName(((LectureRealmProxyInterface) newObject).realmGet$teacherName());
            ((LectureRealmProxyInterface) realmObject).realmSet$cateName(((LectureRealmProxyInterface) newObject).realmGet$cateName());
            ((LectureRealmProxyInterface) realmObject).realmSet$lectureName(((LectureRealmProxyInterface) newObject).realmGet$lectureName());
            ((LectureRealmProxyInterface) realmObject).realmSet$studyStartDay(((LectureRealmProxyInterface) newObject).realmGet$studyStartDay());
            ((LectureRealmProxyInterface) realmObject).realmSet$studyEndDay(((LectureRealmProxyInterface) newObject).realmGet$studyEndDay());
            ((LectureRealmProxyInterface) realmObject).realmSet$studyState(((LectureRealmProxyInterface) newObject).realmGet$studyState());
            // The key is not set among the field copies above; createObjectInternal already wrote
            // it when it made the row.
            return realmObject;
        }
    }

    /**
     * Writes one object straight into the table through native calls without building a proxy, and
     * returns its row index. A row that already has the same key goes to
     * throwDuplicatePrimaryKeyException instead of being overwritten.
     */
    public static long insert(Realm realm, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm file is not written again; its existing row
        // index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        // The native table pointer is fetched once and reused for every field write below.
        long tableNativePtr = table.getNativePtr();
        LectureColumnInfo columnInfo = (LectureColumnInfo) realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long pkColumnIndex = table.getPrimaryKey();
        // The key is also kept as a boxed Object so it can be passed to
        // throwDuplicatePrimaryKeyException.
        Object primaryKeyValue = ((LectureRealmProxyInterface) object).realmGet$studyLectureNo();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
        }
        if (rowIndex == Table.NO_MATCH) {
            // No existing row: a new row is created with the key already set, so no separate key
            // write follows.
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
        } else {
            // An existing row with this key is reported through throwDuplicatePrimaryKeyException
            // with the key value.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The source is mapped to its row index before the field writes.
        cache.put(object, rowIndex);
        // The trailing false marks these as ordinary writes, not default values.
        Table.nativeSetLong(tableNativePtr, columnInfo.lectureCodeIndex, rowIndex, ((LectureRealmProxyInterface) object).realmGet$lectureCode(), false);
        String realmGet$teacherName = ((LectureRealmProxyInterface) object).realmGet$teacherName();
        // A null string is skipped instead of written, so that column keeps whatever value the new
        // row was created with.
        if (realmGet$teacherName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, realmGet$teacherName, false);
        }
        String realmGet$cateName = ((LectureRealmProxyInterface) object).realmGet$cateName();
        if (realmGet$cateName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cateNameIndex, rowIndex, realmGet$cateName, false);
        }
        String realmGet$lectureName = ((LectureRealmProxyInterface) object).realmGet$lectureName();
        if (realmGet$lectureName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, realmGet$lectureName, false);
        }
        String realmGet$studyStartDay = ((LectureRealmProxyInterface) object).realmGet$studyStartDay();
        if (realmGet$studyStartDay != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, realmGet$studyStartDay, false);
        }
        String realmGet$studyEndDay = ((LectureRealmProxyInterface) object).realmGet$studyEndDay();
        if (realmGet$studyEndDay != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, realmGet$studyEndDay, false);
        }
        String realmGet$studyState = ((LectureRealmProxyInterface) object).realmGet$studyState();
        if (realmGet$studyState != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyStateIndex, rowIndex, realmGet$studyState, false);
        }
        // The returned index is the same value that was put in the cache for this object.
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer, column info and key column are looked up
     * once for all objects. Objects already in the cache are skipped, so a source that appears
     * twice in the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long tableNativePtr = table.getNativePtr();
        LectureColumnInfo columnInfo = (LectureColumnInfo) realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long pkColumnIndex = table.getPrimaryKey();
        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture object = null;
        while (objects.hasNext()) {
            object = (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture) objects.next();
            if(!cache.containsKey(object)) {
                // An object already managed by this realm file only records its existing row
                // index, then the loop moves on.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                Object primaryKeyValue = ((LectureRealmProxyInterface) object).realmGet$studyLectureNo();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
                }
                // As in the single-object insert: create the row for a new key, or report a
                // duplicate key.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Caching here also makes later repeats of this source in the iterator skip the
                // whole block.
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.lectureCodeIndex, rowIndex, ((LectureRealmProxyInterface) object).realmGet$lectureCode(), false);
                String realmGet$teacherName = ((LectureRealmProxyInterface) object).realmGet$teacherName();
                // Null strings are skipped, as in the single-object insert.
                if (realmGet$teacherName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, realmGet$teacherName, false);
                }
                String realmGet$cateName = ((LectureRealmProxyInterface) object).realmGet$cateName();
                if (realmGet$cateName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cateNameIndex, rowIndex, realmGet$cateName, false);
                }
                String realmGet$lectureName = ((LectureRealmProxyInterface) object).realmGet$lectureName();
                if (realmGet$lectureName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, realmGet$lectureName, false);
                }
                String realmGet$studyStartDay = ((LectureRealmProxyInterface) object).realmGet$studyStartDay();
                if (realmGet$studyStartDay != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, realmGet$studyStartDay, false);
                }
                String realmGet$studyEndDay = ((LectureRealmProxyInterface) object).realmGet$studyEndDay();
                if (realmGet$studyEndDay != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, realmGet$studyEndDay, false);
                }
                String realmGet$studyState = ((LectureRealmProxyInterface) object).realmGet$studyState();
                if (realmGet$studyState != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyStateIndex, rowIndex, realmGet$studyState, false);
                }
            }
        }
    }

    /**
     * Like insert, but a row that already has the same key is reused and overwritten instead of
     * being reported as a duplicate. Returns the row index that was written.
     */
    public static long insertOrUpdate(Realm realm, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long tableNativePtr = table.getNativePtr();
        LectureColumnInfo columnInfo = (LectureColumnInfo) realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((LectureRealmProxyInterface) object).realmGet$studyLectureNo();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
        }
        // Creates a row only when the key is not found; otherwise the existing rowIndex from the
        // lookup is written over.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
        }
        cache.put(object, rowIndex);
        // lectureCode is always written, replacing the old value on an existing row.
        Table.nativeSetLong(tableNativePtr, columnInfo.lectureCodeIndex, rowIndex, ((LectureRealmProxyInterface) object).realmGet$lectureCode(), false);
        String realmGet$teacherName = ((LectureRealmProxyInterface) object).realmGet$teacherName();
        if (realmGet$teacherName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, realmGet$teacherName, false);
        } else {
            // Unlike insert, a null string is written as null, so an updated row does not keep an
            // old value the source no longer has.
            Table.nativeSetNull(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, false);
        }
        String realmGet$cateName = ((LectureRealmProxyInterface) object).realmGet$cateName();
        if (realmGet$cateName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cateNameIndex, rowIndex, realmGet$cateName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cateNameIndex, rowIndex, false);
        }
        String realmGet$lectureName = ((LectureRealmProxyInterface) object).realmGet$lectureName();
        if (realmGet$lectureName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, realmGet$lectureName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, false);
        }
        String realmGet$studyStartDay = ((LectureRealmProxyInterface) object).realmGet$studyStartDay();
        if (realmGet$studyStartDay != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, realmGet$studyStartDay, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, false);
        }
        String realmGet$studyEndDay = ((LectureRealmProxyInterface) object).realmGet$studyEndDay();
        if (realmGet$studyEndDay != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, realmGet$studyEndDay, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, false);
        }
        String realmGet$studyState = ((LectureRealmProxyInterface) object).realmGet$studyState();
        if (realmGet$studyState != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.studyStateIndex, rowIndex, realmGet$studyState, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.studyStateIndex, rowIndex, false);
        }
        // Returns the row index, whether the row was found or newly created.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, with the same once-per-call setup and the same cache-based
     * skip as the batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long tableNativePtr = table.getNativePtr();
        LectureColumnInfo columnInfo = (LectureColumnInfo) realm.schema.getColumnInfo(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture.class);
        long pkColumnIndex = table.getPrimaryKey();
        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture object = null;
        while (objects.hasNext()) {
            object = (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture) objects.next();
            if(!cache.containsKey(object)) {
                // Objects already managed by this realm file are recorded by their own row index
                // and not written.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((LectureRealmProxyInterface) object).realmGet$studyLectureNo();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
                }
                // New keys get a new row; an existing key's row is reused without any duplicate
                // error.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((LectureRealmProxyInterface) object).realmGet$studyLectureNo());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.lectureCodeIndex, rowIndex, ((LectureRealmProxyInterface) object).realmGet$lectureCode(), false);
                String realmGet$teacherName = ((LectureRealmProxyInterface) object).realmGet$teacherName();
                if (realmGet$teacherName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, realmGet$teacherName, false);
                } else {
                    // Nulls clear the stored value here too, matching the single-object
                    // insertOrUpdate.
                    Table.nativeSetNull(tableNativePtr, columnInfo.teacherNameIndex, rowIndex, false);
                }
                String realmGet$cateName = ((LectureRealmProxyInterface) object).realmGet$cateName();
                if (realmGet$cateName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cateNameIndex, rowIndex, realmGet$cateName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cateNameIndex, rowIndex, false);
                }
                String realmGet$lectureName = ((LectureRealmProxyInterface) object).realmGet$lectureName();
                if (realmGet$lectureName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, realmGet$lectureName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.lectureNameIndex, rowIndex, false);
                }
                String realmGet$studyStartDay = ((LectureRealmProxyInterface) object).realmGet$studyStartDay();
                if (realmGet$studyStartDay != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, realmGet$studyStartDay, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.studyStartDayIndex, rowIndex, false);
                }
                String realmGet$studyEndDay = ((LectureRealmProxyInterface) object).realmGet$studyEndDay();
                if (realmGet$studyEndDay != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, realmGet$studyEndDay, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.studyEndDayIndex, rowIndex, false);
                }
                String realmGet$studyState = ((LectureRealmProxyInterface) object).realmGet$studyState();
                if (realmGet$studyState != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.studyStateIndex, rowIndex, realmGet$studyState, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.studyStateIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds a plain, unmanaged Lecture holding the managed object's current values. It returns
     * null for null input or once currentDepth passes maxDepth. Example: with maxDepth 0, a call
     * at depth 0 copies and a call at depth 1 returns null.
     */
    public static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture createDetachedCopy(kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache remembers copies already made in this operation, along with the smallest depth
        // at which each was reached.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture)cachedObject.object;
            } else {
                unmanagedObject = (kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture)cachedObject.object;
                // Example: an object cached at depth 2 and met again at depth 1 has its copy
                // refilled below and minDepth lowered to 1; met again at depth 3, the cached copy
                // is returned as is.
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture();
            // Cached before its fields are filled, so a path that leads back to this object finds
            // the copy in progress.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$studyLectureNo(((LectureRealmProxyInterface) realmObject).realmGet$studyLectureNo());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$lectureCode(((LectureRealmProxyInterface) realmObject).realmGet$lectureCode());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$teacherName(((LectureRealmProxyInterface) realmObject).realmGet$teacherName());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$cateName(((LectureRealmProxyInterface) realmObject).realmGet$cateName());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$lectureName(((LectureRealmProxyInterface) realmObject).realmGet$lectureName());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$studyStartDay(((LectureRealmProxyInterface) realmObject).realmGet$studyStartDay());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$studyEndDay(((LectureRealmProxyInterface) realmObject).realmGet$studyEndDay());
        ((LectureRealmProxyInterface) unmanagedObject).realmSet$studyState(((LectureRealmProxyInterface) realmObject).realmGet$studyState());
        // The key is copied as well. The target is a plain Lecture, not a proxy, so the proxy's
        // key setter, which would throw, is not involved.
        return unmanagedObject;
    }

    /**
     * Copies every non-key field of newObject onto the managed realmObject, nulls included.
     * Nothing is merged: each field ends up as newObject has it. The key stays as found, since it
     * cannot change.
     */
    static kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture update(Realm realm, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture realmObject, kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((LectureRealmProxyInterface) realmObject).realmSet$lectureCode(((LectureRealmProxyInterface) newObject).realmGet$lectureCode());
        ((LectureRealmProxyInterface) realmObject).realmSet$teacherName(((LectureRealmProxyInterface) newObject).realmGet$teacherName());
        ((LectureRealmProxyInterface) realmObject).realmSet$cateName(((LectureRealmProxyInterface) newObject).realmGet$cateName());
        ((LectureRealmProxyInterface) realmObject).realmSet$lectureName(((LectureRealmProxyInterface) newObject).realmGet$lectureName());
        ((LectureRealmProxyInterface) realmObject).realmSet$studyStartDay(((LectureRealmProxyInterface) newObject).realmGet$studyStartDay());
        ((LectureRealmProxyInterface) realmObject).realmSet$studyEndDay(((LectureRealmProxyInterface) newObject).realmGet$studyEndDay());
        ((LectureRealmProxyInterface) realmObject).realmSet$studyState(((LectureRealmProxyInterface) newObject).realmGet$studyState());
        // Returns the same managed instance it was given.
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object returns a fixed text, so no getter runs against a row that can no
        // longer be read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example output: Lecture =
        // proxy[{studyLectureNo:3},{lectureCode:7},{teacherName:null},...], with null string
        // fields printed as the word null.
        StringBuilder stringBuilder = new StringBuilder("Lecture = proxy[");
        stringBuilder.append("{studyLectureNo:");
        stringBuilder.append(realmGet$studyLectureNo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lectureCode:");
        stringBuilder.append(realmGet$lectureCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{teacherName:");
        stringBuilder.append(realmGet$teacherName() != null ? realmGet$teacherName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cateName:");
        stringBuilder.append(realmGet$cateName() != null ? realmGet$cateName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lectureName:");
        stringBuilder.append(realmGet$lectureName() != null ? realmGet$lectureName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{studyStartDay:");
        stringBuilder.append(realmGet$studyStartDay() != null ? realmGet$studyStartDay() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{studyEndDay:");
        stringBuilder.append(realmGet$studyEndDay() != null ? realmGet$studyEndDay() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{studyState:");
        stringBuilder.append(realmGet$studyState() != null ? realmGet$studyState() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Gives the static methods access to the realm and row behind any object passed in as a
        // RealmObjectProxy.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash uses where the row lives, not its field values, which matches how equals
        // decides equality. Two proxies for the same row hash alike even if read at different
        // times.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by xoring its high half into its low half.
        // Example: row index 5 gives (int)(5 ^ 0) = 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a plain Lecture never equals a proxy, even with the same field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        LectureRealmProxy aLecture = (LectureRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aLecture.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison of the realm file paths; two proxies from different files are
        // never equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aLecture.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file, same table and same row index means the same stored object; field values are
        // never compared.
        if (proxyState.getRow$realm().getIndex() != aLecture.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
