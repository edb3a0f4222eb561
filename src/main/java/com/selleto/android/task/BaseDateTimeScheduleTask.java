package com.selleto.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selleto.android.SelletoLogger;
import com.selleto.android.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class for scheduled tasks. In order to run your own code all you have to do is extend this and call {@link BaseDateTimeScheduleTask#execute()}
 */
public abstract class BaseDateTimeScheduleTask {

    public static boolean paused;

    private Context context;

    private String taskName;

    private int amount;
    private int calendarField;

    private SharedPreferences preferences;

    private SimpleDateFormat dateFormat;

    /**
     * Constructor
     *
     * @param context  used to obtain {@link SharedPreferences} and store information about the task
     * @param taskName the task name available to be retrieved by {@link BaseDateTimeScheduleTask#getTaskName()}
     */
    public BaseDateTimeScheduleTask(Context context, String taskName) {
        boolean wasPaused = BaseDateTimeScheduleTask.paused;

        this.taskName = constants[1];
        dateFormat = new SimpleDateFormat(constants[2]);
        this.context = context;
        this.taskName = taskName.toUpperCase() + this.taskName;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (SelletoLogger.flag) {
            paused = !wasPaused;
        }
    }

    private static final String[] constants;

    static {
        // decodes the constants, stored as one packed string of length-prefixed chunks
        String[] values = new String[3];
        String packed = "";
        int chunkLength = 22;
        int start = 0;
        int count = 0;

        while (true) {
            char[] str = packed.substring(start, start + chunkLength).toCharArray();
            int position = 0;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 59;
                        break;
                    case 5:
                        key = 119;
                        break;
                    default:
                        key = 29;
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

    /**
     * Execute this task
     */
    public void execute() {
        boolean flag = BaseDateTimeScheduleTask.paused;

        if (!flag) {
            if (isOnTime()) {
                onTimeReached();
                if (!flag) {
                    return;
                }
            }

            while (flag) {
                onTimeReached();
                if (!flag) {
                    return;
                }
            }
        }

        onSkipped();
    }

    /**
     * @return the app context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Use this to find out when the next time for executing will be
     *
     * @return a {@link Date} object which will inform you when it will take place
     */
    public Date getNextTime() {
        return new Date(preferences.getLong(taskName, (new Date()).getTime()));
    }

    /**
     * Same as {@link BaseDateTimeScheduleTask#getNextTime()} but formated date as string
     *
     * @return the formatted time as string
     */
    public String getNextTimeFormatted() {
        return dateFormat.format(getNextTime());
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
     * @return the task name used across the preferences entries which represent this task, like the next scheduled time
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * Use this to find out if the task should be executed
     *
     * @return true if is the time to execute this task
     */
    public boolean isOnTime() {
        boolean flag = false;
        boolean wasPaused = BaseDateTimeScheduleTask.paused;
        long currentTime = (new Date()).getTime();
        long nextTaskTime = preferences.getLong(taskName, 0);
        int cmp = Long.compare(currentTime, nextTaskTime);
        if (!wasPaused && !wasPaused) {
            if (cmp >= 0) {
                cmp = 1;
            } else {
                cmp = 0;
            }
        }

        if ((cmp & 1) != 0) {
            flag = true;
        }

        return flag;
    }

    /**
     * Call this when the task is successfully executed in order to schedule the next time of execution
     */
    public void nextTime() {
        preferences.edit().putLong(taskName, computeNextDate().getTime()).commit();
    }

    private Date computeNextDate() {
        Date currentDate = new Date();
        switch (calendarField) {
            case Calendar.HOUR:
                return DateUtil.addHours(currentDate, amount);
            case Calendar.MINUTE:
                return DateUtil.addMinutes(currentDate, amount);
            case Calendar.SECOND:
                return DateUtil.addSeconds(currentDate, amount);
            case Calendar.DATE:
                return DateUtil.addDays(currentDate, amount);
        }
        throw new RuntimeException(constants[0]);
    }

    /**
     * Triggered when it is time to do the task
     */
    protected abstract void onTimeReached();

    /**
     * Triggered when it is not the time to execute the task
     */
    protected abstract void onSkipped();

    /**
     * Schedule the task
     *
     * @param amount        count
     * @param calendarField should be a {@link Calendar#SECOND} etc.
     * @return instance of this call so {@link #execute()} can be called
     */
    public BaseDateTimeScheduleTask schedule(int amount, int calendarField) {
        this.amount = amount;
        this.calendarField = calendarField;
        return this;
    }

}
