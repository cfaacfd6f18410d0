/*
 * Carries out one deep link. The URI's scheme must contain both a fixed SDK prefix and the
 * configured API key, the first path segment names the action, and the query parameters become a
 * string map. Goal, user attribute, user id, campaign trigger and restart actions are passed to
 * SdkCore or ABBI, and unknown actions do nothing. Any exception, such as a missing path segment,
 * is only logged.
 */
package abbi.io.abbisdk;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deep link task that performs actions based on deep link parameters
 */
public class DeepLinkTask implements Runnable {
    public final Intent intent;
    public final Uri uri;

    public DeepLinkTask(Uri uri, Intent intent) {
        this.uri = uri;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null) {
                    final String innerMethod = "WMDeepLink - ";
                    // Both checks are substring tests, so a scheme matches whenever the two
                    // strings appear anywhere in it.
                    if (scheme.contains("com.walkme") && scheme.contains(SdkConfig.getApiKey())) {
                        List<String> path = uri.getPathSegments();
                        // A URI with no path segments throws here and the outer catch logs it.
                        String method = path.get(0);
                        Map<String, String> data = new HashMap<>();
                        List<UrlQuerySanitizer.ParameterValuePair> queries = null;
                        if (uri.getQuery() != null) {
                            // Parameters are parsed from the intent's full data string, and a
                            // repeated parameter name keeps its last value in the map.
                            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(intent.getDataString());
                            queries = urlQuerySanitizer.getParameterList();
                            for (int i = 0; i < queries.size(); i++) {
                                data.put(queries.get(i).mParameter, queries.get(i).mValue);
                            }
                        }
                        switch (method) {
                            case "send_goal":
                                SdkLogger.info(innerMethod + method);
                                // The goal name is the second path segment, and the parsed
                                // parameters go with it as goal data.
                                String goal = path.get(1);
                                SdkCore.sendGoal(goal,data,"API");
                                break;
                            case "set_user_attribute":
                                SdkLogger.info(innerMethod + method);
                                ABBI.setUserAttributes(data);
                                break;
                            case "set_private_user_attribute":
                                SdkLogger.info(innerMethod + method);
                                ABBI.setPrivateUserAttributes(data);
                                break;
                            case "set_user_id":
                                SdkLogger.info(innerMethod + method);
                                String user_id = path.get(1);
                                ABBI.setUserId(user_id);
                                break;
                            case "trigger_campaign":
                                SdkLogger.info(innerMethod + method);
                                String campaignId = path.get(1);
                                // With any query present, only the first parameter's value is
                                // passed, whatever its name; for example, trigger_campaign/42?x=1
                                // triggers campaign 42 with "1".
                                if (queries == null) {
                                    ABBI.trigger(campaignId);
                                } else {
                                    ABBI.trigger(campaignId, queries.get(0).mValue);
                                }
                                break;
                            case "restart_sdk":
                                SdkLogger.info(innerMethod + method);
                                SdkCore.restartSdk(true);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
