package abbi.io.abbisdk;

/**
 * Which traffic a proxy gateway set through WMStartOptions carries: everything the SDK sends
 * through its network tasks, or only the analytics (stats) requests.
 */
public enum WMProxyOptionMode {
    WM_PROXY_OPTION_MODE_ALL,
    WM_PROXY_OPTION_MODE_ANALYTICS
}
