/*
 * Actions the settings list can trigger from its header and row buttons.
 */
package abbi.io.abbisdk;

public interface SettingsActionListener {
    void onTrackLogs();

    void onSync();

    void onHeaderClick();

    void onSendLogs();
}
