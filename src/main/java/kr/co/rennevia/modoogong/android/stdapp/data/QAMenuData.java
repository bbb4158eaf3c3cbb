package kr.co.rennevia.modoogong.android.stdapp.data;

/**
 * A menu of the "ask a question" form: the group it belongs to (its tag), the index and value
 * picked in it (-1 and "" when none), and whether it can be used.
 */
public class QAMenuData {
    /**
     * The tag is fixed at construction; index and value are changed by the picker.
     */
    private final int tag;
    /**
     * -1 with an empty value means nothing is picked yet, and a new menu starts enabled.
     */
    private int index = -1;
    private String value = "";
    private boolean enable = true;

    public QAMenuData(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
