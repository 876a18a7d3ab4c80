/*
 * Runs a background thread that gathers raw Bluetooth bytes in a queue, cuts out frames that start
 * with 'T' and end with 'S', decodes them and posts the results to a Handler as Message objects
 * keyed by a what code. addMessagePackage appends bytes and signals the inner condition; run takes
 * one frame at a time under the inner lock and waits on that condition when no complete frame is
 * buffered. For each frame, parseMessage first signals the outer condition shared with the caller,
 * then wraps the frame by its index and posts it, together with a text copy under
 * BleConstant.MSG_DEBUG_MESSAGE. Drinking and warning record indexes are also saved through the
 * SharedPreferences editor. After cancel the loop ends, and a new instance is needed to parse
 * again.
 */
package com.welnovik.heydo.bluetooth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnovik.heydo.bluetooth.message.BleMessage;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 子线程：用于接收与解析蓝牙模块回传回来的数据信息,该线程类会不断从蓝牙消息缓冲队列中获取数据，并对蓝牙数据完成解析
 * 该线程会不断的从消息队列中循环读取数据，将有效数据转换为 BleMessage 类型并以广播形式发送
 * 该线程分为命令响应阶段和数据解析两阶段，分别由2把锁进行控制
 * 使用时须实例化并调用start()方法来启动线程
 */
public class BleParseMsgThread extends Thread {
    /**日志TAG*/
    private static final String TAG = "BleParseMsg";
    /** 接口层与线程层通讯锁 */
    private Lock mOuterLock;
    /** 接口层与线程层通讯锁条件 */
    private Condition mOuterCondition;
    /** 线程层内部使用的锁 */
    private Lock mInnerLock = new ReentrantLock();
    /** 线程层内部使用的锁条件 */
    private Condition mInnerCondition = mInnerLock.newCondition();
    /** 缓存解析到的参数*/
    private SharedPreferences.Editor mEditor;
    /** 线程是否运行的标志位*/
    private volatile boolean mIsRun;
    /** 数据队列，接收的蓝牙数据暂时存放在该队列中 */
    private BleUtil.BleQueue mQueue;
    /** Broadcast的Handler*/
    private Handler mHandler;

    /**
     * 初始化线程并创建数据队列
     * @param outerLock 接口层与线程层通讯锁
     * @param outerCondition 接口层与线程层通讯锁条件
     * @param editor 用于缓存数据使用
     * @param handler 用于发送广播的Handler
     */
    public BleParseMsgThread(Handler handler,SharedPreferences.Editor editor,Lock outerLock,Condition outerCondition) {
        // The outer lock and condition are shared with the caller: a thread waiting on
        // outerCondition is woken once for every frame that parseMessage receives.
        this.mOuterLock = outerLock;
        this.mOuterCondition = outerCondition;
        this.mEditor = editor;
        this.mHandler = handler;
        // Each thread owns its queue. It is created here and destroyed by cancel.
        this.mQueue = new BleUtil.BleQueue(4096);
        // The flag is set before start() so that run enters its loop. It is volatile so that a
        // value written by cancel on another thread is seen by the loop test.
        this.mIsRun = true;
        Log.i(TAG, "We are running the BleParseMsg thread.");
    }

    /**
     * 将message添加到队列中，并唤醒线程，准备开始解析数据
     * @param message 要封装的蓝牙回传参数
     */
    public void addMessagePackage(byte [] message){
        // A null package is only logged. Nothing is queued and the parser is not woken.
        if(message == null){
            Log.i(TAG, "The message is null!");
        }else{
            // The bytes are queued before the signal, so a parser woken by it finds them when it
            // reads the buffer.
            mQueue.addElement(message);
            //将message添加到队列中，并唤醒线程，准备开始解析数据
            mInnerLock.lock();
            mInnerCondition.signalAll();
            mInnerLock.unlock();
        }
    }

    @Override
    public void run() {
        while(mIsRun){
            // The buffer is read under the inner lock, so a package added after this read signals
            // only once the thread waits, and its wake-up is not lost.
            mInnerLock.lock();
            // At most one frame is taken per pass. The result is null when no complete 'T'…'S'
            // frame is buffered, so a package holding several frames is drained over several
            // passes without waiting.
            byte[] message = getMessageFromBuffer();
            if(message != null){
                // The lock is released before parsing, so addMessagePackage can queue and signal
                // new data while a frame is being handled. Otherwise producers would block for the
                // whole parse.
                mInnerLock.unlock();
                parseMessage(message);
            }else{
                //阻塞
                try {
                    Log.i(TAG, "We're waiting the message.");
                    // The flag is checked again under the lock that cancel also takes. If cancel
                    // ran first, the thread skips the wait; if cancel runs later, its signalAll
                    // wakes this await.
                    if(mIsRun) mInnerCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.i(TAG, "await() is fails.");
                }
                mInnerLock.unlock();
            }
        }
    }

    /**
     * 取消线程，注意取消后，线程无法被重新启动，只能重新创建
     */
    public void cancel(){
        // The flag is cleared and the signal sent under the inner lock, so the parser either sees
        // false before it would wait, or is already waiting and is woken.
        mInnerLock.lock();
        this.mIsRun = false;
        mInnerCondition.signalAll();
        mInnerLock.unlock();
        // The queue is destroyed only after the loop has been told to stop.
        mQueue.destroy();
        Log.i(TAG, "We have stoped the BleParseMsg thread.");
    }

    /**
     * 开始解析Message,并以广播形式发出
     * @param msg 要解析的Message
     */
    private void parseMessage(byte[] msg) {
        if (msg == null) {
            Log.w(TAG, "The message to parse is null");
        }else{
            //解锁，通知接口层已收到命令
            mOuterLock.lock();
            mOuterCondition.signalAll();
            Log.i(TAG, "I get the command,Unlock.");
            mOuterLock.unlock();

            // A frame with isRight false produces only the debug text broadcast. A valid frame
            // also gets its debug text here, before the switch adds its own posts.
            BleUtil.BleMessage message = new BleMessage(msg);
            if(!message.isRight){
                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
            }else{
                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                // The index picks the wrapper type and the what code. These codes do not always
                // equal the index: index 1 is posted as 8, 7 as 10 and 16 as 12, and index 42 is
                // posted under 24.
                switch(message.index){
                    case BleConstant.CMD_STATUS:
                        message = new BleProtocol.StatusMessage(message);
                        broadcastUpdate(0, message);
                        Log.i(TAG, "Parsed Message: Current Staus1");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 1:
                        message = new BleUtil.BleCurrentStaus2(message);
                        broadcastUpdate(8, message);
                        Log.i(TAG, "Parsed Message: Current Staus2");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_LATEST_RECORD:
                        // The drinking record is parsed twice from the same frame:
                        // DrinkRecordMessage is posted, and BleDrinkingRecord supplies the debug
                        // text and the currentIndex saved under the "BleDR" key.
                        BleUtil.BleDrinkingRecord bleDR = new BleUtil.BleDrinkingRecord(message);
                        broadcastUpdate(5, new BleProtocol.DrinkRecordMessage(message));
                        Log.i(TAG, "Parsed Message: Drinking Record");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, bleDR.toString());
                        writeIndexOfRecord(bleDR.currentIndex, 1);
                        break;
                    case BleConstant.CMD_LATEST_TOUCH_RECORD:
                        message = new BleUtil.TouchRecord(message);
                        broadcastUpdate(14, message);
                        Log.i(TAG, "Parsed Message: ID_GET_LATEST_LID_STATE");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 7:
                        // The warning record is posted as is, and its currentIndex is saved under
                        // the "BleWNR" key.
                        BleUtil.BleWarningRecord bleWR = new BleUtil.BleWarningRecord(message);
                        broadcastUpdate(10, bleWR);
                        Log.i(TAG, "Parsed Message: Warning Record");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, bleWR.toString());
                        writeIndexOfRecord(bleWR.currentIndex, 2);
                        break;
                    case 16:
                        message = new BleUtil.BleFactoryMode(message);
                        broadcastUpdate(12,message);
                        Log.i(TAG, "Parsed Message: Factory mode");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 17:
                        BleUtil.BleWrtImg bwi = new BleUtil.BleWrtImg(message);
                        // For image writes, only a failed write is posted, with imgIndex in arg1
                        // and no obj. A successful write produces only the debug text. Index 20
                        // uses code 23 and index 30 uses code 16 in the same way.
                        if(!bwi.isSuccess){
                            broadcastUpdate(13, bwi.imgIndex);
                        }
                        Log.i(TAG, "Parsed Message: write image32");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, bwi.toString());
                        break;
                    case 19:
                        message = new BleUtil.BleImgCrc(message);
                        broadcastUpdate(15,message);
                        Log.i(TAG, "Parsed Message: Image Crc");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 20:
                        bwi = new BleUtil.BleWrtImg(message);
                        if(!bwi.isSuccess){
                            broadcastUpdate(23, bwi.imgIndex);
                        }
                        Log.i(TAG, "Parsed Message: write image64");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, bwi.toString());
                        break;
                    case 30:
                        bwi = new BleUtil.BleWrtImg(message);
                        if(!bwi.isSuccess){
                            broadcastUpdate(16, bwi.imgIndex);
                        }
                        Log.i(TAG, "Parsed Message: write image64");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, bwi.toString());
                        break;
                    case 32:
                        if((message.data!=null)&&(message.data.length==2)&&(message.data[0]==0)&&(message.data[1]==0)){
                            broadcastUpdate(17, 1);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "Reset Password: true");
                        }else{
                            broadcastUpdate(17, 0);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "Reset Password: false");
                        }
                        Log.i(TAG, "Parsed Message: reset password");
                        break;
                    case 33:
                        // Success (arg1 = 1) requires data to be exactly two zero bytes. Null
                        // data, any other length or any non-zero byte reports 0. Cases 32, 35, 36
                        // and 37 follow the same rule.
                        if((message!=null)&&(message.data!=null)&&(message.data.length==2)){
                            if((message.data[0]==0)&&(message.data[1]==0)){
                                broadcastUpdate(18, 1);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "change mode: true");
                            }else{
                                broadcastUpdate(18, 0);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "change mode: false");
                            }
                        }else{
                            broadcastUpdate(18, 0);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "change mode: false");
                        }
                        Log.i(TAG, "Parsed Message: change mode");
                        break;
                    // The frame is wrapped again as a plain BleMessage and posted under 34.
                    // Indexes 42, 46, 47 and CMD_PREPARE_FILE_TRANSFER are handled the same way
                    // under their own codes.
                    case BleConstant.CMD_CUSTOM_UI:
                        message = new BleMessage(message);
                        broadcastUpdate(34,message);
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 35:
                        if((message!=null)&&(message.data!=null)&&(message.data.length==2)){
                            if((message.data[0]==0)&&(message.data[1]==0)){
                                broadcastUpdate(20, 1);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "rename: true");
                            }else{
                                broadcastUpdate(20, 0);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "rename: false");
                            }
                        }else{
                            broadcastUpdate(20, 0);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "rename: false");
                        }
                        Log.i(TAG, "Parsed Message: rename");
                        break;
                    case 36:
                        if((message!=null)&&(message.data!=null)&&(message.data.length==2)){
                            if((message.data[0]==0)&&(message.data[1]==0)){
                                broadcastUpdate(21, 1);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "high level: true");
                            }else{
                                broadcastUpdate(21, 0);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "high level: false");
                            }
                        }else{
                            broadcastUpdate(21, 0);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "high level: false");
                        }
                        Log.i(TAG, "Parsed Message: high level");
                        break;
                    case 37:
                        if((message!=null)&&(message.data!=null)&&(message.data.length==2)){
                            if((message.data[0]==0)&&(message.data[1]==0)){
                                broadcastUpdate(22, 1);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "words: true");
                            }else{
                                broadcastUpdate(22, 0);
                                broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "words: false");
                            }
                        }else{
                            broadcastUpdate(22, 0);
                            broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, "words: false");
                        }
                        Log.i(TAG, "Parsed Message: words");
                        break;
                    case BleConstant.CMD_NO_DISTURBING:
                        message = new BleMessage(message);
                        broadcastUpdate(24,message);
                        Log.i(TAG, "Parsed Message: Current Staus1");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_HARD_VERSION:
                        message = new BleProtocol.HardVersionMessage(message);
                        broadcastUpdate(41, message);
                        Log.i(TAG, "Parsed Message: Current Staus1");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 42:
                        message = new BleMessage(message);
                        broadcastUpdate(24, message);
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_LATEST_LID_STATE:
                        message = new BleUtil.LidState(message);
                        broadcastUpdate(43, message);
                        Log.i(TAG, "Parsed Message: ID_GET_LATEST_LID_STATE");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_LID_STATES:
                        message = new BleUtil.LidsState(message);
                        broadcastUpdate(44, message);
                        Log.i(TAG, "Parsed Message: ID_GET_LATEST_LID_STATE");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_TOUCH_RECORDS:
                        message = new BleUtil.TouchsRecord(message);
                        broadcastUpdate(45, message);
                        Log.i(TAG, "Parsed Message: ID_GET_LATEST_LID_STATE");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 46:
                        message = new BleMessage(message);
                        broadcastUpdate(46, message);
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case 47:
                        message = new BleMessage(message);
                        broadcastUpdate(47, message);
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_PREPARE_FILE_TRANSFER:
                        message = new BleMessage(message);
                        broadcastUpdate(48, message);
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    case BleConstant.CMD_SET_DIAL:
                        // This branch posts the message it already has, with no new wrapper.
                        broadcastUpdate(49, message);
                        Log.i(TAG, "Parsed Message: ID_GET_LATEST_LID_STATE");
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        break;
                    // Other rows are posted under their row number, typed by BleProtocol.parse,
                    // and also reported through the 144 text broadcast.
                    default:
                        broadcastUpdate(message.index, BleProtocol.parse((BleMessage) message));
                        broadcastUpdate(BleConstant.MSG_DEBUG_MESSAGE, message.toString());
                        Log.i(TAG, "Out of Range!");
                        break;
                }
            }
        }
    }

    /**
     * Scans a copy of the queued bytes for the first 'S' that follows a 'T'. Each 'T' seen before
     * that 'S' moves the start, so the frame starts at the last such 'T'. For example, in
     * "xTaTbSc" the start is 3 and the end is 5, giving "TbS". An 'S' before any 'T' is ignored.
     * With no closing 'S', null is returned and removeElement is not called.
     */
    private byte[] getMessageFromBuffer() {

        byte [] reMessage = null ;
        byte[] buffer = mQueue.getAllBytes();
        if (buffer != null) {

            int posStart = 0;
            int posEnd = 0;

            boolean isStart = false;
            boolean isEnd = false;

            // 一帧数据以'T'开头、以'S'结尾
            for (int i = 0; i < buffer.length; i++) {

                if ('T' == buffer[i]) {
                    posStart = i;
                    isStart = true;
                }

                if (isStart == true) {
                    if ('S' == buffer[i]) {
                        posEnd = i;
                        isEnd = true;
                        break;
                    }
                }
            }

            if(isEnd){
                // Both markers are included: start 3 and end 5 give a length of 3.
                int length = posEnd - posStart + 1;
                reMessage = new byte[length];
                System.arraycopy(buffer, posStart, reMessage, 0, length);
                // 将已经取走的数据移除掉.
                mQueue.removeElement(posEnd);
                Log.i(TAG, "Getting message successful!");
                // The frame, markers included, is passed to BleUtil.decoding, and what that
                // returns is handed to run. A null result makes run wait as if no frame were
                // found.
                reMessage = BleUtil.decoding(reMessage);
            }else{
                Log.i(TAG, "We can't found the message from the buffer.");
            }
        }else{
            Log.i(TAG, "Something is wrong with buffer length");
        }
        return reMessage;
    }

    /**
     * Posts an object payload in obj under the given what code. sendMessage queues it on the
     * Handler's thread, so receivers run there and not on the parser thread.
     */
    private void broadcastUpdate(int what, Object message) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);
        Log.i(TAG,"broadcastUpdate: "+what);
    }

    /**
     * Posts an int payload in arg1 and leaves obj null. It is used for the 1/0 success flags and
     * for failed image indexes.
     */
    private void broadcastUpdate(int what, int para) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = para;
        mHandler.sendMessage(msg);
        Log.i(TAG,"broadcastUpdate: "+what);
    }

    /**
     * 更新本地文件中缓存的记录指针
     * @param index　记录的新指针
     * @param which　确定是饮用记录或警告记录
     * @return true 更新成功，false 更新失败
     */
    private boolean writeIndexOfRecord(int index, int which){

        // Indexes outside 0 to 29999 are rejected: 30000 returns false and writes nothing. Index 0
        // is accepted.
        if((index < 0) || (index >= 30000)){
            return false;
        }

        // A which value other than 1 or 2 writes no key but still reaches the commit below.
        switch (which){
            case 1:
                mEditor.putInt("BleDR", index);
                break;
            case 2:
                mEditor.putInt("BleWNR", index);
                break;
        }

        // commit writes synchronously on this parser thread before the next frame is taken.
        mEditor.commit();
        return true;
    }

    /**
     * Replaces the target of all later posts. Messages already sent stay with the previous
     * Handler.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
