/*
 * Writes Lecture records through the generated Realm proxy. It registers the schema, creates rows
 * from a JSON object and from a JSON stream, updates the first record with copyOrUpdate, inserts
 * two more and updates one of them again, then takes a detached copy. Each step prints its result,
 * and each proxy call gets a fresh cache map.
 */
package examples;

import android.util.JsonReader;

import io.realm.LectureRealmProxy;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennevia.modoogong.android.stdapp.db.model.Lecture;

/** J16: lecture records through the generated Realm proxy, with the host's part of Realm done by hand. */
@RunWith(RobolectricTestRunner.class)
public class RealmLecturesExample {

    @Test
    public void run() throws Exception {
        Realm realm = Realm.getInstance("study.realm");
        // The Lecture schema is registered first, since every create and insert call below works
        // on that table.
        LectureRealmProxy.createRealmObjectSchema(realm.getSchema());

        Lecture fromObject = LectureRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject(
                "{\"studyLectureNo\":1,\"lectureCode\":101,\"teacherName\":\"Kim\",\"lectureName\":\"Algebra\",\"studyState\":\"studying\"}"), false);
        Lecture fromStream = LectureRealmProxy.createUsingJsonStream(realm, new JsonReader(new StringReader(
                "{\"studyLectureNo\":2,\"lectureCode\":102,\"cateName\":\"English\",\"lectureName\":\"Reading\"}")));
        System.out.println("from a JSON object: " + fromObject);
        System.out.println("from a JSON stream: " + fromStream);

        Lecture change = new Lecture();
        change.setStudyLectureNo(1);
        change.setLectureCode(101);
        change.setLectureName("Algebra II");
        change.setStudyState("done");
        // The change has the same studyLectureNo and lectureCode as the first record. Comparing
        // the result with that record by equals() shows whether copyOrUpdate wrote into that row
        // or made a new one.
        Lecture updated = LectureRealmProxy.copyOrUpdate(realm, change, true, new HashMap<RealmModel, RealmObjectProxy>());
        System.out.println("copyOrUpdate: " + updated + ", the same row: " + updated.equals(fromObject));

        Lecture third = new Lecture();
        third.setStudyLectureNo(3);
        third.setLectureName("Geometry");
        Lecture fourth = new Lecture();
        fourth.setStudyLectureNo(4);
        fourth.setLectureName("Writing");
        LectureRealmProxy.insert(realm, Arrays.asList(third, fourth).iterator(), new HashMap<RealmModel, Long>());
        // The fourth record is changed after its insert, so insertOrUpdate has a new teacher name
        // to write for a record that already exists.
        fourth.setTeacherName("Lee");
        long row = LectureRealmProxy.insertOrUpdate(realm, fourth, new HashMap<RealmModel, Long>());
        System.out.println("inserted 3 and 4, then updated 4 at row " + row);

        // Depths 0 and 0 copy only the record itself. The instanceof RealmObjectProxy check shows
        // whether the copy is still tied to the Realm.
        Lecture detached = LectureRealmProxy.createDetachedCopy(updated, 0, 0, new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
        System.out.println("detached copy: " + detached.getStudyLectureNo() + " " + detached.getLectureName() + " " + detached.getStudyState()
                + ", managed: " + (detached instanceof RealmObjectProxy));
    }
}
