package kr.co.rennevia.modoogong.android.stdapp.config;

/**
 * Positions and codes of the study app's "ask a question" menus.
 */
public class Tags {

    /** The positions of the menus in the list: the subject, then the question type, then the lecture. */
    public static class STUDY_QA_MENU_INDEX {
        /**
         * The subject menu takes position 0, so these give the type and lecture menus their places
         * in the list.
         */
        public static final int QA_MENU_TYPE = 1;
        public static final int QA_MENU_LECTURE = 2;
    }

    /** The codes of the question types. */
    public static class QA_TYPE_CD {
        public static final String QA_TYPE_STUDY = "study";
        public static final String QA_TYPE_FEEDBACK = "feedback";
    }
}
