/*
 * Sets the two static menu flags from system properties, then gives the adapter four menus and
 * three question types. It sets menu values through updateQAMenuIndexValue and prints what they
 * became. The final loop picks each type in turn and prints whether the lecture menu is enabled
 * after that pick.
 */
package examples;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennevia.modoogong.android.stdapp.adapter.StudyQAMenuAdapter;
import kr.co.rennevia.modoogong.android.stdapp.application.ModooGong;
import kr.co.rennevia.modoogong.android.stdapp.config.Tags;
import kr.co.rennevia.modoogong.android.stdapp.data.QAMenuData;
import kr.co.rennevia.modoogong.android.stdapp.data.QATypeData;

/**
 * J18: the "ask a question" menus (subject, type, lecture, and a second subject menu) with the
 * subject flag (-Dsubject, true) and the type flag (-Dtype, true), as each question type is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyQAMenuExample {

    @Test
    public void run() {
        // Both flags are static and are set before the adapter is built. Each defaults to true
        // when its property is absent, and any value other than true, in any case, reads as false.
        ModooGong.isShowQAMenuSubject = Boolean.parseBoolean(System.getProperty("subject", "true"));
        ModooGong.isShowQAMenuType = Boolean.parseBoolean(System.getProperty("type", "true"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StudyQAMenuAdapter adapter = new StudyQAMenuAdapter();
        // The same list objects are read back below, so the printout shows the values the adapter
        // left in them.
        List<QAMenuData> menus = new ArrayList<>(Arrays.asList(new QAMenuData(1), new QAMenuData(2), new QAMenuData(3), new QAMenuData(1)));
        adapter.setItems(menus);
        List<QATypeData> types = Arrays.asList(new QATypeData(Tags.QA_TYPE_CD.QA_TYPE_STUDY),
                new QATypeData(Tags.QA_TYPE_CD.QA_TYPE_FEEDBACK), new QATypeData("one_to_one"));
        adapter.setQAType(types);
        list.setAdapter(adapter);
        activity.setContentView(list);

        // Menu 3 gets a value before menu 0 is set, so the printout shows what setting menu 0 did
        // to the later menu.
        adapter.updateQAMenuIndexValue(3, 0, "Chapter 1");
        adapter.updateQAMenuIndexValue(0, 1, "Maths");
        System.out.println("subject picked: menus " + values(menus) + " (the later subject menu is cleared)");
        for (int i = 0; i < types.size(); i++) {
            adapter.updateQAMenuIndexValue(Tags.STUDY_QA_MENU_INDEX.QA_MENU_TYPE, i, types.get(i).getCD());
            System.out.println("type " + types.get(i).getCD() + ": lecture menu "
                    + (menus.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_LECTURE).isEnable() ? "enabled" : "disabled"));
        }
    }

    private static List<String> values(List<QAMenuData> menus) {
        List<String> values = new ArrayList<>();
        for (QAMenuData menu : menus) {
            // Quoting each value makes an empty one show as '' and a null one as 'null'.
            values.add("'" + menu.getValue() + "'");
        }
        return values;
    }
}
