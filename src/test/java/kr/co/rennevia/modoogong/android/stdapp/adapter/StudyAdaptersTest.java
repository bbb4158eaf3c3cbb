/*
 * Tests when the study Q&A menu adapter enables its lecture menu after a type is picked, and how
 * picking a value clears later menus that share a tag. It also tests the file-detail adapter
 * inside a laid-out RecyclerView. menus sets two static application flags, then builds an adapter
 * with four menus and the type list TYPES, with the lecture menu disabled.
 * lectureEnabledAfterPicking picks a type index and reads that menu's state back.
 */
package kr.co.rennevia.modoogong.android.stdapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetix.sdk.media.AppProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennevia.modoogong.android.stdapp.application.ModooGong;
import kr.co.rennevia.modoogong.android.stdapp.config.Tags;
import kr.co.rennevia.modoogong.android.stdapp.data.QAMenuData;
import kr.co.rennevia.modoogong.android.stdapp.data.QATypeData;
import kr.co.rennevia.modoogong.android.stdapp.data.StudyFileAddData;

@RunWith(RobolectricTestRunner.class)
public class StudyAdaptersTest {
    @Rule
    public final AppProcess process = new AppProcess();

    /**
     * Indices 0, 1 and 2 are study, feedback and an unrecognised code; tests also pick -1 and 3,
     * past the end.
     */
    private static final List<QATypeData> TYPES = Arrays.asList(new QATypeData(Tags.QA_TYPE_CD.QA_TYPE_STUDY),
            new QATypeData(Tags.QA_TYPE_CD.QA_TYPE_FEEDBACK), new QATypeData("other"));

    /** Subject (tag 1), type (tag 2), lecture (tag 3), and a second menu of the subject's tag. */
    private StudyQAMenuAdapter menus(boolean subject, boolean type) {
        ModooGong.isShowQAMenuSubject = subject;
        ModooGong.isShowQAMenuType = type;
        StudyQAMenuAdapter adapter = new StudyQAMenuAdapter();
        adapter.setItems(new ArrayList<QAMenuData>(Arrays.asList(new QAMenuData(1), new QAMenuData(2), new QAMenuData(3), new QAMenuData(1))));
        adapter.setQAType(TYPES);
        // Starts disabled so each test sees whether the pick turned it on.
        adapter.items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_LECTURE).setEnable(false);
        return adapter;
    }

    private boolean lectureEnabledAfterPicking(StudyQAMenuAdapter adapter, int type) {
        // A negative index goes with an empty value, any other index with a placeholder name.
        adapter.updateQAMenuIndexValue(Tags.STUDY_QA_MENU_INDEX.QA_MENU_TYPE, type, type < 0 ? "" : "picked");
        return adapter.items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_LECTURE).isEnable();
    }

    @Test
    public void theSubjectFlagEnablesTheLectureMenuForStudyAndFeedback() {
        // With the subject flag, study and feedback enable the lecture menu, while the unknown
        // type and index 3 do not.
        assertTrue(lectureEnabledAfterPicking(menus(true, true), -1));
        assertTrue(lectureEnabledAfterPicking(menus(true, false), 0));
        assertTrue(lectureEnabledAfterPicking(menus(true, false), 1));
        assertFalse(lectureEnabledAfterPicking(menus(true, false), 2));
        assertFalse(lectureEnabledAfterPicking(menus(true, false), 3));
    }

    @Test
    public void theTypeFlagEnablesItForStudyOnlyAndNoFlagLeavesIt() {
        // With only the type flag, study enables it and feedback does not.
        assertTrue(lectureEnabledAfterPicking(menus(false, true), 0));
        assertFalse(lectureEnabledAfterPicking(menus(false, true), 1));
        assertTrue(lectureEnabledAfterPicking(menus(false, true), -1));
        assertFalse(lectureEnabledAfterPicking(menus(false, false), 0));

        // The same -1 pick that enabled the menu with TYPES leaves it disabled when the type list
        // is empty.
        StudyQAMenuAdapter noTypes = menus(true, true);
        noTypes.setQAType(new ArrayList<QATypeData>());
        assertFalse(lectureEnabledAfterPicking(noTypes, -1));
    }

    @Test
    public void pickingAValueClearsLaterMenusOfTheSameTagOnly() {
        StudyQAMenuAdapter adapter = menus(false, false);
        // Menus 0 and 3 share tag 1: picking menu 0 resets menu 3 to index -1 and an empty value,
        // while menu 2, tag 3, keeps Lecture.
        adapter.updateQAMenuIndexValue(3, 4, "Later");
        adapter.updateQAMenuIndexValue(2, 5, "Lecture");
        adapter.updateQAMenuIndexValue(0, 2, "Maths");
        assertEquals("Maths", adapter.items.get(0).getValue());
        assertEquals(-1, adapter.items.get(3).getIndex());
        assertEquals("", adapter.items.get(3).getValue());
        assertEquals("Lecture", adapter.items.get(2).getValue());
    }

    @Test
    public void fileRowsShowTheirFilesAndReportClicksByPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StudyFileDetailAdapter adapter = new StudyFileDetailAdapter();
        adapter.addAll(Arrays.asList(new StudyFileAddData("notes.pdf"), new StudyFileAddData("voice.m4a")));
        int[] clicked = {-1};
        adapter.setOnItemClickListener((v, position) -> clicked[0] = position);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring with unspecified specs, then laying out at 400 by 800, makes the RecyclerView
        // bind its rows without a real frame.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);

        assertEquals(2, list.getChildCount());
        // Each row view is itself a TextView showing the file name.
        assertEquals("voice.m4a", ((TextView) list.getChildAt(1)).getText().toString());
        // Clicking the second row reports position 1 to the listener.
        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
    }
}
