package com.valreren.app.backgroundtask.manager.task;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.utils.Tools;

import java.util.Date;

/**
 * <p> Representation of the background task
 * <p>
 *
 * @see AsyncTask
 */


public abstract class BaseTask extends AsyncTask {
    Long startTime;
    Long endTime;


    private ManagerTask manager;

    Long internalId;
    String id;

    public void setManager(ManagerTask managerTask, Long internalId) {
        this.manager = managerTask;
        this.internalId = internalId;
    }

    /**
     * Intializing taskId
     *
     * @param taskId
     */
    protected BaseTask(String taskId) {
        this.id = taskId;
    }

    /**
     * Specifies thta the execution has ended
     *
     * @param o Returned data for the task
     */
    @Override
    protected void onPostExecute(Object o) {
        // Removing itself from the manager frees its id so a task with that id can be added again.
        if (this.manager == null) {
            String error = "la tarea (" + this.getId() +") " + this.getClass() + " no esta controlada por el managerTask";
            Tools.logErrorMessage(error);
        } else {
            this.manager.finalize(this);
        }


        this.endTime = new Date().getTime();
        // startTime is set in onPreExecute; if that step never ran, the unboxing here throws
        // NullPointerException.
        long mills = this.endTime - this.startTime;
        // Integer division truncates, e.g. 2999 ms logs 2 seconds.
        Long secs =  mills / 1000;

        String finish_mm = "task %s is finished -> %s seconds";
        finish_mm = String.format(finish_mm,this.getId(),secs);
        Tools.logMessage(finish_mm);
    }


    /**
     * @return current progress of the task
     */
    public abstract int getProgress();


    @Override
    protected void onPreExecute() {
        this.startTime = new Date().getTime();
        String init_mm = "task %s is started";
        init_mm = String.format(init_mm,this.getId());
        Tools.logMessage(init_mm);
    }

    /**
     * @return time in milliseconds used in the current task
     */
    public Long currentTime() {
        // Before onPreExecute sets startTime, this throws NullPointerException.
        return ((new Date()).getTime() - this.startTime);
    }


    /**
     * @return time in second used in the current task
     */
    public Long currentTimeSeconds() {
        return (currentTime()) / 1000;
    }

    /***
     *
     * @return the name of this task
     */
    public String getTaskName() {
        return this.getId();
    }

    public String getId() {
        return id;
    }

    public Long getInternalId() {
        return internalId;
    }

    /**
     * Changing the id after the task was added leaves the manager's map keyed by the old id, so
     * finalize would no longer remove it.
     */
    public void setId(String id) {
        this.id = id;
    }
}
