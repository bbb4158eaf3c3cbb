package kr.co.rennevia.modoogong.android.stdapp.data;

/**
 * A file attached to a question: the name its row shows and where it is kept.
 */
public class StudyFileAddData {
    private final String fileName;
    private final String filePath;

    public StudyFileAddData(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
