// Stand-in for the SSO SDK's enabler: builds the sign-on redirect, reads the SSO server's urlc
// and encrypts the partner cookie, all with the partner's registration (stubs/sso.sql).
package oracle.security.sso.enabler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.sql.Connection;

public class SSOEnabler {

    private SSOEnablerConfigMgr m_cfgMgr;

    public SSOEnabler(Connection p_con) {
        m_cfgMgr = new SSOEnablerConfigMgr(p_con);
    }

    /** The stand-in SSO server always asks for the user name, so p_force changes nothing. */
    public String generateRedirect(String p_listenerToken, String p_requestedUrl, String p_cancelUrl,
                                   boolean p_force) throws SSOEnablerException {
        SSOEnablerConfig l_cfg = m_cfgMgr.getEnablerConfig(p_listenerToken);
        return l_cfg.m_loginUrl + "?site2pstoretoken=v1.2~" + l_cfg.m_siteId + "~"
                + encrypt(l_cfg.m_key, p_requestedUrl + "\n" + p_cancelUrl);
    }

    public String encryptCookie(String p_listenerToken, String p_text) throws SSOEnablerException {
        return encrypt(m_cfgMgr.getEnablerConfig(p_listenerToken).m_key, p_text);
    }

    private static String encrypt(String p_key, String p_text) throws SSOEnablerException {
        try {
            return SSOEnablerUtil.encrypt(p_key, p_text);
        } catch (GeneralSecurityException e) {
            throw new SSOEnablerException(e.toString());
        }
    }

    public String decryptCookie(String p_listenerToken, String p_text) throws SSOEnablerException {
        try {
            return SSOEnablerUtil.decrypt(m_cfgMgr.getEnablerConfig(p_listenerToken).m_key, p_text);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SSOEnablerException("Invalid encrypted text: " + e);
        }
    }

    /** p_urlc holds user name, subscriber, requested URL and the client address the SSO server saw. */
    public SSOUserInfo getSSOUserInfo(String p_listenerToken, String p_urlc, InetAddress p_clientIp)
            throws SSOEnablerException {
        String[] l_fields = decryptCookie(p_listenerToken, p_urlc).split("\n", -1);
        try {
            if (l_fields.length != 4 || !InetAddress.getByName(l_fields[3]).equals(p_clientIp)) {
                throw new SSOEnablerException("urlc was not issued to client " + p_clientIp);
            }
        } catch (UnknownHostException e) {
            throw new SSOEnablerException(e.toString());
        }
        return new SSOUserInfo(l_fields[0], l_fields[1], l_fields[2]);
    }
}
