/*
 * Holds the measurement values for one app, keyed by the appId fixed at construction: identifiers,
 * version strings, timestamps, counters and enable flags. A dirty flag records whether anything
 * has changed since the last reset. Every method, including the constructor, calls
 * owner.IIIIIlI1IIIl1().lIlIlIIllI() before it touches a field, and every method is annotated
 * @WorkerThread. Each setter compares the new value with the stored one and ORs the result into
 * dirty, so dirty stays true until clearDirty() is called. Writing a value equal to the stored one
 * leaves dirty as it was. A caller can apply several setters, ask isDirty() whether any of them
 * changed something, and then call clearDirty().
 */
package com.google.android.gms.measurement.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

final class AppMeasurementState {

    /**
     * Holds null until first set, and is put back to null by getAndClearAppInstanceId().
     */
    @Nullable
    private String appInstanceId;
    private long sessionStartTime;
    @Nullable
    private List<String> eventNames;
    private String gmpAppId;
    /**
     * Like appName and firebaseAppId, this field never holds an empty string, because its setter
     * turns an empty argument into null.
     */
    @Nullable
    private String appVersion;
    @Nullable
    private String appName;
    private long lastEventTime;
    private long uploadTime;
    private long minTimestamp;
    private long sessionCount;
    private String installerPackage;
    private boolean measurementEnabled;
    private long lastCheckTime;
    private String installerName;
    /**
     * Has three states: null until set, then TRUE or FALSE; setAnalyticsEnabled also accepts null
     * again.
     */
    private Boolean analyticsEnabled;
    private long installTime;
    private long lastLogTime;
    private long lastUploadTime;
    private long trialStartTime;
    private long sampleRate;
    private long lastFetchTime;
    // Set whenever a setter changes a stored value; cleared by clearDirty().
    private boolean dirty;
    private String packageName;
    @Nullable
    private String firebaseAppId;
    private boolean consentGranted;
    private long lastDataTime;
    /**
     * incrementBundleIndex wraps this to 0 past Integer.MAX_VALUE. setBundleIndex only passes
     * bundleIndex >= 0 to Preconditions.lIIIl11ll11 and accepts larger values.
     */
    private long bundleIndex;
    private String osVersion;
    private long eventTime;
    private long firstOpenTime;
    /**
     * Called through IIIIIlI1IIIl1().lIlIlIIllI() at the start of every method, and also supplies
     * the logger used on bundle-index overflow.
     */
    private final IIIlIl1ll1l owner;
    /**
     * Has no setter, so it stays fixed for the object's lifetime; the constructor passes it to
     * Preconditions.IlIl1I111IIII.
     */
    private final String appId;

    /**
     * Only owner and appId are assigned here. Every other field starts at its Java default (null,
     * 0 or false), and dirty starts false, so a new instance reports no changes.
     */
    @WorkerThread
    AppMeasurementState(IIIlIl1ll1l owner, String appId) {
        Preconditions.checkNotNull(owner);
        Preconditions.IlIl1I111IIII(appId);
        this.owner = owner;
        this.appId = appId;
        owner.IIIIIlI1IIIl1().lIlIlIIllI();
    }

    @WorkerThread
    public final long getEventTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.eventTime;
    }

    @WorkerThread
    public final String getInstallerPackage() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.installerPackage;
    }

    /**
     * This is the only way dirty returns to false. Setting a value back to its old one does not
     * clear it: setSessionCount(5) from 3 sets dirty, and a later setSessionCount(3) leaves it
     * set.
     */
    @WorkerThread
    public final void clearDirty() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty = false;
    }

    @WorkerThread
    public final long getLastFetchTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastFetchTime;
    }

    /**
     * The sign check runs before the owner call. Unlike incrementBundleIndex, this setter marks
     * dirty only when the new index differs from the stored one.
     */
    @WorkerThread
    public final void setBundleIndex(long bundleIndex) {
        Preconditions.lIIIl11ll11(bundleIndex >= 0L);
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.bundleIndex != bundleIndex;
        this.bundleIndex = bundleIndex;
    }

    @Nullable
    @WorkerThread
    public final String getAppId() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.appId;
    }

    /**
     * Reads the id, then clears it through setAppInstanceId so dirty follows the same comparison
     * as any other setter. With "abc" stored, it returns "abc" and leaves null; a second call
     * returns null.
     */
    @Nullable
    @WorkerThread
    public final String getAndClearAppInstanceId() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        String previous = this.appInstanceId;
        setAppInstanceId(null);
        return previous;
    }

    @WorkerThread
    public final long getLastLogTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastLogTime;
    }

    /**
     * True if any setter changed a value, or incrementBundleIndex ran, since construction or the
     * last clearDirty().
     */
    @WorkerThread
    public final boolean isDirty() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.dirty;
    }

    @Nullable
    @WorkerThread
    public final String getFirebaseAppId() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.firebaseAppId;
    }

    /**
     * Follows the pattern of the other long setters, dirty |= (old != new). Writing the current
     * value, such as 0 on a new instance, leaves dirty unchanged.
     */
    @WorkerThread
    public final void setFirstOpenTime(long firstOpenTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.firstOpenTime != firstOpenTime;
        this.firstOpenTime = firstOpenTime;
    }

    @Nullable
    @WorkerThread
    public final String getAppInstanceId() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.appInstanceId;
    }

    /**
     * No check ties minTimestamp to the other times, so any long is stored as given.
     */
    @WorkerThread
    public final void setMinTimestamp(long minTimestamp) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.minTimestamp != minTimestamp;
        this.minTimestamp = minTimestamp;
    }

    @WorkerThread
    public final long getLastDataTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastDataTime;
    }

    @WorkerThread
    public final long getInstallTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.installTime;
    }

    /**
     * Returns null until a value is set, so unboxing the result straight into a boolean would
     * throw a NullPointerException.
     */
    @WorkerThread
    public final Boolean getAnalyticsEnabled() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.analyticsEnabled;
    }

    @WorkerThread
    public final String getGmpAppId() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.gmpAppId;
    }

    @WorkerThread
    public final String getInstallerName() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.installerName;
    }

    @Nullable
    @WorkerThread
    public final String getAppVersion() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.appVersion;
    }

    @WorkerThread
    public final String getPackageName() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.packageName;
    }

    @WorkerThread
    public final String getOsVersion() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.osVersion;
    }

    @WorkerThread
    public final long getLastUploadTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastUploadTime;
    }

    @WorkerThread
    public final long getLastCheckTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastCheckTime;
    }

    @WorkerThread
    public final long getUploadTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.uploadTime;
    }

    @WorkerThread
    public final long getTrialStartTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.trialStartTime;
    }

    /**
     * No range check is applied, and negative values are stored as given.
     */
    @WorkerThread
    public final void setSampleRate(long sampleRate) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.sampleRate != sampleRate;
        this.sampleRate = sampleRate;
    }

    @WorkerThread
    public final boolean isConsentGranted() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.consentGranted;
    }

    @WorkerThread
    public final long getLastEventTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.lastEventTime;
    }

    @Nullable
    @WorkerThread
    public final String getAppName() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.appName;
    }

    // Wraps back to 0 once the index would exceed Integer.MAX_VALUE, logging the overflow.
    @WorkerThread
    public final void incrementBundleIndex() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        long nextIndex = this.bundleIndex + 1L;
        // The comparison is done on a long, so the addition cannot overflow an int first. For
        // example, bundleIndex 2147483647 gives nextIndex 2147483648, which exceeds the limit and
        // is replaced by 0.
        if (nextIndex > 2147483647L) {
            this.owner.Il1llll111().lIIll1IlllI1()
                    .lIIIl11ll11("Bundle index overflow. appId", IIllIIIlI1.lIIIl11ll11(this.appId));
            nextIndex = 0L;
        }
        // Unlike the setters, this sets dirty unconditionally. nextIndex always differs from the
        // old index, including on the wrap from Integer.MAX_VALUE to 0.
        this.dirty = true;
        this.bundleIndex = nextIndex;
    }

    @WorkerThread
    public final long getSessionCount() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.sessionCount;
    }

    @WorkerThread
    public final long getSessionStartTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.sessionStartTime;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list alter this state
     * without setting dirty.
     */
    @Nullable
    @WorkerThread
    public final List<String> getEventNames() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.eventNames;
    }

    @WorkerThread
    public final long getSampleRate() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.sampleRate;
    }

    @WorkerThread
    public final void setLastFetchTime(long lastFetchTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastFetchTime != lastFetchTime;
        this.lastFetchTime = lastFetchTime;
    }

    /**
     * Stores the count as given; nothing in this class increments it or checks its sign.
     */
    @WorkerThread
    public final void setSessionCount(long sessionCount) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.sessionCount != sessionCount;
        this.sessionCount = sessionCount;
    }

    @WorkerThread
    public final void setEventTime(long eventTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.eventTime != eventTime;
        this.eventTime = eventTime;
    }

    @WorkerThread
    public final boolean isMeasurementEnabled() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.measurementEnabled;
    }

    @WorkerThread
    public final void setUploadTime(long uploadTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.uploadTime != uploadTime;
        this.uploadTime = uploadTime;
    }

    @WorkerThread
    public final long getFirstOpenTime() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.firstOpenTime;
    }

    @WorkerThread
    public final void setInstallTime(long installTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.installTime != installTime;
        this.installTime = installTime;
    }

    @WorkerThread
    public final void setLastUploadTime(long lastUploadTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastUploadTime != lastUploadTime;
        this.lastUploadTime = lastUploadTime;
    }

    @WorkerThread
    public final void setLastEventTime(long lastEventTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastEventTime != lastEventTime;
        this.lastEventTime = lastEventTime;
    }

    @WorkerThread
    public final void setTrialStartTime(long trialStartTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.trialStartTime != trialStartTime;
        this.trialStartTime = trialStartTime;
    }

    @WorkerThread
    public final long getMinTimestamp() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.minTimestamp;
    }

    @WorkerThread
    public final void setLastDataTime(long lastDataTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastDataTime != lastDataTime;
        this.lastDataTime = lastDataTime;
    }

    @WorkerThread
    public final void setLastLogTime(long lastLogTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastLogTime != lastLogTime;
        this.lastLogTime = lastLogTime;
    }

    @WorkerThread
    public final long getBundleIndex() {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        return this.bundleIndex;
    }

    @WorkerThread
    public final void setLastCheckTime(long lastCheckTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.lastCheckTime != lastCheckTime;
        this.lastCheckTime = lastCheckTime;
    }

    /**
     * Independent of sessionCount: setting one never updates the other.
     */
    @WorkerThread
    public final void setSessionStartTime(long sessionStartTime) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.sessionStartTime != sessionStartTime;
        this.sessionStartTime = sessionStartTime;
    }

    /**
     * dirty is set when I1ll111IllI1.IIIIIlI1IIIl1(old, new) returns false, because true ^ x
     * simply negates that result. Unlike setAppName, this setter stores an empty string as is.
     */
    @WorkerThread
    public final void setPackageName(String packageName) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.packageName, packageName);
        this.packageName = packageName;
    }

    @WorkerThread
    public final void setInstallerName(String installerName) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.installerName, installerName);
        this.installerName = installerName;
    }

    @WorkerThread
    public final void setAppVersion(@Nullable String appVersion) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        // An empty argument becomes null before the comparison, so both the change check and the
        // stored field see null for "" as well as for null.
        String normalized = true == TextUtils.isEmpty(appVersion) ? null : appVersion;
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.appVersion, normalized);
        this.appVersion = normalized;
    }

    /**
     * Boolean setters mark dirty only on an actual flip, for example false to true.
     */
    @WorkerThread
    public final void setConsentGranted(boolean consentGranted) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.consentGranted != consentGranted;
        this.consentGranted = consentGranted;
    }

    @WorkerThread
    public final void setAppName(@Nullable String appName) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        // Applies the same empty-to-null step as setAppVersion.
        String normalized = true == TextUtils.isEmpty(appName) ? null : appName;
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.appName, normalized);
        this.appName = normalized;
    }

    @WorkerThread
    public final void setMeasurementEnabled(boolean measurementEnabled) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= this.measurementEnabled != measurementEnabled;
        this.measurementEnabled = measurementEnabled;
    }

    @WorkerThread
    public final void setOsVersion(String osVersion) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.osVersion, osVersion);
        this.osVersion = osVersion;
    }

    @WorkerThread
    public final void setFirebaseAppId(@Nullable String firebaseAppId) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        // Applies the same empty-to-null step as setAppVersion before comparing and storing.
        String normalized = true == TextUtils.isEmpty(firebaseAppId) ? null : firebaseAppId;
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.firebaseAppId, normalized);
        this.firebaseAppId = normalized;
    }

    /**
     * Empty strings are kept here; only appVersion, appName and firebaseAppId are turned into
     * null.
     */
    @WorkerThread
    public final void setGmpAppId(String gmpAppId) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.gmpAppId, gmpAppId);
        this.gmpAppId = gmpAppId;
    }

    @WorkerThread
    public final void setInstallerPackage(String installerPackage) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.installerPackage, installerPackage);
        this.installerPackage = installerPackage;
    }

    @WorkerThread
    public final void setAppInstanceId(@Nullable String appInstanceId) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        this.dirty |= true ^ I1ll111IllI1.IIIIIlI1IIIl1(this.appInstanceId, appInstanceId);
        this.appInstanceId = appInstanceId;
    }

    @WorkerThread
    public final void setAnalyticsEnabled(Boolean analyticsEnabled) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        Boolean current = this.analyticsEnabled;
        int unused = I1ll111IllI1.IIlllI1lI1ll1;
        // Spells out a null-safe equality check. Two nulls count as equal, and a null old value
        // against a non-null new one counts as different; otherwise Boolean.equals decides. So
        // null to TRUE sets dirty, TRUE to null sets dirty (equals(null) is false), and TRUE to
        // TRUE does not.
        this.dirty |= !(current == null && analyticsEnabled == null ? true : current == null ? false : current.equals(analyticsEnabled));
        this.analyticsEnabled = analyticsEnabled;
    }

    @WorkerThread
    public final void setEventNames(@Nullable List<String> eventNames) {
        this.owner.IIIIIlI1IIIl1().lIlIlIIllI();
        List<String> current = this.eventNames;
        int unused = I1ll111IllI1.IIlllI1lI1ll1;
        // Lists that are equal under List.equals (the same elements in the same order), or both
        // null, return early. In that case dirty is left alone and the existing stored list is
        // kept rather than the argument.
        if ((current == null && eventNames == null) || (current != null && current.equals(eventNames))) {
            return;
        }
        this.dirty = true;
        // Stores a new ArrayList copy, so later edits to the caller's list are not seen here; a
        // null argument stays null.
        this.eventNames = eventNames == null ? null : new ArrayList<>(eventNames);
    }
}
