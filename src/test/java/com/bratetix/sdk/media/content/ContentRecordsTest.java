package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentRecordsTest {

    @Test
    public void bookmarkReplyBecomesBookmarks() {
        List<BratetixBookmark> list = BratetixBookmark.getBookmarkInfo("{\"error\":0,\"result\":{\"bookmark_positions\":["
                + "{\"kind\":1,\"label\":\"Intro\",\"value\":\"t1\",\"position\":12},{\"value\":\"t2\",\"position\":30}]}}");
        assertEquals(2, list.size());
        assertEquals(BratetixBookmark.PROVIDER_LEVEL, list.get(0).getLevel());
        assertEquals("Intro", list.get(0).getLabel());
        assertEquals(12000, list.get(0).getTime());
        assertEquals(BratetixBookmark.USER_LEVEL, list.get(1).getLevel());
        assertEquals("t2", list.get(1).getTitle());

        assertNull(BratetixBookmark.getBookmarkInfo("{\"error\":3,\"result\":{}}"));
        assertNull(BratetixBookmark.getBookmarkInfo("not json"));
    }

    @Test
    public void fileTreeSavesLoadsMergesAndRemoves() throws Exception {
        FileManager root = new FileManager(FileManager.DIRECTORY);
        FileManager course = root.addDirectory("Math");
        course.addFile(0, "k1");
        assertSame(course, root.addDirectory("MATH"));
        course.addDirectory("Week1").addFile(1, "k2");
        assertEquals(2, root.addFile(0, "k3"));

        JSONObject json = new JSONObject();
        FileManager.save(json, root);
        FileManager loaded = new FileManager(FileManager.DIRECTORY);
        loaded.load(json.toString(), 5);
        Vector<FileManager> all = new Vector<FileManager>();
        loaded.findAllFile(all);
        assertEquals(3, all.size());
        assertEquals(1, FileManager.findDirectory(FileManager.findDirectory(loaded, "math"), "week1").getFileList().get(0).getDiskIndex());

        FileManager other = new FileManager(FileManager.DIRECTORY);
        other.addDirectory("math").addFile(0, "K1");
        other.addDirectory("Eng").addFile(0, "k4");
        FileManager.merge(other, loaded);
        assertEquals(2, loaded.getFileCount("k1"));
        assertEquals(3, loaded.getFileList().size());

        loaded.removeFiles(0, "K1");
        assertEquals(0, loaded.getFileCount("k1"));
        assertEquals(1, loaded.getFileCount("k2"));
        assertEquals(3, loaded.getFileList().size());
    }
}
