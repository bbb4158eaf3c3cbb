/*
 * Fetches a DASH manifest over HTTP into a fixed file under the app's external files directory,
 * then builds a DOM tree and per-period tables from it. Each table row is one Representation, and
 * the same row index is used across parallel lists of ids, codecs, MIME types, bandwidths,
 * heights, sampling rates and selection flags. parseMpd also appends a numbered DownloadFlag
 * marker inside each Representation it records. writeModifiedMpd uses those markers to find the
 * DOM nodes whose flags are false. Call setCookie before parseMpd, and call the getters and select
 * methods only after parseMpd.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Downloads a DASH manifest, parses its Periods, AdaptationSets and Representations into
 * per-period tables, lets callers flag which representations to keep, and writes back a manifest
 * with the unflagged ones removed. The parsed DOM document is modified in place, so parseMpd
 * must run before writeModifiedMpd.
 */
public class MpdTrackSelector {

    private static final String LOG_TAG = "welmelix_mpd_parser";

    /**
     * Stays null when getExternalFilesDir returns null, and then parseMpd fails at once. The same
     * path is both the download target and the output of writeModifiedMpd, so a written manifest
     * replaces the downloaded one.
     */
    private String mpdPath;
    /**
     * The periodNum arguments of the getters index this list, which is in document order of Period
     * elements. Every parseMpd call clears it.
     */
    private ArrayList<Period> periods = new ArrayList<Period>();
    /**
     * Set during parseMpd and kept so that writeModifiedMpd edits the same tree, with the
     * DownloadFlag markers still in it.
     */
    private Document document = null;
    /**
     * Read by downloadMpd when the request is made, so it must be set before parseMpd to take
     * effect.
     */
    private String cookie;

    /**
     * parseMpd fills both list slots for every Period it records, even when a slot stays empty.
     */
    private class Period {
        String periodId;
        AdaptationSetList[] adaptationSets = new AdaptationSetList[2]; //0: video, 1: audio
    }


    /**
     * A named, non-generic subclass lets Period create an array of these lists; Java does not
     * allow creating an array of a parameterized type such as ArrayList<AdaptationSet2>.
     */
    private class AdaptationSetList extends ArrayList<AdaptationSet2>{}

    /**
     * All the lists are parallel: index i in each one describes the same Representation, and
     * representationCount equals their size. Video rows hold "-1" for sampling rate, audio rows
     * hold "-1" for height, and a video row with no height anywhere also holds "-1".
     */
    private class AdaptationSet2 {
        String adaptationSetId;
        String contentType;
        int representationCount;

        /**
         * Text of a counter that runs over the whole manifest, so the ids are unique across all
         * periods and sets. Each one matches the flagId attribute of one marker element.
         */
        ArrayList<String> flagIds;
        ArrayList<String> representationIds;
        ArrayList<String> codecs;
        ArrayList<String> mimeTypes;
        ArrayList<String> bandwidths;
        ArrayList<String> heights;      // only for video
        ArrayList<String> samplingRates; // only for audio

        /**
         * Every entry is false after parsing. writeModifiedMpd removes each Representation whose
         * entry is still false.
         */
        ArrayList<Boolean> selectionFlags;
    }

    /**
     * If external storage is unavailable the path stays null. Construction still succeeds, but
     * every later parseMpd returns false.
     */
    public MpdTrackSelector(Context context)
    {
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            mpdPath = file.getAbsolutePath() + "/stream.mpd";
        }
    }

    /**
     * Returns the internal list object itself, so changes to it alter this selector's table. A bad
     * period or set index, or a call before parsing, is caught, printed and turned into null.
     */
    public ArrayList<String> getAudioBandwidthList(int periodNum, int audioSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].get(audioSetNum).bandwidths;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes the array from representationCount, which always equals the list size, so toArray
     * fills it exactly. With a bad index the count is -1, new String[-1] throws
     * NegativeArraySizeException, and the catch returns null.
     */
    public String[] getAudioBandwidths(int periodNum, int audioSetNum) {
        try {
            int size = getNumberOfAudioRepresentation(periodNum, audioSetNum);
            String[] stocks = new String[size];
            return getAudioBandwidthList(periodNum, audioSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getAudioCodecList(int periodNum, int audioSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].get(audioSetNum).codecs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getAudioCodecs(int periodNum, int audioSetNum) {
        try {
            int size = getNumberOfAudioRepresentation(periodNum, audioSetNum);
            String[] stocks = new String[size];
            return getAudioCodecList(periodNum, audioSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getAudioMimeTypeList(int periodNum, int audioSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].get(audioSetNum).mimeTypes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getAudioMimeTypes(int periodNum, int audioSetNum) {
        try {
            int size = getNumberOfAudioRepresentation(periodNum, audioSetNum);
            String[] stocks = new String[size];
            return getAudioMimeTypeList(periodNum, audioSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getAudioSamplingrateList(int periodNum, int audioSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].get(audioSetNum).samplingRates;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getAudioSamplingrates(int periodNum, int audioSetNum) {
        try {
            int size = getNumberOfAudioRepresentation(periodNum, audioSetNum);
            String[] stocks = new String[size];
            return getAudioSamplingrateList(periodNum, audioSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 for a period index outside the parsed list. A loop bounded by that value then
     * runs zero times.
     */
    public int getNumberOfAudioAdaptiveSet(int periodNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * -1 signals a bad period or set index, not an empty set; an empty set returns 0.
     */
    public int getNumberOfAudioRepresentation(int periodNum, int audiosetNum) {
        try {
            return periods.get(periodNum).adaptationSets[1].get(audiosetNum).representationCount;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getNumberOfPeriod() {
        return periods.size();
    }

    public int getNumberOfVideoAdaptiveSet(int periodNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the count kept by parseMpd, which counts only the Representations that passed its
     * attribute checks.
     */
    public int getNumberOfVideoRepresentation(int periodNum, int videosetNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].get(videosetNum).representationCount;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public ArrayList<String> getVideoBandwidthList(int periodNum, int videoSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].get(videoSetNum).bandwidths;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With a valid index, every getVideo*s array has representationCount entries in the same row
     * order, so they can be read side by side.
     */
    public String[] getVideoBandwidths(int periodNum, int videoSetNum) {
        try {
            int size = getNumberOfVideoRepresentation(periodNum, videoSetNum);
            String[] stocks = new String[size];
            return getVideoBandwidthList(periodNum, videoSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getVideoCodecList(int periodNum, int videoSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].get(videoSetNum).codecs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getVideoCodecs(int periodNum, int videoSetNum) {
        try {
            int size = getNumberOfVideoRepresentation(periodNum, videoSetNum);
            String[] stocks = new String[size];
            return getVideoCodecList(periodNum, videoSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getVideoHeightList(int periodNum, int videoSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].get(videoSetNum).heights;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Heights are the attribute text, with "-1" where neither the Representation nor its
     * AdaptationSet gives a height.
     */
    public String[] getVideoHeights(int periodNum, int videoSetNum) {
        try {
            int size = getNumberOfVideoRepresentation(periodNum, videoSetNum);
            String[] stocks = new String[size];
            return getVideoHeightList(periodNum, videoSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getVideoMimeTypeList(int periodNum, int videoSetNum) {
        try {
            return periods.get(periodNum).adaptationSets[0].get(videoSetNum).mimeTypes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getVideoMimeTypes(int periodNum, int videoSetNum) {
        try {
            int size = getNumberOfVideoRepresentation(periodNum, videoSetNum);
            String[] stocks = new String[size];
            return getVideoMimeTypeList(periodNum, videoSetNum).toArray(stocks);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Logs each period, set and row with its current selection, so it shows the effect of the
     * select methods before writeModifiedMpd runs. Any exception stops the dump partway, but the
     * closing separator line is still logged.
     */
    public void logInfo() {
        int periodNum = getNumberOfPeriod();

        Log.d(LOG_TAG, "++++++++++++++++++++++++++++++");
        try {
            for (int period = 0; period < periodNum; period++) {
                String id = periods.get(period).periodId;
                Log.d(LOG_TAG, "Period: " + id);

                // Video
                int videoSetNum = getNumberOfVideoAdaptiveSet(period);
                for (int videoSet = 0; videoSet < videoSetNum; videoSet++) {

                    Log.d(LOG_TAG, "  Video: " + periods.get(period).adaptationSets[0].get(videoSet).adaptationSetId
                            + " (" + periods.get(period).adaptationSets[0].get(videoSet).contentType + ")");

                    // The arrays are fetched once per set and then indexed by row. A null array
                    // would throw inside the row loop, which ends the whole dump in the outer
                    // catch.
                    int representNum = getNumberOfVideoRepresentation(period, videoSet);
                    String[] videoMimeTypes = getVideoMimeTypes(period, videoSet);
                    String[] videoCodecs = getVideoCodecs(period, videoSet);
                    String[] videoBandwidths = getVideoBandwidths(period, videoSet);
                    String[] videoHeights = getVideoHeights(period, videoSet);

                    for (int represent = 0; represent < representNum; represent++) {

                        Log.d(LOG_TAG, "    " + periods.get(period).adaptationSets[0].get(videoSet).representationIds.get(represent)
                                + ", " + videoMimeTypes[represent]
                                + ", " + videoCodecs[represent]
                                + ", " + videoBandwidths[represent] + " bps"
                                + ", " + videoHeights[represent] + " px "
                                + (periods.get(period).adaptationSets[0].get(videoSet).selectionFlags.get(represent) ? " --> download" : " --> skip"));
                    }
                }

                // Audio
                int audioSetNum = getNumberOfAudioAdaptiveSet(period);
                for (int audioSet = 0; audioSet < audioSetNum; audioSet++) {

                    Log.d(LOG_TAG, "  Audio: " + periods.get(period).adaptationSets[1].get(audioSet).adaptationSetId
                            + " (" + periods.get(period).adaptationSets[1].get(audioSet).contentType + ")");

                    int representNum = getNumberOfAudioRepresentation(period, audioSet);
                    String[] audioMimeTypes = getAudioMimeTypes(period, audioSet);
                    String[] audioCodecs = getAudioCodecs(period, audioSet);
                    String[] audioBandwidths = getAudioBandwidths(period, audioSet);
                    String[] audioSamplingrates = getAudioSamplingrates(period, audioSet);

                    for (int represent = 0; represent < representNum; represent++) {

                        Log.d(LOG_TAG, "    " + periods.get(period).adaptationSets[1].get(audioSet).representationIds.get(represent)
                                + ", " + audioMimeTypes[represent]
                                + ", " + audioCodecs[represent]
                                + ", " + audioBandwidths[represent] + " bps"
                                + ", " + audioSamplingrates[represent] + " MHz "
                                + (periods.get(period).adaptationSets[1].get(audioSet).selectionFlags.get(represent) ? " --> download" : " --> skip"));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "------------------------------");
    }

    /**
     * Returns true only if the file downloaded within 3 seconds and parsed. Calling it again
     * replaces the periods of the earlier manifest.
     */
    public boolean parseMpd(final Uri url) {

        // Returns before any network work when no storage path could be built.
        if (mpdPath == null) return false;
        // Cleared before the download, so a failed call leaves no periods from the earlier
        // manifest. A parse error after some periods were added leaves those partial periods in
        // place.
        periods.clear();
        File file = new File(mpdPath);
        // Deleting the old file first means a leftover from an earlier call cannot pass the exists
        // check below.
        file.delete();

        // The download runs on its own thread while this thread waits for it with a time limit,
        // which keeps the network I/O off the calling thread.
        Thread t = new Thread(){
            public void run(){
                downloadMpd(url);
            }
        };
        t.start();

        try {
            // Waits at most 3 s. A download still running then is given up, so a partly written
            // file is never parsed.
            t.join(3000);
            if (t.isAlive()) return false;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return false;
        }

        try {

            file = new File(mpdPath);
            // downloadMpd swallows its errors and always returns true, so whether the file exists
            // is the only sign here that the download got far enough.
            if (!file.exists()) return false;

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // the manifest comes from the network, so external entities are not resolved
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            this.document = doc;

            // Collects Period elements at any depth, in document order; a manifest with none still
            // returns true with zero periods.
            NodeList periodNodes = doc.getElementsByTagName("Period");
            int periodNum = periodNodes.getLength();
            // idIdx numbers Periods without an id as custom_pid_0, custom_pid_1 and so on.
            // adaptIdIdx does the same for kept sets and runs across all periods. globalFlag
            // numbers markers over the whole document: with 3 usable rows in the first set and 2
            // in the next, the ids are 0, 1, 2, then 3, 4.
            int idIdx = 0;
            int adaptIdIdx = 0;
            int globalFlag = 0;
            for (int period = 0; period < periodNum; period++) {

                Node periodNode = periodNodes.item(period);
                Node p_idNode = periodNode.getAttributes().getNamedItem("id");
                String p_id;
                if (p_idNode == null) {
                    p_id = "custom_pid_" + Integer.toString(idIdx++);
                } else {
                    p_id = p_idNode.getNodeValue();
                }
                Period periodObj = new Period();
                periodObj.periodId = p_id;
                periodObj.adaptationSets[0] = new AdaptationSetList(); // for video
                periodObj.adaptationSets[1] = new AdaptationSetList(); // for audio
                // Added before its sets are scanned, so the period count always equals the number
                // of Period elements, even when a Period has no audio or video.
                periods.add(periodObj);

                NodeList childNodes = periodNode.getChildNodes();
                int childNum = childNodes.getLength();
                // Only direct children are examined. Text and comment nodes have names such as
                // "#text" and fail the AdaptationSet name test.
                for (int child = 0; child < childNum; child++) {
                    Node childNode = childNodes.item(child);

                    String name = childNode.getNodeName();
                    if (! name.equalsIgnoreCase("AdaptationSet")) continue;

                    NamedNodeMap attrs_ads = childNode.getAttributes();
                    Node a_idNode = attrs_ads.getNamedItem("id");
                    Node contentTypeNode = attrs_ads.getNamedItem("contentType");
                    Node mimeTypeNode = attrs_ads.getNamedItem("mimeType");
                    Node heightNode_ads = attrs_ads.getNamedItem("height");

                    String a_id = "";
                    String a_mimeType = "";
                    String a_contentType = "";
                    String a_height = "";
                    // contentType is read after mimeType, so it wins. For example,
                    // mimeType="video/mp4" with contentType="audio" is classed as audio. With
                    // neither attribute the value stays "unknown", and the set is skipped like
                    // "text".
                    String contentTypeToCheck = "unknown";

                    if (a_idNode != null)
                        a_id = a_idNode.getNodeValue();

                    if (mimeTypeNode != null) {
                        a_mimeType = mimeTypeNode.getNodeValue();
                        contentTypeToCheck = a_mimeType.toLowerCase();
                    }

                    if (contentTypeNode != null) {
                        a_contentType = contentTypeNode.getNodeValue();
                        contentTypeToCheck = a_contentType.toLowerCase();
                    }

                    if (heightNode_ads != null) {
                        a_height = heightNode_ads.getNodeValue();
                    }

                    boolean isVideo;
                    boolean isAudio;
                    if (contentTypeToCheck.startsWith("video")) {
                        isVideo = true;
                        isAudio = false;
                    } else if (contentTypeToCheck.startsWith("audio")) {
                        isVideo = false;
                        isAudio = true;
                    } else {
                        // ignore others like "text"
                        continue;
                    }

                    // A missing or empty id gets a generated one. Only kept audio and video sets
                    // use the counter, so skipped text sets do not advance it.
                    if (a_id.equals("")) {
                        a_id = "custom_aid_" + Integer.toString(adaptIdIdx++);
                    }

                    AdaptationSet2 adaptationSetObj = new AdaptationSet2();
                    adaptationSetObj.flagIds = new ArrayList<String>();
                    adaptationSetObj.adaptationSetId = a_id;
                    adaptationSetObj.contentType = a_contentType;
                    adaptationSetObj.representationCount = 0;
                    adaptationSetObj.representationIds = new ArrayList<String>();
                    adaptationSetObj.codecs = new ArrayList<String>();
                    adaptationSetObj.mimeTypes = new ArrayList<String>();
                    adaptationSetObj.bandwidths = new ArrayList<String>();
                    adaptationSetObj.heights = new ArrayList<String>();
                    adaptationSetObj.samplingRates = new ArrayList<String>();
                    adaptationSetObj.selectionFlags = new ArrayList<Boolean>();
                    // isVideo and isAudio were set together above, so exactly one branch runs and
                    // the exception cannot be reached.
                    if (isVideo) {
                        // video
                        periodObj.adaptationSets[0].add(adaptationSetObj);
                    } else if (isAudio) {
                        // audio
                        periodObj.adaptationSets[1].add(adaptationSetObj);
                    } else {
                        // Unreachable
                        throw new Exception("Unreachable code. Neither video nor audio.");
                    }

                    NodeList childNodes_ads = childNode.getChildNodes();
                    int childNum_ads = childNodes_ads.getLength();
                    String heightForEachRepresent;
                    for (int child_ads = 0; child_ads < childNum_ads; child_ads++) {
                        Node childNode_ads = childNodes_ads.item(child_ads);

                        String name_ads = childNode_ads.getNodeName();
                        if (!name_ads.equalsIgnoreCase("Representation")) continue;

                        // Reset for each Representation, so a height never carries over from the
                        // previous row.
                        heightForEachRepresent = "-1";
                        NamedNodeMap attrs_representation = childNode_ads.getAttributes();
                        Node r_idNode = attrs_representation.getNamedItem("id");
                        Node codecsNode = attrs_representation.getNamedItem("codecs");
                        Node r_mimeNode = attrs_representation.getNamedItem("mimeType");
                        Node bandwidthNode = attrs_representation.getNamedItem("bandwidth");
                        Node heightNode_represent = attrs_representation.getNamedItem("height");
                        Node samplingrateNode = attrs_representation.getNamedItem("audioSamplingRate");

                        // A Representation missing id, codecs or bandwidth gets no marker and no
                        // row. writeModifiedMpd can only remove nodes through markers, so such a
                        // Representation stays in the written manifest whatever is selected.
                        if (r_idNode == null) {
                            Log.d(LOG_TAG, "no 'id' in 'Representation'");
                            continue;
                        }
                        if (codecsNode == null) {
                            Log.d(LOG_TAG, "no 'codecs' in 'Representation'");
                            continue;
                        }
                        if (bandwidthNode == null) {
                            Log.d(LOG_TAG, "no 'bandwidth' in 'Representation'");
                            continue;
                        }

                        String r_id = r_idNode.getNodeValue();
                        String r_codec = codecsNode.getNodeValue();
                        String r_bandwidth = bandwidthNode.getNodeValue();
                        String r_mimetype;
                        // The Representation's own mimeType is preferred, then the set's. With
                        // neither, the row is skipped and stays in the output, like the cases
                        // above.
                        if (r_mimeNode != null) {
                            r_mimetype = r_mimeNode.getNodeValue();
                        } else if (! a_mimeType.equals("")) {
                            r_mimetype = a_mimeType;
                        } else {
                            Log.d(LOG_TAG, "no 'mimeType' in 'Representation'");
                            continue;
                        }

                        // Representation height overrides the set's height, and "-1" is kept when
                        // neither is present.
                        if (isVideo) {
                            // video
                            if (heightNode_represent != null) {
                                heightForEachRepresent = heightNode_represent.getNodeValue();
                            } else if (! a_height.equals("")) {
                                heightForEachRepresent = a_height;
                            }
                        }

                        String samplingRate = "-1";
                        if (isAudio) {
                            // audio
                            if (samplingrateNode != null) {
                                samplingRate = samplingrateNode.getNodeValue();
                            }
                        }

                        // Taken before the increment, so the marker and the table row get the same
                        // id.
                        String globalFlagText = Integer.toString(globalFlag);

                        // The marker is appended as the last child of the Representation, making
                        // its parent the Representation and its grandparent the AdaptationSet.
                        // writeModifiedMpd relies on that nesting and reads only flagId; the other
                        // attributes are copies for inspection.
                        Element newElement = doc.createElement("DownloadFlag");
                        newElement.setAttribute("flagId", globalFlagText);
                        newElement.setAttribute("periodId", p_id);
                        newElement.setAttribute("adaptId", a_id);
                        newElement.setAttribute("adaptContentType", a_contentType);
                        newElement.setAttribute("representId", r_id);
                        newElement.setAttribute("representCodec", r_codec);
                        newElement.setAttribute("representMimeType", r_mimetype);
                        newElement.setAttribute("representBandwidth", r_bandwidth);
                        newElement.setAttribute("representHeight", heightForEachRepresent);
                        newElement.setAttribute("representSamplingrate", samplingRate);
                        childNode_ads.appendChild(newElement);

                        // for objects
                        adaptationSetObj.representationCount++;
                        adaptationSetObj.flagIds.add(globalFlagText);
                        adaptationSetObj.representationIds.add(r_id);
                        adaptationSetObj.codecs.add(r_codec);
                        adaptationSetObj.mimeTypes.add(r_mimetype);
                        adaptationSetObj.bandwidths.add(r_bandwidth);
                        adaptationSetObj.heights.add(heightForEachRepresent);
                        adaptationSetObj.samplingRates.add(samplingRate);
                        adaptationSetObj.selectionFlags.add(false);

                        globalFlag++;
                    }
                }
            }

            // Also true when no Representation passed the checks. Callers have to check the counts
            // to tell an empty result from a useful one.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sets every row of both media types in every period, and touches neither the DOM nor the
     * file.
     */
    public void selectAll(boolean flag) {
        try {
            for (Period period : periods) {
                for (int mediaType = 0; mediaType < 2; mediaType++) {
                    int adaptationNum = period.adaptationSets[mediaType].size();
                    for (int adaptation = 0; adaptation < adaptationNum; adaptation++) {
                        int representNum = period.adaptationSets[mediaType].get(adaptation).selectionFlags.size();
                        for (int represent = 0; represent < representNum; represent++) {
                            period.adaptationSets[mediaType].get(adaptation).selectionFlags.set(represent, flag);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bad period, set or row index is printed and ignored, and no flag changes.
     */
    public void selectAudioRepresentation (int period, int adaptation, int represent, boolean flag)
    {
        try {
            periods.get(period).adaptationSets[1].get(adaptation).selectionFlags.set(represent, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the single highest-bandwidth representation in each set. On a tie, the first one wins.
     * Bandwidths must be integer text; a non-numeric or overflowing value throws
     * NumberFormatException out of this method. If every bandwidth is 0 or less, index 0 is kept.
     * A set with no representations is left as it is.
     */
    public void selectBestQuality() {
        // Clearing first means exactly one row per non-empty set is left true after the search.
        selectAll(false);

        for (Period period : periods) {
            for (int mediaType = 0; mediaType < 2; mediaType++) {
                int adaptationNum = period.adaptationSets[mediaType].size();
                for (int adaptation = 0; adaptation < adaptationNum; adaptation++) {
                    int representNum = period.adaptationSets[mediaType].get(adaptation).selectionFlags.size();
                    // A lone row is chosen without parsing its bandwidth, so a non-numeric value
                    // there does not throw.
                    if (representNum == 1) {
                        period.adaptationSets[mediaType].get(adaptation).selectionFlags.set(0, true);
                    } else if (representNum > 1) {
                        int bestRepresent = 0;
                        // The comparison is strictly greater, starting from 0. For bandwidths
                        // "800000", "1500000", "1500000", index 1 wins with 1500000.
                        int bestBandwidth = 0;
                        for (int represent = 0; represent < representNum; represent++) { // find
                            int bandwidthToCheck = Integer.parseInt(period.adaptationSets[mediaType].get(adaptation).bandwidths.get(represent));
                            if (bandwidthToCheck > bestBandwidth) {
                                bestBandwidth = bandwidthToCheck;
                                bestRepresent = represent;
                            }
                        }
                        period.adaptationSets[mediaType].get(adaptation).selectionFlags.set(bestRepresent, true);
                    }
                }
            }
        }
    }

    /**
     * Same as the audio variant, but on slot 0; bad indices are printed and ignored.
     */
    public void selectVideoRepresentation (int period, int adaptation, int represent, boolean flag)
    {
        try {
            periods.get(period).adaptationSets[0].get(adaptation).selectionFlags.set(represent, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored here and used at download time, so changing it after parseMpd has no effect
     * until the next parseMpd.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns mpdPath after writing the edited manifest there, or null when no flag is false or an
     * exception occurs. A successful call removes every marker from the document, so a later call
     * finds no markers to match and removes nothing more.
     */
    public String writeModifiedMpd() {

        ArrayList<String> flagsOfRemovingAdaptSet = new ArrayList<String>();
        ArrayList<String> flagsOfRemovingRepresentation = new ArrayList<String>();
        // Reused for each set and cleared at its start, so it holds only the false-flag ids of the
        // current set.
        ArrayList<String> flagsInAdaptSet = new ArrayList<String>();

        try {
            for (Period period : periods) {
                for (int mediaType = 0; mediaType < 2; mediaType++) {
                    for (AdaptationSet2 adaptationSet : period.adaptationSets[mediaType]) {
                        int representNum = adaptationSet.representationCount;
                        flagsInAdaptSet.clear();
                        for (int represent = 0; represent < representNum; represent++) {
                            // For example, a set with flag ids 4, 5, 6 and selections false, true,
                            // false yields 4 and 6 as Representation removals. With all three
                            // false it yields the single set removal 4.
                            if (adaptationSet.selectionFlags.get(represent) == false) {
                                flagsInAdaptSet.add(adaptationSet.flagIds.get(represent));
                            }
                        }

                        // If every representation is deselected, one flag is enough to find and
                        // drop the whole AdaptationSet. A set with zero representations has no
                        // flag and is left in place.
                        if (representNum > 0 && flagsInAdaptSet.size() == representNum) {
                            // remove entire AdaptationSet element
                            flagsOfRemovingAdaptSet.add(flagsInAdaptSet.get(0));
                        } else {
                            // remove Representation elements in the AdaptationSet
                            flagsOfRemovingRepresentation.addAll(flagsInAdaptSet);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // With nothing deselected the file on disk is left exactly as downloaded, and the markers
        // stay in the document.
        if (flagsOfRemovingAdaptSet.size() <= 0 && flagsOfRemovingRepresentation.size() <= 0) {
            Log.d(LOG_TAG,"Nothing is modified");
            return null; // nothing modified
        }

        Log.d(LOG_TAG,"!! modified !!");

        // modify DOM
        Log.d(LOG_TAG,"remove AdaptationSet which contains: " + flagsOfRemovingAdaptSet);
        Log.d(LOG_TAG,"remove Representation which contains: " + flagsOfRemovingRepresentation);
        try {
            // getElementsByTagName returns a live list in standard DOM, so the markers are copied
            // before nodes are removed.
            NodeList nodeList = document.getElementsByTagName("DownloadFlag");
            Node node;
            int totalElement = nodeList.getLength();
            ArrayList<Node> flagNodes = new ArrayList<Node>();
            // Copying into flagNodes keeps every marker reachable while nodes are detached. A
            // marker inside an already removed set is still visited, and its Representation parent
            // is intact in the detached subtree, so the removals below still work on it.
            for (int index = 0; index < totalElement; index++) flagNodes.add(nodeList.item(index));

            for (int index = 0; index < totalElement; index++) {

                node = flagNodes.get(index);
                Node flagAttr = node.getAttributes().getNamedItem("flagId");
                if (flagAttr == null) {
                    Log.d(LOG_TAG, "Invalid 'DownloadFlag'. (Internal logic error)");
                } else {
                    String flag = flagAttr.getNodeValue();
                    int pos;

                    // A flag id sits in at most one of the two lists, because each set sends its
                    // false-flag ids to only one of them.
                    pos = flagsOfRemovingAdaptSet.indexOf(flag);
                    if (pos != -1) {
                        // remove AdaptationSet element
                        Log.d(LOG_TAG, "removing AdaptationSet which contains flagId " + flag);
                        // Dropping the matched id keeps the list to ids not yet found, and it is
                        // what the log shows if an id never matches.
                        flagsOfRemovingAdaptSet.remove(pos);
                        Node repNode = node.getParentNode();
                        Node adaptNode = repNode.getParentNode();
                        // Goes up Representation, then AdaptationSet, then Period, and detaches
                        // the whole set, including its other Representations and markers.
                        Node parentNode = adaptNode.getParentNode();
                        parentNode.removeChild(adaptNode);
                    }

                    pos = flagsOfRemovingRepresentation.indexOf(flag);
                    if (pos != -1) {
                        // remove Representation element
                        Log.d(LOG_TAG, "removing Representation which contains flagId " + flag);
                        flagsOfRemovingRepresentation.remove(pos);
                        Node repNode = node.getParentNode();
                        Node adaptNode = repNode.getParentNode();
                        adaptNode.removeChild(repNode);
                    }

                }

                // remove DownloadFlag element (not effect directly but just replaced flag)
                node.getParentNode().removeChild(node);
            }

            // An identity Transformer serializes the edited tree to mpdPath, replacing the
            // downloaded file.
            Source src = new DOMSource(document);
            Result dest = new StreamResult(mpdPath);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.transform(src, dest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mpdPath;
    }

    /**
     * Copies the response body into mpdPath in 1024-byte chunks. Every exception is printed and
     * swallowed, and the result is always true and unused by parseMpd. For an HTTP error status,
     * getInputStream throws before the file is opened, so no file appears and parseMpd returns
     * false.
     */
    private boolean downloadMpd (Uri url)
    {
        try {

            HttpURLConnection conn=(HttpURLConnection)new URL(url.toString()).openConnection();
            // Sends the value stored by setCookie as the Cookie request header.
            conn.setRequestProperty("Cookie", this.cookie);
            conn.connect();

            InputStream inputStream=new BufferedInputStream(conn.getInputStream());
            File file = new File(mpdPath);
            OutputStream output=new FileOutputStream(file);

            byte data[]=new byte[1024];
            int count;

            while ((count=inputStream.read(data))!=-1){
                output.write(data,0,count);
            }

            output.flush();
            inputStream.close();
            output.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

}
