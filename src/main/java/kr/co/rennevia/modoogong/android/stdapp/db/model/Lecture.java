/*
 * Holds one lecture of the study list (its numbers, teacher, category, name, study days and state)
 * as a Realm model object. Each public getter and setter forwards to the matching realmGet$ or
 * realmSet$ method and never touches a field directly. A subclass that overrides those methods
 * therefore sees every access. On a plain Lecture the realmGet$ and realmSet$ methods only read
 * and write the private fields.
 */
package kr.co.rennevia.modoogong.android.stdapp.db.model;

import io.realm.LectureRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * A lecture of the learner's study list, kept in Realm by its study lecture number. Field access
 * goes through the realmGet$/realmSet$ methods, as Realm's build step would route it, so that a
 * managed Lecture reads and writes its row.
 */
public class Lecture extends RealmObject implements LectureRealmProxyInterface {
    /**
     * These fields hold the values only through the realmGet$ and realmSet$ methods below. Reading
     * them directly from elsewhere in the class would skip any override of those methods.
     */
    private int studyLectureNo;
    private int lectureCode;
    private String teacherName;
    private String cateName;
    private String lectureName;
    private String studyStartDay;
    private String studyEndDay;
    private String studyState;

    /**
     * The public no-argument constructor is what Realm needs to create instances.
     */
    public Lecture() {
        // The check is false for a Lecture made with new, which gets no object context. It is true
        // only for a subclass that also implements RealmObjectProxy, which gets its context
        // injected.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Every getter and setter goes through realmGet$ or realmSet$, never the field, so that an
     * overriding subclass catches each read and write.
     */
    public int getStudyLectureNo() { return realmGet$studyLectureNo(); }
    public void setStudyLectureNo(int studyLectureNo) { realmSet$studyLectureNo(studyLectureNo); }
    public int getLectureCode() { return realmGet$lectureCode(); }
    public void setLectureCode(int lectureCode) { realmSet$lectureCode(lectureCode); }
    public String getTeacherName() { return realmGet$teacherName(); }
    public void setTeacherName(String teacherName) { realmSet$teacherName(teacherName); }
    public String getCateName() { return realmGet$cateName(); }
    public void setCateName(String cateName) { realmSet$cateName(cateName); }
    public String getLectureName() { return realmGet$lectureName(); }
    public void setLectureName(String lectureName) { realmSet$lectureName(lectureName); }
    public String getStudyStartDay() { return realmGet$studyStartDay(); }
    public void setStudyStartDay(String studyStartDay) { realmSet$studyStartDay(studyStartDay); }
    public String getStudyEndDay() { return realmGet$studyEndDay(); }
    public void setStudyEndDay(String studyEndDay) { realmSet$studyEndDay(studyEndDay); }
    public String getStudyState() { return realmGet$studyState(); }
    public void setStudyState(String studyState) { realmSet$studyState(studyState); }

    /**
     * These methods are public because LectureRealmProxyInterface declares them. They store values
     * as given, including null strings, with no check or conversion.
     */
    public int realmGet$studyLectureNo() { return studyLectureNo; }
    public void realmSet$studyLectureNo(int value) { studyLectureNo = value; }
    public int realmGet$lectureCode() { return lectureCode; }
    public void realmSet$lectureCode(int value) { lectureCode = value; }
    public String realmGet$teacherName() { return teacherName; }
    public void realmSet$teacherName(String value) { teacherName = value; }
    public String realmGet$cateName() { return cateName; }
    public void realmSet$cateName(String value) { cateName = value; }
    public String realmGet$lectureName() { return lectureName; }
    public void realmSet$lectureName(String value) { lectureName = value; }
    public String realmGet$studyStartDay() { return studyStartDay; }
    public void realmSet$studyStartDay(String value) { studyStartDay = value; }
    public String realmGet$studyEndDay() { return studyEndDay; }
    public void realmSet$studyEndDay(String value) { studyEndDay = value; }
    public String realmGet$studyState() { return studyState; }
    public void realmSet$studyState(String value) { studyState = value; }
}
