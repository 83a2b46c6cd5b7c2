/*
 * Owns one TCP client socket and the two worker threads around it. init starts a SendThread, whose
 * run connects through obtainSocket, and a ReceiveThread, which blocks in ReceiveMessage on the
 * shared key lock until that connect publishes mSocket and notifies. Outgoing strings go through
 * sendMessage into the send queue. Incoming bytes are handed in chunks of up to 1024 bytes to
 * ReceiveThread's framing. A failed connect, send or read calls close, which stops both threads
 * and drops the socket, and onFail is then reported through ConnectListener.
 */
package org.elnetra.utils.net.socket;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SocketHandler {
    private String TAG = SocketHandler.class.getSimpleName();
    private Socket mSocket;
    private SendThread mSendThread;
    private ReceiveThread mReceiveThread;
    private ConnectListener mConnectListener;
    /**
     * Lock and monitor shared by obtainSocket and ReceiveMessage, used to hand the newly connected
     * socket to the receive thread.
     */
    private Object key = new Object();
    /**
     * Set at the end of init and cleared by close, so a later init builds fresh threads.
     */
    private volatile boolean isInit = false;
    private Context mContext;
    private SocketHandler socketHandler;

    public SocketHandler() {
    }

    public boolean isInit() {
        return isInit;
    }

    public Context getAndroidContext() {
        return mContext;
    }

    public void setConnectListener(ConnectListener mConnectListener) {
        this.mConnectListener = mConnectListener;
    }

    /**
     * Locks this handler rather than key, so calls from inside ReceiveMessage, which holds key, do
     * not wait on that lock. The receive thread's flag is only checked when data arrives; closing
     * the socket is what ends a blocked read.
     */
    public synchronized void close() {
        try {
            isInit = false;
            mSendThread.clearMessage();
            mSendThread.stop();
            mSendThread.stop();
            mReceiveThread.stop();
            if (mSocket != null)
                mSocket.close();
            mSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建并连接
     */
    private Socket createAndConnect() {
        Socket socket = null;
        try {
            // Reads Configuration at connect time, so configIpAndPort must run before init starts
            // the send thread.
            mSocket = new Socket(Configuration.HOST, Configuration.PORT);
            mSocket.setKeepAlive(true);
            socket = mSocket;
            Log.d(TAG, "createAndConnected:" + mSocket.toString());
            if (mConnectListener != null) {
                mConnectListener.onSucceed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            close();
            if (mConnectListener != null) {
                mConnectListener.onFail();
            }
            socket = null;
        }
        return socket;
    }

    /**
     * 配置IP和端口
     */

    public void configIpAndPort(String ip, int port) {
        // Writes the shared static settings, so the change applies to every handler, but only for
        // connections made after it.
        Configuration.HOST = ip;
        Configuration.PORT = port;

    }

    /**
     * 配置心跳时间
     */

    public void configHeartBeatCycle(int milliseconds) {
        // Affects only heartbeat timers created later, since HeartBeatTimer copies the value when
        // it is built.
        Configuration.HEART_BEAT_CYCLE = milliseconds;
    }

    public void init(Context mContext) {
        // Does nothing once initialised; isInit is set only after both threads have started.
        if (!isInit) {
            mSendThread = new SendThread(this);
            // Made before the send thread starts: a connect that fails at once calls close(),
            // which stops this thread too.
            mReceiveThread = new ReceiveThread(this);
            // Starting this thread triggers the connect, through SendThread.run calling
            // obtainSocket.
            new Thread(mSendThread).start();
            mSendThread.setSendExceptionListener(new SendThread.SendExceptionListener() {
                @Override
                public void onSendException() {
                    if (mConnectListener != null)
                        mConnectListener.onFail();
                }
            });
            new Thread(mReceiveThread).start();
            mReceiveThread.setReceiveExceptionListener(new ReceiveThread.ReceiveExceptionListener() {
                @Override
                public void onReceiveException() {
                    if (mConnectListener != null)
                        mConnectListener.onFail();
                }
            });
            Log.d(TAG, "inited");
            this.mContext = mContext;
            isInit = true;
        }
    }

    /**
     * Only queues the message, and requires init to have run; the send thread writes it later,
     * after probing the socket.
     */
    public void sendMessage(SendThread.SendMessage mSendMessage) {
        mSendThread.addMessage(mSendMessage);
    }

    /**
     * Holds key for the whole read loop. If there is no socket yet, it waits for obtainSocket's
     * notify; wait releases key so the connect can proceed.
     */
    void ReceiveMessage(ReceiveListener listener) throws IOException {

        synchronized (key) {
            if (mSocket == null) {
                try {
                    key.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 连接失败时没有可读取的socket
                if (mSocket == null)
                    return;
            }
            InputStream is = mSocket.getInputStream();
            // One buffer is reused for every read, so the listener must finish with the bytes
            // before returning; only the first ret bytes are valid.
            byte[] receive_data = new byte[1024];
            int ret;
            while (true) {
                // -1 means end of stream; that path closes the handler without any onFail
                // callback.
                if ((ret = is.read(receive_data)) != -1) {
                    // A false return from the listener, after ReceiveThread has stopped, ends the
                    // loop and releases key.
                    if (listener.onObtainCacheByte(receive_data, ret))
                        continue;
                    break;
                } else {
                    close();
                    return;
                }
            }
        }
    }

    /**
     * Called from SendThread.run before its loop. The notify wakes a ReceiveMessage waiting for
     * the socket whether the connect succeeded or left mSocket null.
     */
    Socket obtainSocket() {
        synchronized (key) {
            mSocket = createAndConnect();
            key.notify();
            return mSocket;
        }
    }

    /**
     * Wraps the output stream in a new writer on each call, using the platform default charset,
     * and flushes at once. With no socket the message is dropped silently.
     */
    void sendMessage(String msg) throws IOException {
        if (mSocket != null) {
            OutputStreamWriter writer = new OutputStreamWriter(mSocket.getOutputStream());
            writer.write(msg);
            writer.flush();
        }


    }

    /**
     * Any exception, including the NullPointerException from a null mSocket, counts as closed.
     */
    public Boolean isServerClose() {
        try {
            mSocket.sendUrgentData(0);//发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
            return false;
        } catch (Exception se) {
            return true;
        }
    }


    /**
     * Forwards to the receive thread created by init, so it must be called after init.
     */
    public void setCutDataByteListener(ReceiveThread.CutDataByteListener cutDataByteListener) {
        mReceiveThread.setCutDataByteListener(cutDataByteListener);
    }

    public interface ConnectListener {
        void onSucceed();

        void onFail();
    }

    /**
     * Callback for ReceiveMessage: bytes is the reused read buffer holding size valid bytes, and
     * returning false stops reading.
     */
    public interface ReceiveListener {
        /**
         * @return 是否继续等待
         */
        boolean onObtainCacheByte(byte[] bytes, int size);
    }
}
