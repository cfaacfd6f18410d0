/*
 * Signs in, chooses element capture and taps the login button once the SDK's capture listener sits
 * on it, then checks that one POST capture of category element for login_button on ExampleActivity
 * reached the backend and the menu is back.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;

/** C15: NEW CAPTURE, "Capture Element", then a tap on the app's element. */
public class CaptureElementTest extends CaptureAdminBase {

    @Test
    public void c15SavesTheTappedElementAndReturnsToTheMenu() {
        signIn();
        menu("NEW CAPTURE");
        choose("Capture Element");
        Button login = host.findViewById(R.id.login_button);
        // The tap is only sent after the button's touch listener has become the
        // CaptureViewsMapper.
        assertTrue(runUntil(() -> ViewUtils.getTouchListener(login) instanceof CaptureViewsMapper, 5000));
        tap(login, 5, 5);

        assertTrue(runUntil(() -> !received("captures").isEmpty(), 5000));
        String capture = received("captures").get(0);
        assertTrue(capture, capture.contains("\"method\":\"POST\"") && capture.contains("\"category\":\"element\"")
                && capture.contains("login_button") && capture.contains("\"screen\":\"ExampleActivity\""));
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 3000));
    }
}
