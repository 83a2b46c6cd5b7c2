/*
 * Worker that connects the shared socket, then drains a FIFO queue of outgoing strings onto it.
 * run first calls obtainSocket and starts a HeartBeatTimer that feeds ping messages into the same
 * queue. addMessage appends under key and notifies the waiting loop. Before each write the socket
 * is probed with isServerClose. A closed socket or an IOException closes the handler, which stops
 * this thread, and then fires SendExceptionListener.
 */
package org.elnetra.utils.net.socket;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class SendThread implements Runnable {
    private String TAG = SendThread.class.getSimpleName();
    private volatile boolean go = true;
    private LinkedList<SendMessage> messages;
    /**
     * Guards messages and is the monitor the idle loop waits on.
     */
    private Object key = new Object();
    private SocketHandler mSocketHandler;
    private HeartBeatTimer heartBeatTimer;

    public SendThread(SocketHandler mSocketHandler) {
        messages = new LinkedList<>();
        this.mSocketHandler = mSocketHandler;
    }

    /**
     * Removes and returns the oldest message, or null when the queue is empty.
     */
    private SendMessage getMessage() {
        synchronized (key) {
            if (messages.size() == 0)
                return null;
            SendMessage mMessage = messages.get(0);
            messages.remove(0);
            return mMessage;
        }

    }

    public void addMessage(SendMessage message) {
        synchronized (key) {
            messages.add(message);
            // Wakes the run loop if it is waiting on an empty queue.
            key.notify();
        }

    }

    /**
     * Drops queued messages without stopping the thread; SocketHandler.close calls it before stop.
     */
    public void clearMessage() {
        synchronized (key) {
            messages.clear();
        }
    }

    @Override
    public void run() {
        // The connect runs on this worker thread, so init's caller never blocks on it.
        mSocketHandler.obtainSocket();


        // 心跳计时器
        heartBeatTimer = new HeartBeatTimer(this);
        heartBeatTimer.start();

        while (go) {
            SendMessage mMessage = getMessage();
            if (mMessage == null) {
                try {
                    synchronized (key) {
                        // Checked again under the lock: a message or stop() may have come since
                        // getMessage, and its notify found no one waiting.
                        if (go && messages.size() == 0)
                            key.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only stop, by clearing go, does.
                    e.printStackTrace();
                }
                continue;
            }
            try {
                if (!mSocketHandler.isServerClose()) {
                    mSocketHandler.sendMessage(mMessage.msg);
                    Log.d(TAG,mMessage.msg);
                } else {
                    // close stops this thread, so the loop ends after this iteration; the listener
                    // is told only after the handler is closed.
                    mSocketHandler.close();
                    if (mSendExceptionListener != null) {
                        mSendExceptionListener.onSendException();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                mSocketHandler.close();
                if (mSendExceptionListener != null) {
                    mSendExceptionListener.onSendException();
                }

            }
        }
    }

    /**
     * Everything runs under key, so the woken loop finds go false and an empty queue, and exits
     * instead of sending leftovers.
     */
    public void stop() {

        synchronized (key) {
            key.notify();
            go = false;
            messages.clear();
            key.notify();

            if (heartBeatTimer != null)
                heartBeatTimer.close();
        }

    }

    private SendExceptionListener mSendExceptionListener;

    public void setSendExceptionListener(SendExceptionListener mSendExceptionListener) {
        this.mSendExceptionListener = mSendExceptionListener;
    }


    public interface SendExceptionListener {
        void onSendException();
    }

    /**
     * Wrapper for one outgoing string; msg is written as it is, with no framing added here.
     */
    public static class SendMessage {
        public String msg;

        public SendMessage() {
        }

        public SendMessage(String msg) {
            this.msg = msg;
        }
    }
}
