/*
 * Carries one ad's display data, download state and many lists of tracking URLs, and can be passed
 * between components as a Parcelable. DownUtil reads it from an intent bundle and updates
 * downloadStatus, downloadProgress and packageName while downloading. Once a URL list has been
 * reported, the code sets it to null so that list is sent only once. The parcel constructor and
 * writeToParcel must read and write exactly the same fields in the same order and types, because a
 * Parcel stores no field names; a field added to one must be added at the same position in the
 * other.
 */
package com.tortelix.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdModel implements Parcelable {

    public String title;
    public String iconUrl;
    public long timestamp = 0L;
    /**
     * DownUtil compares this with the version of a completed task that has the same adId; a
     * different value starts a new task instead of reusing the old one.
     */
    public String versionName;
    public String downloadUrl;
    public String deepLink;

    public String imageUrl;
    /**
     * Second choice for the cache file name, used only when fileName is empty.
     */
    public String fallbackFileName;
    public String appIconUrl;
    public String category;
    public String developer;
    public int layoutType = 0;
    public int displayType = 0;
    /**
     * Key of DownUtil's pending and completed task maps, and also the address DownUtil resolves
     * and downloads from.
     */
    public String adId;

    /**
     * When non-empty, DownUtil uses its last path element as the base name of the cached .apk and
     * .tmp files; if it is empty, fallbackFileName is tried, then the md5 of adId.
     */
    public String fileName;
    /**
     * AppReceiver matches this against the package in PACKAGE_ADDED broadcasts; DownUtil fills it
     * from the downloaded APK.
     */
    public String packageName;
    public float ratio = 0f;
    public String splashUrl;
    public String landingUrl;
    public long fileSize = 0L;
    public String description;
    public boolean installed;
    public int priority;
    public String clickUrl;
    public boolean autoInstall;
    public boolean forceOpen;
    public String extraData;
    /**
     * The shown code sets this to 1 when the APK file is ready, 2 just before the install prompt
     * if a shared listener exists, and 3 after AppReceiver sees the package installed; it stays 0
     * until then.
     */
    public int downloadStatus = 0;
    /**
     * Whole percent from 0 to 100, computed from bytes written against the content length; for
     * example, 512 of 2048 bytes gives 25.
     */
    public int downloadProgress = 0;
    public List<String> startTrackUrls;
    public List<String> pauseTrackUrls;
    public List<String> resumeTrackUrls;
    public List<String> finishTrackUrls;
    public List<String> failTrackUrls;
    public boolean autoOpen = false;
    public List<String> clickTrackUrls;
    public List<String> exposeTrackUrls;
    public List<String> closeTrackUrls;
    public List<String> installTrackUrls;
    public List<String> openTrackUrls;
    public boolean closable = false;
    public List<String> deepLinkUrls;
    public List<String> impressionUrls;
    public List<String> progressUrls;
    public List<String> videoEndUrls;
    public boolean trackClicks = false;
    /**
     * Parcelled as a typed list through TrackGroup.CREATOR, unlike the plain string lists around
     * it.
     */
    public List<TrackGroup> trackGroups;
    public List<String> skipUrls;
    public List<String> rewardUrls;
    public List<String> retryUrls;
    public boolean trackInstalls = false;
    public List<String> uninstallUrls;
    public boolean trackOpens = false;
    public List<String> replayUrls;
    public List<String> muteUrls;
    /**
     * Guards firstTrackUrls: DownUtil reports that list only while this is false and then sets it,
     * so the report happens once per model.
     */
    public boolean trackSent = false;
    public List<String> firstTrackUrls;
    /**
     * Reported when the APK is ready, then set to null so that a repeat run does not report it
     * again.
     */
    public List<String> doneUrls;
    /**
     * DownUtil reports this right after queuing the install message, on both of its success paths,
     * then sets it to null.
     */
    public List<String> errorUrls;
    /**
     * AppReceiver reports this and the next list when the matching package is installed, then sets
     * each to null.
     */
    public List<String> installedUrls;
    public List<String> openedUrls;
    /**
     * These two private flags have getters and setters and are parcelled last, after openedUrls.
     */
    private boolean reportEnabled = false;
    private boolean pending = false;

    public boolean getReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean report) {
        reportEnabled = report;
    }

    public boolean getPending() {
        return pending;
    }

    public void setPending(boolean value) {
        pending = value;
    }

    /**
     * Empty constructor for building a model field by field; all lists stay null until they are
     * set.
     */
    public AdModel() {
    }

    /**
     * Rebuilds a model in the exact order writeToParcel wrote it; each string list comes back as a
     * new ArrayList, and a list written as null comes back as null.
     */
    protected AdModel(Parcel parcel) {
        title = parcel.readString();
        iconUrl = parcel.readString();
        timestamp = parcel.readLong();
        versionName = parcel.readString();
        downloadUrl = parcel.readString();
        deepLink = parcel.readString();
        imageUrl = parcel.readString();
        fallbackFileName = parcel.readString();
        appIconUrl = parcel.readString();
        category = parcel.readString();
        developer = parcel.readString();
        layoutType = parcel.readInt();
        displayType = parcel.readInt();
        adId = parcel.readString();
        fileName = parcel.readString();
        packageName = parcel.readString();
        ratio = parcel.readFloat();
        splashUrl = parcel.readString();
        landingUrl = parcel.readString();
        fileSize = parcel.readLong();
        description = parcel.readString();
        // Booleans are stored as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        installed = parcel.readByte() != 0;
        priority = parcel.readInt();
        clickUrl = parcel.readString();
        autoInstall = parcel.readByte() != 0;
        forceOpen = parcel.readByte() != 0;
        extraData = parcel.readString();
        downloadStatus = parcel.readInt();
        downloadProgress = parcel.readInt();
        startTrackUrls = parcel.createStringArrayList();
        pauseTrackUrls = parcel.createStringArrayList();
        resumeTrackUrls = parcel.createStringArrayList();
        finishTrackUrls = parcel.createStringArrayList();
        failTrackUrls = parcel.createStringArrayList();
        autoOpen = parcel.readByte() != 0;
        clickTrackUrls = parcel.createStringArrayList();
        exposeTrackUrls = parcel.createStringArrayList();
        closeTrackUrls = parcel.createStringArrayList();
        installTrackUrls = parcel.createStringArrayList();
        openTrackUrls = parcel.createStringArrayList();
        closable = parcel.readByte() != 0;
        deepLinkUrls = parcel.createStringArrayList();
        impressionUrls = parcel.createStringArrayList();
        progressUrls = parcel.createStringArrayList();
        videoEndUrls = parcel.createStringArrayList();
        trackClicks = parcel.readByte() != 0;
        // Must use the CREATOR that pairs with writeTypedList on the write side, or the rest of
        // the parcel is misread.
        trackGroups = parcel.createTypedArrayList(TrackGroup.CREATOR);
        skipUrls = parcel.createStringArrayList();
        rewardUrls = parcel.createStringArrayList();
        retryUrls = parcel.createStringArrayList();
        trackInstalls = parcel.readByte() != 0;
        uninstallUrls = parcel.createStringArrayList();
        trackOpens = parcel.readByte() != 0;
        replayUrls = parcel.createStringArrayList();
        muteUrls = parcel.createStringArrayList();
        trackSent = parcel.readByte() != 0;
        firstTrackUrls = parcel.createStringArrayList();
        doneUrls = parcel.createStringArrayList();
        errorUrls = parcel.createStringArrayList();
        installedUrls = parcel.createStringArrayList();
        openedUrls = parcel.createStringArrayList();
        reportEnabled = parcel.readByte() != 0;
        pending = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(iconUrl);
        parcel.writeLong(timestamp);
        parcel.writeString(versionName);
        parcel.writeString(downloadUrl);
        parcel.writeString(deepLink);
        parcel.writeString(imageUrl);
        parcel.writeString(fallbackFileName);
        parcel.writeString(appIconUrl);
        parcel.writeString(category);
        parcel.writeString(developer);
        parcel.writeInt(layoutType);
        parcel.writeInt(displayType);
        parcel.writeString(adId);
        parcel.writeString(fileName);
        parcel.writeString(packageName);
        parcel.writeFloat(ratio);
        parcel.writeString(splashUrl);
        parcel.writeString(landingUrl);
        parcel.writeLong(fileSize);
        parcel.writeString(description);
        parcel.writeByte((byte) (installed ? 1 : 0));
        parcel.writeInt(priority);
        parcel.writeString(clickUrl);
        parcel.writeByte((byte) (autoInstall ? 1 : 0));
        parcel.writeByte((byte) (forceOpen ? 1 : 0));
        parcel.writeString(extraData);
        parcel.writeInt(downloadStatus);
        parcel.writeInt(downloadProgress);
        parcel.writeStringList(startTrackUrls);
        parcel.writeStringList(pauseTrackUrls);
        parcel.writeStringList(resumeTrackUrls);
        parcel.writeStringList(finishTrackUrls);
        parcel.writeStringList(failTrackUrls);
        parcel.writeByte((byte) (autoOpen ? 1 : 0));
        parcel.writeStringList(clickTrackUrls);
        parcel.writeStringList(exposeTrackUrls);
        parcel.writeStringList(closeTrackUrls);
        parcel.writeStringList(installTrackUrls);
        parcel.writeStringList(openTrackUrls);
        parcel.writeByte((byte) (closable ? 1 : 0));
        parcel.writeStringList(deepLinkUrls);
        parcel.writeStringList(impressionUrls);
        parcel.writeStringList(progressUrls);
        parcel.writeStringList(videoEndUrls);
        parcel.writeByte((byte) (trackClicks ? 1 : 0));
        // writeTypedList writes each TrackGroup through that class's own writeToParcel.
        parcel.writeTypedList(trackGroups);
        parcel.writeStringList(skipUrls);
        parcel.writeStringList(rewardUrls);
        parcel.writeStringList(retryUrls);
        parcel.writeByte((byte) (trackInstalls ? 1 : 0));
        parcel.writeStringList(uninstallUrls);
        parcel.writeByte((byte) (trackOpens ? 1 : 0));
        parcel.writeStringList(replayUrls);
        parcel.writeStringList(muteUrls);
        parcel.writeByte((byte) (trackSent ? 1 : 0));
        parcel.writeStringList(firstTrackUrls);
        parcel.writeStringList(doneUrls);
        parcel.writeStringList(errorUrls);
        parcel.writeStringList(installedUrls);
        parcel.writeStringList(openedUrls);
        // These two private flags go last, matching the last two reads in the parcel constructor.
        parcel.writeByte((byte) (reportEnabled ? 1 : 0));
        parcel.writeByte((byte) (pending ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Lets Android rebuild AdModel objects and arrays from a Parcel, for example when DownUtil
     * calls getParcelable on its intent bundle.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel parcel) {
            return new AdModel(parcel);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };
}
