/*
 * Start-only service that handles one library action per start command on the main thread, then
 * stops for that start id. Topic sync, identify and installation actions run a task from
 * TaskFactory with the intent's extras.
 */
package com.selleto.android.measurement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selleto.android.Selleto;
import com.selleto.android.SelletoProperties;
import com.selleto.android.task.TaskFactory;

/**
 * Carries out the actions {@link Selleto} starts it with, away from the caller's screen.
 */
public class MeasurementService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Selleto selleto = Selleto.getInstance();
        String action = intent == null ? null : intent.getAction();
        // Without a Selleto instance or an action, nothing runs, but the service still stops.
        if (selleto != null && action != null) {
            SelletoProperties properties = SelletoProperties.with(this);
            if (action.equals(Selleto.actionStart)) {
                selleto.syncSubcribedMessageTopics(false);
            } else if (action.equals(Selleto.actionSyncTopics)) {
                selleto.subcribeMessageTopics(null);
                // TaskFactory returns InstallTrackingTask for every action except campaign
                // install, so this action and identify both run that task.
                TaskFactory.get().createTask(this, action).doTask(intent.getExtras());
                properties.setSubcribedTopicsUpdate(false);
            } else if (action.equals(Selleto.actionIdentify)) {
                if (!properties.isIdentifyTracked()) {
                    TaskFactory.get().createTask(this, action).doTask(intent.getExtras());
                    // The saved flag makes identify run once; later identify starts skip the task.
                    properties.setIdentifyState(true);
                }
            } else if (action.equals(Selleto.actionInstallation) || action.equals(Selleto.actionCampaignInstall)) {
                TaskFactory.get().createTask(this, action).doTask(intent.getExtras());
            }
        }
        // stopSelf(startId) stops only if no newer start has arrived, so a queued command is not
        // cut off.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
