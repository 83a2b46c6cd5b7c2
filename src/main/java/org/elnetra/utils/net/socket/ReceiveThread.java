/*
 * Turns the raw byte stream from SocketHandler.ReceiveMessage into framed messages. A frame starts
 * with MessageSet's two HEAD bytes and ends with its two FOOT bytes. The bytes in between are
 * collected in cache and, when the second foot byte arrives, decoded to a String and passed to
 * CutDataByteListener. The four ready flags and the cache live in fields, so a frame may span
 * several reads. A read IOException closes the handler and fires ReceiveExceptionListener.
 */
package org.elnetra.utils.net.socket;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReceiveThread implements Runnable {
    private String TAG = ReceiveThread.class.getSimpleName();
    private CutDataByteListener mCutDataByteListener;
    private SocketHandler mSocketHandler;
    private volatile boolean go = true;
    private boolean headReady1 = false;
    private boolean headReady2 = false;
    private boolean footReady1 = false;
    private boolean footReady2 = false;
    /**
     * Payload bytes of the frame in progress; cleared by each head byte, not after delivery.
     */
    private List<Byte> cache = new ArrayList<>();

    public ReceiveThread(SocketHandler mSocketHandler) {
        this.mSocketHandler = mSocketHandler;
    }

    public void setCutDataByteListener(CutDataByteListener mCutDataByteListener) {
        this.mCutDataByteListener = mCutDataByteListener;
    }

    @Override
    public void run() {
        try {
            // Runs the blocking read loop on this thread. It returns when stop is seen, when the
            // stream ends, or when no socket was connected.
            mSocketHandler.ReceiveMessage(new SocketHandler.ReceiveListener() {
                /**
                 * @return 继续等待
                 */
                @Override
                public boolean onObtainCacheByte(byte[] bytes, int size) {
                    // go is checked only when a chunk arrives, so stop takes effect on the next
                    // read; returning false makes ReceiveMessage stop reading.
                    if (go) {
                        for (int i = 0; i < size; i++) {
                            // Either head byte restarts the frame, so a head byte inside a payload
                            // discards what was collected.
                            if (bytes[i] == MessageSet.HEAD_INT_D_1) {
                                cache.clear();
                                headReady1 = true;
                            } else if (bytes[i] == MessageSet.HEAD_INT_D_2) {
                                cache.clear();
                                headReady2 = true;
                            } else if (bytes[i] == MessageSet.FOOT_INT_D_1) {
                                footReady1 = true;
                            } else if (bytes[i] == MessageSet.FOOT_INT_D_2) {
                                footReady2 = true;
                                if (footReady1 && footReady2) { // 组包完成,发送
                                    // 执行一次数据转换
                                    byte[] ss = new byte[cache.size()];
                                    for (int j = 0; j < ss.length; j++)
                                        ss[j] = cache.get(j);
                                    // Decoded with the platform default charset.
                                    String value = new String(ss, 0, ss.length);
                                    Log.d(TAG, value);

                                    if (mCutDataByteListener != null)
                                        mCutDataByteListener.onCutDataed(value);

                                    // All flags reset but cache is kept; bytes after the footer
                                    // are ignored until both head bytes are seen again.
                                    footReady1 = false;
                                    footReady2 = false;
                                    headReady1 = false;
                                    headReady2 = false;
                                }
                            } else if (headReady1 && headReady2) {
                                cache.add(new Byte(bytes[i]));
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (IOException e) {
            // A close from another thread also lands here, since closing the socket makes the
            // blocked read throw; the handler is then closed again and onFail fires.
            e.printStackTrace();
            mSocketHandler.close();
            if (mReceiveExceptionListener != null)
                mReceiveExceptionListener.onReceiveException();

        }

    }

    /**
     * Only sets the flag; it does not unblock a read that is waiting.
     */
    public void stop() {
        go = false;
    }

    private ReceiveExceptionListener mReceiveExceptionListener;

    public void setReceiveExceptionListener(ReceiveExceptionListener mReceiveExceptionListener) {
        this.mReceiveExceptionListener = mReceiveExceptionListener;
    }

    public interface ReceiveExceptionListener {
        void onReceiveException();
    }

    public static class ReceiveMessage {
        public String msg;

        public ReceiveMessage(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Receives each completed frame's payload, without the head and foot bytes.
     */
    public interface CutDataByteListener {
        void onCutDataed(String msg);
    }
}
