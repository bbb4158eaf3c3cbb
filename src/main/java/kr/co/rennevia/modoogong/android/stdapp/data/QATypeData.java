package kr.co.rennevia.modoogong.android.stdapp.data;

/**
 * A question type: its code.
 */
public class QATypeData {
    /**
     * Set once at construction and never changed.
     */
    private final String cd;

    public QATypeData(String cd) {
        this.cd = cd;
    }

    public String getCD() {
        return cd;
    }
}
