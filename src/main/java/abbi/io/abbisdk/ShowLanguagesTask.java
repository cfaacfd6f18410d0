/*
 * Main-thread step that turns the fetched language map into the picker. It stores the map on the
 * owner and makes one item per key, in the map's iteration order. The item equal to
 * currentLanguage is coloured with the primary colour before the dialog shows.
 * LanguageClickListener gets the same array, so a click index maps back to its label.
 */
package abbi.io.abbisdk;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.Set;

class ShowLanguagesTask implements Runnable {
    /**
     * Map from label to language value, as returned by the fetch.
     */
    private final HashMap languageMap;
    final LanguagesCallbackImpl parent;

    ShowLanguagesTask(LanguagesCallbackImpl parent, HashMap languageMap) {
        this.parent = parent;
        this.languageMap = languageMap;
    }

    @Override
    public void run() {
        SpannableString[] options;
        int index;

        parent.owner.languageMap = languageMap;
        // Sized from the map, so an empty map gives an empty list.
        options = new SpannableString[parent.owner.languageMap.size()];
        index = 0;
        for (String language : (Set<String>) parent.owner.languageMap.keySet()) {
            options[index] = new SpannableString(language);
            if(language.equals(parent.owner.currentLanguage)){
                // Only an exact match with currentLanguage is highlighted; with no match, no item
                // is.
                options[index].setSpan(new ForegroundColorSpan(Color.parseColor(SdkConstants.primaryColor)),
                        0, options[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ++index;
        }

        parent.builder.setItems(options, new LanguageClickListener(this, options));
        parent.builder.setNegativeButton("Cancel", new CancelLanguageListener(this));
        parent.owner.showDialogWithTitle(parent.builder, "Change Language", null);
    }
}
