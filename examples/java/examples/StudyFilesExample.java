/*
 * Binds three file names to a list adapter inside a RecyclerView and lays the list out by hand. It
 * prints each row's text, then clicks the third row, which the click listener reports with its
 * position and file name.
 */
package examples;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennevia.modoogong.android.stdapp.adapter.StudyFileDetailAdapter;
import kr.co.rennevia.modoogong.android.stdapp.data.StudyFileAddData;

/** J17: a question's attached files in a list; a row's click is reported with its position. */
@RunWith(RobolectricTestRunner.class)
public class StudyFilesExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StudyFileDetailAdapter adapter = new StudyFileDetailAdapter();
        adapter.addAll(Arrays.asList(new StudyFileAddData("question.jpg"),
                new StudyFileAddData("notes.pdf"), new StudyFileAddData("voice.m4a")));
        adapter.setOnItemClickListener((v, position) ->
                System.out.println("clicked row " + position + ": " + adapter.getItem(position).getFileName()));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Rows exist only after layout; without this measure and layout at 480 by 800, the child
        // count would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + ((TextView) list.getChildAt(i)).getText());
        }
        // Child 2 is the third row, so the listener should print position 2 and voice.m4a.
        list.getChildAt(2).performClick();
    }
}
