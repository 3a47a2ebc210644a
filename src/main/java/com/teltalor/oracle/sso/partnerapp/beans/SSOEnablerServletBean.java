/*
 * Wraps an SSOEnablerBean for servlet use. A constructor loads the cookie and connection settings,
 * either from PartnerParams or from a named properties file through PartnerResources, and then
 * builds the enabler bean with the cookie name. Each request method passes its call to that bean,
 * adding the shared datasource name where the enabler takes one. The settings are static, so each
 * construction overwrites them for every instance, and setDatasource changes the datasource that
 * all instances use.
 */
package com.teltalor.oracle.sso.partnerapp.beans;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.sso.enabler.SSOEnablerException;

public class SSOEnablerServletBean
{
  private void initFields()
  {
    //
    // Initialize the instance variables
    //
    m_enablerBean = null;
  }

  // Defaults; overwritten by both constructors
 
 private static String m_cookieName              = "SSO_PAPP_SERVLET_ID";
  /**
   * Static like the fields around it, so the value from the most recently built instance, or from
   * the last setDatasource call, is the one every instance passes to the enabler.
   */
  private static String datasource = "jdbc/ssoAppsDS";
  private static String m_dbHostName              = "wwssosvr.us.oracle.com";
  private static int    m_dbPort                  = 9521;
  private static String m_dbSchemaName            = "papp";
  private static String m_dbSchemaPasswd          = "CHANGE_ME";
  private static String m_dbSID                   = "orcl9i";
  private static int    m_dbPoolSize              = 3;

  /**
   * Assigned by both constructors, and every method below dereferences it.
   */
  private SSOEnablerBean m_enablerBean;

 /**
  * Constructors
 */

public SSOEnablerServletBean()
  {
    initFields(); 
    
    m_cookieName = PartnerParams.cookieName;
    m_dbHostName = PartnerParams.dbHostName;
    System.out.println("PartnerParams.dbPort: " + PartnerParams.dbPort); //DEBUG
    // parseInt throws NumberFormatException when the port text is not a decimal integer.
    // Construction then stops before the enabler bean is created.
    m_dbPort = Integer.parseInt(PartnerParams.dbPort);
    m_dbSchemaName = PartnerParams.dbSchemaName;
    m_dbSchemaPasswd = PartnerParams.dbSchemaPasswd;
    m_dbSID = PartnerParams.dbSID; 
    System.out.println("PartnerParams.dbPoolSize: " + PartnerParams.dbPoolSize); //DEBUG
    m_dbPoolSize = Integer.parseInt(PartnerParams.dbPoolSize);
    datasource = PartnerParams.datasource;
     	
    m_enablerBean = new SSOEnablerBean();
    m_enablerBean.setAppCookieInfo(m_cookieName);
    m_enablerBean = new SSOEnablerBean();
    m_enablerBean.setAppCookieInfo(m_cookieName);
     	
  }

 /**
  * Alternative constructor. User provides the properties file name
 */
 
   public SSOEnablerServletBean(String propertiesFileName)
    {
      initFields(); 
      
    System.out.println("SSOEnablerServletBean: Archivo de propiedades: " + propertiesFileName);	
    
      // The lookups below read whatever PartnerResources loads for this name. A dbPort or
      // dbPoolSize value that is not an integer makes parseInt throw and ends construction.
      PartnerResources pr = new PartnerResources(propertiesFileName);
      
      m_enablerBean = null;

       m_cookieName              = pr.getProperty("cookieName");
       m_dbHostName              = pr.getProperty("dbHostName");
        System.out.println("SSOEnablerServletBean: dbPort: " + pr.getProperty("dbPort")); //DEBUG
       m_dbPort                  = Integer.parseInt(pr.getProperty("dbPort"));
       m_dbSchemaName            = pr.getProperty("dbSchemaName");
       m_dbSchemaPasswd          = pr.getProperty("dbSchemaPasswd");
       m_dbSID                   = pr.getProperty("dbSID");
        System.out.println("SSOEnablerServletBean: dbPoolSize: " + pr.getProperty("dbPoolSize")); //DEBUG
       m_dbPoolSize              = Integer.parseInt(pr.getProperty("dbPoolSize"));
	   // Read from the file here, as the no-argument constructor reads it from PartnerParams.
	   datasource                = pr.getProperty("datasource"); 
       System.out.println("SSOEnablerServletBean: datasource: " + datasource); //DEBUG
       // Built only after every property has been read, so it gets the cookie name from this file.
       m_enablerBean = new SSOEnablerBean();
       m_enablerBean.setAppCookieInfo(m_cookieName);
    }

 /**
  * Instance methods
 */

public String getSSOUserInfo(HttpServletRequest p_request,
                               HttpServletResponse p_response)
      throws SSOEnablerException
      {
      	// The datasource is read at call time, so a later setDatasource on any instance changes
      	// which source this lookup uses.
      	return m_enablerBean.getSSOUserInfo(p_request, p_response, datasource);
      }
      
 public void setPartnerAppCookie(HttpServletRequest p_request,
                             HttpServletResponse p_response)
  throws SSOEnablerException
  {
    m_enablerBean.setPartnerAppCookie(p_request, p_response, datasource);
  }
  
 public void removeServletAppCookie(HttpServletResponse p_response)
  throws SSOEnablerException
  {
    m_enablerBean.removeAppCookie(p_response);
    
  }
 public void removeServletAppCookies(HttpServletRequest p_request,
                             HttpServletResponse p_response)
  throws SSOEnablerException
  {
   m_enablerBean.removeCookies(p_request, p_response);

  }
 
 public void removeSession(String username)
  throws SSOEnablerException
  {
   m_enablerBean.removeSession(username);

  }
      
 public String getSingleSignOffUrl(HttpServletRequest p_request)
  throws SSOEnablerException
  {
    // This lookup also uses the shared static datasource.
    return m_enablerBean.getSingleSignOffUrl(p_request, datasource);
  }
 
 public String getRequestedUrl(HttpServletRequest p_request)
  throws SSOEnablerException
  {
    return m_enablerBean.getRequestedUrl(p_request);
  }
   
 public void destroy()
  {
    m_enablerBean.destroy();
    
  }

 /**
  * Getters and Setters
 */

public String getDatasource(){
	return datasource;
			}
public void setDatasource(String data){
	// Wraps the short name in the naming pattern. For example, "ssoApps" becomes "jdbc/ssoAppsDS",
	// which matches the default value.
	datasource = "jdbc/"+data+"DS";
		}
}
