/*
 * Logs each HTTP session creation and destruction, and each attribute add, remove or replace, to
 * standard output. The servlet container calls the listener methods, and each one builds a message
 * from the session id (and, for attributes, the name, value and event source) and passes it to
 * log. The constructor sets the session and name fields to null, and no shown method reads them.
 */
package com.teltalor.argus.partner.web.listener;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class MyWatchListener implements HttpSessionAttributeListener, HttpSessionListener {
    
    private HttpSession session;
    private String name;
    
    private void initFields() {
        session = null;
        name = null;
    }

    public void sessionCreated(HttpSessionEvent event) {
        log("sessionCreated('" + event.getSession().getId() + "')");
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        log("sessionDestroyed('" + event.getSession().getId() + "')");
    }

    public void attributeAdded(HttpSessionBindingEvent event) {
        log("attributeAdded('" + event.getSession().getId() + "', '" + event.getName() + "', '" + event.getValue() + "', '" + event.getSource() + "')");
    }

    public void attributeRemoved(HttpSessionBindingEvent event) {
        // For a removal the event value is the attribute that was just unbound from the session.
        log("attributeRemoved('" + event.getSession().getId() + "', '" + event.getName() + "', '" + event.getValue() + "', '" + event.getSource() + "')");
    }

    public void attributeReplaced(HttpSessionBindingEvent event) {
        // In the servlet API the value of a replace event is the old value, so the new one does
        // not appear in this line.
        log("attributeReplaced('" + event.getSession().getId() + "', '" + event.getName() + "', '" + event.getValue() + "', '" + event.getSource() + "')");
    }

    /**
     * Writes straight to System.out, so output goes wherever the container sends standard output,
     * not to the servlet log.
     */
    private void log(String message) {
        System.out.println("MyWatchListener: " + message);
    }
    
    public MyWatchListener() {
        initFields();
    }
}
