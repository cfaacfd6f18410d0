/*
 * Static helpers that measure, find, read and attach to views in the app's windows. Most lookups
 * start from ActivityTracker2's current activity and from getRootViews, which reads the window
 * roots out of WindowManagerGlobal by reflection. getFrontRootView, findRootView and
 * findDialogRoot choose among those roots, and findViewGroup narrows a root to its content frame
 * or keeps it whole. The text helpers walk view trees depth-first. Other helpers reach private
 * framework fields by reflection, namely the listeners, the cursor drawable and the window
 * callback. Failures are mostly logged through SdkLogger and turned into a neutral value such as
 * null, 0, an empty string or an empty Point.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ViewUtils {
    /**
     * This field is public and mutable. collectText reads it on every call as its character cap,
     * so changing it affects all later collections.
     */
    public static int maxTextLength = 300;

    /**
     * Multiplies by the system display density and truncates toward zero. For example, 10 dp at
     * density 2.625 is 26.25, which is returned as 26. The cast to double does not change the
     * result.
     */
    public static int dpToPx(int dp) {
        return (int) ((double) (dp * Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * Uses the same conversion for fractional dp. For example, 1.5 dp at density 3.0 gives 4.5,
     * which is truncated to 4.
     */
    public static int toPixels(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Divides by the system density using float division, then truncates. For example, 100 px at
     * density 2.625 is about 38.1, returned as 38. A round trip loses the fraction: dpToPx(10) is
     * 26, and 26 px converts back to 9.
     */
    public static int pxToDp(int px) {
        return (int) ((double) (px / Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * The double parameter does not help precision, because the result is still truncated to an
     * int.
     */
    public static int pxToDpDouble(double px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    // Navigation bar height, only when the display is rotated by 270 degrees
    public static int getLeftInset(Context context) {
        // On API 30 and later the display comes from the context itself; older versions ask the
        // WindowManager for its default display. Any exception on either path is swallowed and
        // gives 0.
        if (context == null) return 0;
        try {
            Display display;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                display = context.getDisplay();
            }else{
                display = ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
            if (display!=null && display.getRotation()==Surface.ROTATION_270)
                return getNavigationBarHeight(context);
            else
                return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the platform dimension resource by name, so the value is the configured bar height
     * whether or not a bar is shown. getIdentifier returns 0 when the resource is absent, which
     * also makes this method return 0.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) return 0;
        Resources resources = context.getApplicationContext().getResources();
        int navigationId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationId > 0) {
            return resources.getDimensionPixelSize(navigationId);
        }
        return 0;
    }

    /**
     * Performs the same lookup for the status bar, but through the given context's own resources
     * and without a null check, so a null context throws.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * A null context counts as not landscape.
     */
    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs the script in the page with no result callback, so any value the script returns is
     * dropped. evaluateJavascript has to be called on the WebView's UI thread.
     */
    public static void injectScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Scales each RGB channel by factor, keeps alpha, and clamps results above 255. For example,
     * red 200 with factor 1.5 gives 300, which is clamped to 255, while factor 0.5 gives 100.
     */
    public static int shadeColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Multiplies the existing alpha instead of replacing it. An opaque color (alpha 255) with 0.5
     * gives round(127.5) = 128, while a color already at alpha 128 drops to 64.
     */
    public static int withAlpha(int color, float alpha) {
        int newAlpha = Math.round(Color.alpha(color) * alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(newAlpha, red, green, blue);
    }

    /**
     * Returns Unix time in whole seconds; integer division drops the millisecond remainder.
     */
    public static long currentTime() {
        return System.currentTimeMillis()/1000;
    }

    /**
     * Builds the rectangle from the view's position in its window plus its current width and
     * height. When an axis reports 0 but the view's own getX or getY (its left or top in the
     * parent plus translation) is positive, that local value is used instead. For example,
     * location (0, 0) with getX() 40 gives a left edge of 40.
     */
    public static Rect getViewRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        if ((location[0] == 0) && (view.getX() > 0)) x = (int) view.getX();
        if ((location[1] == 0) && (view.getY() > 0)) y = (int) view.getY();
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Uses the same fallback as getViewRectInWindow, but in screen coordinates and as floats. On
     * the fallback path getX() and getY() are cast to int, so a fractional value such as 40.5
     * becomes 40.
     */
    public static RectF getViewFrame(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0];
        float y = location[1];
        if ((location[0] == 0) && (view.getX() > 0)) x = (int) view.getX();
        if ((location[1] == 0) && (view.getY() > 0)) y = (int) view.getY();
        return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap and leaves the
     * drawable's bounds set to that size. Drawables without an intrinsic size report -1, which
     * makes createBitmap throw; the error is logged and null is returned. If drawing fails after
     * the bitmap exists, the partly drawn bitmap is still returned.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return bitmap;
    }

    // Tints the cursor drawable through the hidden TextView/Editor fields
    public static void tintView(EditText editText, int color) {
        // Reads the cursor resource id from a private TextView field, loads that drawable and
        // tints it with SRC_IN so that only its shape takes the color, then writes it into the
        // Editor's cursor array. Any failure in these reflective steps is silently ignored; if it
        // happens before the final set, the cursor stays as it was.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            // Both slots hold the same drawable, and both are null if no drawable could be loaded.
            Drawable[] drawables = {drawable, drawable};

            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            cursorDrawableField.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    /**
     * Subtracts the target view's offset within its window from (x, y), through toWindowLocation.
     * For example, a content frame at (0, 63) turns (100, 200) into (100, 137). The target is the
     * front window root, or the activity's decor when there is no root, narrowed to the content
     * frame unless JsonParser.usesFullRootView keeps the whole root. With no activity or no root,
     * the result is (0, 0).
     */
    public static Point toScreenPoint(int x, int y) {
        Point coordinateInView = new Point();
        try {
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            if (currentActivity==null) {
                return coordinateInView;
            }
            boolean useRoot = JsonParser.usesFullRootView(currentActivity);
            View rootView = getFrontRootView();
            if (rootView==null) {
                View win = currentActivity.getWindow().peekDecorView();
                rootView = win;
            }
            if (rootView==null) {
                return coordinateInView;
            }
            View targetView = useRoot ? rootView : rootView.findViewById(android.R.id.content);
            // A root without an android.R.id.content descendant falls back to the root itself.
            if (targetView==null) targetView = rootView;
            coordinateInView = toWindowLocation(targetView, x, y);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return coordinateInView;
    }

    /**
     * Returns the display's app-usable size from Display.getSize, unlike getDisplaySize, which
     * gives the real size. Above API 29 the display comes from the context, so the context has to
     * be tied to a display. A missing WindowManager or any exception gives null, so callers must
     * handle null, unlike the no-argument overload.
     */
    public static Point getScreenSize(Context context) {
        try {
            WindowManager wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display;
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q)
                    display = context.getDisplay();
                else
                    display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return size;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * On API 30 and later, takes the current window's bounds and subtracts the system bar insets
     * whether or not the bars are visible. For example, bounds of 1080 x 2400 with a 63 px top bar
     * and a 126 px bottom bar give 1080 x 2211. Earlier versions use the default display's
     * metrics. Without a current activity, or on error, the result is (0, 0) and never null.
     */
    public static Point getScreenSize() {
        Point size = new Point(0, 0);
        try {
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics metrics = currentActivity.getWindowManager().getCurrentWindowMetrics();
                    android.graphics.Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                    size.x = metrics.getBounds().width() - insets.left - insets.right;
                    size.y = metrics.getBounds().height() - insets.top - insets.bottom;
                } else {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    size.x = displayMetrics.widthPixels;
                    size.y = displayMetrics.heightPixels;
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Can't get screen size: " + e.getLocalizedMessage());
        }
        return size;
    }

    /**
     * Gets the full size from getRealSize, including areas under system bars. The result stays (0,
     * 0) without a current activity or on error.
     */
    public static Point getDisplaySize() {
        Point size = new Point();
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                display.getRealSize(size);
            }
        } catch (Exception e) {
            SdkLogger.error("Can't get screen size: " + e.getLocalizedMessage());
        }
        return size;
    }

    /**
     * Uses the view's own size, but falls back to getScreenSize while the view is null or not yet
     * laid out (zero width or height). The heights of any navigation and status bar background
     * views found inside it are subtracted, for example 2400 - 126 - 63 = 2211. If the subtraction
     * leaves nothing, the full height is kept.
     */
    public static Point getViewSize(View window) {
        int windowWidth = window != null ? window.getWidth() : 0;
        int windowHeight = window != null ? window.getHeight() : 0;

        if (windowWidth == 0 || windowHeight == 0) {
            return getScreenSize();
        }

        View navigationView = window != null ? window.findViewById(android.R.id.navigationBarBackground) : null;
        View statusView = window != null ? window.findViewById(android.R.id.statusBarBackground) : null;
        int heightOffset = (navigationView != null ? navigationView.getHeight() : 0) + (statusView != null ? statusView.getHeight() : 0);
        int windowVisibleHeight = windowHeight - heightOffset;
        if (windowVisibleHeight <= 0) {
            windowVisibleHeight = windowHeight;
        }
        return new Point(windowWidth, windowVisibleHeight);
    }

    /**
     * Returns the top edge of the visible frame that ViewGeometry reports for the decor view. With
     * no decor view yet, the empty Rect gives 0, and a negative top or any exception also gives 0.
     */
    public static int getTopInset(Activity activity) {
        if (activity == null) return 0;
        try {
            Rect visibleRect = new Rect();
            View view = activity.getWindow().peekDecorView();
            if (view != null) {
                visibleRect = ViewGeometry.getWindowVisibleFrame(view);
            }
            if (visibleRect.top >= 0) {
                return visibleRect.top;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * IDs above 1000 are looked up as resource entry names. Smaller IDs, including View.NO_ID
     * (-1), give the class's simple name. If the lookup fails, as for an ID that no resource
     * backs, the numeric ID is returned as text.
     */
    public static String getViewName(View view) {
        String viewName;
        if (view.getId() > 1000) {
            try {
                viewName = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                SdkLogger.error("exception. message: %s", e.getMessage());
                viewName = view.getId() + "";
            }
        } else {
            viewName = view.getClass().getSimpleName();
        }
        return viewName;
    }

    /**
     * Builds a match-parent RelativeLayout in the current activity's context, with a
     * StrokeRectDrawable as its background. The outline is drawn at the given bounds in the
     * layout's own coordinates and is not scaled to the layout. Null bounds give null.
     */
    public static RelativeLayout createOverlay(RectF bounds, int color, int strokeWidth) {
        if (bounds == null) return null;
        RelativeLayout replaceGui = new RelativeLayout(ActivityTracker2.getInstance().getCurrentActivity());
        replaceGui.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyBackground(replaceGui, new StrokeRectDrawable(color, strokeWidth, bounds));
        return replaceGui;
    }

    /**
     * Returns true when findDialogRoot finds a dialog, or when the front window root is small by
     * isSmallView. getFrontRootView runs twice here, and each call re-reads all window roots.
     */
    public static boolean isDialogOrSmallScreen() {
        return isDialogShown() || (getFrontRootView()!=null && isSmallView(getFrontRootView()));
    }

    /**
     * Follows the private chain from TextView.mEditor to Editor.mInputContentType to
     * InputContentType.onEditorActionListener. When no InputContentType object is held, the result
     * is null. Reflection failures and Errors are logged and give null; other exception types are
     * not caught here.
     */
    public static TextView.OnEditorActionListener getEditorActionListener(EditText editText) {
        TextView.OnEditorActionListener editorActionListener = null;
        try {
            Class<?> textViewClass = Class.forName("android.widget.TextView");

            Field editorField = textViewClass.getDeclaredField("mEditor");
            Object editorObject = null;
            if (editorField != null) {
                editorField.setAccessible(true);
                editorObject = editorField.get(editText);
            }

            Field inputContentType = Class.forName("android.widget.Editor").getDeclaredField("mInputContentType");
            Object inputContentTypeObject = null;
            if (inputContentType != null) {
                inputContentType.setAccessible(true);
                inputContentTypeObject = inputContentType.get(editorObject);
            }

            Field onEditorActionListenerFeild = Class.forName("android.widget.Editor$InputContentType").getDeclaredField("onEditorActionListener");
            if (onEditorActionListenerFeild != null && inputContentTypeObject != null) {
                onEditorActionListenerFeild.setAccessible(true);
                editorActionListener = (TextView.OnEditorActionListener) onEditorActionListenerFeild.get(inputContentTypeObject);
            }
        } catch (NoSuchFieldException e) {
            SdkLogger.error("getOnEditorActionListener() No Such Field. " + e.getMessage());
        } catch (IllegalAccessException e) {
            SdkLogger.error("getOnEditorActionListener() Illegal Access. " + e.getMessage());
        } catch (ClassNotFoundException e) {
            SdkLogger.error("getOnEditorActionListener() Class Not Found. " + e.getMessage());
        } catch (Error e) {
            SdkLogger.error("getOnEditorActionListener error " + e.getMessage());
        }
        return editorActionListener;
    }

    /**
     * Parses the color with Color.parseColor and scales its alpha by changedAlpha through
     * withAlpha, so "#FF0000" with 0.5 gives 0x80FF0000. An empty or null name gives 0 (fully
     * transparent) when changedAlpha is exactly 0, and null otherwise. An unparseable name is
     * logged and gives null.
     */
    public static Integer parseScaledInt(String colorName, float changedAlpha) {
        boolean transparent = changedAlpha==0.f;
        Integer resultColor = null;
        if (TextUtils.isEmpty(colorName)) {
            if (transparent) return 0;
            return resultColor;
        }
        try {
            resultColor = withAlpha(Color.parseColor(colorName), changedAlpha);

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return resultColor;

    }

    /**
     * Prefers the first non-empty text in the view's subtree, from getTextRecursive, and otherwise
     * uses getViewName. The result is never null; at worst it is an empty string.
     */
    public static String getViewText(View view) {
        String viewText = getTextRecursive(new WeakReference<>(view));
        if (TextUtils.isEmpty(viewText)) viewText = getViewName(view);
        return viewText==null?"":viewText;
    }

    /**
     * A missing hint makes toString throw NullPointerException, which is caught, so the result is
     * an empty string rather than null.
     */
    public static String getHintText(EditText editText) {
        try {
            return editText.getHint().toString();
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Uses the displayed text, or the content description when the text is empty and a description
     * is set. Any failure gives an empty string.
     */
    public static String getTextViewText(TextView textView) {
        try {
            String textViewText = textView.getText().toString();
            if (textViewText.isEmpty() && textView.getContentDescription() !=null ) {
                textViewText = textView.getContentDescription().toString();
            }
            return textViewText;
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return "";
    }

    /**
     * A non-empty String item is returned as it is. Otherwise, for example with items of another
     * type, the text is read from the selected item's view. With no selection the result is an
     * empty string.
     */
    public static String getSpinnerText(Spinner spinner) {
        try {
            Object selectedItem = spinner.getSelectedItem();
            if (selectedItem instanceof String) {
                if (!TextUtils.isEmpty((String) selectedItem)) {
                    return (String) selectedItem;
                }
            }
            View selectedView = spinner.getSelectedView();
            if (selectedView !=null) {
                return getViewText(selectedView);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return "";
    }

    /**
     * Keeps at most length characters; null or empty input comes back unchanged, so null stays
     * null. A negative length makes substring throw.
     */
    public static String truncateName(String text, int length) {
        return TextUtils.isEmpty(text)?text:(text.length()>length?text.substring(0, length):text);
    }

    /**
     * Returns the fully qualified canonical name, not a simple one. Anonymous and local classes
     * have no canonical name, so their binary name, such as one ending in $1, is used instead.
     */
    public static String getSimpleClassName(Class cls) {
        String className = cls.getCanonicalName();
        if (className==null) className = cls.getName();
        return className;
    }

    /**
     * Narrows a root to its android.R.id.content frame unless JsonParser.usesFullRootView asks for
     * the whole root. If the frame is absent, or the whole root is wanted, the root itself is cast
     * to ViewGroup. Returns null for a null root or when there is no current activity.
     */
    public static ViewGroup findViewGroup(View rootView) {
        ViewGroup rootGroup = null;
        if (rootView != null) {
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                if (!JsonParser.usesFullRootView(currentActivity)) rootGroup = ((ViewGroup)rootView.findViewById(android.R.id.content));
                if (rootGroup == null) rootGroup = ((ViewGroup) rootView);
            }
        }
        return rootGroup;
    }

    /**
     * peekDecorView does not create the decor, so this returns null until the activity's window
     * content exists.
     */
    public static ViewGroup getDecorView(Activity activity) {
        return activity!=null && activity.getWindow()!=null ? ((ViewGroup) activity.getWindow().peekDecorView()) : null;
    }

    /**
     * EditText is tested before TextView because it is a subclass, and for an EditText the hint is
     * read, not the typed text. Views of any other type, or a cleared reference, give an empty
     * string.
     */
    public static String getSimpleViewText(WeakReference<View> viewReference) {
        String viewText = "";
        try {
            if (viewReference.get() instanceof EditText) {
                EditText textView = (EditText) viewReference.get();
                viewText = getHintText(textView);
            } else if (viewReference.get() instanceof TextView) {
                TextView textView = (TextView) viewReference.get();
                viewText = getTextViewText(textView);
            } else if (viewReference.get() instanceof Spinner) {
                Spinner spinnerView = ((Spinner) viewReference.get());
                viewText = getSpinnerText(spinnerView);
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("failed to extractTextFromSimpleView %s", e.getMessage()));
        }
        return viewText;
    }

    // First non-empty text found in the view tree, cut to 128 characters
    public static String getTextRecursive(WeakReference<View> viewReference) {
        // Works depth-first: a group returns the first child subtree with non-empty text, in child
        // order, and leaf views are read by getSimpleViewText. The reference is re-read at each
        // step, so if the view is collected mid-walk the loop stops with what it has. Any
        // exception is logged and the text found so far is returned.
        String text = "";
        if (viewReference.get() == null) return text;
        try {
            if (viewReference.get() instanceof ViewGroup) {
                for (int i = 0; viewReference.get() != null && i < ((ViewGroup) viewReference.get()).getChildCount(); i++) {
                    View view = ((ViewGroup) viewReference.get()).getChildAt(i);
                    WeakReference<View> viewReference1 = new WeakReference<>(view);
                    text = getTextRecursive(viewReference1);
                    if (!TextUtils.isEmpty(text)) {
                        break;
                    }
                }
            } else {
                text = getSimpleViewText(viewReference);
            }
            if (text != null && text.length() > 128) {
                text = text.substring(0, 128);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return text;
    }

    // Concatenated text of the view tree, cut to maxTextLength characters
    public static String collectText(WeakReference<View> viewReference) {
        // Joins all child texts in order with no separator. Appending stops once the total reaches
        // maxTextLength, and the result is then cut to that length. For example, with the cap at
        // 300 and children giving 200 and 150 characters, the builder holds 350 characters and 300
        // are returned.
        String text = "";
        if (viewReference.get() == null) return text;
        try {
            if (viewReference.get() instanceof ViewGroup) {
                StringBuilder collectedText = new StringBuilder();
                for (int i = 0; viewReference.get() != null && i < ((ViewGroup) viewReference.get()).getChildCount(); i++) {
                    View childView = ((ViewGroup) viewReference.get()).getChildAt(i);
                    WeakReference<View> childReference = new WeakReference<>(childView);
                    String childText = collectText(childReference);
                    if (!TextUtils.isEmpty(childText)) {
                        collectedText.append(childText);
                        if (collectedText.length() >= maxTextLength) {
                            break;
                        }
                    }
                }
                text = collectedText.toString();
            } else {
                text = getSimpleViewText(viewReference);
            }
            if (text.length() > maxTextLength) {
                text = text.substring(0, maxTextLength);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return text;
    }

    /**
     * An activity whose decor view exists is valid. Without a decor, an AppCompatActivity still
     * counts as valid once its lifecycle is at least CREATED; any other activity does not. A null
     * activity throws inside the try and gives false.
     */
    public static boolean isValidActivity(Activity activity) {
        try {
            if (activity.getWindow() == null || activity.getWindow().peekDecorView() == null) {
                if (activity instanceof AppCompatActivity) {
                    if (!((AppCompatActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Adds the view to the front window root when toWindow is set or no dialog or small screen is
     * showing; otherwise it adds the view to the activity's own decor. A view already under the
     * chosen root is left in place. A view under another parent is removed first, because addView
     * rejects a view that already has a parent. A root that is not a ViewGroup, like any other
     * error, is only logged.
     */
    public static void attachView(Activity activity, View view, boolean toWindow) {
        if (view == null) return;
        try {
            ViewGroup rootGroup = (ViewGroup) (toWindow || !isDialogOrSmallScreen() ? getRootView(activity) : activity.getWindow().peekDecorView());
            if (view.getParent() != rootGroup) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                if (rootGroup!=null) rootGroup.addView(view);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to add view to decor: %s", e.getMessage());
        }
    }

    /**
     * Detaches the view from its parent. A null or unattached view is ignored, and removal errors
     * are logged.
     */
    public static void resetView(View view) {
        try {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to remove view from decor: %s", e.getMessage());
        }
    }

    /**
     * If either argument is null, the view is left untouched.
     */
    public static void applyBackground(View view, Drawable drawable) {
        if (view == null || drawable == null) return;
        view.setBackground(drawable);
    }

    /**
     * Runs a pre-order depth-first search in which the view itself counts, and the first match in
     * child order wins. Null means no match, or an error, which is logged.
     */
    public static View findChildOfType(Class clazz, View view) {
        if (view == null) return null;
        try {
        if (clazz.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                View foundView = findChildOfType(clazz, child);
                if (foundView != null) {
                    return foundView;
                }
            }
        }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Only direct children of rootGroup can be returned, but each child is matched through its
     * whole subtree by containsText. The result is therefore the child that holds the text, not
     * the text view itself. Matching is exact and case-sensitive.
     */
    public static View findViewByText(String text, ViewGroup rootGroup) {
        if (text == null || rootGroup == null) return null;
        for (int i = 0; i < rootGroup.getChildCount(); i++) {
            View child = rootGroup.getChildAt(i);
            if (containsText(child, text)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Unwraps the view's context through ContextWrapper base contexts until an Activity appears. A
     * chain that contains no Activity, such as an application context, gives null.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * An EditText matches on its hint. Any other TextView matches on its text, or on its content
     * description when the text is empty. A group matches if any descendant does, and other leaf
     * views never match.
     */
    public static boolean containsText(View view, String text) {
        if (view == null) return false;
        boolean found = false;
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            found = getHintText(editText).equals(text);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            found = getTextViewText(textView).equals(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (containsText(child, text)) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Climbs the parent chain starting above the child and returns the nearest ancestor that is an
     * instance of any given class. Returns null when the chain ends first. A null child, or a
     * matching parent that is not a View, throws and yields null.
     */
    public static View findViewOfClasses(View child, Class... clazz) {
        try {
            boolean found = false;
            ViewParent parent = child.getParent();
            while (parent != null && !found) {
                for (Class aClass : clazz) {
                    if (aClass.isInstance(parent)) found = true;
                }
                if (!found) parent = parent.getParent();
            }
            return (View) parent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Climbs while the parent is a View whose class name lacks DecorView and the current view's
     * class name lacks DialogLayout. Names are matched as substrings of Class.toString(), so
     * PopupDecorView also stops the climb. The result is the decor's direct child, the first
     * DialogLayout met, or the view itself.
     */
    public static View getTopViewBeforeDecor(View view) {
        View preDeferView = view;
        while (preDeferView.getParent() instanceof View && !preDeferView.getParent().getClass().toString().contains("DecorView") && !preDeferView.getClass().toString().contains("DialogLayout")) {
            try {
                preDeferView = (View) preDeferView.getParent();
            } catch (Exception ignored) {}
        }
        return preDeferView;
    }

    /**
     * Maps densityDpi to a bucket name, and several in-between densities round up to the next
     * bucket, as 280 does to xhdpi. Densities that are not listed, such as 120 or 440, and a null
     * ABBI.getApp(), all return xhdpi.
     */
    public static String getDeviceType() {
        String density = "xhdpi";
        try {
            Context context = ABBI.getApp()!=null ? ABBI.getApp().getApplicationContext() : null;
            if (context!=null) {
                switch (context.getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_MEDIUM: return "mdpi";
                    case DisplayMetrics.DENSITY_TV:
                    case DisplayMetrics.DENSITY_HIGH: return "hdpi";
                    case DisplayMetrics.DENSITY_360:
                    case DisplayMetrics.DENSITY_400:
                    case DisplayMetrics.DENSITY_420:
                    case DisplayMetrics.DENSITY_XXHIGH:
                    return "xxhdpi";
                    case DisplayMetrics.DENSITY_280:
                    case DisplayMetrics.DENSITY_XHIGH: return "xhdpi";
                    case DisplayMetrics.DENSITY_560:
                    case DisplayMetrics.DENSITY_XXXHIGH: return "xxxhdpi";
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return density;
    }

    /**
     * Returns true when the dialog root found is a popup window decor, matched by class name.
     */
    public static boolean hasDropDownList() {
        View rootView = findDialogRoot();
        if (rootView != null) {
            return rootView.getClass().toString().contains("PopupDecorView");
        }
        return false;
    }

    /**
     * Any non-null result of findDialogRoot counts as a shown dialog.
     */
    public static boolean isDialogShown() {
        return findDialogRoot()!=null;
    }

    // Walks the window roots from the front, falling back to the activity's decor view
    public static View findRootView(Activity activity, boolean dialogOnly) {
        List<View> globalRoots = getRootViews();
        if (globalRoots!=null) {
            // Starts at the last root, the one getFrontRootView also returns, and works toward the
            // first.
            int i = globalRoots.size() - 1;
            while (i >= 0) {
                View dialogView = globalRoots.get(i);
                // In dialogOnly mode a popup decor is returned at once. In either mode, a root
                // that belongs to a DialogFragment is returned.
                if (dialogOnly && dialogView.getClass().toString().contains("PopupDecorView")) return dialogView;
                if (isInDialogFragment(dialogView)) return dialogView;
                if (dialogView.getClass().toString().contains("DecorView") &&
                        !dialogView.getClass().toString().contains("PopupDecorView")) {
                    // Only normal decors go on from here, and a decor without a usable first child
                    // is skipped.
                    View child = ((ViewGroup) dialogView).getChildAt(0);
                    if (child == null || child.getContext() == null) {
                        i--;
                        continue;
                    }
                    // The activity's decor is returned only while that activity has window focus
                    // and is not finishing. A decor whose child has a non-activity context is
                    // returned unless the root carries the marker tag tested here.
                    if (child.getContext() instanceof Activity) {
                        if (((Activity) child.getContext()).hasWindowFocus() && !((Activity) child.getContext()).isFinishing()) {
                            return dialogView;
                        }
                    } else if (!(child.getContext() instanceof Activity) && (dialogView.getTag()==null || !dialogView.getTag().equals("WALKME_VIEW"))) {
                        return dialogView;
                    }
                }
                i--;
            }
        }
        // When no root qualifies, the activity's own decor is returned, which can be null before
        // it exists.
        return activity.getWindow().peekDecorView();
    }

    public static View getRootView(Activity activity) {
        return findRootView(activity, false);
    }

    /**
     * Tests the dialogOnly root in order. A popup decor, a small root owned by a DialogFragment,
     * or a root containing a DialogLayout class each counts as a dialog.
     */
    public static View findDialogRoot() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity!=null) {
            View rootView = findRootView(activity, true);
            if (rootView==null) return null;
            if (rootView.getClass().toString().contains("PopupDecorView")) return rootView;
            if (isSmallView(rootView) && isInDialogFragment(rootView)) return rootView;
            if (findDialogLayout(new WeakReference<>(rootView)) != null) return rootView;
            // Otherwise the root's first child decides. A context that is an activity, or a
            // wrapper directly around one, marks the activity's own window and gives null. Any
            // other context counts as a dialog, and a root with no child gives null.
            View child = ((ViewGroup) rootView).getChildAt(0);
            Context childContext = null;
            if (child != null && (childContext = child.getContext()) instanceof Activity) {
                return null;
            }
            if (childContext instanceof ContextWrapper && ((ContextWrapper) child.getContext()).getBaseContext() instanceof Activity) {
                return null;
            }
            if (childContext != null) return rootView;
        }
        return null;
    }

    public static View findDialogLayout(WeakReference<View> viewReference) {
        try {
            if (viewReference.get() == null) return null;
            if (viewReference.get().getClass().toString().contains("DialogLayout")) return viewReference.get();
            if (viewReference.get() instanceof ViewGroup) {
                for (int i = 0; viewReference.get() != null && i < ((ViewGroup) viewReference.get()).getChildCount(); i++) {
                    View view = ((ViewGroup) viewReference.get()).getChildAt(i);
                    WeakReference<View> viewReference1 = new WeakReference<>(view);
                    View result = findDialogLayout(viewReference1);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Returns a raw comparator that orders numeric strings by value, so "10" sorts after "9";
     * non-numeric keys make compare throw.
     */
    public static Comparator keyComparator() {
        return new NumericStringComparator();
    }

    /**
     * Returns the front window root narrowed by findViewGroup, or null when there is no root or no
     * current activity.
     */
    public static ViewGroup getRootView() {
        ViewGroup rootGroup = null;
        try {
            View rootView = getFrontRootView();
            rootGroup = findViewGroup(rootView);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return rootGroup;
    }

    // A view is small when it covers less than 70% of the screen area
    public static boolean isSmallView(View view) {
        // Compares against getScreenSize(). On a 1080 x 2211 screen the cut-off is 0.7 x 2,387,880
        // = 1,671,516 px², so a 900 x 1200 view (1,080,000) is small. Without a current activity
        // the screen size is (0, 0), so no view counts as small, and a null view is never small.
        boolean isSmall = false;
        if (view != null) {
            Point screenSize = getScreenSize();
            Float screenArea = (float) (screenSize.x * screenSize.y);
            if (view.getWidth() * view.getHeight() < screenArea * 0.7f) isSmall = true;
        }
        return isSmall;
    }

    /**
     * Returns true when the view is the root view of a DialogFragment's view. Support fragments
     * are checked first, then framework fragments found through back-stack entries, then the
     * framework fragment list. Errors are logged and give false.
     */
    public static boolean isInDialogFragment(View view) {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity!=null) {
                if (activity instanceof FragmentActivity) {
                    List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof DialogFragment) {
                                if (fragment.getView() != null && view.equals(fragment.getView().getRootView())) return true;
                            }
                        }
                    }
                }
                // Framework fragments are checked for every activity, whether it is a
                // FragmentActivity or not.
                FragmentManager fm = activity.getFragmentManager();
                if (fm == null) return false;
                // Back-stack lookups have their own try, so a failure there still lets the
                // fragment list below be checked.
                try {
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        android.app.Fragment fragment = fm.findFragmentById(fm.getBackStackEntryAt(i).getId());
                        if (fragment instanceof android.app.DialogFragment) {
                            if (fragment.getView() != null && view.equals(fragment.getView().getRootView())) {
                                return true;
                            }
                        }
                    }
                } catch (Exception ignored) {}
                List<android.app.Fragment> fragments = fm.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (android.app.Fragment fragment : fragments) {
                        if (fragment instanceof android.app.DialogFragment && fragment.getView()!=null && view.equals(fragment.getView().getRootView())) return true;
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return false;
    }

    /**
     * Maps an adapter position to a child of the AdapterView, which holds only the visible rows.
     * With first visible position 10 and 5 children, positions 10 to 14 map to children 0 to 4, so
     * position 12 gives child 2. Positions outside that range give null.
     */
    public static View getViewAtPosition(int index, AdapterView list) {
        int firstListItemPosition = list.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + list.getChildCount() - 1;
        if (index < firstListItemPosition || index > lastListItemPosition) {
            return null;
        } else {
            int childIndex = index - firstListItemPosition;
            return list.getChildAt(childIndex);
        }
    }

    /**
     * Takes the last entry of getRootViews(), the same one findRootView tries first. Failures are
     * logged and give null.
     */
    public static View getFrontRootView() {
        View rootView = null;
        try {
            List<View> views = null;
            views = getRootViews();
            if (views!=null && !views.isEmpty()) rootView = views.get(views.size()-1);
        }
        catch (Exception e) {
            SdkLogger.error("failed to getFrontRootView " + e.getMessage());
        }
        return rootView;
    }

    // Collects the visible window roots registered with WindowManagerGlobal
    public static List getRootViews() {

        // Reads WindowManagerGlobal.getInstance() and its views by reflection. If that fails,
        // views stays null and only the fallback below can fill the result. The list returned is
        // never null.
        List views = null;
        try {
            Class wmg = Class.forName("android.view.WindowManagerGlobal");
            Object wmgInstance = wmg.getMethod("getInstance", new Class[0]).invoke((Object) null, new Object[0]);
            views = getWindowViews(wmg, wmgInstance);
        }
        catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        final List validViews = new ArrayList();
        if (views != null) {


            for (View view : (List<View>) views) {
                try {
                    View rootChild;
                    // Roots whose first child belongs to a finishing activity are skipped.
                    if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                        rootChild = ((ViewGroup) view).getChildAt(0);
                        if (rootChild.getContext() instanceof Activity && ((Activity) rootChild.getContext()).isFinishing()) {
                            continue;
                        }
                    }
                    // Roots of 10 px or less on either side are dropped. The rest are kept only
                    // when their own class declares an mWindow field that holds a window.
                    // getDeclaredField does not search superclasses, so other roots throw and go
                    // to the popup check below.
                    if ((view.getWidth() > 10) && (view.getHeight() > 10)) {
                        Field winField = view.getClass().getDeclaredField("mWindow");
                        winField.setAccessible(true);
                        Window window = (Window) winField.get(view);
                        if (window != null) {
                            validViews.add(view);
                        }
                    }
                }
                catch (Exception e) {
                    // A root that failed the mWindow read is still kept when the class name of its
                    // first child contains PopupBackgroundView.
                    try {
                        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                            View rootChild = ((ViewGroup) view).getChildAt(0);
                            if (rootChild.getClass().toString().contains("PopupBackgroundView")) {
                                validViews.add(view);
                            }
                        }
                    }
                    catch (Exception ee) {
                        SdkLogger.error("Failed to get root " + ee.getMessage());
                    }
                }
            }
        }
        // When no root passed, the current activity's decor becomes the only entry, provided it
        // exists and the activity is not finishing.
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (validViews.isEmpty() && activity!=null && !activity.isFinishing()) {
                View dialogFrame = activity.getWindow().peekDecorView();
                if (dialogFrame!=null) {
                    validViews.add(dialogFrame);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to add decorView " + e.getMessage());
        }
        return validViews;
    }

    /**
     * The mViews field may hold either a List or a View[]. An array is wrapped with Arrays.asList,
     * which cannot grow or shrink. Any other type gives an empty list, while a missing field or an
     * access failure gives null.
     */
    public static List getWindowViews(Class wmg, Object wmgInstance) {
        List views = null;
        try {
            Field viewsField = wmg.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            if (viewsField.get(wmgInstance) instanceof List) {
                views = (List) viewsField.get(wmgInstance);
            } else if (viewsField.get(wmgInstance) instanceof View[]) {
                View[] viewsTemp = (View[]) viewsField.get(wmgInstance);
                views = Arrays.asList(viewsTemp);
            } else {
                views = new ArrayList<View>();
            }
        }
        catch (Exception e) {
            return null;
        }
        return views;
    }

    /**
     * Subtracts the view's offset within its window, so a view at (0, 63) turns (100, 200) into
     * (100, 137). On error the point is returned as far as it was set, which is (0, 0) if nothing
     * was set.
     */
    public static Point toWindowLocation(View view, int x, int y) {
        Point location = new Point();
        try {
            int[] offsets = new int[2];
            view.getLocationInWindow(offsets);
            location.x = x - offsets[0];
            location.y = y - offsets[1];

        }
        catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return location;
    }

    /**
     * Returns true when the dialogOnly root from findRootView is not at the screen origin, as
     * measured by ViewGeometry.getLocationOnScreen. Returns false without a current activity or
     * root.
     */
    public static boolean hasWindowOffset() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity!=null) {
            View decorView = findRootView(activity, true);
            if (decorView==null) return false;
            int[] location = ViewGeometry.getLocationOnScreen(decorView);
            return location[0] != 0 || location[1] != 0;
        }
        return false;
    }

    /**
     * Compares size, in bytes, with the heap still obtainable: maxMemory minus (totalMemory minus
     * freeMemory). With a 256 MB limit, 100 MB allocated and 20 MB of that free, 80 MB are in use
     * and 176 MB count as available. The comparison is strict, and errors give false.
     */
    public static boolean isMemoryAvailable(double size) {
        boolean hasFree = false;

        try {
            Runtime runtime = Runtime.getRuntime();
            float max = runtime.maxMemory();
            float used = (float) (runtime.totalMemory() - runtime.freeMemory());
            hasFree = max - used > size;
        }
        catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return hasFree;
    }

    /**
     * Reads the focus listener from the view's private ListenerInfo object. A view without a
     * ListenerInfo object gives null, as does any reflection failure.
     */
    public static View.OnFocusChangeListener getFocusChangeListener(View view) {
        try {
            Object listenerInfo = getListenerInfo(view);
            if (listenerInfo!=null) {
                Class<?> listenerInfoClass = listenerInfo.getClass();

                Field mOnFocusChangeListenerField = listenerInfoClass.getDeclaredField("mOnFocusChangeListener");
                mOnFocusChangeListenerField.setAccessible(true);
                View.OnFocusChangeListener mOnFocusChangeListener = (View.OnFocusChangeListener) mOnFocusChangeListenerField.get(listenerInfo);
                return mOnFocusChangeListener;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return null;
    }

    // Replaces the touch listener in the view's ListenerInfo, falling back to setOnTouchListener
    public static void attachTouchListener(View view, View.OnTouchListener listener) {
        // Writing the field directly replaces the listener without going through the public
        // setter. When the view has no ListenerInfo yet, setOnTouchListener is used instead.
        // Throwable is caught, so even an Error from the reflective write falls back to the public
        // setter, and a null listener clears the current one.
        try {
            Object listenerInfo = getListenerInfo(view);
            if (listenerInfo!=null) {
                Field mOnTouchListenerField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnTouchListener");
                if (mOnTouchListenerField != null) {
                    mOnTouchListenerField.setAccessible(true);
                    mOnTouchListenerField.set(listenerInfo, listener);
                }
            } else {
                view.setOnTouchListener(listener);
            }
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
            try {
                view.setOnTouchListener(listener);
            } catch (Exception e2) {
                SdkLogger.error(e2.getMessage());
            }
        }
    }

    /**
     * Returns the touch listener stored in ListenerInfo, or null when there is none or when one of
     * the three reflective exceptions caught here occurs.
     */
    public static View.OnTouchListener getTouchListener(View view) {

        View.OnTouchListener onTouchListener = null;
        try {
            Object listenerInfo = getListenerInfo(view);
            Class<?> viewClass = Class.forName("android.view.View$ListenerInfo");

            Field mOnTouchListenerField = viewClass.getDeclaredField("mOnTouchListener");
            if (mOnTouchListenerField != null && listenerInfo != null) {
                mOnTouchListenerField.setAccessible(true);
                onTouchListener = (View.OnTouchListener) mOnTouchListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            SdkLogger.error("getOnTouchListener() No Such Field. " + e.getMessage());
        } catch (IllegalAccessException e) {
            SdkLogger.error("getOnTouchListener() Illegal Access. " + e.getMessage());
        } catch (ClassNotFoundException e) {
            SdkLogger.error("getOnTouchListener() Class Not Found. " + e.getMessage());
        }

        return onTouchListener;
    }

    /**
     * Reads View.mListenerInfo from the View class itself, so the lookup works for any subclass.
     * Returns null when the field is unset or cannot be read.
     */
    public static Object getListenerInfo(View view) {
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            Field listenerInfoField = viewClass.getDeclaredField("mListenerInfo");
            if (listenerInfoField != null) {
                listenerInfoField.setAccessible(true);
                return listenerInfoField.get(view);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the Window.Callback of the window behind a root view, found through the mWindow
     * field declared by the root's own class. Roots whose class does not declare that field only
     * log an error.
     */
    public static void setWindowCallback(View rootView, Window.Callback callback) {
        try {
            Field windowField = rootView.getClass().getDeclaredField("mWindow");
            windowField.setAccessible(true);
            Window win = (Window) windowField.get(rootView);
            if (win!=null) win.setCallback(callback);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Uses the same lookup as setWindowCallback. NoSuchFieldException is expected for roots whose
     * class lacks mWindow, so only other failures are logged. Null means no window or callback was
     * found.
     */
    public static Window.Callback getWindowCallback(View view) {
        try {
            Field windowField = view.getClass().getDeclaredField("mWindow");
            windowField.setAccessible(true);
            Window win = (Window) windowField.get(view);
            if (win!=null) return win.getCallback();
        } catch (Exception e) {
            if (!(e instanceof NoSuchFieldException)) {
                SdkLogger.error(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * Stops at the first failure and leaves anything not yet visited. A null listing, as on an I/O
     * error, goes straight to deleting the directory itself.
     */
    public static boolean deleteRecursively(File fileOrDir) {
        try {
            if (fileOrDir.isDirectory()) {
                String[] children = fileOrDir.list();
                if (children!=null) {
                    for (String child : children) {
                        boolean success = deleteRecursively(new File(fileOrDir, child));
                        if (!success) return false;
                    }
                }
            }
            return fileOrDir.delete();
        } catch (Exception e) {
            SdkLogger.error("failed to delete dir " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns true only for a strict ancestor: it climbs the child's parent chain while parents
     * are Views and compares each with the parent reference. A view does not contain itself, and a
     * cleared reference gives false.
     */
    public static boolean containsView(WeakReference<View> parentViewReference, WeakReference<View> childViewReference) {
        try {
            if (parentViewReference.get() != null && childViewReference.get() != null) {
                WeakReference<View> current = new WeakReference<View>(childViewReference.get());
                while (current.get() != null && current.get().getParent() instanceof View) {
                    current = new WeakReference<View>((View) current.get().getParent());
                    if (current.get() != null && current.get().equals(parentViewReference.get()))
                        return true;
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return false;
    }

    /**
     * Returns four values, each 0, screenWidth or screenHeight, for angles in 45-degree steps from
     * 0 to 315. For example, on a 1080 x 2211 screen, 90 gives {0, 0, 0, 2211}. Any other angle,
     * including 360 or a negative one, gets the same array as 270.
     */
    public static int[] getRotationPadding(int rotation, int screenWidth, int screenHeight) {
        switch (rotation) {
            case 0:
                return new int[]{0, 0, screenWidth, 0};
            case 45:
                return new int[]{0, 0, screenWidth, screenHeight};
            case 90:
                return new int[]{0, 0, 0, screenHeight};
            case 135:
                return new int[]{screenWidth, 0, 0, screenHeight};
            case 180:
                return new int[]{screenWidth, 0, 0, 0};
            case 225:
                return new int[]{screenWidth, screenHeight, 0, 0};
            case 270:
                return new int[]{0, screenHeight, 0, 0};
            case 315:
                return new int[]{0, screenHeight, screenWidth, 0};
            default:
                return new int[]{0, screenHeight, 0, 0};
        }
    }

    /**
     * Returns {x, y} for a named corner or the center, using integer division for the center, so
     * 1080 x 2211 gives {540, 1105}. Unknown names also give the center, and a null anchor makes
     * the string switch throw NullPointerException.
     */
    public static int[] getAnchorPosition(String anchor, int screenWidth, int screenHeight) {
        int[] anchorPosition = new int[2];
        switch (anchor) {
            case "top-right": {
                anchorPosition[0] = screenWidth;
                anchorPosition[1] = 0;
                break;
            }
            case "bottom-left": {
                anchorPosition[0] = 0;
                anchorPosition[1] = screenHeight;
                break;
            }
            case "bottom-right": {
                anchorPosition[0] = screenWidth;
                anchorPosition[1] = screenHeight;
                break;
            }
            case "top-left": {
                anchorPosition[0] = 0;
                anchorPosition[1] = 0;
                break;
            }
            case "center": {
                anchorPosition[0] = screenWidth / 2;
                anchorPosition[1] = screenHeight / 2;
                break;
            }
            default: {
                anchorPosition[0] = screenWidth / 2;
                anchorPosition[1] = screenHeight / 2;
                break;
            }
        }
        return anchorPosition;
    }

    /**
     * The current activity's decor view; null without a current activity.
     */
    public static ViewGroup getDecorView() {
        return getDecorView(ActivityTracker2.getInstance().getCurrentActivity());
    }

    /**
     * The content group of the activity's own window, as findViewGroup picks it.
     */
    public static ViewGroup findContentGroup(Activity activity) {
        return getDecorView(activity) != null ? findViewGroup(getDecorView(activity)) : null;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE of the screen now.
     */
    public static int getOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }

    /**
     * Returns false when ABBI.getApp() is null; otherwise returns whether the device reports a
     * hardware menu key.
     */
    public static boolean hasPermanentMenuKey() {
        Context context = ABBI.getApp() != null ? ABBI.getApp().getApplicationContext() : null;
        return context != null && ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * True when the current activity shares the screen with another app (multi-window, API 24+).
     */
    public static boolean isSplitScreen() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    /**
     * True when the device has a connected network. Without an application context it counts as
     * online, so nothing is held back for want of a context.
     */
    public static boolean isOnline() {
        Context context = ABBI.getApp() != null ? ABBI.getApp().getApplicationContext() : null;
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Content font sizes are designed in pixels of a 1.0 font scale; setTextSize(SP) multiplies by
     * the user's font scale, so the size is divided by it first to keep the designed size. For
     * example 16 at font scale 1.3 gives 12, shown as 16 dp.
     */
    public static int scaleFontSize(int fontSize) {
        float fontScale = Resources.getSystem().getConfiguration().fontScale;
        // A zero or negative font scale leaves the size unchanged instead of dividing by it.
        // Otherwise the quotient is rounded to the nearest int.
        return fontScale > 0 ? Math.round(fontSize / fontScale) : fontSize;
    }

    /**
     * Elements cannot be captured on the SDK's own power-mode screen (the promotions list
     * activity); the capture states then show the red error look and hide the click overlay.
     */
    public static boolean isCaptureBlocked() {
        return ActivityTracker2.getInstance().getCurrentActivity() instanceof WMPromotionsActivity;
    }

    /**
     * Dismissing the capture screen leads back to the power-mode menu instead of capturing while
     * capture is blocked, since there is nothing of the app to capture.
     */
    public static boolean shouldShowPowerMode() {
        return isCaptureBlocked();
    }

    /**
     * True when the precise capture buttons are shown in one of the window roots.
     */
    public static boolean isPreciseCaptureVisible() {
        // Searches each window root depth-first for a PreciseCaptureView. isShown also requires
        // every ancestor to be visible and attached, so a match under a hidden parent does not
        // count.
        List<View> rootViews = getRootViews();
        if (rootViews != null) {
            for (View rootView : rootViews) {
                View preciseCaptureView = findChildOfType(PreciseCaptureView.class, rootView);
                if (preciseCaptureView != null && preciseCaptureView.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }
}
