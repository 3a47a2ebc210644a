// Stand-in for the SSO SDK's exception: the vendor's SDK is served by no registry.
package oracle.security.sso.enabler;

public class SSOEnablerException extends Exception {

    public SSOEnablerException(String p_message) {
        super(p_message);
    }
}
