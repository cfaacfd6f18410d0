/*
 * Builds, once at class initialization, the full URLs of the image assets the SDK's UI loads. Each
 * URL joins one of two roots read from ApiClient, an optional "android/" +
 * ViewUtils.getDeviceType() + "/" folder, and a file name. Field initializers and the trailing
 * static block run in textual order, so baseUrl and assetRoot are set before any path that uses
 * them. Every field is a public, non-final static String. Reassigning baseUrl or assetRoot later
 * leaves every path already built unchanged, because each path is a finished string and not a
 * lookup.
 */
package abbi.io.abbisdk;

public abstract class IconPaths {
    /**
     * Root for xCloseIconPath and every path after it, including the two rate formats and the
     * three paths set in the static block, but excluding the bubble icons. Read from
     * ApiClient.getAssetsUrl() a single time, when the class is first touched.
     */
    public static String baseUrl = ApiClient.getAssetsUrl();
    /**
     * Root for logoPath through filterListActiveIconPath and for the bubble icons, read from
     * ApiClient.getSdkUrl(). Roots are joined to file names with no separator added, so a path is
     * well formed only if the root ends with one. A null root would yield paths that begin with
     * the text "null".
     */
    public static String assetRoot = ApiClient.getSdkUrl();
    
    /**
     * These nine icons sit directly under assetRoot, with no device-type folder, so they are the
     * same file on every device type.
     */
    public static String logoPath = assetRoot + "walkme_logo.png";
    public static String captureElementIconPath = assetRoot + "capture_element.png";
    public static String previewIconPath = assetRoot + "preview_icon.png";
    public static String simulateIconPath = assetRoot + "simulate_icon.png";
    public static String checkmarkIconPath = assetRoot +  "checkmark.png";
    public static String airplaneBluePath = assetRoot + "airplane-blue.png";
    public static String airplaneWhitePath = assetRoot + "airplane-white.png";
    public static String arrowBackPath = assetRoot + "arrow-back.png";
    public static String searchIconPath = assetRoot + "search-icon.png";
    
    /**
     * From here on, most paths include a per-device folder. getDeviceType() is called again for
     * each field during class initialization, so every path is fixed to the device type reported
     * at that moment.
     */
    public static String logoTitlePath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/walkme_logo_title.png";
    public static String closeIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/close.png";
    public static String editIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/edit.png";
    public static String infoIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/info.png";
    public static String capturePlusIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_plus.png";
    public static String elementStateIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/element_state.png";
    public static String visibleIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/visible.png";
    public static String invisibleIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/invisible.png";
    public static String captureRegionMarkerPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_region_marker.png";
    public static String captureRegionExpandPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_region_expand.png";
    public static String captureRegionNarrowPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_region_narrow.png";
    public static String cancelWhiteIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/cancel_white.png";
    public static String preciseIconActivePath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/precise_icon_active.png";
    public static String preciseIconInactivePath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/precise_icon_inactive.png";
    public static String captureRegionCancelPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_region_cancel.png";
    public static String captureRegionConfirmPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/capture_region_confirm.png";
    public static String stopCaptureIconPath =  assetRoot + "android/" + ViewUtils.getDeviceType() + "/stop_capture.png";
    public static String dockUpIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/dock_up.png";
    public static String dockDownIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/dock_down.png";
    public static String launcherIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/launcher.png";
    public static String shoutoutIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/shoutout.png";
    public static String surveyIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/survey.png";
    public static String walkthruIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/walkthru.png";
    public static String smartWalkthruIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/smart_walkthru.png";
    public static String filterListIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/ic_filter_list.png";
    public static String filterListActiveIconPath = assetRoot + "android/" + ViewUtils.getDeviceType() + "/ic_filter_list_active.png";
    /**
     * These are format strings rather than paths, and their %d is filled with String.format. For
     * example, String.format(ratePathFormat, 3) gives baseUrl + "android/" + deviceType +
     * "/rate_3.png", and the same call on rateFillPathFormat ends in "/rate_fill_3.png". Unlike
     * the icons just above, both use baseUrl.
     */
    public static String ratePathFormat = baseUrl + "android/" + ViewUtils.getDeviceType() + "/rate_%d.png";
    public static String rateFillPathFormat = baseUrl + "android/" + ViewUtils.getDeviceType() + "/rate_fill_%d.png";

    /**
     * This is the only baseUrl path without the device-type folder.
     */
    public static String xCloseIconPath = baseUrl + "Xclose.png";
    public static String splitOutlinedIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/split_outlined.png";

    /**
     * Step-type icons, all under baseUrl's device folder. Each file name matches its field name in
     * snake case.
     */
    public static String wtAutoStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_auto_step.png";
    public static String wtCapturePendingStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_capture_pending_step.png";
    public static String wtPendingStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_pending_step.png";
    public static String wtPopupStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_popup_step.png";
    public static String wtRecaptureStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_recapture_step.png";
    public static String wtStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_step.png";
    public static String wtWaitforStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_waitfor_step.png";
    public static String wtWdataStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_wdata_step.png";
    public static String gotoStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/goto_step.png";
    public static String wtActionStepIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/wt_action_step.png";
    public static String exitPreviewIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/exit_preview.png";
    public static String refreshPreviewIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/refresh_preview.png";

    public static String languageIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/language.png";
    public static String previewAnotherIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/preview_another.png";
    public static String pwmMoreIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/pwm_more.png";
    public static String discardEditsIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/discard_edits.png";
    public static String saveEditsIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/save_edits.png";
    public static String editWtIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/edit_wt.png";
    public static String previewWtIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/preview_wt.png";
    public static String appInfoIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/app_info.png";
    public static String exitPowermodeIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/exit_powermode.png";

    /**
     * These three fields have no initializer and stay null until the static block at the end of
     * the class runs. Because that block is the last initializer, any code reached from an earlier
     * initializer would see them as null.
     */
    public static String navigateIconPath;
    public static String navigatingPwmIconPath;
    public static String captureIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/capture.png";
    public static String capturingPwmIconPath;
    public static String capturedItemsIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/captured_items.png";
    public static String previewImagePath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/preview.png";
    public static String simulateImagePath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/simulate.png";
    public static String connectedLauncherIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_launcher.png";
    public static String connectedShoutoutIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_shoutout.png";
    public static String connectedSurveyIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_survey.png";
    public static String connectedSwtIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_swt.png";
    public static String connectedWtIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_wt.png";
    public static String connectedShoutoutBgPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_shoutout_bg.png";
    public static String connectedWtBgPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_wt_bg.png";
    public static String connectedSwtBgPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_swt_bg.png";
    public static String connectedSurveyBgPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_survey_bg.png";
    public static String connectedLauncherBgPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/connected_launcher_bg.png";

    /**
     * Icons of the power-mode bubble (StateBubbleView), one per bubble state: the main icon for
     * state 0, bubbleIconN for state N.
     */
    public static String bubbleMainIcon = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_main.png";
    /**
     * Numbered files bubble_2 through bubble_10, built from assetRoot rather than baseUrl. There
     * is no bubbleIcon1 field.
     */
    public static String bubbleIcon2 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_2.png";
    public static String bubbleIcon3 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_3.png";
    public static String bubbleIcon4 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_4.png";
    public static String bubbleIcon5 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_5.png";
    public static String bubbleIcon6 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_6.png";
    public static String bubbleIcon7 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_7.png";
    public static String bubbleIcon8 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_8.png";
    public static String bubbleIcon9 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_9.png";
    public static String bubbleIcon10 = assetRoot + "android/" + ViewUtils.getDeviceType() + "/bubble_10.png";

    static {
        ViewUtils.getDeviceType();
        // Fills the three fields left unassigned above, using the same baseUrl plus device-folder
        // pattern as their neighbours.
        navigateIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/navigate.png";
        navigatingPwmIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/navigating_pwm.png";
        capturingPwmIconPath = baseUrl + "android/" + ViewUtils.getDeviceType() + "/capturing_pwm.png";
    }
}
