package kr.co.rennevia.modoogong.android.stdapp.config;

/**
 * 액티비티 연계시 요청 코드 명명 모음
 */
public class RequestCode {

    /** 로그인 */
    public static final int REQUEST_LOGIN = 1000;

    /** 촬영 */
    public static final int REQUEST_RC_CAMERA = 1001;
    /** 갤러리 */
    public static final int REQUEST_RC_GALLERY = 1002;

    /** 녹음 */
    public static final int REQUEST_RECORD = 1003;

    /** 질문하기 상세 보기 */
    public static final int REQUEST_QA_DETAIL = 1004;

    /**
     * Each code must stay distinct from the others, since results coming back are told apart only
     * by this number.
     */
    public static final int REQUEST_PLAY = 1005;

    public static final int REQUEST_STUDY = 1006;

    public static final int REQUEST_DOWN = 1007;

}
