// Stand-in for the SSO SDK's registration reader: reads stubs/sso.sql's table by listener token.
package oracle.security.sso.enabler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SSOEnablerConfigMgr {

    private Connection m_con;

    public SSOEnablerConfigMgr(Connection p_con) {
        m_con = p_con;
    }

    public SSOEnablerConfig getEnablerConfig(String p_listenerToken) throws SSOEnablerException {
        try (PreparedStatement l_stmt = m_con.prepareStatement(
                "SELECT site_id, login_url, logout_url, site_key FROM sso_partner WHERE listener_token = ?")) {
            l_stmt.setString(1, p_listenerToken);
            try (ResultSet l_rs = l_stmt.executeQuery()) {
                if (!l_rs.next()) {
                    throw new SSOEnablerException("Partner not registered: " + p_listenerToken);
                }
                SSOEnablerConfig l_cfg = new SSOEnablerConfig();
                l_cfg.m_siteId = l_rs.getString(1);
                l_cfg.m_loginUrl = l_rs.getString(2);
                l_cfg.m_logoutUrl = l_rs.getString(3);
                l_cfg.m_key = l_rs.getString(4);
                return l_cfg;
            }
        } catch (SQLException e) {
            throw new SSOEnablerException(e.toString());
        }
    }
}
