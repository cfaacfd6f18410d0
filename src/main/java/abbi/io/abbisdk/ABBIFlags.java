package abbi.io.abbisdk;

/**
 * Start mode passed to ABBI.start or WMStartOptions.setApplicationType; getValue is the code that
 * SdkCore.applyInternalMode handles (QA and staging hosts, SDK logs, debug mode). PRODUCTION
 * carries a code that mode leaves as it is.
 */
public enum ABBIFlags {
    PRODUCTION(-1),
    QA(0),
    STAGING(1111),
    LOGS(1739),
    DEBUG(1578);

    public final int value;

    ABBIFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
