/*
 * Puts one key and value into the session's private attribute map from the SDK queue. There is no
 * stopped check, and a repeated key replaces the earlier value.
 */
package abbi.io.abbisdk;

public class SetPrivateAttributeTask implements Runnable{
    public final String key;
    public final Object value;

    public SetPrivateAttributeTask(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        UserData.getInstance().getSessionData().getAttributes().put(key, value);
    }
}
