/*
 * Tests the content-layer records on their own: bookmark replies parsed into BratetixBookmark
 * objects and serialized, and the FileManager directory tree through save, load, merge and
 * removal. It also checks info documents parsed by Utils into a BratetixContent, then stored and
 * updated through the BratetixContentDBHelper singleton. Only the media-info test uses
 * ContentServer, and only to read two documents before stopping it; the AppProcess rule clears the
 * database singleton afterwards.
 */
package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bratetix.sdk.media.util.Utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import com.bratetix.sdk.media.AppProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentRecordsTest {
    @Rule
    public final AppProcess process = new AppProcess();


    @Test
    public void bookmarkReplyBecomesBookmarks() throws Exception {
        // A reply with error 0 gives one bookmark per entry in bookmark_positions; position 12
        // reads back as time 12000, kind 1 as the provider level, and an entry with no kind as the
        // user level whose value is its title.
        List<BratetixBookmark> list = BratetixBookmark.getBookmarkInfo("{\"error\":0,\"result\":{\"bookmark_positions\":["
                + "{\"kind\":1,\"label\":\"Intro\",\"value\":\"t1\",\"position\":12},{\"value\":\"t2\",\"position\":30}]}}");
        assertEquals(2, list.size());
        assertEquals(BratetixBookmark.PROVIDER_LEVEL, list.get(0).getLevel());
        assertEquals("Intro", list.get(0).getLabel());
        assertEquals(12000, list.get(0).getTime());
        assertEquals(BratetixBookmark.USER_LEVEL, list.get(1).getLevel());
        assertEquals("t2", list.get(1).getTitle());

        // A non-zero error, or text that is not JSON, yields null rather than an empty list.
        assertNull(BratetixBookmark.getBookmarkInfo("{\"error\":3,\"result\":{}}"));
        assertNull(BratetixBookmark.getBookmarkInfo("not json"));

        // A bookmark with its sprite thumbnail serializes, without the thumbnail.
        list.get(0).setThumbnail(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(list.get(0));
        BratetixBookmark copy = (BratetixBookmark) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(12000, copy.getTime());
        assertNull(copy.getThumbnail());
    }

    @Test
    public void fileTreeSavesLoadsMergesAndRemoves() throws Exception {
        // Directory names compare without case: adding "MATH" returns the existing Math node, so
        // k1 and Week1 stay under one directory.
        FileManager root = new FileManager(FileManager.DIRECTORY);
        FileManager course = root.addDirectory("Math");
        course.addFile(0, "k1");
        assertSame(course, root.addDirectory("MATH"));
        course.addDirectory("Week1").addFile(1, "k2");
        // The test expects 2 from this call, with the root holding the Math directory and now k3.
        assertEquals(2, root.addFile(0, "k3"));

        JSONObject json = new JSONObject();
        FileManager.save(json, root);
        FileManager loaded = new FileManager(FileManager.DIRECTORY);
        // Reloads the tree from its saved JSON; findAllFile collects the three files k1, k2 and k3
        // across all levels.
        loaded.load(json.toString(), 5);
        Vector<FileManager> all = new Vector<FileManager>();
        loaded.findAllFile(all);
        assertEquals(3, all.size());
        // findDirectory also ignores case, and k2 keeps the disk index 1 it was added with.
        assertEquals(1, FileManager.findDirectory(FileManager.findDirectory(loaded, "math"), "week1").getFileList().get(0).getDiskIndex());

        FileManager other = new FileManager(FileManager.DIRECTORY);
        other.addDirectory("math").addFile(0, "K1");
        other.addDirectory("Eng").addFile(0, "k4");
        // Merging adds other's K1 to the existing Math and its Eng directory to the root, which
        // then lists Math, k3 and Eng; file counts ignore case, so k1 and K1 make 2.
        FileManager.merge(other, loaded);
        assertEquals(2, loaded.getFileCount("k1"));
        assertEquals(3, loaded.getFileList().size());
        // Merged again, the directory taken over by the first merge merges into itself.
        FileManager.merge(other, loaded);
        assertEquals(1, loaded.getFileCount("k4"));

        // Removal also ignores key case and reaches into subdirectories, taking both k1 entries
        // while leaving k2 and the top-level list as they were.
        loaded.removeFiles(0, "K1");
        assertEquals(0, loaded.getFileCount("k1"));
        assertEquals(1, loaded.getFileCount("k2"));
        assertEquals(3, loaded.getFileList().size());
    }

    @Test
    public void mediaInfoDocumentsFillTheContentAndItsRow() throws Exception {
        ContentServer server = new ContentServer();
        String protectedDoc;
        String watermarkDoc;
        try {
            // Both documents are read while the server runs; the watermark document is parsed
            // after stop, from the string already held.
            protectedDoc = new String(new URL(server.info("protected")).openStream().readAllBytes(), "UTF-8");
            watermarkDoc = new String(new URL(server.info("watermark")).openStream().readAllBytes(), "UTF-8");
            BratetixContent content = new BratetixContent();
            // Parsing fills the key and its MD5, the licence URL and token, the media URL and one
            // subtitle entry.
            Utils.getMediaInfoByJson(protectedDoc, content);
            assertEquals("protected-lecture", content.getMediaContentKey());
            assertEquals(Utils.makeMD5("protected-lecture"), content.getMediaContentKeyMD5());
            assertEquals(server.licence.url(), content.getLicenseUrl());
            assertEquals("token-protected", content.getLicenseToken());
            assertEquals(server.url("dash/protected.mpd"), content.getMediaUrl());
            assertEquals(1, content.getSubtitleInfo().size());
            assertFalse(content.getHasWaterMark());
            // No row is stored for this key, so set writes nothing.
            BratetixContentDBHelper.getInstance(RuntimeEnvironment.getApplication()).set(content);
        } finally {
            server.stop();
        }
        BratetixContent marked = new BratetixContent();
        Utils.getMediaInfoByJson(watermarkDoc, marked);
        assertTrue(marked.getHasWaterMark());
        assertNull(marked.getLicenseUrl());

        BratetixContentDBHelper db = BratetixContentDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The document is inserted under its key first, since set writes nothing for a key with no
        // row.
        db.insert("watermark-lecture", new JSONObject(watermarkDoc));
        marked.setDownloadPercent(40);
        marked.setReceivingSize(2000);
        marked.setPlaytime(3000);
        // list must return the updated progress, received size and playtime, and 40 percent does
        // not count as completed.
        db.set(marked);
        List<BratetixContent> rows = db.list();
        assertEquals(1, rows.size());
        assertEquals(40, rows.get(0).getDownloadPercent());
        assertEquals(2000, rows.get(0).getReceivedSize());
        assertEquals(3000, rows.get(0).getPlaytime());
        assertFalse(rows.get(0).isCompleted());

        BratetixContent folder = new BratetixContent("Math");
        folder.addSubtitleInfo("English", "file:///en.srt", "en");
        assertEquals(1, folder.getSubtitleInfo().size());
    }
}
