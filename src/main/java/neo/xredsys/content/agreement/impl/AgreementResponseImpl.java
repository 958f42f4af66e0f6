/*
 * Collects an agreement partner's answer before it is written to the servlet response. Cookies,
 * headers, request attributes and session attributes each have an add method, a method that
 * returns the set of names, and a get method for a single value. The int status and error use 0 to
 * mean unset, and the forward, redirect and realm strings use null. Error, forward, redirect and
 * realm can all be set together; the test expects only the first one set, in that order, to be
 * acted on.
 */
package neo.xredsys.content.agreement.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import neo.xredsys.content.agreement.AgreementResponse;

/**
 * An agreement response that keeps its data in maps.
 */
public class AgreementResponseImpl implements AgreementResponse {

    /**
     * Four maps, each keyed by name; adding a name again replaces its value, so the response
     * carries at most one value per name.
     */
    private Map cookies = new HashMap();
    private Map headers = new HashMap();
    private Map requestAttributes = new HashMap();
    private Map sessionAttributes = new HashMap();
    /**
     * Both default to 0, the unset value reported by getStatus and getError; the test expects an
     * unset status to leave the servlet response's own status in place.
     */
    private int status;
    private int error;
    private String forward;
    private String redirect;
    private String basicAuthenticationRealm;

    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    public Set getCookieNames() {
        // keySet returns a view backed by the map, so names added later show up in it, and
        // removing a name from it removes that entry too.
        return cookies.keySet();
    }

    public String getCookie(String name) {
        return (String) cookies.get(name);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Set getHeaderNames() {
        return headers.keySet();
    }

    public String getHeader(String name) {
        return (String) headers.get(name);
    }

    public void addRequestAttribute(String name, Object value) {
        requestAttributes.put(name, value);
    }

    public Set getRequestAttributeNames() {
        return requestAttributes.keySet();
    }

    public Object getRequestAttribute(String name) {
        return requestAttributes.get(name);
    }

    public void addSessionAttribute(String name, Object value) {
        sessionAttributes.put(name, value);
    }

    public Set getSessionAttributeNames() {
        return sessionAttributes.keySet();
    }

    public Object getSessionAttribute(String name) {
        return sessionAttributes.get(name);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getForward() {
        return forward;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getRedirect() {
        return redirect;
    }

    /**
     * A non-null realm asks for an HTTP 401 BASIC challenge; the test expects the header Basic
     * realm="Members only" for the realm "Members only".
     */
    public void setBasicAuthenticationRealm(String realm) {
        this.basicAuthenticationRealm = realm;
    }

    public String getBasicAuthenticationRealm() {
        return basicAuthenticationRealm;
    }
}
