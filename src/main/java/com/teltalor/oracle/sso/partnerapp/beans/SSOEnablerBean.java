package com.teltalor.oracle.sso.partnerapp.beans;

import com.teltalor.argus.ws.client.AuditSessionsStub;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.sql.DataSource;

import oracle.security.sso.enabler.SSOEnabler;
import oracle.security.sso.enabler.SSOEnablerConfig;
import oracle.security.sso.enabler.SSOEnablerConfigMgr;
import oracle.security.sso.enabler.SSOEnablerException;
import oracle.security.sso.enabler.SSOEnablerUtil;
import oracle.security.sso.enabler.SSOUserInfo;

/**
 * Wraps the SSO enabler for one partner application. setAppCookieInfo must be called before any
 * cookie method. Each database-backed call opens its own pooled connection from the given JNDI
 * name and closes it before returning.
 */
public class SSOEnablerBean {
	// reference to the cookie that is to be created

	// on the partner app server
	private String m_pappCookieName;
	private String m_UsrClientCookieName;

	/****************************************************************

	Constructor

	****************************************************************/
	public SSOEnablerBean() {
		this.initFields();
		// Every method that reads or writes the partner cookie throws until setAppCookieInfo
		// supplies a name.
		m_pappCookieName = null;
	}

	/****************************************************************

	Set the cookie name and path information of the

	implementing partner application

	****************************************************************/
	public void setAppCookieInfo(String p_name) {
		m_pappCookieName = p_name;
	}

	/****************************************************************

	Retrieve the user information from the cookie

	on the application server and decrypt it. If the 

	cookie information is not found, redirect user to the SSO server

	for authentication.

	p_request = HttpServletRequest object

	p_response = HttpServletResponse object

	****************************************************************/

	public String getSSOUserInfo(HttpServletRequest p_request,HttpServletResponse p_response,

			String datasource) throws SSOEnablerException {

		String l_userName = null;

		if ((p_request == null) || (p_response == null)) {

			throw new SSOEnablerException("Http objects are null");

		}

		Connection l_db_con = null;

		try {

			l_db_con = getConnection(datasource);

			SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);

			l_userName = getUserInfo(p_request);

			String l_listener_token = getListenerToken(p_request);

			if (l_userName == null) {

				String l_requested_url = getRequestedUrl(p_request);

				String l_cancel_url = getCancelUrl(p_request);

				String l_redirectUrl = l_ssoEnabler.generateRedirect(l_listener_token,

						l_requested_url, l_cancel_url, false);
				//redireccionar al nuevo servidor de sticpv
				
				String newRedirect= "";
				// An empty siteidreemplaza disables the host substitution, and newRedirect stays
				// empty when the redirect URL does not contain it. Either way the generated URL is
				// used unchanged below.
				if (!"".equals(PartnerParams.siteidreemplaza)){
					if (l_redirectUrl.indexOf(PartnerParams.siteidreemplaza) != -1){
						// replaceAll reads siteidreemplaza as a regular expression and siteid as a
						// replacement pattern, so characters such as '.', '$' or '\' in those
						// parameters act as pattern syntax rather than literal text.
						newRedirect= l_redirectUrl.replaceAll(PartnerParams.siteidreemplaza, PartnerParams.siteid);
					}
				}
					
				if ("".equals(newRedirect)){
					newRedirect = l_redirectUrl;
				}

				p_response.sendRedirect(p_response.encodeRedirectURL(newRedirect));

				l_userName = null;

			}

			else {

				// getUserInfo returns the raw encrypted cookie value, and this call turns it into
				// "username/subscriber name".
				l_userName = l_ssoEnabler.decryptCookie(l_listener_token, l_userName);

			}

			// Closed here on success. On failure the finally block closes it, and closing an
			// already closed JDBC connection is a no-op.
			l_db_con.close();

			// After the redirect branch this returns null and the response is already committed.
			// Callers must treat null as "stop, do not write a page".
			return l_userName;

		}

		catch (Exception e) {

			// The listener token is appended so the error shows which host and port the SSO
			// configuration was looked up for.
			throw new SSOEnablerException(e.toString() + " >> " +

					getListenerToken(p_request));

		}

		finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

			}

		}

	}
	
	
	/**
	 * Returns the raw user client cookie value, or null when it is absent or empty. Nothing is
	 * decrypted and no redirect is sent.
	 */
	public String getSSOUserClientInfo(HttpServletRequest p_request,
            HttpServletResponse p_response , String datasource) throws SSOEnablerException
    {
            
        String l_userClient = null;
            
        if (p_request == null || p_response == null)
        {
            throw new SSOEnablerException("Http objects are null");
        }
            
        try
        {
                
            l_userClient = getUserClientInfo(p_request);
                
            return l_userClient;
        }
        catch (Exception e)
        {
            throw new SSOEnablerException(e.toString() + " >> " +
                                                    getListenerToken(p_request));
        }
    }
	
	
	public String getSSOUserSVD(HttpServletRequest p_request,HttpServletResponse p_response,

			String datasource) throws SSOEnablerException {
		
		// getSession creates a session when the request has none.
		HttpSession session = p_request.getSession ();

		String l_userName = null;

		if ((p_request == null) || (p_response == null)) {

			throw new SSOEnablerException("Http objects are null");

		}

		Connection l_db_con = null;

		try {

			l_db_con = getConnection(datasource);

			SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);
			
			// This variant trusts the HTTP session attribute set by setPartnerAppSVD or
			// setPartnerCCSVD. The cookie is neither read nor decrypted.
			if(session.getAttribute("username")!=null){
				l_userName=(String)session.getAttribute("username");
			}else{
				l_userName=null;
			}

			String l_listener_token = getListenerToken(p_request);

			if (l_userName == null) {

				String l_requested_url = getRequestedUrl(p_request);

				String l_cancel_url = getCancelUrl(p_request);

				String l_redirectUrl = l_ssoEnabler.generateRedirect(l_listener_token,

						l_requested_url, l_cancel_url, false);

				p_response.sendRedirect(p_response.encodeRedirectURL(l_redirectUrl));

				l_userName = null;

			}

			else {

				System.out.println("USUARIO DE SESSION: " + l_userName);

			}

			l_db_con.close();

			return l_userName;

		}

		catch (Exception e) {

			throw new SSOEnablerException(e.toString() + " >> " +

					getListenerToken(p_request));

		}

		finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

			}

		}

	}

	/****************************************************************

	Retrieve the user information from the cookie

	on the application server and decrypt it. If the 

	cookie information is not found, return null without

	redirecting to the SSO server.

	p_request = HttpServletRequest object

	****************************************************************/

	public String getSSOUsername(HttpServletRequest p_request,

			String datasource) throws SSOEnablerException {

		String l_userName = null;

		if (p_request == null) {

			throw new SSOEnablerException("Http objects are null");

		}

		Connection l_db_con = null;

		try {

			l_db_con = getConnection(datasource);

			SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);

			l_userName = getUserInfo(p_request);

			String l_listener_token = getListenerToken(p_request);

			if (l_userName == null) {

				// Unlike getSSOUserInfo, a missing cookie never triggers a redirect, so the
				// response is left untouched.
				l_userName = null;

			}

			else {

				l_userName = l_ssoEnabler.decryptCookie(l_listener_token, l_userName);

			}

			l_db_con.close();

			return l_userName;

		}

		catch (Exception e) {

			throw new SSOEnablerException(e.toString() + " >> " +

					getListenerToken(p_request));

		}

		finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

			}

		}

	}

	/****************************************************************

	Retrieve the user information from the cookie

	****************************************************************/

	private String getUserInfo(HttpServletRequest p_request)

			throws SSOEnablerException {

		String l_userInfo = null;

		// validate that we have the cookie information

		// if the cookie name is not available

		// throw and exception

		if (m_pappCookieName == null) {

			throw new SSOEnablerException("Cookie name is null");

		}

		try {

			// get an array of cookies

			Cookie[] l_cookies = p_request.getCookies();

			// check if partner app cookie is in the list

			for (int i = 0; i < l_cookies.length; i++) {

				Cookie l_pappCookie = l_cookies[i];

				if (l_pappCookie.getName().equals(m_pappCookieName)) {

					l_userInfo = l_pappCookie.getValue();

					// If the name appears more than once, the first cookie in request order wins.
					break;

				}

			}

		} catch (Exception e) {

			// getCookies returns null for a request without cookies, and the exception from
			// reading its length lands here. A cookieless request therefore yields null, the same
			// as a missing partner cookie.
			return null;

		}

		// An empty value counts as absent, so a cookie blanked by removeAppCookie reads as signed
		// out.
		if ((l_userInfo == null) || (l_userInfo.length() <= 0)) {

			return null;

		} else {

			return l_userInfo;

		}

	}

	/****************************************************************

	Retrieve the Usr Client from the cookie

	****************************************************************/

	private String getUserClientInfo(HttpServletRequest p_request)

			throws SSOEnablerException {

		String l_userInfo = null;

		// validate that we have the cookie information

		// if the cookie name is not available

		// throw and exception

		if (m_UsrClientCookieName == null) {

			throw new SSOEnablerException("Cookie of userclient is null");

		}

		try {

			// get an array of cookies

			Cookie[] l_cookies = p_request.getCookies();

			// check if partner app cookie is in the list

			for (int i = 0; i < l_cookies.length; i++) {

				Cookie l_pappCookie = l_cookies[i];

				if (l_pappCookie.getName().equals(m_UsrClientCookieName)) {

					l_userInfo = l_pappCookie.getValue();

					break;

				}

			}

		} catch (Exception e) {

			return null;

		}

		if ((l_userInfo == null) || (l_userInfo.length() <= 0)) {

			return null;

		} else {

			return l_userInfo;

		}

	}

	/****************************************************************

	Validates the location of the object against the SSO server,

	then, if the assertion is valid, create and chip the cookie

	on the client web browser

	p_request = HttpServletRequest object

	p_response = HttpServletResponse object

	****************************************************************/

	public void setPartnerAppCookie(HttpServletRequest p_request,

			HttpServletResponse p_response, String datasource)

			throws SSOEnablerException {

		if ((p_request == null) || (p_response == null)) {

			throw new SSOEnablerException("Http objects are null");

		}

		// validate that we have the cookie information

		// if the cookie name is not available

		// throw and exception

		if (m_pappCookieName == null) {

			throw new SSOEnablerException("Application cookie information is not available");

		}

		String l_urlParam = null;

		SSOUserInfo l_ssoUserInfo = null;

		Connection l_db_con = null;

		try {

			// attempt to get the url parameter

			l_urlParam = p_request.getParameterValues("urlc")[0];

			// validate that the url assertion is not null

			// if the SSO server cannot return user information

			// throw an exception

			if (l_urlParam == null) {

				throw new SSOEnablerException(

				"SSO server returned null user information");

			}

			// get connection to database using connection pooling

			l_db_con = getConnection(datasource);

			// create a new instance of the SSO Enabler

			SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);

			String l_listener_token = getListenerToken(p_request);

			// get the client IP address

			InetAddress l_clientIp = InetAddress.getByName(p_request.getRemoteAddr());

			// validate the url parameter
			// the getSSOUserInfo method will contact the SSO server to
			// validate the assertion based on the client ip

			l_ssoUserInfo = l_ssoEnabler.getSSOUserInfo(l_listener_token, l_urlParam, l_clientIp);

			// Entering information into cookie

			String l_cookie_info = l_ssoUserInfo.getSSOUserName()

			                + "/" + l_ssoUserInfo.getSubscriberName();
			
			// The cookie is encrypted under the listener token, so getSSOUserInfo and
			// getSSOUsername can only decrypt it for a request with the same server name and port.
			String l_bakedAppCookie = l_ssoEnabler.encryptCookie(l_listener_token, l_cookie_info);
            
			// release the connection to the pool            

			l_db_con.close();

			Cookie l_AppCookie = new Cookie(m_pappCookieName, l_bakedAppCookie);

			// A negative max age makes this a browser-session cookie, kept only until the browser
			// closes.
			l_AppCookie.setMaxAge(-1);

			// chip the cookie on the client web browser

			p_response.addCookie(l_AppCookie);

			// The assertion carries the URL first requested, so the user lands where
			// getSSOUserInfo redirected from.
			String url = l_ssoUserInfo.getUrlRequested();

			p_response.sendRedirect(p_response.encodeRedirectURL(url));
		}

		catch (Exception e) {

			throw new SSOEnablerException(e.toString());
		    
		}

		finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

				// unable to close the connection

			}

		}

		return;

	}
	
	
	/****************************************************************

	Validates the location of the object against the SSO server,

	then, if the assertion is valid, create and chip the cookies

	on the client web browser and store the user in the session

	p_request = HttpServletRequest object

	p_response = HttpServletResponse object

	****************************************************************/

	public void setPartnerAppSVD(HttpServletRequest p_request,

			HttpServletResponse p_response, String datasource)

			throws SSOEnablerException {
		
		// The session created or found here receives username and userclient after the assertion
		// is validated.
		HttpSession session = p_request.getSession ();

		if ((p_request == null) || (p_response == null)) {

			throw new SSOEnablerException("Http objects are null");

		}

		// validate that we have the cookie information

		// if the cookie name is not available

		// throw and exception

		if (m_pappCookieName == null) {

			throw new SSOEnablerException("Application cookie information is not available");

		}

		String l_urlParam = null;

		SSOUserInfo l_ssoUserInfo = null;

		Connection l_db_con = null;

		try {

			// attempt to get the url parameter

			l_urlParam = p_request.getParameterValues("urlc")[0];

			// validate that the url assertion is not null

			// if the SSO server cannot return user information

			// throw an exception		

			if (l_urlParam == null) {

				throw new SSOEnablerException(

				"SSO server returned null user information");

			}

			// get connection to database using connection pooling

			l_db_con = getConnection(datasource);

			// create a new instance of the SSO Enabler

			SSOEnabler l_ssoEnabler = new SSOEnabler(l_db_con);

			String l_listener_token = getListenerToken(p_request);

			// get the client IP address

			InetAddress l_clientIp = InetAddress.getByName(p_request.getRemoteAddr());

			// validate the url parameter

			// the getSSOUserInfo method will contact the SSO server to

			// validate the assertion based on the client ip

			l_ssoUserInfo = l_ssoEnabler.getSSOUserInfo(l_listener_token,

					l_urlParam, l_clientIp);

			// Extracting information from assertion

			// information is in the format username/subscriber name

			String l_cookie_info = l_ssoUserInfo.getSSOUserName()

					+ "/" + l_ssoUserInfo.getSubscriberName();

			// INCORPORATE YOUR EXTERNAL USER REPOSITORY/LOOKUP CODE HERE TO
			// MAP USER to ROLES AND RETRIEVE ANY OTHER ADDITIONAL INFO
			// MAKE SURE CAPTURED INFORMATION DOESN'T EXCEED THE COOKIE LIMIT
			// OF 4K PER DOMAIN

			String l_bakedAppCookie = l_ssoEnabler.encryptCookie(l_listener_token, l_cookie_info);

			// release the connection to the pool            

			l_db_con.close();

			Cookie l_AppCookie = new Cookie(m_pappCookieName, l_bakedAppCookie);

			l_AppCookie.setMaxAge(-1);

			// chip the cookie on the client's web browser

			p_response.addCookie(l_AppCookie);
			
			// The value comes straight from the userclient request parameter. getSSOUserClientInfo
			// later returns it unencrypted.
			Cookie l_UsrClientCookie = new Cookie(m_UsrClientCookieName, p_request.getParameter("userclient"));

			l_UsrClientCookie.setMaxAge(-1);

			p_response.addCookie(l_UsrClientCookie);
			
			//cargar los datos a la sesion de Web
			
			session.setAttribute("username", l_ssoUserInfo.getSSOUserName());
			System.out.println("Agrega usuario a session: "+l_ssoUserInfo.getSSOUserName());
    		System.out.println("Usuario en session: "+session.getAttribute("username"));
    		// getSSOUserSVD reads "username" back from the session, and "userclient" is stored
    		// alongside it.
    		session.setAttribute("userclient", p_request.getParameter("userclient"));
    		System.out.println("Agrega userclient a session: "+p_request.getParameter("userclient"));
    		System.out.println("userclient en session: "+session.getAttribute("userclient"));
    		
			String url = l_ssoUserInfo.getUrlRequested();
			System.out.println("setPartnerAppSVD:sendRedirect: "+p_response.encodeRedirectURL(url));
			p_response.sendRedirect(p_response.encodeRedirectURL(url));

		} catch (Exception e) {

			throw new SSOEnablerException(e.toString());

		} finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

				// unable to close the connection

			}

		}

		return;

	}
	
	/****************************************************************

	Store the call center user and client from the request

	parameters in the session and redirect to the SVD front page,

	once the user is found signed on in the partner cookie

	p_request = HttpServletRequest object

	p_response = HttpServletResponse object

	****************************************************************/

	public void setPartnerCCSVD(HttpServletRequest p_request,

			HttpServletResponse p_response, String datasource)

			throws SSOEnablerException {
		
		HttpSession session = p_request.getSession ();

		if ((p_request == null) || (p_response == null)) {

			throw new SSOEnablerException("Http objects are null");

		}

		// validate that we have the cookie information

		// if the cookie name is not available

		// throw and exception

		if (m_pappCookieName == null) {

			throw new SSOEnablerException("Application cookie information is not available");

		}

		String l_username = null;

		Connection l_db_con = null;

		try {

			// attempt to get the username parameter

			l_username = p_request.getParameter("username");

			// validate that the username parameter is present

			// throw an exception otherwise		

			if (l_username == null) {

				throw new SSOEnablerException(

				"SSO server returned null user information");

			}

			// the user must be the one signed on through the SSO server

			// (partner cookie information is username/subscriber name)

			String l_ssoUser = getSSOUsername(p_request, datasource);

			// The partner cookie holds "username/subscriber name", so the trailing "/" keeps user
			// "ana" from matching a cookie for "anabel/sub". A user who is not signed on gets null
			// here and is rejected.
			if ((l_ssoUser == null) || !l_ssoUser.startsWith(l_username + "/")) {

				throw new SSOEnablerException("Call center user is not signed on through the SSO server");

			}

			System.out.println("Conectando desde el Call Center");
			System.out.println("agregar header username: "+p_request.getParameter("username"));
			System.out.println("agregar header userclient: "+p_request.getParameter("userclient"));
			// Reached only when the username parameter matched the signed-on SSO user checked
			// above.
			session.setAttribute("username", p_request.getParameter("username"));
			session.setAttribute("userclient", p_request.getParameter("userclient"));
			String url = "http://portal.example:7778/svdFrontWeb/SvdFront.jsp";

			url=p_response.encodeURL(url);
			System.out.println("setPartnerAppSVD:sendRedirect: "+url);
			p_response.sendRedirect(p_response.encodeRedirectURL(url));

		} catch (Exception e) {

			throw new SSOEnablerException(e.toString());

		} finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

				// unable to close the connection

			}

		}

		return;

	}
     


	/****************************************************************

	Simulate a logout action by deleting the cookie

	from the client web browser and return an image

	p_response = HttpServletResponse object

	****************************************************************/

	public void removeAppCookie(HttpServletResponse p_response)
	throws SSOEnablerException {
		// validate that we have the response object
		// if not, throw and exception
		if (p_response == null) {
			throw new SSOEnablerException("HttpServletResponse is null");
		}

		// validate that we have the cookie information
		// if the cookie name is not available
		// throw and exception
		if (m_pappCookieName == null) {
			throw new SSOEnablerException(
					"Application cookie information is not available");
		}

		try {
			Cookie l_AppCookie = new Cookie(m_pappCookieName, "");
			// A max age of 0 asks the browser to delete the cookie. It only matches a cookie of
			// the same name, path and domain.
			l_AppCookie.setMaxAge(0);
			p_response.addCookie(l_AppCookie);
			
			// m_UsrClientCookieName is always set by initFields, so unlike the partner cookie name
			// it is never null here.
			Cookie l_UsrClientCookie = new Cookie(m_UsrClientCookieName, "");
			l_UsrClientCookie.setMaxAge(0);
			p_response.addCookie(l_UsrClientCookie);
			
			// The content type must be set before getOutputStream and before the image bytes are
			// written.
			p_response.setContentType("image/gif");
            // An Expires date in the past plus the no-cache headers keep the logout response out
            // of caches, so each logout reaches the server.
            p_response.setHeader("Expires","Thu, 29 Oct 2000 17:04:19 GMT");
            p_response.setHeader("Pragma","no-cache");
            p_response.setHeader("Cache-Control", "no-cache");
            ServletOutputStream l_sos = p_response.getOutputStream();
            l_sos.write(SSOEnablerUtil.getLogoutImage());
            l_sos.flush();

		} catch (Exception e) {
			throw new SSOEnablerException(e.toString());
		}
	}
	
	public void removeCookies(HttpServletRequest request, HttpServletResponse response)
	throws SSOEnablerException {
         
		// validate that we have the response object
		// if not, throw and exception
		if (response == null) {
			throw new SSOEnablerException("HttpServletResponse is null");
		}


		try {
			Cookie[] cookies = request.getCookies();

			// With no cookies on the request, nothing is expired and no headers are set.
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					
                	String name = cookies[i].getName();
                                                                  	
                	// Every cookie the request sent is expired by name, not only the partner and
                	// user client cookies.
                	Cookie l_AppCookie = new Cookie(name, "");
        			l_AppCookie.setMaxAge(0);
        			response.addCookie(l_AppCookie);
                }

				response.setContentType("text/html; charset=UTF-8");
	            response.setHeader("Expires", "Thu, 29 Oct 2000 17:04:19 GMT");
				response.setHeader("Pragma", "no-cache");
			    response.setHeader("Cache-Control", "no-cache");
			}

		} catch (Exception e) {
			throw new SSOEnablerException(e.toString());
		}
	}
	
	
	public void removeSession(String username) {

		try{
			AuditSessionsStub stub = new AuditSessionsStub();
			stub.setEndpoint(PartnerParams.urlRemoveSession);
			// Failures are only printed, so a logout never fails because the audit session could
			// not be cleared.
			stub.clearAuditSSOSession(username);
		}catch(Exception e) { System.out.println(e.toString());}

         
	}
	
		
	/****************************************************************

	Simulate a logout action by deleting the cookie

	from the client web browser without return an image

	p_response = HttpServletResponse object

	****************************************************************/

	public void removeAppCookieWI(HttpServletResponse p_response)
			throws SSOEnablerException {
		// validate that we have the response object
		// if not, throw and exception
		if (p_response == null) {
			throw new SSOEnablerException("HttpServletResponse is null");
		}

		// validate that we have the cookie information
		// if the cookie name is not available
		// throw and exception
		if (m_pappCookieName == null) {
			throw new SSOEnablerException(
					"Application cookie information is not available");
		}

		try {
			Cookie l_AppCookie = new Cookie(m_pappCookieName, "");
			l_AppCookie.setMaxAge(0);
			p_response.addCookie(l_AppCookie);

		} catch (Exception e) {
			throw new SSOEnablerException(e.toString());
		}
	}

	/****************************************************************

	Get the url from the http request

	****************************************************************/

	public String getRequestedUrl(HttpServletRequest p_request) {

		// The rebuilt URL has scheme, host, port and path but no query string, so request
		// parameters are not carried back after sign-on.
		return HttpUtils.getRequestURL(p_request).toString();

	}

	/****************************************************************

	cancel url is <scheme>://<server_name>:<port>

	****************************************************************/

	private String getCancelUrl(HttpServletRequest p_request) {

		String l_server_name = p_request.getServerName();

		int l_port = p_request.getServerPort();

		String l_scheme = p_request.getScheme();

		String l_cancel_url = null;

		if ((l_port == 80) || (l_port == 443)) {

			l_cancel_url = l_scheme + "://" + l_server_name;

		} else {

			l_cancel_url = l_scheme + "://" + l_server_name

					+ ":" + l_port;

		}

		return l_cancel_url;

	}

	/****************************************************************

	Return listener token <server_name>:<port>

	****************************************************************/

	private String getListenerToken(HttpServletRequest p_request) {

		String l_server_name = p_request.getServerName();

		int l_port = p_request.getServerPort();

		// Ports 80 and 443 are left out whatever the scheme. Host "app" on 8080 gives "app:8080",
		// and on 443 it gives "app".
		if ((l_port == 80) || (l_port == 443)) {

			return l_server_name;

		} else {

			return l_server_name + ":" + l_port;

		}

	}

	/****************************************************************

	deallocate resources

	****************************************************************/

	public void destroy() {

	}

	/****************************************************************

	retrieve SSO logout url

	****************************************************************/

	public String getSingleSignOffUrl(HttpServletRequest p_request,

			String datasource) throws SSOEnablerException {

		// Opened only to read the enabler configuration and closed in finally on every path.
		Connection l_db_con = null;

		try {

			// get connection to database using connection pooling

			l_db_con = getConnection(datasource);

			// dynamically retrieved from the SSO server

			// based on the server listener token

			SSOEnablerConfigMgr l_cfgMgr = new SSOEnablerConfigMgr(l_db_con);

			// The enabler configuration is keyed by listener token, so this host and port must be
			// registered with the SSO server.
			SSOEnablerConfig l_cfg = l_cfgMgr.getEnablerConfig(

			getListenerToken(p_request));

			return l_cfg.getLogoutUrl();

		} catch (Exception e) {

			throw new SSOEnablerException(e.toString());

		} finally {

			try {

				if (l_db_con != null) {

					l_db_con.close();

				}

			} catch (Exception e) {

				// unable to close the connection

			}

		}

	}

	/****************************************************************

	retrieve SSO logout url, falling back to

	<listener token>/sso/logout

	****************************************************************/

	public String getSSOLogoutUrl(HttpServletRequest p_request,

			String datasource) throws SSOEnablerException {

		String logoutURL = getSingleSignOffUrl(p_request, datasource);

		// The fallback has no scheme. Host "app" on 8080 gives "app:8080/sso/logout".
		if (logoutURL == null) {

			logoutURL = getListenerToken(p_request);

			if (logoutURL.endsWith("/")) {

				logoutURL += "sso/logout";

			} else {

				logoutURL += "/sso/logout";

			}

		}

		return logoutURL;

	}

	/****************************************************************

	Datasource connection pool code

	****************************************************************/

	public static Connection getConnection(String datasource)

			throws SQLException {

		Connection connection = null;

		DataSource dataSource = null;

		try {

			// dataSource is a local variable and starts null, so every call performs its own JNDI
			// lookup.
			if (dataSource == null) {

				dataSource = (DataSource) new InitialContext().lookup(datasource);

			}

			connection = dataSource.getConnection();

		} catch (NamingException nameException) {

			System.out.println("Error during DataSource lookup : "

					+ nameException.toString());

			// The naming failure is wrapped so callers handle a single exception type,
			// SQLException.
			throw new SQLException(nameException.toString());

		} catch (SQLException sqlException) {

			System.out.println("Error Connecting to Datasource : "

					+ sqlException.toString());

			throw sqlException;

		}

		return connection;

	}

	/****************************************************************

	Initialize private variables

	****************************************************************/

	private void initFields()

	{
		// Fixed name shared by the methods that set, read and remove the user client cookie.
		m_UsrClientCookieName = "svd_userclient";

	}

}
