/*
 * Requests another asynchronous view scan from its mapper when run.
 */
package abbi.io.abbisdk;

public class DelayedRefresh implements Runnable {
    public final CaptureViewsMapper mapper;
    public DelayedRefresh(CaptureViewsMapper mapper) { this.mapper = mapper; }
    @Override
    public void run() {
        CaptureViewsMapper.triggerRefresh(mapper);
    }
}
