package neo.xredsys.content.agreement;

import java.util.HashSet;
import java.util.Set;

/**
 * The configuration of an agreement partner: the names of the cookies,
 * headers, request parameters, request and session attributes it needs, and
 * whether it needs HTTP BASIC authentication data. The partner adds the names
 * to the sets.
 */
public class AgreementConfig {

    /**
     * The getters hand out these sets, not copies, so a partner configures itself by adding names;
     * all start empty.
     */
    private Set cookieNames = new HashSet();
    private Set headerNames = new HashSet();
    private Set requestParameterNames = new HashSet();
    private Set requestAttributeNames = new HashSet();
    private Set sessionAttributeNames = new HashSet();
    /**
     * False unless the partner sets it; the tests then expect no user name.
     */
    private boolean authentication;

    public Set getCookieNames() {
        return cookieNames;
    }

    public Set getHeaderNames() {
        return headerNames;
    }

    public Set getRequestParameterNames() {
        return requestParameterNames;
    }

    public Set getRequestAttributeNames() {
        return requestAttributeNames;
    }

    public Set getSessionAttributeNames() {
        return sessionAttributeNames;
    }

    public boolean getAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }
}
