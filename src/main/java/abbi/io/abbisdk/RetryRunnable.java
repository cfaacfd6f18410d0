/*
 * Delayed task that calls RetryableTask.retry again, giving the retry loop its next attempt.
 */
package abbi.io.abbisdk;

public class RetryRunnable implements Runnable {
    public final RetryableTask owner;
    public RetryRunnable(RetryableTask owner){
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.retry();
    }
}
