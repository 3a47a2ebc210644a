// Stand-in, in one JDK HttpServer process on localhost, for two outside servers that can't be had
// here: the SSO server's sign-in (/sso/login, /sso/logout; a user name, no password) and the
// audit sessions web service (/audit). Settings: stubs/standin.properties.
// Run: java -cp target/classes stubs.StandInServer stubs/standin.properties
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.security.sso.enabler.SSOEnablerUtil;

public class StandInServer {

    /** The user names whose audit session was cleared, in order. */
    public static final List<String> m_cleared = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern m_username = Pattern.compile("<(?:\\w+:)?username>([^<]+)</(?:\\w+:)?username>");

    public static void main(String[] p_args) throws IOException {
        start(p_args.length > 0 ? p_args[0] : "stubs/standin.properties");
    }

    public static HttpServer start(String p_file) throws IOException {
        final Properties l_props = new Properties();
        try (InputStream l_in = new FileInputStream(p_file)) {
            l_props.load(l_in);
        }
        HttpServer l_server = HttpServer.create(
                new InetSocketAddress("localhost", Integer.parseInt(l_props.getProperty("port"))), 0);
        l_server.createContext("/sso/login", p_ex -> login(p_ex, l_props));
        l_server.createContext("/sso/logout", p_ex -> answer(p_ex, 200, "text/html",
                "<html><body>Signed off.<img src=\"" + l_props.getProperty("logoffurl") + "\"></body></html>"));
        l_server.createContext("/audit", StandInServer::audit);
        l_server.start();
        System.out.println("StandInServer: listening on " + l_server.getAddress());
        return l_server;
    }

    private static void login(HttpExchange p_ex, Properties p_props) throws IOException {
        Map<String, String> l_params = new HashMap<>();
        String l_query = p_ex.getRequestURI().getRawQuery();
        for (String l_pair : l_query == null ? new String[0] : l_query.split("&")) {
            String[] l_kv = l_pair.split("=", 2);
            l_params.put(URLDecoder.decode(l_kv[0], "UTF-8"), l_kv.length > 1 ? URLDecoder.decode(l_kv[1], "UTF-8") : "");
        }
        String l_token = l_params.get("site2pstoretoken");
        String[] l_parts = l_token == null ? new String[0] : l_token.split("~", 3);
        String l_key = p_props.getProperty("key");
        String l_requested;
        try {
            if (l_parts.length != 3 || !"v1.2".equals(l_parts[0]) || !l_parts[1].equals(p_props.getProperty("siteid"))) {
                throw new GeneralSecurityException("site2pstoretoken is not for site " + p_props.getProperty("siteid"));
            }
            l_requested = SSOEnablerUtil.decrypt(l_key, l_parts[2]).split("\n")[0];
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            answer(p_ex, 400, "text/plain", "Invalid site2pstoretoken: " + e.getMessage());
            return;
        }
        String l_user = l_params.get("ssousername");
        if (l_user == null || l_user.isEmpty()) {
            answer(p_ex, 200, "text/html", "<html><body><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"site2pstoretoken\" value=\"" + l_token + "\">"
                    + "User name: <input name=\"ssousername\"> <input type=\"submit\" value=\"Sign on\">"
                    + "</form></body></html>");
            return;
        }
        try {
            String l_urlc = SSOEnablerUtil.encrypt(l_key, l_user + "\n" + p_props.getProperty("subscriber") + "\n"
                    + l_requested + "\n" + p_ex.getRemoteAddress().getAddress().getHostAddress());
            p_ex.getResponseHeaders().set("Location",
                    p_props.getProperty("successurl") + "?urlc=" + URLEncoder.encode(l_urlc, "UTF-8"));
            p_ex.sendResponseHeaders(302, -1);
            p_ex.close();
        } catch (GeneralSecurityException e) {
            answer(p_ex, 500, "text/plain", e.toString());
        }
    }

    private static void audit(HttpExchange p_ex) throws IOException {
        Scanner l_scanner = new Scanner(p_ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Matcher l_match = m_username.matcher(l_scanner.hasNext() ? l_scanner.next() : "");
        if (!l_match.find()) {
            answer(p_ex, 500, "text/xml; charset=utf-8", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
                    + "<faultstring>username is missing</faultstring></soapenv:Fault>"));
            return;
        }
        String l_user = l_match.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
        m_cleared.add(l_user);
        System.out.println("clearAuditSSOSession: " + l_user);
        answer(p_ex, 200, "text/xml; charset=utf-8", envelope(""));
    }

    private static String envelope(String p_body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + p_body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static void answer(HttpExchange p_ex, int p_status, String p_type, String p_body) throws IOException {
        byte[] l_bytes = p_body.getBytes(StandardCharsets.UTF_8);
        p_ex.getResponseHeaders().set("Content-Type", p_type);
        p_ex.sendResponseHeaders(p_status, l_bytes.length);
        try (OutputStream l_out = p_ex.getResponseBody()) {
            l_out.write(l_bytes);
        }
    }
}
