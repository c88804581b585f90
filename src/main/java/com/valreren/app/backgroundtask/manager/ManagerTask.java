package com.valreren.app.backgroundtask.manager;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p> Class that manage background task
 * <p>
 */

public class ManagerTask {

    /**
     * Tasks keyed by id, so at most one task per id is held at a time.
     */
    HashMap<String,BaseTask> tasks = new HashMap<String, BaseTask>();
    Long internalId = 0L;
    HashMap<String,Long> taskCache = new HashMap<String, Long>();
    HashMap<String,Long> lastTaskLaunch = new HashMap<String, Long>();

    /**
     * Maps task id to cache time in millis. An empty map makes every task count as expired.
     */
    HashMap<String,Long> tashCacheDescriptor = new HashMap<String,Long>(){
        {
            // Specify cache time of each task in millis
        }
    };


    /**
     * <p>
     *     It shows if the cache is expired or not. If it isn't in the cacheList it starts counting
     * </p>
     * @param task object to check
     * @return true if the cache is expired
     */
    private boolean cacheIsExpired(BaseTask task) {
        String taskId = task.getId();
        Long actCurrentTime = new Date().getTime();
        boolean cacheExpired = true;

        // Tasks without a cache time always count as expired, and no timestamp is stored for them.
        if (!tashCacheDescriptor.containsKey(taskId)) {
            // no cache time defined for this task
           return cacheExpired;
        }

        if (taskCache.containsKey(taskId)) {
            Long lastCacheTime = taskCache.get(taskId);
            cacheExpired = (actCurrentTime - lastCacheTime) > tashCacheDescriptor.get(taskId);
        }

        if (cacheExpired) {
            // An expired check restarts the cache window from now, even if the task is then not
            // added.
            taskCache.put(taskId,actCurrentTime);
        }
        return cacheExpired;
    }


    /**
     * It adds a new task if the cache is expired or the task has never been added
     * @param task
     */
    public void addTask(BaseTask task)  {
        // Ids "task_0" and "task_1" block every new task while they are held, so their finish must
        // reach finalize.
        if (tasks.containsKey("task_1") || tasks.containsKey("task_0")) {
            String error = "no se pueden añadir tareas mientras esta la sinzronizacion o instalacion  en marcha";
            Tools.logErrorMessage(error);
            return;
        }

        //Add task only if it doesn't exit or the cache is expired

        if (tasks.get(task.getId()) != null || !cacheIsExpired(task)) {
           // task already added. its cache hasn't expired yet. ignore request
        } else {
            // Internal ids rise by one per accepted task, starting at 0.
            task.setManager(this,this.internalId++);
            tasks.put(task.getId(), task);
        }
    }


    public void cancelTask(String taskId) {
        BaseTask task = tasks.get(taskId);
        if (task != null) {
            // false lets a running doInBackground finish; the task is removed from the map
            // straight away either way.
            task.cancel(false);
            this.finalize(task);
        }
    }

    /**
     * Removes this task from the task list
     * @param task
     */
    public void finalize(BaseTask task) {
        if (tasks.get(task.getId()) != null) {
            // la tarea esta en la lista, hay que eliminarla
            tasks.remove(task.getId());
        }
    }

    public BaseTask getRunningTask() {
        if (this.tasks.size() > 0) {
            // HashMap order is unspecified, so with several tasks the "running" one returned is
            // arbitrary.
            String[] keys = this.tasks.keySet().toArray(new String[this.tasks.size()]);
            return this.tasks.get(keys[0]);
        }
        return null;
    }


    /**
     * It converts tasks HashMap into arraylist
     *
     * @return arraylist with tasks
     */
    public ArrayList getTasks() {
        ArrayList r = new ArrayList();
        for (Map.Entry<String, BaseTask> entry : tasks.entrySet()) {
            r.add(entry.getValue());
        }
        return r;
    }

    public Long lastTimeTaskLaunch(String task) {
        if (lastTaskLaunch.containsKey(task)) {
            return lastTaskLaunch.get(task);
        } else {
            return null;
        }
    }

    /**
     * Only PENDING tasks start, so calling launch again skips tasks that are already running or
     * finished.
     */
    public void launch() {
        for (Map.Entry<String, BaseTask> entry : tasks.entrySet()) {
            if (entry.getValue().getStatus().equals(AsyncTask.Status.PENDING)) {
                entry.getValue().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                lastTaskLaunch.put(entry.getValue().getId(),new Date().getTime());
            }
        }
    }

    /***
     * check if the time is superior at relaunch time
     * @param task
     * @param atLeastTime
     * @return
     */
    public boolean passTimeForRelaunch(String task, long atLeastTime) {
        Long lastTime = this.lastTimeTaskLaunch(task);
        Date date= new Date();

        // A task that never launched always passes. For example, launched 5000 ms ago with
        // atLeastTime 3000 gives true.
        if (lastTime == null || date.getTime()-lastTime > atLeastTime) {
            return true;
        } else {
            return false;
        }
    }

}
