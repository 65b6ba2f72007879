/*
 * Tests STOMP framing and heart-beating with no server. It checks three things: a frame encoded
 * and then decoded by the same StompConverters comes back intact, the decoder parses a raw MESSAGE
 * frame whose header value contains a space, and HeartBeater pings a fake Connection until it
 * times out.
 */
package stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.study.net.websocket.client.Connection;
import stomp.codec.StompConverters;
import stomp.frame.Frame;
import stomp.frame.Header;
import stomp.frame.StompCommand;
import stomp.heartbeat.HeartBeater;
import stomp.heartbeat.TimeoutListener;

@RunWith(RobolectricTestRunner.class)
public class StompTest {

    @Test
    public void frameSurvivesSerializeAndParse() {
        StompConverters converters = StompConverters.create();
        // The body contains a newline, which checks that the codec does not take a line break in
        // the body for the end of the headers.
        Frame sent = new Frame(StompCommand.SEND, Arrays.asList(
                new Header(Header.DESTINATION, "/topic/chat"), new Header(Header.CONTENT_TYPE, "text/plain")),
                "hello\nworld");

        Frame parsed = converters.getDecoder().convert(converters.getEncoder().convert(sent));

        assertEquals(StompCommand.SEND, parsed.getCommand());
        assertEquals(2, parsed.getHeaders().size());
        assertEquals("/topic/chat", parsed.findHeader(Header.DESTINATION).getValue());
        assertEquals("text/plain", parsed.findHeader(Header.CONTENT_TYPE).getValue());
        assertEquals("hello\nworld", parsed.getBody());
    }

    @Test
    public void aHeaderValueWithASpaceKeepsTheHeadersAfterItAndTheBody() {
        // The raw frame has headers one per line, a blank line before the body, and a NUL byte
        // ending the body.
        Frame parsed = StompConverters.create().getDecoder().convert(
                "MESSAGE\ndestination:/topic/chat\ncontent-type:text/plain; charset=UTF-8\nsubscription:sub-0\n\nhello\0");

        // The content-type value "text/plain; charset=UTF-8" contains a space; all three headers
        // must still be found, including subscription after it.
        assertEquals(3, parsed.getHeaders().size());
        assertEquals("sub-0", parsed.findHeader(Header.SUBSCRIPTION).getValue());
        assertEquals("hello", parsed.getBody());
    }

    @Test
    public void heartBeaterTimesOutAfterTwoMissedPongs() throws Exception {
        final AtomicInteger pings = new AtomicInteger();
        HeartBeater beater = new HeartBeater(new Connection() {
            @Override
            public boolean send(String text) {
                // Every ping must be a lone newline, which is the STOMP heart-beat form.
                assertEquals("\n", text);
                pings.incrementAndGet();
                // Returning true reports each ping as sent, yet nothing ever answers, so every
                // expected pong is missed.
                return true;
            }
        });
        final CountDownLatch timedOut = new CountDownLatch(1);
        beater.setTimeoutListener(new TimeoutListener() {
            @Override
            public void onTimeout() {
                timedOut.countDown();
            }
        });
        // The argument uses the comma-separated form of a STOMP heart-beat header value.
        beater.configure("20,20");
        beater.start();

        // The 5-second limit only bounds the test; the timeout itself should come much sooner.
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));
        // Exactly two pings must have gone out before the timeout fired.
        assertEquals(2, pings.get());
        // After the timeout the beater has stopped itself, with no stop call from the test.
        assertFalse(beater.isRunning());
    }
}
