/*
 * Handles a pick in the language list. The chosen label is looked up in the owner's language map
 * to get the pending language value, and the label becomes the current language. When a value is
 * found, its translation map is fetched, and LanguageFetchCallback reloads the campaign.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;
import android.text.SpannableString;

class LanguageClickListener implements DialogInterface.OnClickListener {
    private final SpannableString[] items;
    /**
     * Package-visible so LanguageFetchCallback can walk back to the preview screen.
     */
    final ShowLanguagesTask parent;

    LanguageClickListener(ShowLanguagesTask parent, SpannableString[] items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (parent.parent.owner.languageMap != null) {
                // items is the same array the dialog shows, so which picks the label the user
                // tapped.
                parent.parent.owner.pendingLanguage = (String) parent.parent.owner.languageMap.get(items[which].toString());
                parent.parent.owner.currentLanguage = items[which].toString();
                if(parent.parent.owner.pendingLanguage != null){
                    EventManager.getInstance().fetchLanguageMap(null, parent.parent.owner.pendingLanguage, true, new LanguageFetchCallback(this));
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
