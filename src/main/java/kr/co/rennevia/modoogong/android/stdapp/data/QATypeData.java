package kr.co.rennevia.modoogong.android.stdapp.data;

/**
 * A question type: its code and the name it is shown with.
 */
public class QATypeData {
    private final String cd;
    private final String name;

    public QATypeData(String cd, String name) {
        this.cd = cd;
        this.name = name;
    }

    public String getCD() {
        return cd;
    }

    public String getName() {
        return name;
    }
}
