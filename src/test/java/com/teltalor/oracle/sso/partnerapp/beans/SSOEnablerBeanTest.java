package com.teltalor.oracle.sso.partnerapp.beans;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.http.Cookie;

import oracle.security.sso.enabler.SSOEnablerException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.StandInServer;

public class SSOEnablerBeanTest {

    private static final String DS = "jdbc/ssoAppsDS";
    private static HttpServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        JdbcDataSource l_ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the
        // table and the row merged below stay visible to the beans' later connections.
        l_ds.setURL("jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/sso.sql'");
        // The name matches the default datasource that constructorsTakeTheDatasource expects. The
        // activated builder makes new InitialContext calls in this JVM see the binding.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind(DS, l_ds);
        // MERGE with KEY upserts on listener_token, so running setUp again over the kept database
        // does not duplicate the row.
        try (Connection l_con = l_ds.getConnection(); PreparedStatement l_st = l_con.prepareStatement(
                "MERGE INTO sso_partner KEY (listener_token) VALUES ('nologout:8081', '1001', ?, NULL, 'k')")) {
            l_st.setString(1, "http://localhost:7777/sso/login");
            l_st.executeUpdate();
        }
        server = StandInServer.start("stubs/standin.properties");
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    private static MockHttpServletRequest request(Cookie... p_cookies) {
        MockHttpServletRequest l_req = new MockHttpServletRequest("GET", "/index.jsp");
        l_req.setServerPort(8080);
        // Cookies are set only when given, so request() stands for a browser that carries none.
        if (p_cookies.length > 0) {
            l_req.setCookies(p_cookies);
        }
        return l_req;
    }

    private static SSOEnablerBean bean() {
        SSOEnablerBean l_bean = new SSOEnablerBean();
        l_bean.setAppCookieInfo(PartnerParams.cookieName);
        return l_bean;
    }

    /** Signs on at the SSO stand-in as a browser would, and gives the urlc that it returns. */
    private static String signOn(String p_user) throws Exception {
        MockHttpServletResponse l_res = new MockHttpServletResponse();
        // With no cookie the bean gives no user and redirects the response to the SSO login page
        // instead; that redirect is the sign-on request.
        assertNull(new SSOEnablerServletBean().getSSOUserInfo(request(), l_res));
        String l_login = l_res.getRedirectedUrl();
        // 2001 is the site id that settingsLoadFromBundles expects from the bundles, and the token
        // carries it before the encrypted part.
        assertTrue(l_login, l_login.startsWith("http://localhost:7777/sso/login?site2pstoretoken=v1.2~2001~"));
        HttpURLConnection l_con = (HttpURLConnection) new URL(l_login + "&ssousername=" + p_user).openConnection();
        // Redirects are not followed, so the 302 Location, which carries the urlc for the success
        // page, can be read.
        l_con.setInstanceFollowRedirects(false);
        assertEquals(302, l_con.getResponseCode());
        String l_location = l_con.getHeaderField("Location");
        assertTrue(l_location, l_location.startsWith("http://localhost:8080/papplogin.jsp?urlc="));
        // Everything after the first =, the one after urlc, is URL-decoded back to the text that
        // the bean must receive.
        return URLDecoder.decode(l_location.substring(l_location.indexOf('=') + 1), "UTF-8");
    }

    @Test
    public void settingsLoadFromBundles() {
        assertEquals("2001", PartnerParams.siteid);
        assertEquals("http://localhost:7777/audit", PartnerParams.urlRemoveSession);
        assertEquals(DS, new PartnerResources("partnerApp").getProperty("datasource"));
        // A bundle that cannot be found must fail in the constructor with
        // IllegalArgumentException.
        try {
            new PartnerResources("noSuchBundle");
            fail("loaded a missing bundle");
        } catch (IllegalArgumentException expected) {
        }
        PrintStream l_out = System.out;
        ByteArrayOutputStream l_buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(l_buf));
        try {
            PartnerResources.main(new String[0]);
        } finally {
            System.setOut(l_out);
        }
        // main must print only the site id; trim drops the line ending, so the check does not
        // depend on the platform.
        assertEquals("2001", l_buf.toString().trim());
    }

    @Test
    public void constructorsTakeTheDatasource() {
        SSOEnablerServletBean l_bean = new SSOEnablerServletBean("partnerApp");
        // The short name is widened into a JNDI name: other becomes jdbc/otherDS, the same pattern
        // as the default jdbc/ssoAppsDS.
        l_bean.setDatasource("other");
        assertEquals("jdbc/otherDS", l_bean.getDatasource());
        assertEquals(DS, new SSOEnablerServletBean().getDatasource());
    }

    @Test
    public void signOnThroughTheSSOServer() throws Exception {
        MockHttpServletRequest l_req = request();
        l_req.addParameter("urlc", signOn("alice"));
        MockHttpServletResponse l_res = new MockHttpServletResponse();
        new SSOEnablerServletBean().setPartnerAppCookie(l_req, l_res);
        // After setting the cookie, the bean sends the browser on to the URL requested before
        // sign-on, the page of request().
        assertEquals("http://localhost:8080/index.jsp", l_res.getRedirectedUrl());
        Cookie l_cookie = l_res.getCookie(PartnerParams.cookieName);
        assertEquals("alice/TELTALOR", new SSOEnablerServletBean().getSSOUserInfo(request(l_cookie), new MockHttpServletResponse()));
        assertEquals("alice/TELTALOR", bean().getSSOUsername(request(l_cookie), DS));
        // Without the cookie, getSSOUsername gives null rather than throwing.
        assertNull(bean().getSSOUsername(request(), DS));
    }

    @Test
    public void ssoReturnIsRefused() throws Exception {
        MockHttpServletRequest l_other = request();
        l_other.addParameter("urlc", signOn("mallory"));
        // This address differs from the one recorded in the urlc, so the bean must not accept the
        // urlc for this client.
        l_other.setRemoteAddr("127.0.0.2");
        try {
            new SSOEnablerServletBean().setPartnerAppCookie(l_other, new MockHttpServletResponse());
            fail("urlc accepted from another client address");
        } catch (SSOEnablerException expected) {
        }
        try {
            new SSOEnablerServletBean().setPartnerAppCookie(request(), new MockHttpServletResponse());
            fail("accepted a request with no urlc");
        } catch (SSOEnablerException expected) {
        }
        try {
            // Prefixing x yields text that the key did not encrypt, so reading the cookie must
            // fail with SSOEnablerException.
            new SSOEnablerServletBean().getSSOUserInfo(request(new Cookie(PartnerParams.cookieName, "x" + signOn("eve"))),
                    new MockHttpServletResponse());
            fail("accepted a tampered cookie");
        } catch (SSOEnablerException expected) {
        }
    }

    @Test
    public void svdSignOn() throws Exception {
        MockHttpServletRequest l_req = request();
        l_req.addParameter("urlc", signOn("dave"));
        // The session must hold dave from the urlc, not the username sent as a parameter, while
        // userclient is taken from the request.
        l_req.addParameter("username", "mallory");
        l_req.addParameter("userclient", "C42");
        MockHttpServletResponse l_res = new MockHttpServletResponse();
        bean().setPartnerAppSVD(l_req, l_res, DS);
        assertEquals("http://localhost:8080/index.jsp", l_res.getRedirectedUrl());
        assertNotNull(l_res.getCookie(PartnerParams.cookieName));
        // The client code gets its own cookie, which the follow-up request carries in place of the
        // parameter.
        Cookie l_client = l_res.getCookie("svd_userclient");
        assertEquals("C42", l_client.getValue());
        assertEquals("dave", l_req.getSession().getAttribute("username"));
        assertEquals("C42", l_req.getSession().getAttribute("userclient"));

        MockHttpServletRequest l_next = request(l_client);
        // The follow-up shares the first request's session, as a browser's session cookie would
        // give.
        l_next.setSession(l_req.getSession());
        assertEquals("dave", bean().getSSOUserSVD(l_next, new MockHttpServletResponse(), DS));
        assertEquals("C42", bean().getSSOUserClientInfo(l_next, new MockHttpServletResponse(), DS));
        MockHttpServletResponse l_anon = new MockHttpServletResponse();
        // With no cookies and a fresh session, the bean gives null and starts sign-on again with a
        // login redirect.
        assertNull(bean().getSSOUserSVD(request(), l_anon, DS));
        assertTrue(l_anon.getRedirectedUrl().startsWith("http://localhost:7777/sso/login?site2pstoretoken="));
    }

    @Test
    public void callCentreEntry() throws Exception {
        MockHttpServletRequest l_sso = request();
        l_sso.addParameter("urlc", signOn("agent"));
        MockHttpServletResponse l_signedOn = new MockHttpServletResponse();
        // This form takes the datasource name and produces the partner cookie that the call-centre
        // entry below relies on.
        bean().setPartnerAppCookie(l_sso, l_signedOn, DS);
        Cookie l_cookie = l_signedOn.getCookie(PartnerParams.cookieName);
        MockHttpServletRequest l_req = request(l_cookie);
        l_req.addParameter("username", "agent");
        l_req.addParameter("userclient", "C7");
        MockHttpServletResponse l_res = new MockHttpServletResponse();
        bean().setPartnerCCSVD(l_req, l_res, DS);
        assertEquals("agent", l_req.getSession().getAttribute("username"));
        assertEquals("C7", l_req.getSession().getAttribute("userclient"));
        // Unlike svdSignOn, this entry redirects to the SVD front page rather than back to the
        // requested URL.
        assertEquals("http://portal.example:7778/svdFrontWeb/SvdFront.jsp", l_res.getRedirectedUrl());
        try {
            bean().setPartnerCCSVD(request(), new MockHttpServletResponse(), DS);
            fail("accepted a call-centre entry with no username");
        } catch (SSOEnablerException expected) {
        }
        // A username with no partner cookie, or with a cookie signed on as agent, must both be
        // refused, so boss never reaches the session.
        for (MockHttpServletRequest l_other : new MockHttpServletRequest[] {request(), request(l_cookie)}) {
            l_other.addParameter("username", "boss");
            try {
                bean().setPartnerCCSVD(l_other, new MockHttpServletResponse(), DS);
                fail("put a user that did not sign on through the SSO server in the session");
            } catch (SSOEnablerException expected) {
            }
        }
    }

    @Test
    public void signOff() throws Exception {
        MockHttpServletResponse l_gif = new MockHttpServletResponse();
        new SSOEnablerServletBean().removeServletAppCookie(l_gif);
        assertEquals("image/gif", l_gif.getContentType());
        // The body is image data that must begin with the GIF89a header.
        assertTrue(l_gif.getContentAsString().startsWith("GIF89a"));
        // Max age 0 tells the browser to delete the cookie; this call expires the partner cookie
        // and svd_userclient together.
        assertEquals(0, l_gif.getCookie(PartnerParams.cookieName).getMaxAge());
        assertEquals(0, l_gif.getCookie("svd_userclient").getMaxAge());

        MockHttpServletResponse l_wi = new MockHttpServletResponse();
        bean().removeAppCookieWI(l_wi);
        // removeAppCookieWI expires only the partner cookie, one cookie in all.
        assertEquals(1, l_wi.getCookies().length);
        assertEquals(0, l_wi.getCookie(PartnerParams.cookieName).getMaxAge());

        MockHttpServletResponse l_all = new MockHttpServletResponse();
        // Each cookie the request carried, here JSESSIONID and other, must come back expired,
        // whatever its name.
        new SSOEnablerServletBean().removeServletAppCookies(
                request(new Cookie("JSESSIONID", "s1"), new Cookie("other", "o")), l_all);
        assertEquals(0, l_all.getCookie("JSESSIONID").getMaxAge());
        assertEquals(0, l_all.getCookie("other").getMaxAge());
    }

    @Test
    public void logoutUrlFromTheRegistration() throws Exception {
        // For the default partner at localhost:8080, both beans give the logout URL from its
        // registration.
        assertEquals("http://localhost:7777/sso/logout", new SSOEnablerServletBean().getSingleSignOffUrl(request()));
        assertEquals("http://localhost:7777/sso/logout", bean().getSSOLogoutUrl(request(), DS));
        MockHttpServletRequest l_noLogout = request();
        l_noLogout.setServerName("nologout");
        l_noLogout.setServerPort(8081);
        // For the partner merged in setUp, the expected URL is its listener token followed by
        // /sso/logout, with no scheme.
        assertEquals("nologout:8081/sso/logout", bean().getSSOLogoutUrl(l_noLogout, DS));
        MockHttpServletRequest l_unknown = request();
        // Host unknown on port 8080 matches no registered partner, so the lookup must fail rather
        // than fall back to a default.
        l_unknown.setServerName("unknown");
        try {
            bean().getSSOLogoutUrl(l_unknown, DS);
            fail("gave a logout URL for an unregistered partner");
        } catch (SSOEnablerException expected) {
        }
    }

    @Test
    public void removeSessionCallsTheAuditService() throws Exception {
        new SSOEnablerServletBean().removeSession("carol<&>");
        assertTrue(StandInServer.m_cleared.contains("carol<&>"));
    }
}
