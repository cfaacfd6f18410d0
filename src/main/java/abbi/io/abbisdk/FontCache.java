/*
 * Keeps a process-wide map from font name to a JSON entry holding its path, and resolves Typefaces
 * from that map. The map is filled lazily: listFontNames calls initForUser, which adds the app
 * version to the cache name. initFontsCache then either parses the stored JSON or scans the assets
 * tree for otf and ttf files and stores what it finds. loadTypeface only reads the map and never
 * fills it, so mapped fonts are found only after a listing has run. When the map has no entry for
 * a font, loadTypeface tries a font resource of that name on Android O and later.
 */
package abbi.io.abbisdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontCache {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance; the
     * lock object guards creation, so racing threads still make only one instance.
     */
    public static volatile FontCache INSTANCE;
    public static final Object INSTANCE_LOCK = new Object();

    public static FontCache getInstance() {
        FontCache localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (INSTANCE_LOCK) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new FontCache();
                }
            }
        }
        return localInstance;
    }
    // holds the cache of the currently loaded fonts
    public String mCacheName = PromoStorage.appPackageName + ".fonts.cache";
    /**
     * Maps a font name to a JSON entry with name, path and type; it is null until initFontsCache
     * or storeFonts sets it.
     */
    public JSONObject mFontsMap = null;

    public FontCache() {
    }

    //  --------------------------------
    //  PUBLIC INTERFACE
    //  --------------------------------

    public Typeface loadTypeface(Context context, String font) {
        // Resolution order: the mapped path as a file, the same path as an asset, then a font
        // resource named font on API 26 and later. Each stage swallows its exceptions, so null is
        // returned when all of them fail.
        Typeface typeface = null;
        try {
            if (mFontsMap != null && mFontsMap.opt(font) != null) {
                String fName = ((JSONObject) mFontsMap.opt(font)).optString("path");

                // try as a file path
                try {
                    typeface = Typeface.createFromFile(fName);
                } catch (Exception ignored) {
                }

                // fall back to the assets
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), fName);
                }
            } else {
                SdkLogger.debug("mFontsMap not in cache ");
            }

        } catch (Exception err) {
            SdkLogger.debug("Err getFontTypeFace :" + err.toString());
        }

        // try as a font resource
        try {
            // getIdentifier returns 0 for an unknown name and getFont then throws; that is caught
            // and the result stays null.
            if (typeface == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int fontID = context.getResources().getIdentifier(font, "font", context.getPackageName());
                typeface = context.getResources().getFont(fontID);
            }
        } catch (Exception ignored2) {
        }


        return typeface;
    }


    /**
     * Returns the list of currently available fonts as a json array.
     */
    public synchronized JSONArray listFontNames(Application mainApp) {
        // Synchronized, so two listings cannot run initForUser at once. Starts with every mapped
        // name, then adds each field name of the app's R$font class that is not already present.
        JSONArray strs = new JSONArray();


        try {
            if (mFontsMap == null) {
                SdkLogger.debug("mFontsMap not in cache");
                initForUser();
            }

            if (mFontsMap != null) {

                Iterator<?> keysItter = mFontsMap.keys();
                while (keysItter.hasNext()) {
                    Object key = keysItter.next();
                    strs.put(key);
                }

                // add names from the font resources
                try {
                    String pkg_name = mainApp.getPackageName();
                    String[] packageParts = pkg_name.split("\\.");
                    Class r;
                    Field[] d;


                    // Walks the package name from the full name toward shorter prefixes, dropping
                    // the last segment on each pass and trying an R$font class at each level; e.g.
                    // a.b.c tries a.b.c and then a.b. A missing class is ignored.
                    for (int i = packageParts.length - 1; i > 0; i--) {
                        try {
                            r = Class.forName(pkg_name + ".R$font");
                            d = r.getDeclaredFields();

                            // add each font name missing from list
                            for (Field f : d) {
                                // Duplicate check is a linear scan, so the cost grows with the
                                // number of names times the number of fields.
                                boolean found = false;
                                for (int fontIdx = 0; fontIdx < strs.length(); fontIdx++) {
                                    if (strs.getString(fontIdx).equals(f.getName())) {
                                        found = true;
                                    }
                                }

                                if (!found) strs.put(f.getName());
                            }
                        } catch (Throwable ignored) {
                        }

                        pkg_name = pkg_name.replace("." + packageParts[i], "");
                    }
                } catch (Throwable err) {
                    SdkLogger.error("getting fonts from resources: " + err.getMessage());
                }
            }

        } catch (Exception err) {
            SdkLogger.debug("===ERR Failed getFontsNames :" + err.toString());
        }

        return strs;
    }

    //  --------------------------------
    //  HELPERS
    //  --------------------------------

    /**
     * Stores the fonts on the local mFontsMap and in the sdk storage.
     */
    public final void storeFonts(JSONObject fonts) {
        // Replaces the in-memory map and saves its JSON text under fonts.key in the current cache
        // name; if saving fails, the error is logged and the in-memory map stays set.
        try {
            mFontsMap = fonts;
            PromoStorage.getInstance().putValue(mCacheName, "fonts.key", (Object) fonts.toString());
        } catch (Exception e) {
            SdkLogger.error("===ERR Failed storeFonts :" + e.toString());
        }
    }

    /**
     * Scans the assets directory contents and collects the names of the font files into the fonts map.
     */
    public final boolean scanFontAssets(Context context, JSONObject fonts, String category, Set allowed_extensions, Set category_list, int depth) {
        // Recursive walk of the assets tree from category; false aborts the whole scan, as does
        // any exception. category_list records the paths already visited, and a repeat visit, or a
        // return to the root at depth above 0, stops the walk. Every entry is recursed into first,
        // and a file lists no children, so it returns true. A name whose part after the first dot
        // is an allowed extension is then added under its part before the dot, e.g.
        // fonts/Roboto.ttf becomes Roboto with path fonts/Roboto.ttf; a later file with the same
        // base name replaces it.
        try {


            JSONObject fileObj;

            // By operator precedence this reads as contains(category) or (root and depth above 0).
            if (category_list.contains(category) || "".equals(category) && depth > 0) {
                SdkLogger.debug("stackoverflow validation failed " + category, 3);
                return false;
            }

            category_list.add(category);


            String[] files = context.getAssets().list(category);

            if (files != null && files.length > 0) {

                // build the proper relative path
                String pathPrefix;
                if ("".equals(category))
                    pathPrefix = "";
                else
                    pathPrefix = category + "/";

                for (String file : files) {

                    String relPath = pathPrefix + file;

                    if ("".equals(relPath)) {
                        return false;
                    }

                    if (!scanFontAssets(context, fonts, relPath, allowed_extensions, category_list, (depth + 1))) {
                        return false;
                    }


                    String[] nameSplit = file.split("\\."); // and store the name
                    if (nameSplit.length > 1) {
                        if (allowed_extensions.contains(nameSplit[1])) {
                            fileObj = new JSONObject();
                            fileObj.put("name", nameSplit[0]);
                            fileObj.put("path", relPath);
                            fileObj.put("type", "resource");
                            fonts.put(fileObj.optString("name"), fileObj);
                        } else {
                            SdkLogger.debug("not ttf file", 3);
                        }
                    }

                }

            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * First tries to load fonts from the local cache. If fore some reason if fails it will scan teh assets directory for the fonts
     * and will put the results into the application cache.
     */
    public final void initFontsCache() {

        // we already loaded the fonts
        if (mFontsMap != null && mFontsMap.length() > 0) {
            SdkLogger.debug("initFontsCache already done");

        } else {

            try {
                SdkLogger.debug("initFontsCache");
                // Only these two extensions count as fonts, and they are matched case-sensitively.
                Set extensions = new HashSet();

                extensions.add("otf");
                extensions.add("ttf");

                //read the font cache
                String fontsIni = PromoStorage.getInstance().getSdkString(mCacheName, "fonts.key");

                // attempt to get the fonts from the local storage
                if (fontsIni != null && !"".equals(fontsIni)) {


                    // A stored JSON string is used as the map without rescanning; malformed JSON
                    // throws, is caught by the outer handler and leaves the map unset.
                    JSONObject ob = new JSONObject(fontsIni);
                    storeFonts(ob);
                    SdkLogger.debug("Fonts cache was Found");

                } else {

                    // scan for assets then
                    try {
                        JSONObject foundFonts = new JSONObject();
                        Set categories_so_far = new HashSet();
                        final Context context = ABBI.getApp();
                        boolean scanned = false;
                        // Without an application context the scan is skipped, and an empty map is
                        // kept in memory only.
                        if (context != null) {
                            scanned = scanFontAssets(context.getApplicationContext(), foundFonts, "", extensions, categories_so_far, 0);
                        }


                        SdkLogger.debug(foundFonts.toString());
                        // Only a complete scan is saved. A partial result is used in memory only,
                        // and because a non-empty map skips reinitialization, it is not scanned
                        // again.
                        if (scanned) {
                            storeFonts(foundFonts);
                        } else {
                            mFontsMap = foundFonts;
                        }

                    } catch (Exception e) {
                        SdkLogger.logException(e);
                    }
                }
            } catch (Exception err) {
                SdkLogger.debug("===== ERR initFontsCache  , err " + err.toString());
            }
        }
    }

    /**
     * Appends the app version to the cache name and initializes the fonts cache.
     *
     */
    public void initForUser() {
        // Each call appends another version suffix to the current name, so the storage key depends
        // on how many times this has run.
        mCacheName = mCacheName + "_" + UserData.getInstance().getAppVersion();
        initFontsCache();
    }


}
