/*
 * Base controller for the SDK's power-mode screens, tying a host session to the shared registries,
 * the overlay, dialogs and a loader fragment. The constructor subscribes to the broadcast bus, and
 * onBroadcast reacts to configuration changes, data fetches and token expiry by dismissing
 * campaigns, resetting the session and navigating to another controller through
 * launchPromotionFlow. Dialogs pass through showStyledDialog and trackDialog, which keep the one
 * live dialog in activeDialog so a configuration change can re-show it. Work that touches views or
 * fragments is posted to the main looper, and most steps log and swallow their exceptions rather
 * than rethrow.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Subclasses share the session and dialog state held here, and they can override the empty
 * listener callbacks.
 */
abstract public class SdkHostController implements
        PromotionRegistry2.RegistryListener, BroadcastListener, VisibilityListener {
    public static String loaderFragmentTag = "WALKME_FRAGMENT_LOADER";
    /**
     * Set just before a deliberate dismiss-and-re-show, so the dismiss listener keeps activeDialog
     * instead of clearing it; the listener then resets the flag to false.
     */
    public boolean alertPresented = false;
    /**
     * The dialog currently shown through this controller, or null once it is cancelled or
     * dismissed for good.
     */
    public AlertDialog activeDialog;
    /**
     * Highlight view added by showOverlay; null when none is attached or after it has been
     * removed.
     */
    public View overlayView;
    public ActivityHost sdkSession;

    public SdkHostController(ActivityHost sdkSession) {
        this.sdkSession = sdkSession;

        // Broadcast registration happens at construction and stays until unregisterListeners; the
        // promotion registry needs a separate registerPromotionListener call.
        BroadcastRegistry.getInstance().
                register(this, "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED", "walkme.sdk.BUS_KEY_PROMOTION_CHOSEN",
                        "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE", "walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE",
                        "walkme.sdk.KEY_SHOUTOUT_STARTED", "walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN",
                        "walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN", "BUS_KEY_TOKEN_EXPIRED",
                        "walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE",
                        "walkme.sdk.KEY_SEND_LOGS","walkme.sdk.DATA_FETCHED","walkme.sdk.KEY_SYNC_APP","walkme.sdk.IS_APP_FOREGROUND",
                        "BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN");
    }

    public static String getLoaderFragmentTag() {
        return loaderFragmentTag;
    }

    public boolean isSessionReady() {
        // The && short-circuits, so tryCloseDialog runs only on an active session; the result is
        // true only when the session is active and the overlay reports a dialog closed.
        return this.hasSession() && this.sdkSession.getOverlay().tryCloseDialog();
    }

    public void dismissAllCampaigns() {
        // Four clears run in a fixed order, current and queued promotion, then the pending step,
        // then all campaigns; an exception at any step skips the rest and is only logged.
        try {
            PromotionManager.getInstance().clearCurrentPromotion();
            PromotionManager.getInstance().clearQueuedPromotion();
            CampaignManager.getInstance().clearPendingStep();
            CampaignManager.getInstance().destroyAllCampaigns();
        } catch (Exception e) {
            SdkLogger.error("dismissAllActiveCampaigns " + e.getMessage());
        }
    }

    public void registerPromotionListener() {
        PromotionRegistry2.getInstance().register(this);
    }

    /**
     * Undoes both registrations; the overlay's two listeners are cleared only when the session is
     * active, so an inactive session keeps whatever the overlay holds.
     */
    public void unregisterListeners() {
        PromotionRegistry2.getInstance().unregister(this);
        BroadcastRegistry.getInstance().unregister(this);
        if(this.hasSession()) {
            this.sdkSession.getOverlay().setActionListener((VisibilityListener) null);
            this.sdkSession.getOverlay().setPreciseCaptureListener2((LifecycleListener)null);
        }
    }

    public void resetSession() {
        // The host is reset and the stored settings cleared before navigating, so the new
        // presenter starts without the old session's data.
        this.sdkSession.resetHost();
        //reset local data
        this.sdkSession.getSettings().clear();

        launchPromotionFlow(new PowerModePresenter(this.sdkSession));
    }

    public WalkMeOverlay getPromotionManager() {
        return sdkSession.getOverlay();
    }

    /**
     * All session-dependent paths in this class gate on this, which just reads the session's
     * active state.
     */
    public boolean hasSession() {
        return sdkSession.isActive();
    }

    /**
     * Back while power mode holds the screen: a shown panel or step dialog closes first. The
     * power-mode lists are the SDK's own activity, which back leaves as usual.
     */
    public void onBackPressed() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity instanceof WMPromotionsActivity) {
            activity.onBackPressed();
            return;
        }
        // The boolean result is ignored here; the call is made for its side effect of closing a
        // shown dialog on an active session.
        isSessionReady();
    }

    /**
     * The PowerModeManager state this screen stands for while it is current; admin screens by
     * default.
     */
    public int getPowerModeState() {
        return PowerModeManager.STATE_ACTIVE;
    }

    public void removeLoaderFragment() {
        // Posted to the main looper because fragment transactions must run on the UI thread,
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    if (activity == null) return;

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    // A loader whose add is still pending (a fast answer) is found and removed too.
                    fragmentManager.executePendingTransactions();
                    // The lookup uses the same tag that addLoaderFragment gives the fragment, so
                    // only that loader is removed.
                    Fragment fragment = fragmentManager.findFragmentByTag(getLoaderFragmentTag());

                    if (fragment != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

                        SdkLogger.debug("remove fragment with tag  = ");
                        transaction
                                .remove(fragment)
                                .commit();
                    }
                } catch (Exception e) {
                    SdkLogger.error(" removeLoaderFragment failed :  " + e.getMessage());
                }
            }
        });

    }

    public boolean isOffline() {
        // Simply the inverse of ViewUtils.isOnline, so any case that helper treats as online
        // counts as not offline.
        return !ViewUtils.isOnline();
    }


    @Override
    public void onShow() {

    }

    @Override
    public void reportVisibility(boolean areActiveManagers){
        if(hasSession() && PowerModeManager.getInstance().isPowerModeOn()) {
            this.sdkSession.getOverlay().refreshLayout();
        }
    }


    @Override
    public void onDismiss() {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    public void removeOverlayDelayed(int duration) {
        // Runs after duration milliseconds on the main thread; the field is nulled only when the
        // view was still attached, so a detached view stays referenced.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overlayView != null && overlayView.getParent() != null) {
                        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                        overlayView = null;
                    }
                } catch (Exception e) {
                    SdkLogger.error(e.toString());
                }

            }
        }, duration);
    }

    public void applyPromotion(EventListener event) {
        // With no active session the event is dropped, not queued.
        if (this.hasSession()) {
            this.sdkSession.getOverlay().setPendingInfo(event);
        }
    }

    public void showDialog(AlertDialog.Builder builder) {
        // Passing a null title skips the custom title, so any title set on the builder itself is
        // kept.
        this.showDialogWithTitle(builder, null, null);
    }

    public void showDialogWithTitle(AlertDialog.Builder builder, String title, String subtitle) {
        // Black is the title color when a title is given without one.
        int color = Color.BLACK;
        this.showStyledDialog(builder, title, subtitle, color);
    }

    public void showStyledDialog(AlertDialog.Builder builder, String title, String subtitle, int color) {
        try
        {
            // Only one dialog is shown at a time: a showing one is dismissed before the new one is
            // built.
            if(this.activeDialog != null && this.activeDialog.isShowing()) {
                this.activeDialog.dismiss();
            }

            final AlertDialog dialog = builder.create();

           // The list view exists only for builders given items, so a plain message dialog skips
           // this block.
           ListView lV = dialog.getListView();
           if(lV != null)
           {
               // Throwable rather than Exception is caught so that an Error such as
               // NoSuchMethodError from these direction setters is logged instead of aborting the
               // dialog.
               try
               {
                   lV.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                   lV.setTextDirection(View.TEXT_DIRECTION_LTR);
               }
               catch (Throwable e)
               {
                   SdkLogger.error("" +  e.getMessage());
               }

               lV.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
               lV.setDividerHeight(2);
           }

            // Neither an outside touch nor back closes the dialog; only its buttons or code can,
            // which keeps activeDialog in step with what is on screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface i) {
                    // activeDialog is set again on show, so a dialog that was re-shown after a
                    // configuration change stays tracked.
                    activeDialog = dialog;
                    // Despite the variable name, this is the negative button, which gets the hint
                    // color; the positive button gets the primary color.
                    Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (neutralButton != null) {
                        neutralButton.setTextColor(Color.parseColor(SdkConstants.hintColor));
                    }

                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setTextColor(Color.parseColor(SdkConstants.primaryColor));
                    }
                }
            });

            // The custom title is built only for a non-empty title; a subtitle given without a
            // title is ignored, since its view is made inside this branch.
            if (!TextUtils.isEmpty(title)) {
                LinearLayout linear = new LinearLayout(ActivityTracker2.getInstance().getCurrentActivity());

                try
                {
                    linear.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    linear.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                catch (Throwable e)
                {
                    SdkLogger.error("" +  e.getMessage());
                }

                // The outer layout gets 5 dp of padding on every side; the inner one gets a 10 dp
                // left margin and 5 dp on the other sides.
                int padding = ViewUtils.dpToPx(5);
                linear.setPadding(padding, padding, padding, padding);
                linear.setOrientation(LinearLayout.VERTICAL);

                LinearLayout lL = new LinearLayout(ActivityTracker2.getInstance().getCurrentActivity());
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                padding = ViewUtils.dpToPx(5);
                layoutParam.setMargins(ViewUtils.dpToPx(10), padding, padding, padding);
                lL.setLayoutParams(layoutParam);
                lL.setOrientation(LinearLayout.VERTICAL);

                // Text title
                TextView textTitle = new TextView(ActivityTracker2.getInstance().getCurrentActivity());
                // Title text is 20 sp bold in the given color; the subtitle is 18 sp in the
                // default color.
                textTitle.setTextSize(20);
                textTitle.setLineSpacing(1.0f, 1.0f);
                textTitle.setText(title);
                textTitle.setTypeface(null, Typeface.BOLD);
                textTitle.setTextColor(color);
                lL.addView(textTitle);

                if (!TextUtils.isEmpty(subtitle)) {
                    // Sub title view
                    TextView textSubTitle = new TextView(ActivityTracker2.getInstance().getCurrentActivity());
                    textSubTitle.setTextSize(18);
                    textSubTitle.setLineSpacing(1.0f, 1.0f);
                    textSubTitle.setText(subtitle);
                    lL.addView(textSubTitle);
                }
                linear.addView(lL);

                // Set after create but before show, so the custom title is in place when the
                // dialog first appears.
                dialog.setCustomTitle(linear);
            }

            dialog.show();
            // Tracking runs after show, because the decor view it tags exists only once the window
            // has been shown.
            this.trackDialog(dialog);

        } catch (Exception e) {
            SdkLogger.error("setDialogStyle " + e.getMessage());
        }
    }

    public void trackDialog(AlertDialog dialog) {

        try {
            View tracker = null;

            // peekDecorView returns null rather than creating the decor, so the tag is set only if
            // the dialog's view already exists.
            if(dialog.getWindow() != null)
            {
                tracker = dialog.getWindow().peekDecorView();
            }

            if(tracker != null)
            {
                // The fixed tag marks this view as one of the SDK's own windows.
                tracker.setTag("WALKME_VIEW");
            }


            Handler handler = new Handler(Looper.getMainLooper());
            // The 50 ms delay lets the dialog lay out its content before the dialog layout is
            // looked up and its text recolored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        View dialogView = dialog.getWindow().peekDecorView();
                        if (dialogView != null) {
                            dialogView = ViewUtils.findDialogLayout(new WeakReference<>(dialogView));
                            if (dialogView != null) {
                                styleTextViews(dialogView);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        SdkLogger.error("" + e.getMessage());
                    }
                }
            }, 50);


            // This also makes the dialog current when trackDialog is called directly, without
            // showStyledDialog.
            this.activeDialog = dialog;

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismiss caused by the configuration-change re-show finds the flag true: it
                    // resets the flag and keeps activeDialog, so the following show brings back
                    // the same dialog.
                    if (alertPresented) {
                        alertPresented = false;
                    } else {
                        activeDialog = null;
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel always forgets the dialog; with cancelable false this comes only
                    // from code cancelling it.
                    activeDialog = null;
                }
            });
        } catch (Exception e) {
        }
    }


    public void showOverlay(final RectF bounds) {
        // Posted to the main thread so the overlay is added from the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    if (activity != null) {
                        View dialogView = activity.getWindow().peekDecorView();

                        if (dialogView != null) {
                            // The decor view is cast to ViewGroup; if it is not one, the
                            // ClassCastException is caught and logged below.
                            ViewGroup dialogRoot = (ViewGroup) dialogView;
                            // Any earlier overlay is detached first, so at most one highlight from
                            // this controller sits in the window.
                            if (overlayView != null && overlayView.getParent() != null) {
                                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                                overlayView = null;
                            }

                            // The highlight uses the error color and is built from the given
                            // bounds by ViewUtils.createOverlay.
                            int color = Color.parseColor(SdkConstants.errorColor);
                            overlayView = ViewUtils.createOverlay(bounds, color, 10);
                            dialogRoot.addView(overlayView);
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error(e.toString());
                }

            }
        });
    }

    public void addLoaderFragment() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    if (activity == null) return;

                    LoaderFragment fragment = new LoaderFragment();
                    FragmentManager fragmentManager = activity.getFragmentManager();

                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    // The loader is added over the activity's content view under the loader tag;
                    // commit is asynchronous, which is why removeLoaderFragment runs pending
                    // transactions before its lookup.
                    fragmentManager.beginTransaction()
                            .add(android.R.id.content, fragment, getLoaderFragmentTag())
                            .commit();

                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    SdkLogger.error(" addLoaderFragment failed :  " + e.getMessage());
                }
            }
        });
    }

    /**
     * Walks the tree depth first, changing only TextView leaves; a view that is neither a TextView
     * nor a ViewGroup is left as is.
     */
    public final void styleTextViews(View root) {
        if (root instanceof TextView) {
            try
            {
                TextView tempView = (TextView) root;
                // Only exact opaque white, Color.WHITE, is replaced with black; a translucent or
                // off-white color stays unchanged.
                if (tempView.getCurrentTextColor() == Color.WHITE) {
                    tempView.setTextColor(Color.BLACK);
                }

                tempView.setTextDirection(View.TEXT_DIRECTION_LTR);
                tempView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            catch (Throwable e)
            {
                SdkLogger.error("" + e.getMessage());
            }
        }
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                styleTextViews(child);
            }
        }
    }

    @Override
    public void onBroadcast(String action, Bundle extras) {
        // A configuration change re-shows the active dialog on the main thread: alertPresented is
        // set before dismiss so the dismiss listener keeps activeDialog, and show runs in finally
        // so it is tried even if dismiss throws.
        if ("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED".equals(action))
        {
            try
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(activeDialog != null) {
                                try
                                {
                                    alertPresented = true;
                                    activeDialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                    SdkLogger.error("focus change on presented alert:  " + e);
                                }
                                finally {
                                    // If activeDialog was cleared between the null check and here,
                                    // show throws and the outer catch logs it.
                                    activeDialog.show();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            SdkLogger.error(e.getMessage());
                        }
                    }
                });
            }
            catch (Exception e)
            {
                SdkLogger.error("something went wrong with configuration change " + e.getMessage());
            }


        }

        // Fresh data clears stored promotions and campaigns only while power mode is on and
        // simulate mode is off; in simulate mode the running state is kept.
        if("walkme.sdk.DATA_FETCHED".equals(action) && PowerModeManager.getInstance().isPowerModeOn() && !PowerModeManager.getInstance().isSimulateMode())
        {
           //remove all storage values
            PromotionManager.getInstance().clearStore();
            this.dismissAllCampaigns();
        }

        // Plain token expiry tears down campaigns and resets the session, which then navigates to
        // the PowerModePresenter, with no prompt.
        if("BUS_KEY_TOKEN_EXPIRED".equals(action) && PowerModeManager.getInstance().isPowerModeOn()) {
            this.dismissAllCampaigns();
            this.resetSession();
        }


        // The re-login variant does the same reset, then posts the prompt, so it is queued on the
        // main thread behind the navigation that resetSession has already started.
        if("BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN".equals(action) && PowerModeManager.getInstance().isPowerModeOn()) {
           this.dismissAllCampaigns();
           this.resetSession();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showReloginPrompt("Token Expired", "Your login has expired. Please re-login in order to continue using Power Mode");
                }
            });
        }
    }

    @Override
    public void forwardTouch(MotionEvent event) {

    }

    /**
     * Loads settings from the response when one is given, then wipes stored promotions, the
     * simulate-mode device, promotion and goal entries, and goal names, before removing the loader
     * and opening the power-mode menu.
     */
    public void handleLinkedPromotions(JSONObject response) {
        try {
            if (response != null) {
                // A null response skips loading, so the earlier settings stay while the rest of
                // the cleanup still runs.
                this.sdkSession.getSettings().loadFromJson(response);
            }

            ABBI.setFlag(1739);

            PromotionManager.getInstance().clearStore();
            PromoStorage user = PromoStorage.getInstance();

            user.removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID");
            user.removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS");
            user.removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS");
            user.clearGoalNames();
            this.removeLoaderFragment();
            this.dismissAllCampaigns();
            // Navigation comes last, after the stores and campaigns are cleared, so the menu opens
            // on empty simulate state.
            this.launchPromotionFlow(new PowerModeMenu(this.sdkSession));
        } catch (Exception e) {
            // Failures are logged through the debug call at error level, tagged with the
            // PromotionManager class name.
            SdkLogger.debug("===ERR handleLinkedPromotions add linked promotion " + e.getLocalizedMessage(), PromotionManager.class.getName(), Log.ERROR);
        }
    }

    /**
     * Navigation to another controller goes through the session; a failure there is logged and
     * swallowed, so callers carry on.
     */
    public void launchPromotionFlow(SdkHostController presenter) {
        try {
            this.sdkSession.navigate(presenter);
        } catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
    }

    /**
     * Builds a two-button prompt on the current activity with the SDK's dialog theme; its title is
     * set on the builder, so showDialog adds no custom title.
     */
    public final void showReloginPrompt(String title, String content) {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
            builder.setTitle(title);
            builder.setMessage(content);

            // Cancel
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the prompt, leaving the session already reset by the
                    // token-expiry path.
                    dialog.dismiss();
                }
            });

            // Login
            builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Login hands control to an ExitEvent controller through the usual navigation
                    // path.
                    SdkHostController.this.launchPromotionFlow(new ExitEvent(SdkHostController.this.sdkSession));
                }
            });

            // Going through showDialog makes the prompt non-cancelable and tracked in activeDialog
            // like the other dialogs.
            this.showDialog(builder);

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
