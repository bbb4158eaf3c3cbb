/*
 * Defines only public static final String constants, each a lowercase label that uses underscores
 * between words. The class has no state or methods, so other classes read the values directly by
 * name, for example AnalysisTags.DOQA gives "do_qa".
 */
package kr.co.rennevia.modoogong.android.stdapp.config;

public class AnalysisTags {

    public static final String SPLASH = "splash";
    public static final String MAIN = "main";
    public static final String LOGIN = "login";
    public static final String SETTING = "setting";
    public static final String STUDY = "study";
    public static final String DOQA = "do_qa";
    /**
     * The constant names drop the underscores that their values keep, so FREESTUDY holds
     * "free_study".
     */
    public static final String FREESTUDY = "free_study";
    public static final String NOLOGIN = "no_login";
    public static final String DOWNLOAD = "download";
    public static final String LECTURE = "lecture";
    public static final String QALIST = "qa_list";
    public static final String DOQAONETOONE = "do_qa_one_to_one";
    public static final String DOQASTUDY = "do_qa_study";
    public static final String QADETAIL = "qa_detail";
    public static final String NOTICEDETAIL = "notice_detail";
    public static final String NONETWORK = "no_network";
    public static final String LOCALSTUDY = "local_study";
    public static final String LOCALLECTURE = "local_lecture";
    public static final String EXPLAINSTUDY = "explain_study";
    public static final String ERROR = "error";
    public static final String VOICERECORD = "voice_record";
    public static final String FILE = "file";
    /**
     * REQUEST, VIEW, ACTION, VALUE and FAB are single generic words, unlike the compound labels
     * above them.
     */
    public static final String REQUEST = "request";
    public static final String VIEW = "view";
    public static final String ACTION = "action";
    public static final String VALUE = "value";
    public static final String FAB = "fab";

}
