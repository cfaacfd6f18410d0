/*
 * Highlights one campaign element on the current screen and then offers a menu to go back to the
 * list, refresh, re-capture or stop. Construction starts a main-thread retry timer whose
 * RefreshTask looks the element up, either asynchronously through loadElement or in the current
 * activity through loadCachedElement. Each failed lookup goes through retryOrFail, which reposts
 * the task until the count runs out and then posts TimeoutTask. A successful lookup calls
 * drawHighlight, which builds a spotlight layout and posts AddOverlayTask to attach it to the
 * activity's root view. The nested static callbacks and Runnables each hold the owning instance
 * and read or write its public fields (element, item, retryCount, retryTask, handler, container,
 * overlayLayout, overlayAdded).
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ElementOverlay extends SdkHostController {
    public ItemEntry item;
    public Campaign element;

    public RelativeLayout overlayLayout;
    public boolean overlayAdded=false;
    public ViewGroup container;

    public Handler handler;
    public Runnable retryTask;
    public int retryCount;

    public ElementOverlay(ActivityHost context, Campaign campaign) {
        super(context);
        element = campaign;
        // overlayLayout has no initializer, so this test is normally true and lookups start as
        // soon as the object is built.
        if (overlayLayout==null || overlayLayout.getParent()==null){
            startRetryTimer();
        }
    }

    public ElementOverlay(ActivityHost context, String elementId){
        super(context);
        // If no registry item matches the id, element stays null and no retry timer is started.
        item = PromotionRegistry.getInstance().findItem(elementId);
        if (item!=null){
            element = item.getElement();
            if (overlayLayout==null || overlayLayout.getParent()==null){
                startRetryTimer();
            }
        }
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        if (getPromotionManager()!=null){
            // Registers this instance as the session overlay's action listener and then applies
            // the same badgeState(false, true) that the Refresh Element option applies before it
            // refetches.
            sdkSession.getOverlay().setActionListener(this);
            applyPromotion(BubbleState.badgeState(false,true));
        }
    }
    @Override
    public void unregisterListeners(){
        super.unregisterListeners();
    }

    public final void loadElementsList(){
        // The fetched elements and screens go to ElementsLoadCallback, which launches a
        // ScreenElementsLoader flow or shows an error dialog.
        PromotionRepository repository = new PromotionRepository();
        repository.fetchElements(sdkSession.getSettings().getAppId(), sdkSession.getSettings().getAuthToken(),
                new ElementsLoadCallback(this));
    }


    public final void loadElement() {
        // A missing element counts as one failed attempt, so it also uses up the retry budget.
        if (element == null){
            retryOrFail();
            return;
        }
        // The result arrives in ElementFetchCallback, which either stops the retries and draws the
        // highlight or calls retryOrFail.
        ElementFinder2.findElementAsync(
                element,false,
                new ElementFetchCallback(this)
        );
    }

    public final void loadCachedElement(){
        try {
            if (element ==null){
                retryOrFail();
                return ;
            }
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            // Searches the current activity synchronously, unlike loadElement; the holder must
            // have a view and be active to count as found.
            PromotionViewHolder viewHolder = ElementFinder2.findElementInActivity(
                    new WeakReference<Activity>(activity), element,false,true);
            if (viewHolder==null  || viewHolder.getView()==null || !viewHolder.isActive()){
                retryOrFail();
            }else {
                highlightView(viewHolder.getView());
                // The badge state is applied in a posted task on the main looper rather than
                // inline.
                new Handler(Looper.getMainLooper())
                        .post(new ShowMessageTask(this));
                clearRetryTask();
            }

        }catch (Exception ex){
            SdkLogger.error(ex.toString());
            // On an exception the pending retry is cancelled, so no further attempts are made and
            // the timeout badge is not applied.
            clearRetryTask();
        }
    }

    public final void refreshElement(){
        if (sdkSession==null){
            return;
        }
        PromotionRepository repository = new PromotionRepository();
        // ElementLoadCallback replaces the registry items, finds this element again by id and
        // restarts the retry timer.
        repository.fetchElements(sdkSession.getSettings().getAppId(), sdkSession.getSettings().getAuthToken(),
                new ElementLoadCallback(this));
    }
    public final void retryOrFail(){
        // The count is decremented before the test, so with the 6 set by startRetryTimer the sixth
        // failed attempt brings it to 0 and triggers the timeout, roughly 3 seconds after the
        // timer started. The test is for exactly zero, so only the call that takes the count from
        // 1 to 0 fires it.
        retryCount--;
        if (retryCount == 0){
            // timeout
            new Handler(Looper.getMainLooper()).post(new TimeoutTask(this));
            clearRetryTask();
        }
        else if (handler!=null){
            handler.postDelayed(retryTask,500);
        }
    }

    public final void removeOverlay(){
        // The view is removed only while it is actually attached to a parent.
        if (container!=null && overlayLayout!=null && overlayLayout.getParent()!=null) {
            container.removeView(overlayLayout);
        }
    }

    public final void showElementMenu() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
            List<String> options = new ArrayList<String>();
            options.add("Back to Items List");
            // Re-Capture is listed only for admins who may edit, so positions shift; the listener
            // reads the label, not the index.
            if (sdkSession.getSettings().isAllowToEdit()) {
                options.add("Re-Capture");
            }
            options.add("Refresh Element");
            options.add("Stop Element View");

            // The listener receives the same list so it can turn the clicked index back into its
            // label.
            builder.setItems(options.toArray(new CharSequence[0]),
                    new OptionClickListener(this,options));

            builder.setNegativeButton("Cancel",new CancelClickListener(this));
            // An empty name is shown when no element is set.
            showDialogWithTitle(builder, "Element", element !=null ? element.getName() : "");
        }catch (Exception ex){
            SdkLogger.error(ex.getMessage());
        }
    }

    // Looks for the element every 500 ms, at most 6 times
    public final synchronized void startRetryTimer() {
        // Replaces the handler and retry task and resets the count, so a call after a refresh
        // starts a new budget of six attempts.
        this.handler = new Handler(Looper.getMainLooper());
        retryCount = 6;
        retryTask = new RefreshTask(this);
        handler.postDelayed(retryTask,500);
    }

    public final void clearRetryTask() {
        if (retryTask==null) {
            return;
        }
        // Removing the pending callback and nulling the task makes later calls return early at the
        // null check.
        if (handler!=null){
            handler.removeCallbacks(retryTask);
        }
        retryTask = null;
    }

    public final void drawHighlight(RectF rect, View parent){
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity==null){
                return ;
            }
            // The overlay is attached to the activity's root view, and its size is the default
            // extent of the spotlight.
            container = (ViewGroup)ViewUtils.getRootView(activity);
            if (container == null) { return;}
            this.overlayLayout = new RelativeLayout(activity);
            overlayLayout.setTag("WALKME_VIEW");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(layoutParams);
            int w = container.getWidth(),h = container.getHeight();

            // When the window is offset and a source view is given, the rectangle is converted
            // from window coordinates to those of the top view under the decor. Example: an
            // element at (100,300)-(300,350) and a target view at window location (0,80) give
            // (100,220)-(300,270), sized to the target view.
            boolean anchorToView = ViewUtils. hasWindowOffset();
            if (anchorToView && parent!=null){
                // Make the rectangle relative to the anchor view
                View targetView = ViewUtils.getTopViewBeforeDecor(parent);
                int[] location = ViewGeometry.getLocationInWindow(targetView);
                rect.left-=location[0];rect.right-=location[0];
                rect.top-=location[1];rect.bottom-=location[1];
                w = targetView.getWidth();
                h = targetView.getHeight();
            }

            Rect pill = new Rect();
            // The spotlight takes integer bounds, so the float rectangle is rounded first.
            rect.round(pill);
            OverlayView element = new SpotlightOverlayView(activity,pill, w,h,null,true);
            // Explicit width and height are set only in the anchored case, matching the size of
            // the target view.
            if (anchorToView){
                RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(w,h);
                element.setLayoutParams(lpp);
            }
            overlayLayout.addView(element);
            overlayLayout.setClickable(true);
            // overlayAdded stops a second add from being posted while one is still pending;
            // AddOverlayTask resets it once the layout is attached.
            if (overlayLayout.getParent()==null && !overlayAdded){
                overlayAdded=true;
                new Handler(Looper.getMainLooper()).post(new AddOverlayTask(this,element,anchorToView));
            }

        }catch (Exception ex){

        }
    }

    public final void showError(String reason) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builder.setTitle(reason);
        builder.setNegativeButton("OK",new DismissListener(this));
        // The builder is prepared on the caller's thread, but the dialog is shown through a task
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ShowDialogTask(this, builder));
    }

    public final void highlightView(View view) {
        try {

            RectF rect = new RectF();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            // The rectangle is in window coordinates: a view located at (40,120) that is 200 by 60
            // gives (40,120)-(240,180).
            rect.set(x, y, x + view.getWidth(), y + view.getHeight());
            // Passing the view lets drawHighlight anchor the spotlight when the window is offset.
            drawHighlight(rect,view);
        }catch (Exception ex){

        }
    }


    @Override
    public void onDismiss(){
        super.onDismiss();
        // Every dismissal reopens the element menu.
        showElementMenu();
    }

    public static class ElementFetchCallback implements FindResultCallback {

        public final ElementOverlay owner;

        public ElementFetchCallback(ElementOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(PromotionViewHolder element) {
            try {
                // A null holder, a missing campaign or campaign data, or an inactive holder each
                // count as a failed attempt.
                if (element != null) {
                    Campaign campaign = element.getOwner();
                    if (campaign == null || campaign.getData()==null || !element.isActive()) {
                        owner.retryOrFail();
                        return;
                    }
                    owner.clearRetryTask();
                    ElementDescriptor description = campaign.getData().getWebElementDescription();
                    // The found descriptor is copied into the owner's element data, so later
                    // RefreshTask runs see a web element description and use loadElement.
                    if (owner.element!=null) {
                        ElementDescription ed = owner.element.getData();
                        if (ed!=null) {
                            ed.setWebElementDescription(description);
                        }
                    }
                    if (description!=null) {
                         // The parent is null, so drawHighlight keeps the frame in window
                         // coordinates and sizes the spotlight to the container.
                         owner.drawHighlight(description.getFrame(),null);
                    }
                    new Handler(Looper.getMainLooper())
                            .post(new PostFetchTask(this));
                } else {
                    owner.retryOrFail();
                }
            }catch (Exception ex){
                SdkLogger.error(ex.toString());
                owner.retryOrFail();
            }
        }

        public static class PostFetchTask implements Runnable {
            public final ElementFetchCallback owner;

            public PostFetchTask(ElementFetchCallback owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                // Runs on the main looper after a successful web lookup and applies the same badge
                // state as ShowMessageTask.
                owner.owner.applyPromotion(BubbleState.badgeState(false,false));
            }
        }
    }

    public static class ShowDialogTask implements Runnable {
        public final AlertDialog.Builder builder;

        public final ElementOverlay owner;
        public ShowDialogTask(ElementOverlay owner, AlertDialog.Builder builder) {
            this.owner = owner;
            this.builder = builder;
        }

        @Override
        public void run() {
            owner.showDialog(builder);
        }
    }

    public static class ShowMessageTask implements Runnable {
        public final ElementOverlay owner;
        public ShowMessageTask(ElementOverlay owner){
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.applyPromotion(BubbleState.badgeState(false,false));
        }
    }

    public static class TimeoutTask implements Runnable {
        public final ElementOverlay owner;

        public TimeoutTask(ElementOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Applied once the retry count reaches zero in retryOrFail.
            owner.applyPromotion(BubbleState.badgeState(true,false));
        }
    }

    public static class AddOverlayTask implements Runnable {
        public final ElementOverlay owner;
        public final OverlayView overlay;
        /**
         * Set to drawHighlight's anchor flag; when true, the session overlay's layout is refreshed
         * after the highlight is attached.
         */
        public final boolean showNow;

        public AddOverlayTask(ElementOverlay owner, OverlayView overlay, boolean showNow) {
            this.owner = owner;
            this.overlay = overlay;
            this.showNow = showNow;
        }

        @Override
        public void run() {
            // Without a container nothing is attached and overlayAdded is not reset.
            if (owner.container!=null){
                owner.container.addView(owner.overlayLayout);
                // The layout is attached before show is called, so the animation runs on a view
                // that is already in the hierarchy.
                overlay.show(overlay.animationConfig);
                owner.overlayAdded = false;
                if (showNow) {
                    owner.sdkSession.getOverlay().refreshLayout();
                }
            }
        }
    }

    public static class RefreshTask implements Runnable {
        public final ElementOverlay owner;

        public RefreshTask(ElementOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                // Web elements are looked up asynchronously, native ones in the current activity
                if (owner.element != null && owner.element.getData() != null &&
                        owner.element.getData().hasWebElementDescription()) {
                    owner.loadElement();
                } else {
                    owner.loadCachedElement();
                }
            }catch (Exception ex){
                // Exceptions are only logged here, and no further retry is scheduled from this
                // task.
                SdkLogger.error(ex.toString());
            }
        }
    }

    public static class ElementsLoadCallback implements ElementsListener {
        public final ElementOverlay owner;

        public ElementsLoadCallback(ElementOverlay owner) {
            this.owner = owner;
        }


        @Override
        public void onSuccess(List elements, List screens) {
            // The loaded lists are handed to a ScreenElementsLoader flow, which takes over from
            // this overlay.
            owner.launchPromotionFlow(
                    new ScreenElementsLoader(
                            owner.sdkSession,
                            elements,screens));
        }

        @Override
        public void onError(Error error) {
            try{
                // A 403 is ignored silently; any other message shows the error dialog.
                if (error!=null && "403".equals(error.getMessage())){
                    return;
                }
                // The error dialog is shown through ElementsErrorTask on the main looper.
                new Handler(Looper.getMainLooper())
                        .post(new ElementsErrorTask(this));
            }catch(Exception ex){
                SdkLogger.error("failed to handle with onElementsAndScreensErrorResponse " + ex.getMessage());
            }
        }

        public static class ElementsErrorTask implements Runnable {
            public final ElementsLoadCallback owner;
            public ElementsErrorTask(ElementsLoadCallback owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                owner.owner.showError("Failed to get elements and screens list");
            }
        }
    }

    public static class ElementLoadCallback implements ElementsListener {
        public final ElementOverlay owner;

        public ElementLoadCallback(ElementOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(List elements, List screens) {

            // The registry is replaced with the fresh list before the element is looked up again
            // by id.
            List<ItemEntry> items = ScreenObject.fromStepList(elements);
            PromotionRegistry.getInstance().setItems(items);
            if (owner.element!=null) {
                // If element is null, item keeps its previous value, so an earlier entry can still
                // be used below.
                owner.item = PromotionRegistry.getInstance().findItem(owner.element.getId());
            }
            if (owner.item!=null) {
                owner.element = owner.item.getElement();
                // A found item restarts lookups with a new budget of six attempts.
                owner.startRetryTimer();
            }else{
                owner.showError("Element no longer available");
            }
        }

        @Override
        public void onError(Error error) {
            try{
                // As in ElementsLoadCallback, a 403 message is ignored silently and any other
                // error reports the element as unavailable.
                if (error!=null && "403".equals(error.getMessage())){
                    return;
                }
                owner.showError("Element no longer available");
            }catch(Exception ex){
                SdkLogger.error("failed to handle with onElementsAndScreensErrorResponse " + ex.getMessage());
            }
        }
    }

    public static class DismissListener implements DialogInterface.OnClickListener {
        /**
         * The owner argument is not stored; the click only dismisses the dialog.
         */
        public DismissListener(ElementOverlay owner) {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static class OptionClickListener implements DialogInterface.OnClickListener {

        public final List options;
        public final ElementOverlay owner;

        public OptionClickListener(ElementOverlay owner, List options) {
            this.owner = owner;
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The highlight is removed before any option runs, so each choice starts without
                // the spotlight.
                owner.removeOverlay();
                // The index is converted back to its label because Re-Capture shifts positions
                // when it is listed.
                String selectedOption = (String) options.get(which);
                switch (selectedOption) {
                    case "Back to Items List":
                        SdkLogger.debug("showElementDialog - Back to Items List");
                        owner.loadElementsList();
                        break;
                    case "Refresh Element":
                        // Applies the same badge state used on registration, then refetches
                        // asynchronously; the timer started later by ElementLoadCallback is new,
                        // so the clearRetryTask below only cancels the old one.
                        owner.applyPromotion(BubbleState.badgeState(false,true));
                        owner.refreshElement();
                        break;
                    case "Re-Capture":
                        // Without an element there is nothing to re-capture, and the menu simply
                        // closes.
                        if (owner.element!=null) {
                            owner.launchPromotionFlow(
                                    new ElementCapture(owner.sdkSession, owner.element.getId(), true));
                        }
                        break;
                    // This is the last case, so no break is needed.
                    case "Stop Element View":
                        owner.dismissAllCampaigns();
                        owner.launchPromotionFlow(new PowerModeMenu(owner.sdkSession));
                }
                // Runs after every choice, so pending lookups from before the menu do not reapply
                // a badge state.
                owner.clearRetryTask();
                dialog.dismiss();
            }catch (Exception ex){
                SdkLogger.error(ex.getMessage());
            }
        }
    }

    public static class CancelClickListener implements DialogInterface.OnClickListener {
        /**
         * As with DismissListener, the owner is ignored and Cancel only closes the dialog.
         */
        public CancelClickListener(ElementOverlay owner) {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
