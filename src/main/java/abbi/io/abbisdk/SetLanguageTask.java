/*
 * Changes the SDK language from the queue and restarts the SDK so the app data is fetched again.
 * The new value is kept both in UserData and in PromoStorage under WalkMeUser.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

public class SetLanguageTask implements Runnable {
    public final String language;

    public SetLanguageTask(String language){
        this.language = language;
    }

    @Override
    public void run() {
        if(SdkCore.isStopped()) return;

        SdkLogger.info("ABBI_SDK | setLanguage : " + language);
        String lan = UserData.getInstance().getLanguage();
        // null and empty count as equal. Old null with new "" changes nothing, while old "en" with
        // new "fr" stores the value and restarts.
        if (((TextUtils.isEmpty(language) && TextUtils.isEmpty(lan)) || (lan != null && lan.equals(language)))) {
            SdkLogger.debug("setLanguage was called with the same language " + language);
        } else {
            UserData.getInstance().setLanguage(language);
            PromoStorage.getInstance().putValue("WalkMeUser", "language", (Object) language);
                // Passing false skips the 30-second age check, but restartSdk still refuses before
                // the first start or after a stop.
                SdkCore.restartSdk(false);
        }
    }
}
