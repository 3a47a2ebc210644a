/*
 * Checks the exact console lines that MyWatchListener prints over one session's life: creation, an
 * attribute added, replaced and removed, then destruction. System.out is swapped for an in-memory
 * buffer while the five events fire. It is restored in finally, so a failing listener call still
 * leaves the real console in place.
 */
package com.teltalor.argus.partner.web.listener;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class MyWatchListenerTest {

    @Test
    public void logsEachSessionEvent() {
        MockHttpSession l_session = new MockHttpSession(null, "s1");
        MyWatchListener l_listener = new MyWatchListener();
        PrintStream l_out = System.out;
        ByteArrayOutputStream l_buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(l_buf, true));
        try {
            l_listener.sessionCreated(new HttpSessionEvent(l_session));
            l_listener.attributeAdded(new HttpSessionBindingEvent(l_session, "sso", "v1"));
            l_listener.attributeReplaced(new HttpSessionBindingEvent(l_session, "sso", "v1"));
            l_listener.attributeRemoved(new HttpSessionBindingEvent(l_session, "sso", "v2"));
            l_listener.sessionDestroyed(new HttpSessionEvent(l_session));
        } finally {
            System.setOut(l_out);
        }
        // Each attribute line ends with the session's own toString, so that tail is built from the
        // mock session rather than written out.
        String l_src = "', '" + l_session + "')";
        // The final empty element makes join add a line separator after the last line, matching
        // println's output.
        assertEquals(String.join(System.lineSeparator(),
                "MyWatchListener: sessionCreated('s1')",
                "MyWatchListener: attributeAdded('s1', 'sso', 'v1" + l_src,
                "MyWatchListener: attributeReplaced('s1', 'sso', 'v1" + l_src,
                "MyWatchListener: attributeRemoved('s1', 'sso', 'v2" + l_src,
                "MyWatchListener: sessionDestroyed('s1')", ""), l_buf.toString());
    }
}
