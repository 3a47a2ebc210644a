/*
 * Sends one SOAP 1.1 call, clearAuditSSOSession, to a configured endpoint over a plain
 * HttpURLConnection. The user name is XML-escaped into a hand-built envelope, posted as UTF-8, and
 * any status outside 2xx becomes an IOException. setEndpoint must be called before
 * clearAuditSSOSession, since the URL is built from the stored endpoint on each call.
 */
package com.teltalor.argus.ws.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the audit sessions web service: posts SOAP 1.1 requests to the endpoint.
 */
public class AuditSessionsStub {

    /**
     * Stays null until setEndpoint is called; every clearAuditSSOSession call opens a new
     * connection to this URL.
     */
    private String m_endpoint;

    public void setEndpoint(String p_endpoint) {
        m_endpoint = p_endpoint;
    }

    /**
     * Clears the user's audit SSO session; throws IOException when the service does not answer 2xx.
     */
    public void clearAuditSSOSession(String p_username) throws IOException {
        String l_body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><clearAuditSSOSession><username>" + escape(p_username)
                + "</username></clearAuditSSOSession></soapenv:Body></soapenv:Envelope>";
        HttpURLConnection l_con = (HttpURLConnection) new URL(m_endpoint).openConnection();
        try {
            l_con.setRequestMethod("POST");
            l_con.setDoOutput(true);
            l_con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            l_con.setRequestProperty("SOAPAction", "\"clearAuditSSOSession\"");
            try (OutputStream l_out = l_con.getOutputStream()) {
                l_out.write(l_body.getBytes(StandardCharsets.UTF_8));
            }
            int l_status = l_con.getResponseCode();
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 302
            // gives 3 and throws, so a redirect does not count as success.
            if (l_status / 100 != 2) {
                throw new IOException("clearAuditSSOSession: HTTP " + l_status + " from " + m_endpoint);
            }
        } finally {
            // Runs on both paths, so the connection is released after a failing status as well as
            // after success.
            l_con.disconnect();
        }
    }

    /**
     * Replaces & first so the entities added for the other four characters are not escaped twice,
     * e.g. carol<&> becomes carol&lt;&amp;&gt;. A null name throws NullPointerException here.
     */
    private static String escape(String p_text) {
        return p_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
