package abbi.io.abbisdk;

/**
 * Rule runtime state - holds a url or a special purpose url, a timestamp,
 * a start value, an end bound and a position that advances along the chain
 *
 */

public class RuleState {
    public int start;
    public int end;            // bound for the position
    public String url;         // url or special code (abbi://maybe/...)
    public int position;       // advanced by advance()
    public long timestamp;

    public RuleState(int start, int end) {
        this.start = start;
        this.end = end;
    }
    /**
     * Start and end of -1 mark a state with no bounds.
     */
    public RuleState() {
        start = -1;
        end = -1;
    }

    public String getUrl() {
        return url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStart() {
        return start;
    }

    // moves to the next item in the chain
    public void advance() {
        position++;
    }

    public boolean isTerminal() {
        if (position < (end-1) && (url == null || !url.equals("abbi://never") && !url.equals("abbi://maybe"))) {
            return false;
        }
        return true;
    }
}
