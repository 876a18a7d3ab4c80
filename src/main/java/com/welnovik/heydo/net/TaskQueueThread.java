package com.welnovik.heydo.net;

import com.welnovik.heydo.tools.HdLog;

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
            while(!tasks.isEmpty()){
                Runnable task = tasks.getFirst();
                tasks.remove(task);
                if(task !=null){
                    HdLog.getInstance().i("execute the task");
                    task.run();
                }
            }
            HdLog.getInstance().i("the queue isempty wait");
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    public void addTask(Runnable task){
        HdLog.getInstance().i("addTask thread="+Thread.currentThread().getId());
        tasks.addFirst(task);
    }
}
