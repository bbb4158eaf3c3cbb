package io.realm;

/**
 * Access to the fields of Lecture, which Realm's build step routes through these methods so that
 * a managed Lecture reads and writes its row.
 */
public interface LectureRealmProxyInterface {
    /**
     * Each field of Lecture has a realmGet$ and realmSet$ pair named after it, with the field's
     * type; a field added to or retyped in Lecture needs its pair changed here to match.
     */
    public int realmGet$studyLectureNo();
    public void realmSet$studyLectureNo(int value);
    public int realmGet$lectureCode();
    public void realmSet$lectureCode(int value);
    public String realmGet$teacherName();
    public void realmSet$teacherName(String value);
    public String realmGet$cateName();
    public void realmSet$cateName(String value);
    public String realmGet$lectureName();
    public void realmSet$lectureName(String value);
    public String realmGet$studyStartDay();
    public void realmSet$studyStartDay(String value);
    public String realmGet$studyEndDay();
    public void realmSet$studyEndDay(String value);
    public String realmGet$studyState();
    public void realmSet$studyState(String value);
}
