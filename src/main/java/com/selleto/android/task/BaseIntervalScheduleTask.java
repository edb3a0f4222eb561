package com.selleto.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selleto.android.SelletoLogger;

/**
 * Interval schedule task base class
 */
public abstract class BaseIntervalScheduleTask {

    private static final String[] constants;

    private Context context;

    private final String counterKey = constants[1];

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String taskKey = constants[0];

    private boolean runFirst = false;

    /**
     * Constructor
     *
     * @param context  the app context, used to obtain {@link SharedPreferences} and store information
     * @param taskName the name of the task which is used as the base key inside preferences
     */
    public BaseIntervalScheduleTask(Context context, String taskName) {
        boolean wasPaused = BaseDateTimeScheduleTask.paused;

        taskKey = taskName.toUpperCase() + taskKey;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        if (wasPaused) {
            SelletoLogger.flag = !SelletoLogger.flag;
        }
    }

    /**
     * Execute this task
     */
    public void execute() {
        boolean flag = BaseDateTimeScheduleTask.paused;
        int value = runFirst ? 1 : 0;

        if (!flag) {
            // the first run is always performed when requested
            if (runFirst && getCount() == 0) {
                incrementCount();
                doTask();
                return;
            }

            value = getCount();
            if (value >= Integer.MAX_VALUE) {
                resetCount();
            }
            incrementCount();
            value = canDoTask() ? 1 : 0;
        }

        if (value != 0) {
            doTask();
            if (!flag) {
                return;
            }
        }

        while (flag) {
            doTask();
            if (!flag) {
                return;
            }
        }

        onNotYet();
    }

    /**
     * If true, a task can be performed
     *
     * @return true if a task can be performed
     */
    public boolean canDoTask() {
        return getCount() % getInterval() == 0;
    }

    /**
     * @return the app context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return retrieved interval, as int, using the {@link SharedPreferences} entry
     */
    public int getInterval() {
        return preferences.getInt(constants[2], 0);
    }

    /**
     * Use this to retrieve the preferences which store information about the scheduled task
     *
     * @return retrieved {@link SharedPreferences}
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Task performed when not the time to execute
     */
    public abstract void onNotYet();

    /**
     * Interval to do the task inside preferences is set.
     * For example if @interval is 5, then every fifth execution will trigger the task
     *
     * @param interval integer
     * @return instance of this call so {@link #execute()} can be called
     */
    public BaseIntervalScheduleTask doEvery(int interval) {
        storeInterval(interval);
        return this;
    }

    public BaseIntervalScheduleTask doFirst() {
        runFirst = true;
        return this;
    }

    public abstract void doTask();

    protected void resetCount() {
        setCount(0);
    }

    protected void setCount(int count) {
        if (count >= 0) {
            editor.putInt(taskKey, count).commit();
        }
    }

    protected int getCount() {
        return preferences.getInt(taskKey, 0);
    }

    protected void storeInterval(int interval) {
        int value;
        if (interval <= 0) {
            value = 0;
        } else {
            value = interval;
        }

        editor.putInt(constants[2], value).commit();
    }

    protected void incrementCount() {
        setCount(getCount() + 1);
    }

    static {
        // decodes the constants, stored as one packed string of length-prefixed chunks
        String[] values = new String[3];
        String packed = "";
        int chunkLength = 11;
        int start = 0;
        int count = 0;

        while (true) {
            char[] str = packed.substring(start, start + chunkLength).toCharArray();
            int position = 0;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 91;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 89;
                        break;
                    default:
                        key = 127;
                        break;
                }
                str[position] = (char) (str[position] ^ key);
                position++;
            } while (position < str.length);

            values[count++] = new String(str).intern();

            int next = start + chunkLength;
            if (next >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(next);
            start = next + 1;
        }

        constants = values;
    }

}
