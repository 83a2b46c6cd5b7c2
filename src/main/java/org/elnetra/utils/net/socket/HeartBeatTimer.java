/*
 * Timer that, once started, queues the ping JSON string on its SendThread every delay
 * milliseconds, first after ten seconds. close cancels it and drops the thread reference.
 */
package org.elnetra.utils.net.socket;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳计时器
 */
public class HeartBeatTimer extends Timer {
    private SendThread mSendThread;
    private static HeartBeatTimer mBeatTimer;// 心跳计时器
    public final static String ping = "{\"type\":\"ping\"}"; // 心跳包
    /**
     * Read once at construction, so configHeartBeatCycle only affects timers created afterwards.
     */
    private int delay = Configuration.HEART_BEAT_CYCLE; // 心跳包频率（SocketHandler.configHeartBeatCycle）

    public HeartBeatTimer(SendThread sendThread) {
        this.mSendThread = sendThread;
    }

    public void start() {
        schedule(new TimerTask() {

            @Override
            public void run() {
                mSendThread.addMessage(new SendThread.SendMessage(ping));
            }
        }, 10000, delay);
    }

    public void close() {
        cancel();
        mSendThread = null;
    }
}
