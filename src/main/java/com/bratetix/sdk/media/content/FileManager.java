/*
 * Models a folder tree of content entries in which each node is either a DIRECTORY, holding a name
 * and an ordered vector of child nodes, or a FILE, holding a disk index and a key. Directories are
 * matched by name without regard to case, while files are never deduplicated. The tree is built
 * with addDirectory and addFile, combined with merge, pruned with removeFiles and searched by
 * recursion through the child vectors. save writes a subtree into nested JSON objects with dirs
 * and files arrays, and load rebuilds children from that same shape, so both must agree on the
 * dirs, files, name, disc and key fields.
 */
package com.bratetix.sdk.media.content;

import com.bratetix.sdk.media.util.Log;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
    private final static String TAG = "FileManager";

    /**
     * Set on FILE nodes; on a node that calls load, it is the default disk for file entries
     * lacking disc.
     */
    private int mDiskIndex;

    private String mKey;

    public final static int DIRECTORY = 1;
    public final static int FILE = 2;

    /**
     * Fixed at construction; decides whether a node uses mName and mFiles or mDiskIndex and mKey.
     */
    private int mType;
    private String mName;
    private Vector<FileManager> mFiles;

    public FileManager(int type) {
        mType = type;
        mFiles = new Vector<FileManager>();
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    /**
     * FILE nodes ignore names, so their mName stays null.
     */
    public void setName(String name) {
        if (mType == DIRECTORY) {
            mName = name;
        }
    }

    public int getDiskIndex() { return mDiskIndex; }
    public String getKey() { return mKey; }

    /**
     * Reuses the first direct child directory whose name matches ignoring case, so
     * addDirectory("math") after addDirectory("Math") returns the same node and adds nothing.
     */
    public FileManager addDirectory(String name) {
        FileManager dir;
        for (FileManager file : mFiles) {
            if (file.mType == DIRECTORY ) {
                if (file.mName.equalsIgnoreCase(name) == true) {
                    return file;
                }
            }
        }

        dir = new FileManager(DIRECTORY);
        dir.setName(name);
        mFiles.add(dir);
        return dir;
    }

    public boolean existDirectory(String name) {
        for (FileManager file : mFiles) {
            if (file.mType == DIRECTORY ) {
                if (file.mName.equalsIgnoreCase(name) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends a new FILE child without checking for duplicates and returns the child count
     * afterwards, directories included: a node holding one directory returns 2 for its first file.
     */
    public int addFile(final int diskIndex, final String fileKey) {
        FileManager file = new FileManager(FILE);
        file.mDiskIndex = diskIndex;
        file.mKey = fileKey;
        mFiles.add(file);
        return mFiles.size();
    }

    /**
     * Moves src's children under dest. A directory whose name already exists in dest is merged
     * recursively into that directory. Every other node is appended to dest as the same object, so
     * src and dest then share those nodes, and duplicate files are kept.
     */
    static public void merge(FileManager src, FileManager dest) {
        // A directory merged into itself (a node shared by an earlier merge) already holds its
        // entries.
        if (src == dest) {
            return;
        }

        Log.d(TAG, "+++++++++ merge +++++++++");
        Log.d(TAG, "merge source");
        src.dump();
        Log.d(TAG, "merge target");
        dest.dump();
        Log.d(TAG, "--------- merge --------");

        for (FileManager file : src.getFileList()) {
            if (file.getType() == DIRECTORY) {
                if (dest.existDirectory(file.getName()) == true) {
                    FileManager destination = findDirectory(dest, file.getName());
                    merge (file, destination);
                } else {
                    dest.getFileList().add(file);
                }
            } else {
                dest.getFileList().add(file);
            }
        }
    }

    /**
     * Removes only direct children, compared by identity because equals is not overridden; nested
     * matches stay.
     */
    public void removeFiles(Vector<FileManager> files) {

        for (FileManager file : files) {
            mFiles.remove(file);
        }

    }

    /**
     * Walks the whole subtree and removes each file whose disk index and key match, with the key
     * compared ignoring case; emptied directories remain. The iterator's remove keeps the loop
     * valid while the vector shrinks.
     */
    public void removeFiles(final int diskIndex, final String key) {
        Iterator<FileManager> iter = mFiles.iterator();

        while (iter.hasNext()) {
            FileManager file = iter.next();

            if (file.mType == DIRECTORY) {
                file.removeFiles(diskIndex, key);
            } else if (file.mType == FILE) {
                if (file.mDiskIndex == diskIndex &&
                    file.mKey.equalsIgnoreCase(key) == true) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Looks only at src's direct children and returns the first directory matching ignoring case,
     * or null.
     */
    public static FileManager findDirectory(FileManager src, String name) {

        for (FileManager file : src.mFiles) {

            if (file.mType == DIRECTORY) {
                Log.d(TAG, String.format("findDirectory name:%s name:%s", file.mName, name));
            }
            if (file.mType == DIRECTORY  ) {
                if (file.mName.equalsIgnoreCase(name) == true) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Scans the given vector rather than this node's children, then descends into each directory
     * through the one-argument form.
     */
    public void findAllFile(Vector<FileManager> target,
                         Vector<FileManager> searches) {
        for (FileManager file : target) {
            if (file.mType == DIRECTORY) {
                file.findAllFile(searches);
            } else if (file.mType == FILE) {
                searches.add(file);
            }
        }
    }

    /**
     * Appends every file in the subtree depth-first, so a directory's files come before those of
     * later siblings; searches is not cleared first.
     */
    public void findAllFile(Vector<FileManager> searches) {
        for (FileManager file : mFiles) {
            if (file.mType == DIRECTORY) {
                file.findAllFile(searches);
            } else if (file.mType == FILE) {
                searches.add(file);
            }
        }
    }

    /**
     * Counts files with this key across the whole subtree, ignoring case and disk index.
     */
    public int getFileCount(final String key) {
        int readCount = 0;

        for (FileManager file : mFiles) {
            if (file.mType == DIRECTORY) {
                readCount += file.getFileCount(key);
            } else if (file.mType == FILE) {
                if (file.mKey.equalsIgnoreCase(key) == true) {
                    Log.d(TAG, String.format("Same Content '%s'", key));
                    readCount++;
                }
            }
        }

        return readCount;
    }

    /**
     * True when target is the same object as a directory at any depth below this node; this node
     * itself does not count.
     */
    public boolean isChildDirectory(FileManager target) {
        for (FileManager file : mFiles) {
            if (file.mType == DIRECTORY ) {
                if (file == target) {
                    return true;
                } else if (file.isChildDirectory(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<FileManager> getFileList() {
        return mFiles;
    }

    /**
     * Writes parent's children into json, but not parent's own name, so a root's name is not
     * saved.
     */
    public static void save(final JSONObject json, final FileManager parent)
            throws JSONException {
        if (json == null) {
            return;
        }

        for (FileManager file : parent.mFiles) {

            if (file.mType == DIRECTORY) {
                JSONArray dirs;
                // getJSONArray throws when the key is absent, so the first directory child creates
                // the dirs array; an empty directory gets only a name.
                try {
                    dirs = json.getJSONArray("dirs");
                } catch (JSONException e) {
                    try {
                        dirs = new JSONArray();
                        json.put("dirs", dirs);
                    } catch (JSONException je) {
                        throw je;
                    }
                }

                JSONObject dir = new JSONObject();
                dir.put("name", file.getName());
                dirs.put(dir);
                // The recursion fills the new object with the subdirectory's own dirs and files.
                save(dir, file);

            } else if (file.mType == FILE) {
                JSONArray files;
                try {
                    files = json.getJSONArray("files");
                } catch (JSONException e) {
                    try {
                        files = new JSONArray();
                        json.put("files", files);
                    } catch (JSONException je) {
                        throw je;
                    }
                }

                JSONObject fileObject = new JSONObject();
                fileObject.put("disc", file.mDiskIndex);
                fileObject.put("key", file.mKey);
                files.put(fileObject);
            }
        }
    }

    /**
     * Replaces this node's children and takes diskIndex as the default disk for file entries
     * without disc.
     */
    public void load(final String jsonString, final int diskIndex) throws JSONException {
        mFiles.clear();
        mDiskIndex = diskIndex;

        JSONObject json = new JSONObject(jsonString);

        // Directories are loaded before files, so after a round trip every directory precedes the
        // files at its level, whatever the saved order.
        if (json.has("dirs") == true) {
            loadDirectories(json, mFiles);
        }

        if (json.has("files") == true) {
            loadFiles(json, mFiles);
        }

    }

    /**
     * Each dirs entry needs a name; nested dirs and files arrays are read recursively into the new
     * node's children.
     */
    private void loadDirectories(JSONObject json, Vector<FileManager> files) throws JSONException {
        JSONArray dirs = json.getJSONArray("dirs");

        for (int i = 0; i < dirs.length(); i++) {
            FileManager file = new FileManager(DIRECTORY);
            String name = dirs.getJSONObject(i).getString("name");
            file.setName(name);
            files.add(file);

            if (dirs.getJSONObject(i).has("dirs") == true) {
                loadDirectories(dirs.getJSONObject(i), file.mFiles);
            }

            if (dirs.getJSONObject(i).has("files") == true ){
                loadFiles(dirs.getJSONObject(i), file.mFiles);
            }
        }
    }

    private void loadFiles(JSONObject json, Vector<FileManager> files) throws JSONException {
            JSONArray jfiles = json.getJSONArray("files");

            for (int i = 0; i < jfiles.length(); i++) {
                FileManager file = new FileManager(FILE);
                // Falls back to the disk index of the node that load was called on, even for files
                // deep in the tree; a missing key throws.
                file.mDiskIndex = jfiles.getJSONObject(i).optInt("disc", this.mDiskIndex);
                file.mKey = jfiles.getJSONObject(i).getString("key");
                files.add(file);
            }
    }

    /**
     * Builds a sample tree of three top directories, one holding two subdirectories, plus two root
     * files. It saves the tree to JSON, loads it into a new root and logs both trees for
     * comparison.
     */
    public static void testDirectoryManage() {
        JSONObject json = new JSONObject();
        FileManager root = new FileManager(FileManager.DIRECTORY);

            FileManager dir = root.addDirectory("Mega");
            dir.addFile(0, "1");
            dir.addFile(0, "2");
            dir.addFile(0, "3");

            dir = root.addDirectory("ST&Com");
            FileManager subDir = dir.addDirectory("Math");
            subDir.addFile(0, "4");

            subDir = dir.addDirectory("Eng");
            subDir.addFile(0, "5");
            subDir.addFile(0, "6");

            dir = root.addDirectory("Soo1chi");
            dir.addFile(0, "7");

            root.addFile(0, "8");
            root.addFile(0, "9");

        try {
            save(json, root);
            Log.d(TAG, ">>>>>>>>>> 1 >>>>>>>>>>");
            root.dump();
            Log.d(TAG, "<<<<<<<<<< 1 <<<<<<<<<<");
            final String jsonString = json.toString();
            Log.d(TAG, "jsonString '" + jsonString + "'");

            FileManager root2 = new FileManager(FileManager.DIRECTORY);
            root2.load(jsonString, 0);
            Log.d(TAG, ">>>>>>>>>> 2 >>>>>>>>>>");
            root2.dump();
            Log.d(TAG, "<<<<<<<<<< 2 <<<<<<<<<<");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A directory logs its children rather than its own name.
     */
    public void dump() {
        if (mType == FILE) {
            Log.d(TAG, "File Key:" + mKey);
        } else {
            printStructure(mFiles, 0);
        }
    }

    /**
     * Indents four spaces per level, so files two directories down start with eight spaces.
     */
    private void printStructure(Vector<FileManager> files, int depth) {
        for (FileManager file : files) {
            String level = "";

            for (int i = 0; i < depth; i++) {
                level += "    ";
            }

            if ( file.mType == DIRECTORY) {
                String name = level + "Dir Name:" + file.mName;
                Log.d(TAG, name);
                printStructure(file.mFiles, depth+1);
            } else if ( file.mType == FILE) {
                String name = level + "File DiskIndex:" + file.mDiskIndex + " Key:" + file.mKey;
                Log.d(TAG, name);
            }
        }
    }

}
