// Stand-in for the SSO SDK's partner registration: one row of stubs/sso.sql's table.
package oracle.security.sso.enabler;

public class SSOEnablerConfig {

    String m_siteId;
    String m_loginUrl;
    String m_logoutUrl;
    String m_key;

    public String getLogoutUrl() {
        return m_logoutUrl;
    }
}
