/*
 * Worker thread that animates one segment of a round progress view by stepping its arc toward the
 * angle that matches the view's current progress. requestDraw starts the thread on first use and
 * later wakes it or flags a pending redraw; between draws the thread waits on its own monitor, and
 * stopDrawing ends the loop. The angle arrays remember where the last animation ended, so each
 * draw starts from the angle drawn before.
 */
package com.welnovik.heydo.progress;

import android.util.Log;

import com.welnovik.heydo.view.ViewDroptRoundProgressBar;

public class RoundProgressThread extends Thread
{
        private final String logTag = "MainActivity";
        //当前线程状态，i代表初始，r代表请求绘制，w代表线程锁，s代表停止线程
        private volatile char state = 'i';
        //绘制过程中收到的新请求
        private boolean redrawPending;

        //保存结束角度和最新的结束角度，分别用于记录最新动画的结束角度和下一个动画的开始角度
        private int[] endAngles, lastEndAngles;

        //对应的view
        private ViewDroptRoundProgressBar progressBar;

        //最大值，最小步数
        private int maxValue;
        int minStep = 13;

        //输出延时
        private long sleepMillis = 50;
        /**
         * Index into the angle arrays used by this thread; the constructor sizes both arrays to
         * position plus one so this index exists.
         */
        private int position;



    public RoundProgressThread(ViewDroptRoundProgressBar view,int i) {
            this.position = i;
            this.progressBar = view;
            endAngles = new int[i+1];
            lastEndAngles = new int[i+1];
    }

    /**
     * Loops until the state is 's', doing work only in 'r'. After a draw it either consumes a
     * pending redraw and draws again at once, or switches to 'w' and waits until requestDraw or
     * stopDrawing notifies it.
     */
    public void run() {
        while (state != 's') {
            if (position==2){
                Log.d("MainActivity", "run state:"+state+" pos:"+position);
            }
            switch (state) {
                case 'r':
                    drawProgress();
                    if (position==2){
                        Log.d("MainActivity", "drawProgress is called!");
                    }
                    synchronized (this) {
                        try {
                            if (redrawPending) {
                                redrawPending = false;
                            } else if (state != 's') {
                                state = 'w';
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

        private void drawProgress() {
        maxValue = progressBar.getMax();
        if (maxValue == 0) endAngles[position] = 0;
        else {
            // The cast applies to the progress alone before multiplying: progress 25 of max 100
            // gives 25 * 360 / 100 = 90 degrees, and progress 1 of 100 gives 3, which the minimum
            // rule raises to 14.
            endAngles[position] = (int) progressBar.getProgress() * 360 / maxValue;
            //确保有进度时最少角度为最小步数
            if (progressBar.getProgress() > 0 && endAngles[position] < minStep) endAngles[position] = minStep + 1;
        }
        if (position==2){
            Log.d("MainActivity", "max:"+maxValue+" progress:"+progressBar.getProgress()+" pos:"+position+" lastEndAngle:"+lastEndAngles[position]+" endAngle:"+endAngles[position]);
        }
        // Steps by minStep from the last angle, sleeping sleepMillis between frames: from 0 to 90
        // with the default 13 it draws 13, 26, 39, 52, 65 and 78, then 90.
        if (lastEndAngles[position] != endAngles[position]) {
            int rate = 1;   //系数
            if (endAngles[position] - lastEndAngles[position] > 0) {     //进度增大
                while (lastEndAngles[position] + minStep * rate < endAngles[position]) {
                    progressBar.setArc(-90, lastEndAngles[position] + minStep * rate);
                    rate++;
                    try {
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {    //进度减小
                while (lastEndAngles[position] - minStep * rate > endAngles[position]) {
                    progressBar.setArc(-90, lastEndAngles[position] - minStep * rate);
                    rate++;
                    try {
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This set is outside the loops, so the exact target is drawn even when it is not a
            // whole number of steps away.
            progressBar.setArc(-90, endAngles[position]);
            // Saved so the next draw animates from here; reset zeroes both angles so the next draw
            // starts from an empty ring.
            lastEndAngles[position] = endAngles[position];
        }
    }


    /**
     * Requests drawing the current progress; starts the thread on the first call.
     */
    public void requestDraw() {
        // The three checks run in sequence. 'i' starts the thread only once, because the state
        // leaves 'i' straight away. 'w' notifies and then sets 'r' while still holding the lock,
        // so the woken thread sees 'r' when it gets the monitor back. In 's' nothing happens.
        synchronized (this) {
            if (state == 'r') {
                redrawPending = true;
            }
            if (state == 'i') {
                state = 'r';
                start();
            }
            if (state == 'w') {
                synchronized (this) {
                    notify();
                    state = 'r';
                }
            }
        }

    }

        /**
         * Copies the current progress onto the new view before swapping, so the next draw animates
         * the new view from the same value.
         */
        public void setProgressBar(ViewDroptRoundProgressBar view) {
            view.setProgress(progressBar.getProgress());
            progressBar=view;
    }

        /**
         * The notify wakes a waiting thread so it sees 's' and leaves the run loop; requestDraw
         * only starts the thread from 'i', so it cannot restart it.
         */
        public void stopDrawing() {
        synchronized (this) {
            state = 's';
            notify();
        }
    }

        public void setEndAngle(int endAngle,int position) {
        this.endAngles[position] = endAngle;
    }

        public void setLastEndAngle(int lastEndAngle,int position) {
        this.lastEndAngles[position] = lastEndAngle;
    }

        public void reset() { 
        this.lastEndAngles[position] = 0;
        this.endAngles[position] = 0;
    }

        /**
         * Changes both the step size and the smallest non-zero angle used by drawProgress.
         */
        public void setMinStep(int minStep) {
        this.minStep = minStep;
    }
}
