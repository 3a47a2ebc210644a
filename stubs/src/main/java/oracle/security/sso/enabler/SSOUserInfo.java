// Stand-in for the SSO SDK's user information, read from the urlc that the SSO server sent.
package oracle.security.sso.enabler;

public class SSOUserInfo {

    private String m_userName;
    private String m_subscriberName;
    private String m_urlRequested;

    SSOUserInfo(String p_userName, String p_subscriberName, String p_urlRequested) {
        m_userName = p_userName;
        m_subscriberName = p_subscriberName;
        m_urlRequested = p_urlRequested;
    }

    public String getSSOUserName() {
        return m_userName;
    }

    public String getSubscriberName() {
        return m_subscriberName;
    }

    public String getUrlRequested() {
        return m_urlRequested;
    }
}
