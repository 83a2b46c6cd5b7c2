/*
 * Tests the socket layer against local ServerSocket peers. The first test sends a greeting through
 * SocketHandler. The peer answers with a framed message that the receive listener must get without
 * its frame, then counts heartbeat pings. The second test swaps the message queue of
 * AnalysisThread and SendThread for a list that runs a callback the first time its size is read. A
 * stop or a new message then arrives just after the thread has seen an empty queue, and the test
 * checks that neither is lost.
 */
package org.elnetra.utils.net.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketHandlerTest {

    @Test
    public void framedMessageIsAnsweredAndHeartBeatsFollowTheCycle() throws Exception {
        // Port 0 picks a free port; a backlog of 1 and the loopback address keep the peer local to
        // the test.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final CountDownLatch framed = new CountDownLatch(1);
        final CountDownLatch twoPings = new CountDownLatch(2);
        Thread peer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    StringBuilder seen = new StringBuilder();
                    byte[] buffer = new byte[256];
                    int len;
                    // Bytes are read as ISO-8859-1 so each byte maps to one char, and frames can
                    // be searched with indexOf whatever bytes they hold.
                    while ((len = in.read(buffer)) != -1) {
                        seen.append(new String(buffer, 0, len, "ISO-8859-1"));
                        // The welcome answer is sent once only: the count check stops a reply to
                        // later reads whose buffer still contains the greeting.
                        if (framed.getCount() > 0 && seen.indexOf(MessageSet.messageHI()) >= 0) {
                            framed.countDown();
                            // The payload is wrapped in two leading and two trailing control
                            // bytes; the listener must hand on only "welcome", so these are the
                            // frame bytes that get cut off.
                            out.write("\u0011\u0012welcome\u0013\u0014".getBytes("ISO-8859-1"));
                            out.flush();
                        }
                        int at;
                        // Each ping found is removed from the buffer, so it is counted once even
                        // as later reads are appended.
                        while ((at = seen.indexOf(HeartBeatTimer.ping)) >= 0) {
                            twoPings.countDown();
                            seen.delete(0, at + HeartBeatTimer.ping.length());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        peer.start();

        SocketHandler handler = new SocketHandler();
        handler.configIpAndPort("127.0.0.1", server.getLocalPort());
        // A 200 ms cycle keeps the test short; the 13 s wait below still covers the fixed first
        // delay plus one cycle.
        handler.configHeartBeatCycle(200);
        final CountDownLatch received = new CountDownLatch(1);
        final AtomicReference<String> answer = new AtomicReference<>();
        handler.init(RuntimeEnvironment.getApplication());
        handler.setCutDataByteListener(new ReceiveThread.CutDataByteListener() {
            @Override
            public void onCutDataed(String msg) {
                answer.set(msg);
                received.countDown();
            }
        });
        try {
            handler.sendMessage(new SendThread.SendMessage(MessageSet.messageHI()));
            assertTrue(framed.await(5, TimeUnit.SECONDS));
            assertTrue(received.await(5, TimeUnit.SECONDS));
            assertEquals("welcome", answer.get());
            // The first beat comes after a fixed 10 s; the second one only a cycle later.
            assertTrue(twoPings.await(13, TimeUnit.SECONDS));
        } finally {
            // Closing both in finally lets the peer thread's blocking read end even when an
            // assertion failed.
            handler.close();
            server.close();
        }
    }

    /** The thread's queue; justAfter runs right after the thread first finds it empty, as another thread could. */
    private static void emptyOnce(Object thread, final Runnable justAfter) throws Exception {
        // Reflection replaces the private messages field; this must happen before the thread
        // starts, or it could already be using the old list.
        Field messages = thread.getClass().getDeclaredField("messages");
        messages.setAccessible(true);
        messages.set(thread, new LinkedList<Object>() {
            private boolean first = true;

            @Override
            public int size() {
                // The size is taken before justAfter runs, so the thread sees the empty count even
                // though justAfter may change the list.
                int size = super.size();
                // The flag makes the callback run on the first size check only, not on every loop
                // pass.
                if (first) {
                    first = false;
                    justAfter.run();
                }
                return size;
            }
        });
    }

    @Test
    public void stopOrMessageJustAfterAnEmptyQueueIsNotMissed() throws Exception {
        AnalysisThread analysis = new AnalysisThread();
        // stop lands just after the first empty check; the thread must still leave its loop, so
        // join returns within 5 s and the thread is no longer alive.
        emptyOnce(analysis, analysis::stop);
        Thread analysing = new Thread(analysis);
        analysing.start();
        analysing.join(5000);
        assertFalse(analysing.isAlive());

        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final CountDownLatch sent = new CountDownLatch(1);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                StringBuilder seen = new StringBuilder();
                byte[] buffer = new byte[256];
                int len;
                // The loop ends once "hello" has arrived, so the peer does not wait for end of
                // stream.
                while (sent.getCount() > 0 && (len = s.getInputStream().read(buffer)) != -1) {
                    seen.append(new String(buffer, 0, len, "ISO-8859-1"));
                    if (seen.indexOf("hello") >= 0) {
                        sent.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        SocketHandler handler = new SocketHandler();
        handler.configIpAndPort("127.0.0.1", server.getLocalPort());
        final SendThread sender = new SendThread(handler);
        // The message is added right after the sender found the queue empty; it must still be
        // sent, which the peer signals through sent.
        emptyOnce(sender, () -> sender.addMessage(new SendThread.SendMessage("hello")));
        new Thread(sender).start();
        try {
            assertTrue(sent.await(5, TimeUnit.SECONDS));
        } finally {
            // The sender is stopped even if the wait failed, so its thread does not outlive the
            // test.
            sender.stop();
            server.close();
        }
    }
}
