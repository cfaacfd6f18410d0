/*
 * Holds the settings passed to ABBI.start(WMStartOptions). A constructor fixes the key, the
 * secret, and either an Activity or an Application; setters fill the optional fields, and getters
 * hand them back. The activity, the application and both listeners are held in WeakReferences.
 * Their getters therefore return null when never set or once the referent has been collected, so
 * the caller must keep them reachable while the options are in use. Boxed Boolean and Long fields
 * stay null until set, so a reader can tell "not set" apart from false or zero.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WMStartOptions {

    private String mAppKey;

    private String mAppSecret;

    /**
     * Set only by the Activity constructor; with the Application constructor it stays null and
     * getActivity returns null.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Holds a copy made in setEventFilters, so later changes to the caller's list do not reach it.
     */
    private List mEventFilters;

    private WeakReference<WMListeners.WMAnalyticsListener> mAnalyticsListener;

    /**
     * Set only by the Application constructor, so exactly one of mActivity and mApp is non-null
     * after construction.
     */
    private WeakReference<Application> mApp;

    private WeakReference<ABBI.WMCampaignInfoListener> mCampaignInfoListener;

    /**
     * Defaults to WM_PROXY_OPTION_MODE_ALL, so getProxyGatewayMode has a value even when
     * setProxyGatewayMode is never called.
     */
    private WMProxyOptionMode mProxyGatewayMode = WMProxyOptionMode.WM_PROXY_OPTION_MODE_ALL;

    private String mProxyGatewayURL;

    private String mLanguage;

    /**
     * Null means not set; the setter stores a boxed true or false.
     */
    private Boolean mIsAutomationEnabled = null;

    /**
     * Primitive, so an unset value reads as false.
     */
    private boolean mAcceptSelfSignedCertificate = false;

    private String mSelfHostedURL;

    private ABBIFlags mApplicationType;

    private Boolean mIsPowerModeEnabled = null;

    /**
     * Exposed under the names getStartingCampaignId and setStartingCampaignId.
     */
    private String mTriggerCampaignById;

    /**
     * Null until setSessionTimeout boxes the given long; a timeout of 0 is therefore
     * distinguishable from no timeout being set.
     */
    private Long mSessionTimeout = null;

    private String mUserId;

    public WMStartOptions(@NonNull String appKey, @NonNull String appSecret, @NonNull Activity mainActivity) {
        mAppKey = appKey;
        mAppSecret = appSecret;
        mActivity = new WeakReference<>(mainActivity);
    }

    public WMStartOptions(@NonNull String appKey, @NonNull String appSecret, @NonNull Application app) {
        mAppKey = appKey;
        mAppSecret = appSecret;
        mApp = new WeakReference<>(app);
    }

    /**
     * Returns null both when the Application constructor was used and when the activity has been
     * collected.
     */
    @Nullable
    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity.get();
        }
        return null;
    }

    @Nullable
    public WMListeners.WMAnalyticsListener getAnalyticsListener() {
        if (mAnalyticsListener != null) {
            return mAnalyticsListener.get();
        }
        return null;
    }

    @Nullable
    public Application getApp() {
        if (mApp != null) {
            return mApp.get();
        }
        return null;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    @Nullable
    public ABBIFlags getApplicationType() {
        return mApplicationType;
    }

    @Nullable
    public Boolean getAutomationEnabled() {
        return mIsAutomationEnabled;
    }

    /**
     * Null when no listener was set or when the weakly held listener has been collected.
     */
    @Nullable
    public ABBI.WMCampaignInfoListener getCampaignInfoListener() {
        if (mCampaignInfoListener != null) {
            return mCampaignInfoListener.get();
        }
        return null;
    }

    @Nullable
    public List getEventFilters() {
        return mEventFilters;
    }

    @Nullable
    public String getLanguage() {
        return mLanguage;
    }

    @NonNull
    public WMProxyOptionMode getProxyGatewayMode() {
        return mProxyGatewayMode;
    }

    @Nullable
    public String getProxyGatewayURL() {
        return mProxyGatewayURL;
    }

    @Nullable
    public String getSelfHostedURL() {
        return mSelfHostedURL;
    }

    @Nullable
    public Long getSessionTimeout() {
        return mSessionTimeout;
    }

    @Nullable
    public String getStartingCampaignId() {
        return mTriggerCampaignById;
    }

    @Nullable
    public String getUserId() {
        return mUserId;
    }

    @Nullable
    public Boolean isPowerModeEnabled() {
        return mIsPowerModeEnabled;
    }

    public boolean shouldAcceptSelfSignedCertificate() {
        return mAcceptSelfSignedCertificate;
    }

    public void setAcceptSelfSignedCertificate(boolean selfSignedEnabled) {
        mAcceptSelfSignedCertificate = selfSignedEnabled;
    }

    /**
     * Only a weak reference is kept, so an anonymous listener with no other reference can be
     * collected before it is ever used.
     */
    public void setAnalyticsListener(WMListeners.WMAnalyticsListener analyticsListener) {
        mAnalyticsListener = new WeakReference<>(analyticsListener);
    }

    public void setApplicationType(@NonNull ABBIFlags applicationType) {
        mApplicationType = applicationType;
    }

    public void setAutomationEnabled(boolean isEnabled) {
        mIsAutomationEnabled = isEnabled;
    }

    public void setCampaignInfoListener(ABBI.WMCampaignInfoListener campaignInfoListener) {
        mCampaignInfoListener = new WeakReference<>(campaignInfoListener);
    }

    /**
     * Copies the list; a null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setEventFilters(@NonNull List eventFilters) {
        mEventFilters = new ArrayList<>(eventFilters);
    }

    public void setLanguage(@NonNull String language) {
        mLanguage = language;
    }

    public void setPowerModeEnabled(boolean isEnabled) {
        mIsPowerModeEnabled = isEnabled;
    }

    public void setProxyGatewayMode(@NonNull WMProxyOptionMode proxyGatewayMode) {
        mProxyGatewayMode = proxyGatewayMode;
    }

    public void setProxyGatewayURL(@NonNull String proxyGatewayURL) {
        mProxyGatewayURL = proxyGatewayURL;
    }

    public void setSelfHostedURL(@NonNull String selfHostedURL) {
        mSelfHostedURL = selfHostedURL;
    }

    /**
     * Boxes the long into mSessionTimeout; the unit is left to whoever reads getSessionTimeout.
     */
    public void setSessionTimeout(long timeout) {
        mSessionTimeout = timeout;
    }

    public void setStartingCampaignId(String startingCampaignId) {
        mTriggerCampaignById = startingCampaignId;
    }

    public void setUserId(@NonNull String userId) {
        mUserId = userId;
    }
}
