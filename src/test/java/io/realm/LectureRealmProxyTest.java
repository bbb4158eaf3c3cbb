/*
 * Tests the Realm proxy for Lecture: JSON create and update by primary key, bulk insert and
 * insertOrUpdate on the raw table, copyOrUpdate, detached copies, and schema validation. Each test
 * instance opens lectures.realm and registers the Lecture schema in an instance initializer before
 * any test body runs. expect runs an action and requires a RuntimeException of the given type.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratetix.sdk.media.AppProcess;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture;

@RunWith(RobolectricTestRunner.class)
public class LectureRealmProxyTest {
    @Rule
    public final AppProcess process = new AppProcess();
    private final Realm realm = Realm.getInstance("lectures.realm");

    {
        // Initializers run in textual order, so realm is already set when the schema is created.
        LectureRealmProxy.createRealmObjectSchema(realm.getSchema());
    }

    /**
     * Builds an unmanaged Lecture whose lectureCode is ten times its number, e.g. 3 gives 30,
     * which the toString check relies on.
     */
    private static Lecture lecture(int no, String name) {
        Lecture lecture = new Lecture();
        lecture.setStudyLectureNo(no);
        lecture.setLectureCode(no * 10);
        lecture.setLectureName(name);
        return lecture;
    }

    private static void expect(Class<? extends RuntimeException> type, Runnable action) {
        try {
            action.run();
            // fail throws AssertionError, which is not a RuntimeException, so it passes the catch
            // and reports the missing exception.
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void jsonCreatesUpdatesByPrimaryKeyAndRefusesDuplicatesAndMissingKeys() throws Exception {
        // A JSON null for teacherName is stored as null.
        Lecture created = LectureRealmProxy.createOrUpdateUsingJsonObject(realm,
                new JSONObject("{\"studyLectureNo\":7,\"lectureCode\":70,\"teacherName\":null,\"lectureName\":\"Algebra\"}"), false);
        assertEquals(7, created.getStudyLectureNo());
        assertNull(created.getTeacherName());
        assertEquals("Algebra", created.getLectureName());

        // With update true, key 7 returns the same object; lectureName, absent from this JSON,
        // keeps Algebra.
        Lecture updated = LectureRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{\"studyLectureNo\":7,\"studyState\":\"done\"}"), true);
        assertEquals(created, updated);
        assertEquals("Algebra", updated.getLectureName());
        assertEquals("done", created.getStudyState());

        // Without update, a second key 7 is a duplicate. A missing or null key, or a null
        // lectureCode, is an IllegalArgumentException. A managed object's key cannot be changed.
        expect(RealmException.class, () -> createFromJson("{\"studyLectureNo\":7}"));
        expect(IllegalArgumentException.class, () -> createFromJson("{\"lectureCode\":1}"));
        expect(IllegalArgumentException.class, () -> createFromJson("{\"studyLectureNo\":null}"));
        expect(IllegalArgumentException.class, () -> createFromJson("{\"studyLectureNo\":8,\"lectureCode\":null}"));
        expect(RealmException.class, () -> created.setStudyLectureNo(9));
    }

    /**
     * Wraps the checked JSONException so the call fits a Runnable.
     */
    private void createFromJson(String json) {
        try {
            LectureRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject(json), false);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void listsAreInsertedOnceAndUpdatedWithInsertOrUpdate() {
        // The identity map starts empty, so both lectures become new rows.
        LectureRealmProxy.insert(realm, Arrays.asList(lecture(1, "One"), lecture(2, "Two")).iterator(), new HashMap<RealmModel, Long>());
        Table table = realm.getTable(Lecture.class);
        assertEquals(2, table.size());
        expect(RealmException.class, () -> LectureRealmProxy.insert(realm, lecture(2, "Again"), new HashMap<RealmModel, Long>()));

        // insertOrUpdate on key 2 writes every column, so the null name replaces Two instead of
        // keeping it.
        Lecture renamed = lecture(2, null);
        renamed.setTeacherName("Kim");
        long row = LectureRealmProxy.insertOrUpdate(realm, renamed, new HashMap<RealmModel, Long>());
        // The returned row index is the row found by primary key 2.
        assertEquals(table.findFirstLong(table.getPrimaryKey(), 2), row);
        assertNull(table.getUncheckedRow(row).getString(table.getColumnIndex("lectureName")));
        assertEquals("Kim", table.getUncheckedRow(row).getString(table.getColumnIndex("teacherName")));

        // The second call, with update true, writes into the object from the first, so managed
        // sees the new name.
        Lecture managed = LectureRealmProxy.copyOrUpdate(realm, lecture(3, "Three"), false, new HashMap<RealmModel, RealmObjectProxy>());
        Lecture changed = LectureRealmProxy.copyOrUpdate(realm, lecture(3, "Three again"), true, new HashMap<RealmModel, RealmObjectProxy>());
        assertEquals("Three again", managed.getLectureName());
        assertEquals(managed, changed);
        // toString lists the key first, then lectureCode, here 30.
        assertTrue(managed.toString().startsWith("Lecture = proxy[{studyLectureNo:3},{lectureCode:30}"));
    }

    @Test
    public void detachedCopiesStopAtTheirDepth() {
        Lecture managed = realm.copyToRealm(lecture(4, "Four"));
        // Depth 0 of max 0 gives a plain non-proxy copy with the values; a current depth above the
        // max, 1 over 0, gives null.
        Lecture copy = LectureRealmProxy.createDetachedCopy(managed, 0, 0, new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
        assertTrue(!(copy instanceof RealmObjectProxy));
        assertEquals("Four", copy.getLectureName());
        assertEquals(40, copy.getLectureCode());
        assertNull(LectureRealmProxy.createDetachedCopy(managed, 1, 0, new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>()));
    }

    @Test
    public void aTableThatDoesNotMatchTheModelNeedsAMigration() {
        // Builds a Lecture table in another realm whose lectureCode accepts nulls, so validation
        // fails naming that realm's path and that column.
        Realm other = Realm.getInstance("old.realm");
        RealmObjectSchema old = other.getSchema().create("Lecture");
        old.add("studyLectureNo", RealmFieldType.INTEGER, true, true, true);
        old.add("lectureCode", RealmFieldType.INTEGER, false, false, false);
        for (String name : new String[] {"teacherName", "cateName", "lectureName", "studyStartDay", "studyEndDay", "studyState"}) {
            old.add(name, RealmFieldType.STRING, false, false, false);
        }
        try {
            LectureRealmProxy.validateTable(other.sharedRealm, false);
            fail();
        } catch (RealmMigrationNeededException e) {
            assertEquals("old.realm", e.getPath());
            assertTrue(e.getMessage(), e.getMessage().contains("'lectureCode' does support null values"));
        }
        // A realm with no Lecture table at all also needs a migration.
        expect(RealmMigrationNeededException.class, () -> LectureRealmProxy.validateTable(Realm.getInstance("empty.realm").sharedRealm, false));
    }
}
