/*
 * Holds the metadata and runtime state of one media item: catalog text, keys, playback position
 * and range, download progress, expiration limits, video properties, player options, watermark
 * settings and a list of subtitle tracks. An object is built in one of three ways. It can be built
 * empty and filled through setters. It can be restored from a Parcel, whose values the constructor
 * reads in one fixed order. Or it can be made by the package-private folder constructor as a
 * section entry that carries only a name. CREATOR exposes the Parcel path to code that needs a
 * Parcelable.Creator. Apart from the key accessors that throw on null, isDrm, which derives a flag
 * from the expiration totals, and toString, which builds a multi-line dump, most methods read or
 * write one field with no checks.
 */
package com.bratetix.sdk.media.content;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;
import com.bratetix.sdk.media.util.Log;

import java.util.Iterator;
import java.util.Vector;

/**
 * None of the accessors synchronize, and every field is a plain instance field. Code that updates
 * download progress and reads playback state from different threads gets no coordination from this
 * class.
 */
public class BratetixContent {

    private static final String TAG = BratetixContent.class.getSimpleName();

    /**
     * An empty marker annotation with no members. It tags the content type field, setter and
     * getter, but nothing in this class limits the value to the constants below, so setContentType
     * stores any int.
     */
    public @interface ContentType {}

    /**
     * Content type values accepted by setContentType; the default constructors use BRATETIX_CONTENT.
     */
    public static final int BRATETIX_CONTENT = 1;
    /**
     * isDrm does not consult the content type, so an item typed with this constant can still
     * report isDrm false when its expiration totals are all zero.
     */
    public static final int EXT_DRM_CONTENT = 2;

    /**
     * Set to BRATETIX_CONTENT by the default and Parcel constructors. The folder constructor
     * leaves it at the int default of 0, which matches neither constant.
     */
    @ContentType
    private int mContentType;

    private boolean mLoaded;

    private String mSkin;

    /**
     * True only for objects made by the folder constructor, where mCompany holds the folder name
     * instead of a company and the other fields keep their defaults.
     */
    private boolean mSection = false;

    private String mCompany;
    private String mThumbnailPath;
    private String mScreenshotPath;
    private String mCourse;
    private String mSubCourse;
    private String mTeacher;
    /**
     * Stored and returned as given. Unlike mMediaContentKey, it has no null guard in its
     * accessors.
     */
    private String mMediaContentKeyMD5;
    private String mMediaContentKey;
    private String mUploadFileKey;
    private String mSynopsis;
    private String mDetailInfoUrl;

    private int mUriIndex;
    private int mPlaytime;
    private int mStartAt;
    private int mDuration;

    private boolean mDownloading;
    private boolean mDownloadComplete;
    private boolean mDownloadError = false;
    private boolean mDownloadCanceled;

    /**
     * Restored from the same parcel value as mReceivedSize, so both sizes are equal right after
     * unparceling. Only their separate setters can make them differ.
     */
    private long mReceivingSize;
    private long mReceivedSize;
    private long mFileSize;
    /**
     * Taken as given by setDownloadPercent. Nothing here clamps it to 0..100 or derives it from
     * mReceivedSize and mFileSize.
     */
    private int mPercent;

    private String mMediaUrl;
    private String mLocalMediaUrl;

    private int mSeekableEnd;

    private boolean mVmCheck;

    // 부분 재생 설정
    private int mPlaySectionStart;
    private int mPlaySectionEnd;

    private int mExpirationDate;
    private int mTotalExpirationCount;
    private int mExpirationCount;
    private int mTotalExpirationPlaytime;
    private int mExpirationPlaytime;

    private boolean mExpirationRefreshPopup; // for Popup
    private boolean mContentExpired;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mBitrate;

    // for preview
    private boolean mThumbnailEnable;
    private boolean mThumbnailThread;
    private String mSubtitlePath;

    /**
     * Protected rather than private, so subclasses can read and write it directly, bypassing
     * setInvalidFileSize.
     */
    protected boolean mInvalidFileSize;

    /**
     * Starts as an empty string, so getCaptionStyle returns non-null until a caller explicitly
     * sets null.
     */
    private String mCaptionStyle = "";

    private boolean mForceNSCreen;
    private boolean mMute;
    private boolean mDisableTvOut;
    private boolean mIntro;
    private boolean mSeekable;
    private boolean mLive;
    private boolean mVr;
    private boolean mDisablePlayRate;
    private int mSkipSec;

    private boolean mHasWaterMark;
    private String mVideoWaterMarkCode;
    private int mVideoWaterMarkAlpha;
    private int mVideoWaterMarkFontSize;
    private int mVideoWaterMarkFontColor;
    private int mVideoWaterMarkShowTime;
    private int mVideoWaterMarkHideTime;
    private int mVideoWaterMarkSpace;
    private boolean mVideoWaterMarkRandom;

    /**
     * Inner (non-static) class, so each instance is tied to the BratetixContent that created it.
     */
    public class SubtitleInfo {
        public String name;
        public String url;
        public String languageCode;
    }

    /**
     * The field initializer runs for every constructor, so Parcel-restored and folder entries also
     * start with an empty, non-null list.
     */
    private Vector<SubtitleInfo> mSubtitles = new Vector<>();

    private String mLicenseUrl;
    private String mLicenseToken;

    private String mServiceProviderMessage;


    /**
     * Leaves all other fields at Java defaults: null strings, zero numbers, false flags. As a
     * result, getMediaContentKey and getUploadFileKey throw until their setters have been called
     * with non-null values.
     */
    public BratetixContent() {
        mContentType = BRATETIX_CONTENT;
        mSubtitles = new Vector<>();
        mDownloading = false;
    }

    /**
     * The sequence of reads here defines the layout expected from the parcel. First come eleven
     * byte arrays, then four ints, two longs, and ints for percent and completion, followed by the
     * expiration and video ints. Reordering, adding or removing a read shifts every later field.
     * Each byte array is decoded with new String(byte[]), which uses the platform default charset.
     */
    public BratetixContent(Parcel source) {
        mContentType = BRATETIX_CONTENT;
        mSection = false;
        mCompany = new String(source.createByteArray());
        mCourse = new String(source.createByteArray());
        mSubCourse = new String(source.createByteArray());
        mTeacher = new String(source.createByteArray());
        mThumbnailPath = new String(source.createByteArray());
        mScreenshotPath = new String(source.createByteArray());
        mMediaContentKeyMD5 = new String(source.createByteArray());
        mMediaContentKey = new String(source.createByteArray());
        mUploadFileKey = new String(source.createByteArray());
        mSynopsis = new String(source.createByteArray());
        mDetailInfoUrl = new String(source.createByteArray());

        // Ints follow the eleven byte arrays in the order uri index, playtime, start position,
        // duration. They must stay in this position relative to the longs read next.
        mUriIndex = source.readInt();
        mPlaytime = source.readInt();
        mStartAt = source.readInt();
        mDuration = source.readInt();

        // Two longs come next: the received size, then the file size. They are read with readLong,
        // so they occupy different slots from the surrounding ints.
        mReceivingSize = source.readLong();
        mReceivedSize = mReceivingSize;
        mFileSize = source.readLong();
        mPercent = source.readInt();
        // Booleans travel as ints. Only exactly 1 gives true, so a stored 1 restores true while 0,
        // 2 or -1 all restore false. The same rule applies to the refresh-popup and expired flags
        // below.
        mDownloadComplete = source.readInt() == 1;

        // Expiration data is restored in this order: date, total count, count, total playtime,
        // playtime. isDrm later tests the date and the two totals.
        mExpirationDate = source.readInt();
        mTotalExpirationCount = source.readInt();
        mExpirationCount = source.readInt();
        mTotalExpirationPlaytime = source.readInt();
        mExpirationPlaytime = source.readInt();
        mExpirationRefreshPopup = source.readInt() == 1;
        mContentExpired = source.readInt() == 1;

        mVideoWidth = source.readInt();
        mVideoHeight = source.readInt();
        mBitrate = source.readInt();

        // Download-in-progress state is never restored from the parcel. A freshly unparceled item
        // always starts as not downloading, even if it was mid-download when written.
        mDownloading = false;

        if(mMediaContentKey == null) {
            throw new NullPointerException();
        }

        // Prints the decoded catalog, progress and expiration values through the project Log
        // helper after all reads are done, bracketed by separator lines.
        Log.d(TAG, "------------------------------------");
        Log.d(TAG, "company:"+ mCompany);
        Log.d(TAG, "course:"+ mCourse);
        Log.d(TAG, "subcourse:"+ mSubCourse);
        Log.d(TAG, "teacher:"+ mTeacher);
        Log.d(TAG, "thumbnailpath:"+ mThumbnailPath);
        Log.d(TAG, "screenshotpath:"+ mScreenshotPath);
        Log.d(TAG, "mediaConatentKey:"+ mMediaContentKey);
        Log.d(TAG, "synopsis:"+ mSynopsis);
        Log.d(TAG, "detailInfoUrl:"+ mDetailInfoUrl);
        Log.d(TAG, "playtime:"+ mPlaytime);
        Log.d(TAG, "percent:"+ mPercent);
        Log.d(TAG, "expirationDate:"+ mExpirationDate);
        Log.d(TAG, "totalExpirationCount:"+ mTotalExpirationCount);
        Log.d(TAG, "expirationCount:"+ mExpirationCount);
        Log.d(TAG, "totalExpirationPlaytime:"+ mTotalExpirationPlaytime);
        Log.d(TAG, "expirationPlaytime:"+ mExpirationPlaytime);
        Log.d(TAG, "expirationRefreshPopup:"+ mExpirationRefreshPopup);
        Log.d(TAG, "bContentExpired:"+ mContentExpired);
        Log.d(TAG, "------------------------------------");
    }

    /**
     * Package-private, so only code in this package can create section entries. Only mSection and
     * mCompany are set; the content type stays 0 and both keys stay null.
     */
    BratetixContent(String folderName) {
        mSection = true;
        mCompany = folderName;
    }

    public boolean isSection () {
        return mSection;
    }

    public void setMediaContentKeyMD5 (String mediaContentKeyMD5) {
        mMediaContentKeyMD5 = mediaContentKeyMD5;
    }

    public String getMediaContentKeyMD5 () {
        return mMediaContentKeyMD5;
    }

    /**
     * The field is assigned before the null test. Passing null therefore leaves the field null and
     * then throws, so a later getMediaContentKey also throws.
     */
    public void setMediaContentKey (String mediaContentKey) {
        mMediaContentKey = mediaContentKey;

        if (mMediaContentKey == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws NullPointerException instead of returning null. Any default-constructed or
     * folder-constructed object fails here until setMediaContentKey succeeds.
     */
    public String getMediaContentKey () {
        if (mMediaContentKey == null) {
            throw new NullPointerException();
        }

        return mMediaContentKey;
    }

    /**
     * Same order as setMediaContentKey: assign first, then throw on null, so a null argument
     * clears any earlier key.
     */
    public void setUploadFileKey (String uploadFileKey) {
        mUploadFileKey = uploadFileKey;

        if (mUploadFileKey == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws on null like getMediaContentKey. toString reads the field directly, so it still
     * prints a missing key as "null" without throwing.
     */
    public String getUploadFileKey () {
        if (mUploadFileKey == null) {
            throw new NullPointerException();
        }

        return mUploadFileKey;
    }

    public void setContentType(@ContentType int iContentType) {
        mContentType = iContentType;
    }

    @ContentType
    public int getContentType() {
        return mContentType;
    }

    public void setLicenseUrl(String licenseUrl) {
        mLicenseUrl = licenseUrl;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }

    public void setLicenseToken(String licenseToken) {
        mLicenseToken = licenseToken;
    }

    public String getLicenseToken() {
        return mLicenseToken;
    }

    public void setCompany (String company) {
        mCompany = company;
    }

    public String getCompany () {
        return mCompany;
    }

    public void setThumbnailPath (String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath () {
        return mThumbnailPath;
    }

    public void setScreenShotPath (String screenShotPath) {
        mScreenshotPath = screenShotPath;
    }

    public String getScreenShotPath () {
        return mScreenshotPath;
    }

    public void setCourse (String course) {
        mCourse = course;
    }

    public String getCourse () {
        return mCourse;
    }

    public void setSubCourse (String subCourse) {
        mSubCourse = subCourse;
    }

    public String getSubCourse () {
        return mSubCourse;
    }

    public void setTeacher (String teacher) {
        mTeacher = teacher;
    }

    /**
     * Returns the value stored by setTeacher.
     */
    public String getTeachar () {
        return mTeacher;
    }

    public void setSynopsis (String synopsis) {
        mSynopsis = synopsis;
    }

    public String getSynopsis () {
        return mSynopsis;
    }

    public void setDetailInfoUrl (String detailInfoUrl) {
        mDetailInfoUrl = detailInfoUrl;
    }

    public String getDetailInfoUrl () {
        return mDetailInfoUrl;
    }

    public int getUriIndex () {
        return mUriIndex;
    }

    public void setUriIndex (int iUriIndex) {
        mUriIndex = iUriIndex;
    }

    public int getPlaytime () {
        return mPlaytime;
    }

    public void setPlaytime (int iPlaytime) {
        mPlaytime = iPlaytime;
    }

    public int getStartAt() {
        return mStartAt;
    }

    public void setStartAt(int iStartAt) {
        mStartAt = iStartAt;
    }

    public void setDuration(int iDuration) {
        this.mDuration = iDuration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setReceivedSize (long lReceivedSize) {
        mReceivedSize = lReceivedSize;
    }

    public long getReceivedSize () {
        return mReceivedSize;
    }

    public void setReceivingSize (long lReceivingSize) {
        mReceivingSize = lReceivingSize;
    }

    public long getReceivingSize () {
        return mReceivingSize;
    }

    public void setFileSize (long lFileSize) {
        mFileSize = lFileSize;
    }

    public long getFileSize () {
        return mFileSize;
    }

    public void setInvalidFileSize (boolean invalid) {
        this.mInvalidFileSize = invalid;
    }

    public boolean IsInvalidFileSize () {
        return this.mInvalidFileSize;
    }

    public void setMediaUrl (String mediaUrl) {
        mMediaUrl = mediaUrl;
    }

    public String getMediaUrl () {
        return mMediaUrl;
    }

    public void setLocalMediaUrl (String localMediaUrl) {
        mLocalMediaUrl = localMediaUrl;
    }

    public String getLocalMediaUrl () {
        return mLocalMediaUrl;
    }

    public void setPlaySectionStart (int iPlaySectionStart) {
        mPlaySectionStart = iPlaySectionStart;
    }

    public int getPlaySectionStart () {
        return mPlaySectionStart;
    }

    public void setPlaySectionEnd (int iPlaySectionEnd) {
        mPlaySectionEnd = iPlaySectionEnd;
    }

    public int getPlaySectionEnd () {
        return mPlaySectionEnd;
    }

    public void setDisablePlayRate (boolean disable) {
        mDisablePlayRate = disable;
    }

    public boolean getDisablePlayRate () {
        return mDisablePlayRate;
    }

    public void setSeekableEnd (int iSeekableEnd) {
        mSeekableEnd = iSeekableEnd;
    }

    public int getSeekableEnd () {
        return mSeekableEnd;
    }

    public void setCaptionStyle (String captionStyle) {
        mCaptionStyle = captionStyle;
    }

    public String getCaptionStyle () {
        return mCaptionStyle;
    }

    public void setVmCheck (boolean vmCheck) {
        mVmCheck = vmCheck;
    }

    public boolean isVmCheck () {
        return mVmCheck;
    }

    public void setDownloadPercent (int percent) {
        mPercent = percent;
    }

    /**
     * Returns the raw value from setDownloadPercent or the parcel. For example, a parcel holding
     * 250 yields 250.
     */
    public int getDownloadPercent () {
        return mPercent;
    }

    public void setDownloadCompleted (boolean isCompleted) {
        mDownloadComplete = isCompleted;
    }

    /**
     * Reports mDownloadComplete, set either by setDownloadCompleted or from the parcel's
     * completion int.
     */
    public boolean isCompleted () {
        return mDownloadComplete;
    }

    public void setDownloadError (boolean isDownloadError) {
        mDownloadError = isDownloadError;
    }

    public boolean getDownloadError () {
        return mDownloadError;
    }

    public void setLoaded (boolean boolLoaded) {
        mLoaded = boolLoaded;
    }

    public boolean isLoaded () {
        return mLoaded;
    }

    public void setForceNScreen (boolean forceNSCreen) {
        mForceNSCreen = forceNSCreen;
    }

    public boolean getForceNScreen () {
        return mForceNSCreen;
    }

    public void setMute (boolean mute) {
        mMute = mute;
    }

    public boolean getMute () {
        return mMute;
    }

    public void setDisableTvOut(boolean disable) {
        mDisableTvOut = disable;
    }

    public boolean getDisableTvOut() {
        return mDisableTvOut;
    }

    public void setIntro(boolean intro) {
        mIntro = intro;
    }

    public boolean isIntro() {
        return mIntro;
    }

    public void setSeekable(boolean seekable) {
        mSeekable = seekable;
    }

    public boolean getSeekable() {
        return mSeekable;
    }

    public void setSkipSec(int skipSec) {
        mSkipSec = skipSec;
    }

    public int getSkipSec() {
        return mSkipSec;
    }

    public void setHasWaterMark(boolean hasWaterMark) {
        mHasWaterMark = hasWaterMark;
    }

    public boolean getHasWaterMark() {
        return mHasWaterMark;
    }

    public void setThumbnailEnable(boolean isEnable) {
        mThumbnailEnable = isEnable;
    }

    public boolean isThumbnailEnable() {
        return mThumbnailEnable;
    }

    public void setThumbnailThread(boolean thumbnailThread) {
        mThumbnailThread = thumbnailThread;
    }

    /**
     * Returns the inverse of the flag stored by setThumbnailThread. With the default false it
     * reports true; after setThumbnailThread(true) it reports false.
     */
    public boolean isThumbnailDownloadSync() {
        return !mThumbnailThread;
    }

    public void setVideoWaterMarkCode(String code) {
        mVideoWaterMarkCode = code;
    }

    public String getVideoWaterMarkCode() {
        return mVideoWaterMarkCode;
    }

    public void setVideoWaterMarkAlpha(int alpha) {
        mVideoWaterMarkAlpha = alpha;
    }

    public int getVideoWaterMarkAlpha() {
        return mVideoWaterMarkAlpha;
    }

    public void setVideoWaterMarkFontSize(int size) {
        mVideoWaterMarkFontSize = size;
    }

    public int getVideoWaterMarkFontSize() {
        return mVideoWaterMarkFontSize;
    }

    public void setVideoWaterMarkFontColor(int color) {
        mVideoWaterMarkFontColor = color;
    }

    public int getVideoWaterMarkFontColor() {
        return mVideoWaterMarkFontColor;
    }

    public void setVideoWaterMarkShowTime(int showTime) {
        mVideoWaterMarkShowTime = showTime;
    }

    public int getVideoWaterMarkShowTime() {
        return mVideoWaterMarkShowTime;
    }

    public void setVideoWaterMarkHideTime(int hideTime) {
        mVideoWaterMarkHideTime = hideTime;
    }

    public int getVideoWaterMarkHideTime() {
        return mVideoWaterMarkHideTime;
    }

    public void setVideoWaterMarkSpace(int space) {
        mVideoWaterMarkSpace = space;
    }

    public int getVideoWaterMarkSpace() {
        return mVideoWaterMarkSpace;
    }

    public void setVideoWaterMarkRandom(boolean random) {
        mVideoWaterMarkRandom = random;
    }

    public boolean isVideoWaterMarkRandom() {
        return mVideoWaterMarkRandom;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setVr(boolean vr) {
        mVr = vr;
    }

    public boolean isVr() {
        return mVr;
    }

    public void setExpirationDate (int iExpirationDate) {
        mExpirationDate = iExpirationDate;
    }

    public int getExpirationDate () {
        return mExpirationDate;
    }

    public void setTotalExpirationCount (int iTotalExpirationCount) {
        mTotalExpirationCount = iTotalExpirationCount;
    }

    public int getTotalExpirationCount () {
        return mTotalExpirationCount;
    }

    public void setExpirationCount (int iExpirationCount) {
        mExpirationCount = iExpirationCount;
    }

    public int getExpirationCount () {
        return mExpirationCount;
    }

    public void setTotalExpirationPlaytime (int iTotalExpirationPlaytime) {
        mTotalExpirationPlaytime = iTotalExpirationPlaytime;
    }

    public int getTotalExpirationPlaytime () {
        return mTotalExpirationPlaytime;
    }

    public void setExpirationPlaytime (int iExpirationPlaytime) {
        mExpirationPlaytime = iExpirationPlaytime;
    }

    public int getExpirationPlaytime () {
        return mExpirationPlaytime;
    }

    public void setExpirationRefreshPopup (boolean bExpirationRefreshPopup) {
        mExpirationRefreshPopup = bExpirationRefreshPopup;
    }

    public boolean getExpirationRefreshPopup () {
        return mExpirationRefreshPopup;
    }

    public void setContentExpired (boolean bContentExpired) {
        mContentExpired = bContentExpired;
    }

    /**
     * Returns only the stored flag from setContentExpired or the parcel. It is not recomputed from
     * the expiration date, counts or playtimes.
     */
    public boolean isContentExpirated() {
        return mContentExpired;
    }

    public void setVideoWidth (int width) {
        mVideoWidth = width;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setBitrate (int bitrate) {
        mBitrate = bitrate;
    }

    public int getBitrate() {
        return mBitrate;
    }

    /**
     * Reports true when any one of the expiration date, total play count or total playtime is
     * positive. For example, date 0, total count 3 and total playtime 0 gives true, while all
     * three at 0 or below gives false. The current counts, the license fields and mContentType
     * play no part.
     */
    public boolean isDrm () {
        if (mExpirationDate > 0 || mTotalExpirationCount > 0 || mTotalExpirationPlaytime > 0) {
            return true;
        }

        return false;
    }


    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * One-way: no method in this class sets mDownloadCanceled back to false, so an object stays
     * canceled once marked.
     */
    public void setDownloadCanceled() {
        mDownloadCanceled = true;
    }

    public boolean isDownloadCanceled() {
        return mDownloadCanceled;
    }

    public String getSkinString() {
        return mSkin;
    }

    public void setSkinString(String skin) {
        this.mSkin = skin;
    }

    /**
     * Appends a new entry without checking for null values or an existing entry with the same
     * language code. Adding the same track twice produces two entries.
     */
    public void addSubtitleInfo(String name, String url, String languageCode) {
        SubtitleInfo subtitleInfo = new SubtitleInfo();
        subtitleInfo.name = name;
        subtitleInfo.url = url;
        subtitleInfo.languageCode = languageCode;
        mSubtitles.add(subtitleInfo);
    }

    /**
     * Returns the internal Vector itself, so callers that add or remove entries change this
     * object's subtitle list directly. Vector synchronizes each single call, but not iteration.
     */
    public Vector<SubtitleInfo> getSubtitleInfo() {
        return mSubtitles;
    }

    public String getServiceProviderMessage() {
        return mServiceProviderMessage;
    }

    public void setServiceProviderMessage(String message) {
        mServiceProviderMessage = message;
    }

    /**
     * Builds one "Label (value)" line per field, each ending in a newline. It covers most
     * playback, download, expiration and option fields but leaves out company, course, teacher,
     * synopsis, skin, license and watermark detail values.
     */
    public String toString() {
        String strEnter = "\n";

        String string = "ContentType (" + mContentType + ")" + strEnter;
        // The title line prints mSubCourse, not a separate title field.
        string += "Title (" + mSubCourse + ")" + strEnter;
        string += "MediaContentKey (" + mMediaContentKey + ")" + strEnter;
        string += "MediaContentKeyMD5 (" + mMediaContentKeyMD5 + ")" + strEnter;
        string += "UploadFileKey (" + mUploadFileKey + ")" + strEnter;
        string += "ThumbnailPath (" + mThumbnailPath + ")" + strEnter;
        string += "ScreenshotPath (" + mScreenshotPath + ")" + strEnter;

        string += "DetailInfoUrl (" + mDetailInfoUrl + ")" + strEnter;

        string += "UriIndex (" + mUriIndex + ")" + strEnter;
        string += "Playtime (" + mPlaytime + ")" + strEnter;
        string += "StartAt (" + mStartAt + ")" + strEnter;
        string += "Duration (" + mDuration + ")" + strEnter;

        string += "Received Size (" + mReceivedSize + ")" + strEnter;
        string += "File Size (" + mFileSize + ")" + strEnter;
        string += "Download Percent (" + mPercent + ")" + strEnter;
        string += "Download Complete (" + mDownloadComplete + ")" + strEnter;

        string += "Vm Check (" + mVmCheck + ")" + strEnter;

        string += "Media Url (" + mMediaUrl + ")" + strEnter;
        string += "Local Media Url (" + mLocalMediaUrl + ")" + strEnter;

        string += "Play Section Start (" + mPlaySectionStart + ")" + strEnter;
        string += "Play Section End (" + mPlaySectionEnd + ")" + strEnter;

        string += "Expiration Date (" + mExpirationDate + ")" + strEnter;
        string += "Total Expiration Count (" + mTotalExpirationCount + ")" + strEnter;
        string += "Expiration Count (" + mExpirationCount + ")" + strEnter;
        string += "Total Expiration Playtime (" + mTotalExpirationPlaytime + ")" + strEnter;
        string += "Expiration Playtime (" + mExpirationPlaytime + ")" + strEnter;

        string += "Expiration Refresh Popup (" + mExpirationRefreshPopup + ")" + strEnter;
        string += "Content Expired (" + mContentExpired + ")" + strEnter;

        string += "Video Width (" + mVideoWidth + ")" + strEnter;
        string += "Video Height (" + mVideoHeight + ")" + strEnter;
        string += "Bitrate (" + mBitrate + ")" + strEnter;

        string += "Thumbnail Enable (" + mThumbnailEnable + ")" + strEnter;
        string += "Thumbnail Thread (" + mThumbnailThread + ")" + strEnter;
        string += "Subtitle Path (" + mSubtitlePath + ")" + strEnter;

        string += "Force NSCreen (" + mForceNSCreen + ")" + strEnter;
        string += "Mute (" + mMute + ")" + strEnter;
        string += "Disable TvOut (" + mDisableTvOut + ")" + strEnter;
        string += "Intro (" + mIntro + ")" + strEnter;
        string += "Seekable (" + mSeekable + ")" + strEnter;
        string += "Live (" + mLive + ")" + strEnter;
        string += "Skip Sec (" + mSkipSec + ")" + strEnter;
        string += "Water Mark (" + mHasWaterMark + ")" + strEnter;

        // Lists only the language codes, joined by ", ", and is skipped when there are no
        // subtitles. For example, two tracks with codes ko and en give "Subtitle (ko, en)"
        // followed by a newline.
        if(mSubtitles != null && mSubtitles.size() > 0) {
            string += "Subtitle (";
            Iterator iter = mSubtitles.iterator();
            while(iter.hasNext()) {
                SubtitleInfo info = (SubtitleInfo)iter.next();
                string += info.languageCode;
                // The separator is added only when another element follows, so the list has no
                // trailing comma.
                if(iter.hasNext()) {
                    string += ", ";
                }
            }
            string += ")" + strEnter;
        }

        return string;
    }

    /**
     * Static factory used to restore instances from a Parcel. It delegates to the Parcel
     * constructor, so it shares that constructor's read order and logging.
     */
    public final static Parcelable.Creator<BratetixContent> CREATOR = new Parcelable.Creator<BratetixContent>() {
        public BratetixContent createFromParcel(Parcel in) {
            return new BratetixContent(in);
        }

        // Returns an array of the requested length whose slots are all null. It creates no
        // BratetixContent objects.
        public BratetixContent[] newArray(int size) {
            return new BratetixContent[size];
        }
    };
}
