/*
 * Records a named goal through GoalsManager on the SDK queue, unless stopSdk ran before the task.
 */
package abbi.io.abbisdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SendGoalTask implements Runnable {
    public final String goalName;
    public final Map goalParams;
    public final String goalValue;

    public SendGoalTask(final String goalName, final Map goalParams, final String goalValue){
        this.goalName = goalName;
        this.goalParams = goalParams;
        this.goalValue = goalValue;
    }

    @Override
    public void run() {
        if(SdkCore.isStopped()) return;

        // A null or empty name is rejected, with both an Android error log and an SDK log.
        if (goalName == null || goalName.isEmpty()) {
            Log.e(ABBI.class.getName(), "ABBI_SDK | Error | Can't send empty goal");
            SdkLogger.info("ABBI_SDK | Error | Can't send empty goal");
            return;
        }

        SdkLogger.info("ABBI_SDK | Send goal with name: " + goalName );
        // A null params map is replaced with an empty HashMap, so the goals manager always
        // receives a map.
        GoalsManager.getInstance().recordGoalEvent(goalName, goalParams == null ? new HashMap(): goalParams, goalValue);
    }
}
