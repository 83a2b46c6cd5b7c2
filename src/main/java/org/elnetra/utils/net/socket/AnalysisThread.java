/*
 * Worker that takes queued byte messages one at a time, splits each into fields at any of
 * MessageSet's three separator bytes, decodes each field as UTF-8 and logs it. The queue is a
 * LinkedList guarded by key. The loop waits on key while the queue is empty, and stop clears go
 * and notifies under the same lock to end it. Each AnalysisMessage gives how many leading bytes of
 * its array are valid.
 */
package org.elnetra.utils.net.socket;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnalysisThread implements Runnable {

    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_HI = 1;
    private static final int TYPE_HF = 2;
    private static final int TYPE_HH = 3;
    private static final int TYPE_HJ = 4;
    private static final String TAG = AnalysisThread.class.getSimpleName();
    private volatile boolean go = true;
    /**
     * Guards messages and is the monitor the idle loop waits on.
     */
    private Object key = new Object();
    private LinkedList<AnalysisMessage> messages = new LinkedList<AnalysisThread.AnalysisMessage>();

    /**
     * Pops the oldest message under key, or returns null when the queue is empty.
     */
    private AnalysisMessage getMessage() {
        synchronized (key) {
            if (messages.size() == 0)
                return null;
            AnalysisMessage mMessage = messages.get(0);
            messages.remove(0);
            return mMessage;
        }
    }

    @Override
    public void run() {
        while (go) {
            AnalysisMessage mAnalysisMessage = getMessage();
            if (mAnalysisMessage == null) {
                try {
                    synchronized (key) {
                        // Checked again under the lock: stop() may have come since getMessage,
                        // and its notify found no one waiting.
                        if (go)
                            key.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop goes on; only stop, by clearing
                    // go, ends it.
                    e.printStackTrace();
                }
                continue;
            }

            byte[] b = mAnalysisMessage.bytes;
            int length = mAnalysisMessage.length;
            List<String> values = new ArrayList<String>();

            // end is the start index of the current field, and j is the number of bytes counted in
            // it since then.
            int end = 0;
            int j = 0;

            Log.e(TAG,
                    "--------------一次数据分隔符-------------------");
            // Only the first length bytes are scanned, so length must not exceed the array size.
            for (int i = 0; i < length; i++) {
                if (b[i] == MessageSet.SPLIT_INT_D_1
                        || b[i] == MessageSet.SPLIT_INT_D_2
                        || b[i] == MessageSet.SPLIT_INT_D_3 || i >= length - 1) {
                    String value = null;
                    // An empty field, such as one between two adjacent separators, is logged as
                    // the text null.
                    if (j == 0) {
                        value = "null";
                    } else {
                        int mLength = length - 1;
                        try {
                            // At the last index the current byte has not been counted in j yet, so
                            // one more byte is taken. Example: for A B 0x0 C D, index 2 yields AB;
                            // then at index 4, j is 1 and the field spans the two bytes C D.
                            if (i == mLength) {
                                value = new String(b, end, j + 1, "UTF-8");
                            } else {
                                value = new String(b, end, j, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e(TAG, value);

                    if (value != null && value.contains("AA")) {
                    } else if (value != null && value.contains("HI")) {
                    } else if (value != null && value.contains("HF")) {
                    } else if (value != null && value.contains("HH")) {
                    } else if (value != null && value.contains("HJ")) {
                    }

                    values.add(value);
                    j = 0;
                    // The next field starts just past the separator.
                    end = i + 1;
                } else {
                    j++;
                }
            }
        }
    }

    public void stop() {
        synchronized (key) {
            // notify and the go change run under key together, so the waiter, which re-checks go
            // under the same lock, cannot miss the stop.
            key.notify();
            go = false;
        }
    }

    /**
     * Wraps a byte array and the count of its valid leading bytes; the array reference is kept as
     * given, not copied.
     */
    public static class AnalysisMessage {
        byte[] bytes;
        int length;

        public AnalysisMessage(byte[] b, int len) {
            bytes = b;
            length = len;
        }
    }


}
