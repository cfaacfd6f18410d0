package example;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import abbi.io.abbisdk.ABBI;
import abbi.io.abbisdk.WMListeners;
import abbi.io.abbisdk.info.WMCampaignInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The host's part, and no more: the app's main screen starts the SDK with the app's key and its
 * backend URL (from example.properties, or the system property "backend.url"), sets the campaign
 * and analytics listeners, and lets the SDK run.
 */
public class ExampleActivity extends AppCompatActivity {
    /** What the listeners heard, in order, e.g. "presented 101" or "event session_started". */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Properties settings = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("example.properties")) {
            settings.load(in);
        } catch (Exception e) {
            Log.e("Example", "no example.properties", e);
        }
        String url = System.getProperty("backend.url", settings.getProperty("backend.url"));

        ABBI.setCampaignInfoListener(new ABBI.WMCampaignInfoListener() {
            @Override
            public void onCampaignAction(WMCampaignInfo info, String actionType, String[] actionArgs,
                                         ABBI.WMCampaignActionListener actionListener) {
                heard.add("action " + info.getCampaignId() + " " + actionType);
            }

            @Override
            public void onCampaignDismissed(WMCampaignInfo info) {
                heard.add("dismissed " + info.getCampaignId());
            }

            @Override
            public void onCampaignPresented(WMCampaignInfo info) {
                heard.add("presented " + info.getCampaignId());
            }
        });
        ABBI.setWMAnalyticsListener(new WMListeners.WMAnalyticsListener() {
            @Override
            public void onSendAnalyticsEvent(String type, JSONObject event) {
                heard.add("event " + type);
            }
        });
        // Started before super.onCreate so that the SDK sees this first screen being created.
        ABBI.start(settings.getProperty("app.key"), settings.getProperty("app.secret"), url, getApplication());

        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        Button login = new Button(this);
        login.setId(abbi.io.abbisdk.R.id.login_button);
        login.setText("Log in");
        layout.addView(login);
        setContentView(layout);
    }
}
