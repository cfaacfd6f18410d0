// Stand-in for the loader of the "wd_vars" plugin: the user variables come from the Workday host
// app, whose API is not part of this project and is named nowhere in it. This loader therefore
// never becomes ready, so RetryableTask gives up after its retries without a result, as it does
// for the Salesforce loader when the Salesforce SDK is absent.
package abbi.io.abbisdk;

public class WorkdayMenuLoader extends RetryableTask {

    public WorkdayMenuLoader(String[] fields, JsonCallback callback) {
        super(fields, callback);
    }

    @Override
    public void request() {
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
