/*
 * Downloads one piece of content into app-specific external storage on a background AsyncTask. It
 * picks a DASH strategy when the URL's file name contains ".mpd" and a single-file strategy
 * otherwise. Every file is first written to a staging directory under the external Downloads files
 * directory, either by resuming over HTTP with Range requests or by handing it to a supplied
 * callback; the DASH strategy fetches the manifest, can swap in a modified local manifest, then
 * fetches each representation's files. Progress objects go from the background thread through
 * publishProgress to the listener, background errors are posted through the Handler, and on
 * success onPostExecute moves the staging directory to its final place. The volatile cancelled
 * flag is shared by terminate, the read loop, the failure paths and onPostExecute, and
 * currentFilePath is overwritten by each path computation.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Listener calls arrive either from the AsyncTask UI-thread callbacks below or as Runnables posted
 * to the Handler given to the constructor; the constructor, the setters and getLocalUri need no
 * background thread.
 */
public class WelmelixDownloadTask extends AsyncTask<Void, Object, Void> {
    private static final String LOG_TAG = "welmelix_download";

    /**
     * onNetworkError and onWelmelixDownloadError are delivered only when a Handler was supplied.
     * onPostExecute is delivered only when the task was not cancelled and the staging directory
     * was moved.
     */
    public interface WelmelixDownloadEventListener {
        /**
         * Called exactly once, on the UI thread, immediately before the task is executed.
         */
        void onPreExecute();

        /**
         * Called exactly once, on the UI thread, immediately after the task is executed.
         */
        void onPostExecute();

        /**
         * Called exactly once, on the UI thread, immediately when the task is cancelled
         */
        void onCancelled();

        /**
         * Called when a download progress is updated.
         * Segment download for DASH Protocol.
         *
         * @param fileName Your File Name(ContentName)
         * @param totalSegment segment count total
         * @param currentSegment current index of segment
         * @param percent progress percent
         */
        void onProgressUpdate(String fileName, int totalSegment, int currentSegment, int percent);

        /**
         * Called when a download progress is updated.
         * File byte download.
         *
         * @param fileName Your File Name(ContentName)
         * @param currentBytes current downloaded byte
         * @param totalBytes total byte
         * @param percent progress percent
         * @param totalCount total count for whole content
         * @param currentCount current count for whole content
         */
        void onProgressUpdate(String fileName, long currentBytes, long totalBytes, int percent, int totalCount, int currentCount);

        /**
         * Called when a network error occurs that is using in doInBackground.
         *
         * @param e reason of error
         */
        void onNetworkError(NetworkConnectedException e);

        /**
         * Receives background IOExceptions wrapped and posted through the Handler, and also a
         * failed move of the staging directory, reported directly from onPostExecute.
         */
        void onWelmelixDownloadError(WelmelixDownloadException welmelixDownloadException);
    }

    /**
     * The counts passed in are 1 and 1 for a plain file and for the DASH manifest, init and media
     * segments they are -1; single-segment representations get the representation count and
     * position.
     */
    public interface WelmelixDownloadCallback {
        /**
         * Downloads a file in place of the built-in downloader.
         * @param url file url
         * @param totalSegment segment count total
         * @param currentSegment current index of segment
         * @param localPath file path that will be saved.
         * @return after download, you must specify download success or not.
         * @throws NetworkConnectedException use for downloadFile method of WelmelixDownloadTask.
         */
        boolean downloadFile(String url, int totalSegment, int currentSegment, String localPath) throws NetworkConnectedException;
    }

    /**
     * Runs on the background thread whenever the strategy's download returns without throwing,
     * which includes the DASH strategy's early returns after a cancelled or missing file.
     */
    public interface WelmelixDownloadFinishCallback {
        /**
         * Called when a download finished
         */
        void onDownloadFinish();
    }

    /**
     * Needed by the directory getters and the ExoPlayer user agent, so it must be set before
     * either is called.
     */
    private Context context;
    private String contentUrl;
    /**
     * Used only to map URLs resolved from a modified local manifest back to the server, by
     * replacing the staging directory prefix.
     */
    private String contentBaseUrl;
    private String contentName;
    /**
     * Staging directory where every file is written; only after a full, uncancelled run is it
     * renamed to downloadBaseDir.
     */
    private String downloadDir;
    /**
     * Final directory that isDownloadCompleted and removeDownloadContent work on; onPostExecute
     * deletes it before replacing it.
     */
    private String downloadBaseDir;
    private WelmelixDownloadEventListener eventListener;
    private String cookie;
    /**
     * Optional local manifest that, when set, replaces the downloaded one; its file is renamed
     * away during the download.
     */
    private String modifiedMpdPath;
    /**
     * Set at the start of doInBackground and stripped from each URL to give its path relative to
     * the staging directory; it is null until then.
     */
    private String contentRootUrl;
    /**
     * Error reports are posted here because doInBackground runs off the UI thread; with null,
     * errors are not reported.
     */
    private Handler handler;
    /**
     * Volatile because terminate writes it from another thread while the read loop in downloadFile
     * polls it.
     */
    private volatile boolean cancelled = false;
    /**
     * Shared scratch state: downloadFile and isSegmentDownloaded overwrite it, and the DASH
     * strategy reads it right after the manifest download to locate the local manifest.
     */
    private String currentFilePath;
    private WelmelixDownloadCallback downloadCallback;
    private WelmelixDownloadFinishCallback finishCallback;
    private String subDirectory = null;
    /**
     * Chosen once in the constructor from the URL path and never changed.
     */
    private DownloadStrategy downloadStrategy;

    /**
     * isDownloaded checks the final directory; download runs on the background thread and writes
     * into the staging directory.
     */
    interface DownloadStrategy {
        boolean isDownloaded(File file) throws WelmelixDownloadException;
        void download() throws NetworkConnectedException, IOException;
    }

    /**
     * Treats the content as one file; isDownloaded tests existence only, so a partial file also
     * counts as downloaded.
     */
    class FileDownloadStrategy implements DownloadStrategy {
        @Override
        public boolean isDownloaded(File file) {
            WelmelixLog.log(" Parameter \n file = " + file);

            if(!file.exists()) {
                Log.i(LOG_TAG, "local file is not exist.");
                return false;
            }else{
                Log.i(LOG_TAG, "local file exist.");
            }

            return true;
        }

        @Override
        public void download() throws NetworkConnectedException {
            // The count of 1 makes downloadFile publish byte progress, which it skips when the
            // current count is -1.
            downloadFile(contentUrl,1,1);
        }
    }

    /**
     * Downloads a DASH manifest and then, for every period, each representation's initialization
     * and media segments or its single file.
     */
    class DashDownloadStrategy implements DownloadStrategy {
        @Override
        public boolean isDownloaded(File file) throws WelmelixDownloadException {
            try {

                WelmelixLog.log(" Parameter \n file = " + file);

                if(!file.exists()) {
                    Log.i(LOG_TAG, "local file is not exist.");
                    return false;
                }else{
                    Log.i(LOG_TAG, "local file exist.");
                }

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded so manifest content cannot pull in other
                // files while parsing.
                dbf.setExpandEntityReferences(false);
                // refuse external entities where the parser supports these features
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = null;

                doc = db.parse(file);

                NodeList list = doc.getElementsByTagName("BaseURL");

                for(int i=0; i<list.getLength(); i++){

                    Node node = list.item(i);
                    String fileName = node.getTextContent();

                    // The BaseURL text is appended to the final directory as given, so only
                    // relative names can match files on disk.
                    if(!fileExists(downloadBaseDir+"/"+fileName)) {
                        Log.i(LOG_TAG, fileName + " file is not exist");
                        return false;
                    }
                    Log.i(LOG_TAG, fileName + " file is exist");

                }

            } catch (IOException e) {
                // Every parse or read failure is rethrown as the library's own exception, so
                // callers handle one type.
                throw new WelmelixDownloadException(e);
            } catch (SAXException e) {
                throw new WelmelixDownloadException(e);
            } catch (ParserConfigurationException e) {
                throw new WelmelixDownloadException(e);
            }

            return true;
        }

        @Override
        public void download() throws NetworkConnectedException, IOException {
            Log.d(LOG_TAG, "doInBackground.");


            // Passing -1 fetches the manifest without byte progress and leaves currentFilePath
            // pointing at it.
            downloadFile(contentUrl, -1, -1);

            // downloadFile leaves currentFilePath set to the manifest's local path. If no file is
            // there (for example, the download callback did not write it), the download stops
            // quietly.
            File file = new File(currentFilePath);
            if (!file.exists()) {
                return;
            }

            boolean isModifyManifest = false;
            // Without a modified path the original remote manifest is parsed again from the
            // network. With one, a missing modified file ends the download quietly, like a missing
            // manifest.
            if (modifiedMpdPath != null) {
                File file2 = new File(modifiedMpdPath);
                if (!file2.exists()) {
                    return;
                }
                // The downloaded manifest is kept as ".bak" and the modified one takes its name.
                // A failed rename stops the task and is reported as a download error.
                File backup = new File(currentFilePath + ".bak");
                if (!file.renameTo(backup)) {
                    cancelled = true;
                    throw new IOException("cannot rename " + file + " to " + backup);
                }
                if (!file2.renameTo(file)) {
                    cancelled = true;
                    throw new IOException("cannot rename " + file2 + " to " + file);
                }
                isModifyManifest = true;
            }

            // The factory carries the cookie and accepts both http URLs and local paths, which the
            // two loading branches below need.
            DataSource.Factory dataSourceFactory = createDataSourceFactory();
            DashManifest manifest;

            if (isModifyManifest) {
                Log.d(LOG_TAG, "open modified MPD");
                // Loading from the local path makes relative segment URLs resolve against the
                // staging directory, which is why they are rewritten below.
                manifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), Uri.parse(currentFilePath));
            } else {
                Log.d(LOG_TAG, "open origin MPD");
                manifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), Uri.parse(contentUrl));
            }

            Log.d(LOG_TAG, "total duration" + manifest.durationMs);

            float percent = 0;

            for (int i = 0; i < manifest.getPeriodCount(); i++) {
                Period period = manifest.getPeriod(i);
                List<AdaptationSet> adaptationSets = period.adaptationSets;


                // Counts representations, not media segments, and restarts at zero for each
                // period; it feeds the total in segment progress.
                int totalSegment = 0;
                for (AdaptationSet adaptationSet : adaptationSets) {
                    totalSegment += adaptationSet.representations.size();
                }

                // One-based position of the representation within this period, advanced after each
                // one.
                int currentSegment = 1;
                for (AdaptationSet adaptationSet : adaptationSets) {
                    for (Representation representation : adaptationSet.representations) {

                        String segmentUrl;
                        if (representation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation representation2 = (Representation.MultiSegmentRepresentation) representation;
                            // The init URL is resolved against the representation's base URL; it
                            // is requested on every run, and a complete file is answered as
                            // already downloaded.
                            String initUrl = representation2.getInitializationUri().resolveUriString(representation2.baseUrl);

                            if (isModifyManifest) {
                                // A URL resolved from the local manifest starts with the staging
                                // directory path; swapping it for the remote base URL points the
                                // request back at the server.
                                initUrl = initUrl.replace(downloadDir, contentBaseUrl);
                            }

                            Log.d(LOG_TAG, "initializationUri : " + initUrl);


                            // A false result means the task was cancelled, so the whole strategy
                            // stops instead of moving on to the next representation.
                            if (!downloadFile(initUrl, -1, -1)) {
                                return;
                            }
                            // The segment count comes from the period duration. With a first
                            // number of 0 and a count of 5, lastSegmentNum is 4.
                            long segmentCount = representation2.getSegmentCount(manifest.getPeriodDurationUs(i));
                            long lastSegmentNum = representation2.getFirstSegmentNum() + segmentCount - 1;

                            // resume from the last segment that is already on disk
                            long startsegmentnumber = representation2.getFirstSegmentNum();
                            // Scans from the manifest's first segment number up to lastSegmentNum
                            // and stops at the first segment whose local file is missing. If that
                            // gap comes after the first segment, startsegmentnumber steps back
                            // one, so the last file already on disk is requested again. The range
                            // request then finishes it if it was left partial.
                            for (long segmentnumber = startsegmentnumber; segmentnumber <= lastSegmentNum; segmentnumber++) {
                                // With segments 1 to 10 and files 1 to 4 on disk, the scan stops
                                // at 5 and resumes from 4. If file 1 is missing it starts at 1,
                                // and if all ten exist it starts at 10, so the last one is
                                // requested again.
                                segmentUrl = representation2.getSegmentUrl(segmentnumber).resolveUriString(representation2.baseUrl);

                                // Also overwrites currentFilePath as a side effect.
                                if (!isSegmentDownloaded(segmentUrl)) {
                                    if (segmentnumber != startsegmentnumber) {
                                        startsegmentnumber = segmentnumber - 1;
                                    }
                                    break;
                                } else if (segmentnumber == lastSegmentNum) {
                                    startsegmentnumber = segmentnumber;
                                    break;
                                }
                            }

                            Log.d(LOG_TAG, "startnumber = : " + startsegmentnumber);

                            // With a first segment number of 1 and a count of 10, segments 1 through
                            // 10 are fetched.
                            for (long segmentnumber = startsegmentnumber; segmentnumber <= lastSegmentNum; segmentnumber++) {

                                // Segment numbers are resolved against the same base URL as the
                                // init segment, so local paths mirror the server's layout.
                                segmentUrl = representation2.getSegmentUrl(segmentnumber).resolveUriString(representation2.baseUrl);

                                if (isModifyManifest) {
                                    segmentUrl = segmentUrl.replace(downloadDir, contentBaseUrl);
                                }

                                Log.d(LOG_TAG, "segmentUrl : " + segmentUrl);
                                // A cancelled read stops the whole download; files written so far
                                // are kept for the next run's scan.
                                if (!downloadFile(segmentUrl, -1, -1)) {
                                    return;
                                }

                                // Progress is per representation from the first segment number:
                                // with a first number of 1 and a count of 10, finishing segment 4
                                // gives (4 - 1 + 1) / 10 * 100 = 40.
                                percent = (int) ((float) (segmentnumber - representation2.getFirstSegmentNum() + 1) / segmentCount * 100.0);
                                // Total and current here are representation counts, not segment
                                // numbers.
                                SegmentProgress sp = new SegmentProgress((int) percent, totalSegment, currentSegment, contentName);
                                publishProgress(sp);
                            }

                        } else if (representation instanceof Representation.SingleSegmentRepresentation) {
                            Representation.SingleSegmentRepresentation repre = (Representation.SingleSegmentRepresentation) representation;
                            // The whole representation is a single file at its base URL, so no
                            // segment scan is done; a partial file is resumed by the Range
                            // request.
                            segmentUrl = repre.baseUrl;

                            if (isModifyManifest) {
                                segmentUrl = segmentUrl.replace(downloadDir, contentBaseUrl);
                            }

                            Log.d(LOG_TAG, "baseUrl : " + segmentUrl);
                            // A representation count of one or more is passed here, so
                            // downloadFile publishes byte progress for this file.
                            if (!downloadFile(segmentUrl, totalSegment, currentSegment)) {
                                return;
                            }
                        }
                        // Representations of any other type are skipped but still advance the
                        // position.
                        currentSegment++;
                    }
                }
            }
        }
    }

    /**
     * Byte-level progress handed from downloadFile to onProgressUpdate on the UI thread; the
     * counts are representation positions, or 1 and 1 for a plain file.
     */
    public static class ByteProgress {
        int percent = 0;
        long currentBytes = 0;
        long totalBytes = 0;
        int totalCount = 0;
        int currentCount = 0;
        String fileName = "";

        public ByteProgress(int percent, long currentBytes, long totalBytes, int totalCount, int currentCount, String fileName) {
            this.percent = percent;
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
            this.totalCount = totalCount;
            this.currentCount = currentCount;
            this.fileName = fileName;
        }

    }

    /**
     * Segment-level progress from the DASH loop; p is the integer percent of the current
     * representation.
     */
    protected static class SegmentProgress {
        int total = 0;
        int current = 0;
        String fileName = "";
        int p;

        public SegmentProgress(int p, int total, int current, String fileName) {
            this.p = p;
            this.total = total;
            this.current = current;
            this.fileName = fileName;
        }
    }

    /**
     * Same as the main constructor with no sub directory, so the final directory sits directly
     * under the external files root.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler,
                                WelmelixDownloadCallback callback) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, (String) null);
    }

    /**
     * Throws on API levels below 21, or when external storage gives no directory for the staging
     * or final path.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler,
                                WelmelixDownloadCallback callback, String subDirectory) throws WelmelixDownloadException {
        if (Build.VERSION.SDK_INT < 21) {
            throw new WelmelixDownloadException("Download feature is not available under version 21.");
        }

        WelmelixLog.log(" Parameter \n contentUri = " + contentUri + "\n contentName = " + contentName);

        // The ".mpd" test matches anywhere in the file name of the URI path; any other name
        // selects the single-file strategy.
        if(PathUtil.getFileName(contentUri.getPath()).contains(".mpd")) {
            downloadStrategy = new DashDownloadStrategy();
        } else {
            downloadStrategy = new FileDownloadStrategy();
        }

        // Assigned before the directory getters below, which call context.getExternalFilesDir.
        this.context = context;
        this.handler = handler;
        this.contentUrl = contentUri.toString();
        this.contentBaseUrl = PathUtil.getBaseUrl(contentUrl);
        // Must be assigned before getDownloadBaseDir runs, since that method reads this field to
        // build the final path.
        this.subDirectory = subDirectory;
        this.contentName = contentName;
        this.downloadDir = this.getDownloadDir(contentName);
        this.downloadBaseDir = this.getDownloadBaseDir(contentName);
        this.eventListener = eventListener;
        this.downloadCallback = callback;
        this.finishCallback = null;

        // The getters return null when the external files directory is unavailable; the task
        // cannot run without both paths.
        if (this.downloadDir == null || this.downloadBaseDir == null) {
            throw new WelmelixDownloadException("cannot get download directory information.");
        }
        // Asks PathUtil to create the staging directory at construction time, before any download
        // starts.
        PathUtil.createDirectory(this.downloadDir);
        Log.d(LOG_TAG, "contentUrl     : " + this.contentUrl);
        Log.d(LOG_TAG, "contentBaseUrl : " + this.contentBaseUrl);
        Log.d(LOG_TAG, "contentName    : " + contentName);
        Log.d(LOG_TAG, "downloadDir    : " + this.downloadDir);
    }

    /**
     * Adds a finish callback to the main constructor with no sub directory.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler,
                                WelmelixDownloadCallback callback, WelmelixDownloadFinishCallback finishCallback) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, (String) null);
        this.finishCallback = finishCallback;
    }

    /**
     * Takes the sub directory before the callback, unlike the other overloads, so it can be told
     * apart from the finish-callback one.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler,
                                String subDirectory, WelmelixDownloadCallback callback, WelmelixDownloadFinishCallback finishCallback) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, subDirectory);
        this.finishCallback = finishCallback;
    }

    /**
     *
     * @param contentUrl       URI of Source of your downloadable file
     * @param contentName    Name to be wanted downloadable file name to store (local file name)
     * @return URI of downloaded content video url
     */
    public Uri getLocalUri(Uri contentUrl, String contentName) {
        WelmelixLog.log(" Parameter \n contentUri = " + contentUrl + "\n contentName = " + contentName);
        return Uri.parse(this.getDownloadBaseDir(contentName)+ "/" + PathUtil.getFileName(contentUrl.toString().split("\\?")[0]));
    }

    /**
     * Works only on local files: it builds the final-directory path of the content URL without its
     * query and asks the strategy whether that content is complete.
     */
    public boolean isDownloadCompleted() throws NetworkConnectedException, WelmelixDownloadException, NetworkOnMainThreadException {

        try {
            int pos = contentUrl.indexOf("?");
            String cleanedUrl = contentUrl;
            if (pos != -1) {
                cleanedUrl = contentUrl.substring(0, contentUrl.indexOf("?"));
            }
            // The URL object only gives the path through getFile; a malformed URL is rethrown as
            // WelmelixDownloadException.
            URL url = new URL(cleanedUrl);
            String localAbsPath = downloadBaseDir + "/" + PathUtil.getFileName(url.getFile());
            File local = new File(localAbsPath);
            return downloadStrategy.isDownloaded(local);
        } catch (MalformedURLException e) {
            throw new WelmelixDownloadException(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPreExecute() {
        Log.d(LOG_TAG, "onPreExecute.");
        // The listener is told before the framework method runs, and before doInBackground starts.
        this.eventListener.onPreExecute();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(LOG_TAG, "onPostExecute.");
        // Cancellation keeps the staging files in place and skips both the move and the listener's
        // onPostExecute.
        if (cancelled)
            return;

        // Recomputed here; the result matches the fields because context, contentName and
        // subDirectory do not change after construction.
        String src = getDownloadDir(contentName);
        String dest = getDownloadBaseDir(contentName);
        File srcFolder = new File(src);
        // Returns without any listener call when nothing was staged.
        if (!srcFolder.exists())
            return;
        File destFolder = new File(dest);
        if (destFolder.exists()) {
            Log.d(LOG_TAG,"old folder will be removed");
            // The old copy is deleted so that the rename below has a free target; the outcome of
            // the delete is not checked.
            deleteDirectory(destFolder);
        }
        // A failed rename is retried after creating the destination path. If that also fails, the
        // listener gets a download error instead of onPostExecute.
        if (!srcFolder.renameTo(destFolder)) {
            destFolder.mkdirs();
            if (!srcFolder.renameTo(destFolder)) {
                Log.d(LOG_TAG,"src folder has not been moved to target folder");
                this.eventListener.onWelmelixDownloadError(new WelmelixDownloadException("cannot move " + srcFolder + " to " + destFolder));
                return;
            }
        } else {
            Log.d(LOG_TAG,"src folder has been moved to target folder");
        }


        // Reached only after the staging directory became the final directory.
        this.eventListener.onPostExecute();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onProgressUpdate(Object... values) {
        // Only the first value is used. ByteProgress comes from downloadFile, and SegmentProgress
        // comes from the DASH segment loop.
        if (values[0] instanceof ByteProgress) {
            ByteProgress p = ((ByteProgress) values[0]);
            this.eventListener.onProgressUpdate(p.fileName, p.currentBytes, p.totalBytes, p.percent,p.totalCount,p.currentCount);

        } else if (values[0] instanceof SegmentProgress) {
            SegmentProgress p = ((SegmentProgress) values[0]);
            this.eventListener.onProgressUpdate(p.fileName, p.total, p.current, p.p);
        }
        super.onProgressUpdate(values);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCancelled(Void result) {
        Log.d(LOG_TAG, "onCancelled.");
        this.eventListener.onCancelled();
        super.onCancelled(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Must be set before download, because downloadFile and isSegmentDownloaded strip this
            // prefix to build local paths.
            contentRootUrl = PathUtil.getBaseUrl(contentUrl);
            downloadStrategy.download();

            if(finishCallback!=null) {
                finishCallback.onDownloadFinish();
            }

        } catch (NetworkConnectedException e) {
            // When the failure path also set cancelled, onPostExecute later skips the move, so the
            // listener receives the error but no onPostExecute.
            if (handler != null && this.eventListener != null) {
                final NetworkConnectedException networkConnectedException = e;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onNetworkError(networkConnectedException);
                    }
                });
            }
            return null;
        } catch (IOException e) {
            final WelmelixDownloadException welmelixDownloadException = new WelmelixDownloadException(e);

            if (handler != null && this.eventListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onWelmelixDownloadError(welmelixDownloadException);
                    }
                });
            }
            return null;
        }
        return null;
    }

    /**
     * Deletes the final directory on the calling thread; the staging directory is not touched.
     */
    public void removeDownloadContent() {
        File absoluteDownloadDir = new File(downloadBaseDir);
        deleteDirectory(absoluteDownloadDir);
        Log.d(LOG_TAG, absoluteDownloadDir.getAbsolutePath() + " directory has been removed.");
    }

    /**
     * Deletes depth-first and logs each file. A file that cannot be removed makes the last delete
     * of its directory fail. A missing path, or a plain file where listFiles returns null, returns
     * false without deleting.
     */
    private boolean deleteDirectory(File file)
    {
        if(!file.exists()) {
            return false;
        }

        File files[] = file.listFiles();

        if(files == null)
            return false;

        for(File aFile : files)
        {
            if(aFile.isDirectory())
                deleteDirectory(aFile);
            else
            {
                if(aFile.delete())
                    Log.d(LOG_TAG, aFile.getName() + " has been removed.");
                else
                    Log.d(LOG_TAG, aFile.getName() + " has not been removed.");
            }
        }

        return file.delete();
    }

    /**
     * Maps the URL to its staging path as downloadFile does and stores it in currentFilePath. A
     * missing parent directory means nothing of that path was downloaded.
     */
    private boolean isSegmentDownloaded(String segmentUrl) {
        // The remainder is appended to downloadDir with no separator added, matching downloadFile
        // so both compute the same path.
        String filename = segmentUrl.replace(this.contentRootUrl, "");
        currentFilePath = downloadDir + filename;

        File local = new File(currentFilePath);
        if(!local.getParentFile().exists()) {
            return false;
        }

        boolean exists = fileExists(currentFilePath);
        Log.d(LOG_TAG, "[" + currentFilePath + "]is already downloaded!");

        return exists;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
     * a sibling such as ".../c10/a" from passing for ".../c1". The directory itself and any path
     * that cannot be resolved count as outside.
     */
    private boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tests existence only; a partly written file counts as present.
     */
    private boolean fileExists(String path) {
        File f = new File(path);

        if (f.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Downloads one file into the download directory, resuming a partial file with a Range request.
     *
     * @return false if the task was cancelled, otherwise true
     * @throws NetworkConnectedException on any download or I/O failure
     */
    private boolean downloadFile(String currentUrl, int totalSegment, int currentSegment) throws NetworkConnectedException {
        long totalRead, totalContentLength;
        totalRead = totalContentLength = 0;

        WelmelixLog.log(" Parameter \n currentUrl = " + currentUrl + "\n totalCount = " + totalSegment
        + "\n currentCount = " + currentSegment);

        InputStream in = null;
        FileOutputStream fos = null;
        BufferedOutputStream out = null;
        BufferedInputStream bin = null;

        // Only the local name drops the query; the request below still uses the full URL with its
        // query.
        String filename = "";
        int queryPos = currentUrl.indexOf("?");
        if (queryPos != -1) {
            filename = currentUrl.substring(0, queryPos);
        } else {
            filename = currentUrl;
        }

        String filePath = filename.replace(this.contentRootUrl, "");
        currentFilePath = downloadDir + filePath;

        if (!isInsideDownloadDir(currentFilePath)) {
            cancelled = true;
            throw new NetworkConnectedException(new IOException("local path is outside of the download directory : " + currentFilePath));
        }

        if(downloadCallback != null) {
            // A supplied callback replaces the built-in HTTP download entirely. A failure stops the
            // whole task, as a network failure does.
            if (!downloadCallback.downloadFile(currentUrl, totalSegment, currentSegment, currentFilePath)) {
                cancelled = true;
                throw new NetworkConnectedException(new IOException("the download callback failed : " + currentUrl));
            }
            // The callback path publishes no progress; a successful result counts as a finished
            // file.
            return true;
        }

        try {
            URL url = new URL(currentUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            File file = new File(currentFilePath);
            // Reads in 100 KiB chunks.
            int readBufSize = 1024 * 100;
            // Nested segment paths need their directories; a failure here falls into the catch
            // below like any other error.
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    throw new WelmelixDownloadException("can't make dirs");
                }
            }
            // The length already on disk is both the Range start and the starting byte count.
            int currentFileSize = (int) file.length();
            totalRead = currentFileSize;
            conn.setRequestProperty("Cookie", this.cookie);
            conn.setRequestMethod("GET");
            // Requests only the missing bytes.
            conn.setRequestProperty("Range", "bytes=" + currentFileSize + "-");
            conn.connect();
            int responseCode = conn.getResponseCode();
            Log.d(LOG_TAG, "responseCode : " + responseCode + " : " + url.getFile());
            // A server that ignores Range answers 200 with the whole file, which replaces the
            // partial one.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                currentFileSize = 0;
                totalRead = 0;
            }
            // a 416 answer or an empty remainder means the file is already complete; an unknown
            // length (-1, a chunked answer) is read to its end
            int contentLength = responseCode == 416 ? 0 : conn.getContentLength();
            if (contentLength == 0) {
                Log.d(LOG_TAG, PathUtil.getFileName(url.getFile()) + " is already downloaded");
                if (currentSegment != -1) {
                    publishProgress(new ByteProgress(100, totalRead, totalRead, totalSegment, currentSegment, contentName));
                }
                return true;
            }
            // With 300 bytes on disk and a 206 answer with a length of 700, the total is 1000;
            // after a 200 answer the total is just the content length.
            totalContentLength = totalRead + contentLength;
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            in = conn.getInputStream();
            bin = new BufferedInputStream(in);


            // Appends when resuming and overwrites when starting from zero, either because there
            // was no file or because a 200 answer replaced it.
            fos = new FileOutputStream(file, !(currentFileSize == 0));
            out = new BufferedOutputStream(fos);
            byte[] data = new byte[readBufSize];
            int len = 0;
            int p = 0;
            int tmp = 0;
            while ((len = bin.read(data)) != -1 && !cancelled) {
                out.write(data, 0, len);
                totalRead += len;
                // With a total of 1000 and 250 bytes read, p is 25; progress is published only
                // when the integer percent changes, which caps it at about 100 calls per file.
                p = (int) (((double) totalRead / (double) totalContentLength) * 100);
                if (tmp != p) {
                    if (currentSegment != -1) {
                        publishProgress(new ByteProgress(p, totalRead, totalContentLength, totalSegment, currentSegment, contentName));
                    }
                    tmp = p;
                }
                // Returning here still runs the finally block, so the partial file is flushed and
                // kept for a later resume.
                if (cancelled) {
                    Log.d(LOG_TAG, "download task is cancelled");
                    return false;
                }
            }

            // The connection is disconnected only when the read loop ends without an exception.
            if (Build.VERSION.SDK_INT > 19) {
                conn.disconnect();
            }

            if (cancelled) {
                return false;
            }
        } catch (Exception e) {
            cancelled = true;
            throw new NetworkConnectedException(e);
        } finally {
            // The buffered output is flushed before its file stream closes. An IOException here
            // replaces any return value or exception already on its way out.
            try {
                Log.d(LOG_TAG, "start to release download resource!");
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
                if (bin != null) {
                    bin.close();
                }
                Log.d(LOG_TAG, "complete to release download resource!");
            } catch (IOException e) {
                throw new NetworkConnectedException(e);
            }
        }
        return true;
    }

    /**
     * Must be set before execute; it is sent both by downloadFile and by the ExoPlayer data source
     * that loads the manifest.
     */
    public void setCookie(String cookie) {
        WelmelixLog.log(" Parameter \n cookie = " + cookie);
        this.cookie = cookie;
    }

    /**
     * The file must exist once the manifest has been downloaded. It is renamed onto the manifest's
     * path, so it no longer exists at this path afterwards.
     */
    public void setModifiedMpdPath(String mpdPath) {
        WelmelixLog.log(" Parameter \n path = " + mpdPath);
        this.modifiedMpdPath = mpdPath;
    }

    /**
     * The read loop sees the flag after its current chunk, and onPostExecute then skips the move.
     * The listener is notified at once on the caller's thread, and the AsyncTask itself is not
     * cancelled.
     */
    public void terminate() {
        Log.d(LOG_TAG, "terminate");
        this.cancelled = true;
        this.eventListener.onCancelled();
    }

    /**
     * Retrieves the full path of download directory
     *
     * @param   contentName     Specifies the unique name of content.
     * @return                  download directory path
     */
    private String getDownloadDir(String contentName) {
        File downloadRootDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadRootDir == null) {
            return null;
        }
        String downloadRootDirPath = downloadRootDir.getAbsolutePath() + "/" + contentName;
        Log.d(LOG_TAG, "downloadDir : " + downloadRootDirPath);
        return downloadRootDirPath;
    }

    /**
     * Retrieves the full path of the directory the finished download is moved to
     *
     * @param   contentName     Specifies the unique name of content.
     * @return                  the absolute path under the external files directory, or null if unavailable
     */
    private String getDownloadBaseDir(String contentName) {
        File downloadRootDir = context.getExternalFilesDir(null);
        if (downloadRootDir == null)
            return null;
        String downloadDirName = null;

        if (subDirectory == null) {
            downloadDirName = downloadRootDir.getAbsolutePath() + "/" + contentName;
        } else {
            downloadDirName = downloadRootDir.getAbsolutePath() + "/" + subDirectory + "/" + contentName;
        }

        Log.d(LOG_TAG, "DownloadBaseDir : " + downloadDirName);
        return downloadDirName;
    }

    private HttpDataSource.Factory createHttpDataSourceFactory() {
        // No transfer listener is attached; the cookie is added separately in
        // createDataSourceFactory.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerSample"), null);
    }

    private DataSource.Factory createDataSourceFactory() {
        HttpDataSource.Factory httpDataSourceFactory = createHttpDataSourceFactory();
        // Setting the cookie as a default request property makes every manifest request carry it,
        // like the Cookie header in downloadFile.
        httpDataSourceFactory.getDefaultRequestProperties().set("Cookie", cookie);
        // The default factory handles both local paths and http URLs, which the two
        // manifest-loading branches rely on.
        return new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
    }
}
