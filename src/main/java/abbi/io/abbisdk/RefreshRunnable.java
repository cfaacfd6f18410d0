/*
 * Calls the owning fragment's refreshView, so that the refresh can be posted to a Handler.
 */
package abbi.io.abbisdk;

public class RefreshRunnable implements Runnable {

    public final SearchResultsFragment owner;

    public RefreshRunnable(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refreshView();
    }
}
