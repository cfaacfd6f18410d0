/*
 * Stateless static helpers used by the campaign views. They decode JSON from text that may be
 * plain, URL-encoded or Base64, pull element keys out of targeting expressions with a regex,
 * convert style values and relative positions to pixels, read window and system-bar state from an
 * activity, walk a recorded view path inside a list row, and capture part of the front window as
 * JPEG. Every method catches its own exceptions and falls back to null, 0, false or the input.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers of the campaign views: JSON text in and out of URLs, style dimensions, element
 * keys of targeting expressions, window checks of an activity and screenshots.
 */
public abstract class JsonParser {

    /**
     * The first argument of an ELEMENT_... function of a targeting expression, quoted or not, e.g.
     * el_1 in ELEMENT_IS_EXISTS('el_1').
     */
    public static final Pattern ELEMENT_KEY = Pattern.compile("ELEMENT_[A-Z_]+\\s*\\(\\s*['\"]?([^'\",)\\s]+)");

    //region JSON text

    /**
     * Reads JSON text that may also be URL-encoded or Base64-encoded, as it comes in CTA URLs and
     * campaign content. Returns null for empty or unreadable text.
     */
    public static JSONObject parse(String text) {
        // Null or empty text returns null at once.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Plain JSON is tried first, so valid JSON never goes through URL decoding, where a '+'
        // inside it would become a space.
        try {
            return new JSONObject(text);
        } catch (Exception ignored) {
        }
        try {
            // Second attempt: URL-decoded text, the form encode produces.
            return new JSONObject(URLDecoder.decode(text, "UTF-8"));
        } catch (Exception ignored) {
        }
        try {
            // Last attempt: Base64, tried only after both text forms fail to parse.
            return new JSONObject(new String(Base64.decode(text, Base64.DEFAULT), "UTF-8"));
        } catch (Exception e) {
            // Only the Base64 failure is logged, since the earlier failures are expected for
            // encoded text.
            SdkLogger.error("failed to parse json " + e.getMessage());
        }
        return null;
    }

    public static JSONObject parseObject(String text) {
        // Same as parse.
        return parse(text);
    }

    /**
     * URL-encodes text (JSON) so it can sit in an abbi:// URL; parse reads it back.
     */
    public static String encode(String text) {
        try {
            // Spaces become '+' and the JSON punctuation is percent-escaped; on failure the raw
            // text is returned unchanged.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            SdkLogger.error("failed to encode " + e.getMessage());
            return text;
        }
    }

    public static String encodeBytes(byte[] bytes) {
        // NO_WRAP leaves out the line breaks that DEFAULT would insert, so the result fits on one
        // line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static boolean isNumeric(String text) {
        // A null text throws inside the try and gives false; surrounding spaces are allowed, and
        // parseDouble also accepts "NaN" and "Infinity".
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The host of a screen URL, e.g. "shop.example.com" for "https://shop.example.com/cart"; text
     * that is not a URL with a host is returned as it is.
     */
    public static String toHostName(String url) {
        try {
            // A plain path such as "cart" has no host, so it is returned as given.
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    //endregion

    //region targeting expressions

    /**
     * Keys of the elements a targeting expression refers to, in order, without repeats.
     */
    public static Collection<String> parseElementKeys(String expression) {
        List<String> keys = new ArrayList<>();
        // Null or empty expressions give an empty list, never null.
        if (TextUtils.isEmpty(expression)) {
            return keys;
        }
        // ELEMENT_KEY matches a name such as ELEMENT_IS_EXISTS, an opening parenthesis, an
        // optional quote, and then captures up to the next quote, comma, parenthesis or space. For
        // example, "ELEMENT_IS_EXISTS('a') && ELEMENT_TEXT(\"a\",1) || ELEMENT_X( b )" gives [a,
        // b].
        Matcher matcher = ELEMENT_KEY.matcher(expression);
        while (matcher.find()) {
            // The contains check keeps first-seen order and drops repeats.
            if (!keys.contains(matcher.group(1))) {
                keys.add(matcher.group(1));
            }
        }
        return keys;
    }

    public static Collection<String> parseExpression(String expression) {
        // Same as parseElementKeys.
        return parseElementKeys(expression);
    }

    public static Collection<String> parseFilters(String expression) {
        // Same as parseElementKeys.
        return parseElementKeys(expression);
    }

    //endregion

    //region dimensions

    /**
     * The number of a style value such as "12px", "12" or "50%", a percentage taken of base, with
     * no density scaling. Empty or unreadable values give 0.
     */
    public static int parseSize(String name, String value, int base) {
        try {
            // Null or empty values give 0 without logging.
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            String text = value.trim();
            if (text.endsWith("%")) {
                // A percentage of base, truncated: "50%" of 401 gives 200.
                return (int) (Double.parseDouble(text.substring(0, text.length() - 1).trim()) * base / 100);
            }
            if (text.endsWith("px")) {
                // Only a "px" suffix is stripped; a unit such as "12dp" fails to parse, is logged,
                // and gives 0.
                text = text.substring(0, text.length() - 2).trim();
            }
            // Decimals are truncated toward zero: "12.7px" gives 12 and "-3.5" gives -3.
            return (int) Double.parseDouble(text);
        } catch (Exception e) {
            SdkLogger.error("failed to parse " + name + " value " + value);
            return 0;
        }
    }

    /**
     * Like parseSize, but a value in design pixels ("12px" or "12") is scaled by the screen
     * density; a percentage is already a share of base.
     */
    public static int parseDimension(String name, String value, int base) {
        // parseSize returns only a number, so the "%" suffix is checked again here to decide
        // whether to scale.
        int size = parseSize(name, value, base);
        if (value != null && value.trim().endsWith("%")) {
            return size;
        }
        // Plain and "px" values are scaled with ViewUtils.toPixels; an unreadable value is 0
        // before scaling.
        return ViewUtils.toPixels(size);
    }

    /**
     * A width or height of a view against the available size on its axis.
     */
    public static int resolveDimension(String name, String value, int base) {
        // Same as parseDimension.
        return parseDimension(name, value, base);
    }

    /**
     * The pixel value of an alignment offset, 0 for none.
     */
    public static int compareSpec(String name, String value, int base) {
        // Same as parseDimension.
        return parseDimension(name, value, base);
    }

    /**
     * A saved position ("x" or "y") as a share of the screen size on that axis, so it survives a
     * rotation; toPx turns it back into pixels.
     */
    public static Float convertPosition(float px, String axis) {
        Point screenSize = ViewUtils.getScreenSize();
        // Any axis other than "x" uses the height.
        int size = "x".equals(axis) ? screenSize.x : screenSize.y;
        // For example, 540 px on a 1080 px wide screen gives 0.5; a zero screen size gives 0
        // instead of a division by zero.
        return size > 0 ? px / size : 0f;
    }

    public static int toPx(float position, String axis) {
        Point screenSize = ViewUtils.getScreenSize();
        int size = "x".equals(axis) ? screenSize.x : screenSize.y;
        // The inverse of convertPosition, truncated: 0.5 on the x axis of a 1080 px screen gives
        // 540.
        return (int) (position * size);
    }

    //endregion

    //region activity and window

    /**
     * The resumed activity of the app, read from the activity thread when no activity was tracked.
     */
    public static Activity findCurrentActivity() {
        try {
            // Reaches the ActivityThread's activity records by reflection; if any class, method or
            // field is missing, the catch below returns null.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            if (activities == null) {
                return null;
            }
            // Returns the activity of the first unpaused record the map iteration reaches, or null
            // if all are paused.
            for (Object record : activities.values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to find the current activity " + e.getMessage());
        }
        return null;
    }

    public static boolean isFullScreen(Activity activity) {
        // A missing activity or window counts as not full screen.
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        // Either the window flag or the decor view's system UI flag is enough.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        // peekDecorView does not create the decor, so before the window is set up this is null and
        // only the flag above counts.
        View decor = activity.getWindow().peekDecorView();
        return decor != null && (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    public static boolean hasStatusBar(Activity activity) {
        // No status bar is assumed for a null activity.
        return activity != null && !isFullScreen(activity);
    }

    /**
     * True when the device shows a navigation bar and the activity does not hide it.
     */
    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        Resources resources = activity.getResources();
        // The platform resource is looked up by name; an id of 0 means it does not exist, which is
        // taken as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0 || !resources.getBoolean(id)) {
            return false;
        }
        View decor = activity.getWindow().peekDecorView();
        // A decor view that does not exist yet is assumed not to hide the bar.
        return decor == null || (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /**
     * True when the activity draws under the system bars, so its coordinates are those of the
     * whole root view rather than of the content view.
     */
    public static boolean usesFullRootView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        // Drawing without limits or with a translucent status bar means drawing under the bars.
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) != 0) {
            return true;
        }
        View decor = activity.getWindow().peekDecorView();
        // Full screen, or a decor view laid out full screen, also counts.
        return isFullScreen(activity) || (decor != null && (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    /**
     * Walks the rest of a recorded path inside a list row: the entries below the row, from the
     * row's child down to the element. A non-group on the way ends the walk at that view.
     */
    public static View findInItem(View row, ElementDescription description) {
        View view = row;
        // Without a description or path the row itself is returned, and a null row is returned as
        // null.
        if (view == null || description == null || description.getPath() == null) {
            return view;
        }
        List<MappedView> path = description.getPath();
        // With the list at path index 4, the loop reads entries 3, 2 and 1 and takes each one's
        // child index in turn; entry 0 is never read. With an index below 2 the loop does not run
        // and the row is returned.
        for (int i = description.getIndexOfListInPath() - 2; i >= 0 && view instanceof ViewGroup; i--) {
            // getChildAt returns null for an index out of range, which ends the loop and makes the
            // result null.
            view = ((ViewGroup) view).getChildAt(path.get(i + 1).getIndexOfChild());
        }
        return view;
    }

    //endregion

    //region screenshots

    /**
     * JPEG of the part of the front window inside rect (screen coordinates), or null when there is
     * nothing to draw.
     */
    public static byte[] toImageBytes(RectF rect) {
        try {
            // The front root view is preferred, falling back to the current activity's decor view.
            View root = ViewUtils.getFrontRootView();
            if (root == null) {
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                root = activity != null ? activity.getWindow().peekDecorView() : null;
            }
            // An unmeasured root (zero width or height) cannot be drawn, so null is returned.
            if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
                return null;
            }
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The whole root is drawn, then cropped below if a rect is given.
            root.draw(new Canvas(screen));

            int[] origin = new int[2];
            root.getLocationOnScreen(origin);
            Rect area = new Rect();
            if (rect != null) {
                rect.round(area);
                // Screen coordinates become root-local by subtracting the root's screen origin, so
                // a rect at x = 120 over a root at x = 20 starts at column 100.
                area.offset(-origin[0], -origin[1]);
            }
            Bitmap image = screen;
            // intersect clips the area to the bitmap and returns false when they do not overlap,
            // which gives null; a null rect keeps the whole root.
            if (rect != null && !area.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
                return null;
            }
            if (rect != null) {
                image = Bitmap.createBitmap(screen, area.left, area.top, area.width(), area.height());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 40 keeps the bytes small.
            image.compress(Bitmap.CompressFormat.JPEG, 40, out);
            return out.toByteArray();
        } catch (Exception e) {
            SdkLogger.error("failed to capture the screen " + e.getMessage());
        }
        return null;
    }

    /**
     * toImageBytes as Base64 text.
     */
    public static String captureScreenshot(RectF rect) {
        byte[] bytes = toImageBytes(rect);
        // A failed capture passes through as null rather than as an encoded empty value.
        return bytes != null ? encodeBytes(bytes) : null;
    }

    //endregion
}
