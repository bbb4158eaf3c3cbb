package kr.co.rennevia.modoogong.android.stdapp.data;

/**
 * A file attached to a question: the name its row shows.
 */
public class StudyFileAddData {
    /**
     * Set once at construction; the row shows it unchanged.
     */
    private final String fileName;

    public StudyFileAddData(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
