/*
 * Runs queued Runnables one after another, in the order they were added, on this thread. When the
 * queue is empty it sleeps 100 ms and checks again, until state is 's'.
 */
package com.welnovik.heydo.net;

import com.welnovik.heydo.tools.Logger;

import java.util.LinkedList;

public class TaskQueueThread extends Thread{
    /** 状态:初始态 */
    protected char state = 'i';
    private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    public TaskQueueThread(){

    }
    @Override
    public void run() {
        while(state!='s') {
            while(true){
                Runnable task;
                // The lock covers only the removal, so a long task never blocks callers of
                // addTask.
                synchronized (tasks) {
                    if(tasks.isEmpty()) break;
                    task = tasks.removeFirst();
                }
                // Null tasks are skipped.
                if(task !=null){
                    Logger.getInstance().info("execute the task");
                    task.run();
                }
            }
            Logger.getInstance().info("the queue isempty wait");
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    public void addTask(Runnable task){
        Logger.getInstance().info("addTask thread="+Thread.currentThread().getId());
        synchronized (tasks) {
            tasks.addLast(task);
        }
    }
}
