/*
 * Timer task posted by HoldGestureDetector; when it fires it forwards to the detector's timeout
 * handling and logs any exception instead of letting it reach the looper.
 */
package abbi.io.abbisdk;

public class HoldTimeoutRunnable implements Runnable{
    public final HoldGestureDetector detector;
    public HoldTimeoutRunnable(HoldGestureDetector holdGestureDetector){
        this.detector = holdGestureDetector;
    }
    @Override
    public void run(){
        try {
            HoldGestureDetector.handleHoldTimeout(this.detector);
        }
        catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
