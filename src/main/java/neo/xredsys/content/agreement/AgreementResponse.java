package neo.xredsys.content.agreement;

import java.util.Set;

/**
 * The answer of an agreement partner, written into the servlet response:
 * cookies, headers, request and session attributes and a status, then at most
 * one of an error, a forward, a redirect or an HTTP 401 BASIC challenge.
 */
public interface AgreementResponse {

    /** Add a cookie to send to the client. */
    void addCookie(String name, String value);

    /** Get the names of the cookies to send. */
    Set getCookieNames();

    /** Get the value of a cookie to send. */
    String getCookie(String name);

    /** Add a header to send to the client. */
    void addHeader(String name, String value);

    /** Get the names of the headers to send. */
    Set getHeaderNames();

    /** Get the value of a header to send. */
    String getHeader(String name);

    /** Add an attribute to set on the servlet request. */
    void addRequestAttribute(String name, Object value);

    /** Get the names of the request attributes to set. */
    Set getRequestAttributeNames();

    /** Get the value of a request attribute to set. */
    Object getRequestAttribute(String name);

    /** Add an attribute to set on the session. */
    void addSessionAttribute(String name, Object value);

    /** Get the names of the session attributes to set. */
    Set getSessionAttributeNames();

    /** Get the value of a session attribute to set. */
    Object getSessionAttribute(String name);

    /** Set the HTTP status of the response. */
    void setStatus(int status);

    /** Get the HTTP status of the response, or 0 if none is set. */
    int getStatus();

    /** Set an HTTP error to send instead of the page. */
    void setError(int error);

    /** Get the HTTP error to send, or 0 if none is set. */
    int getError();

    /** Set the path to forward to instead of the page. */
    void setForward(String forward);

    /** Get the path to forward to, or null. */
    String getForward();

    /** Set the location to redirect to instead of the page. */
    void setRedirect(String redirect);

    /** Get the location to redirect to, or null. */
    String getRedirect();

    /** Set the realm of an HTTP 401 BASIC challenge to send instead of the page. */
    void setBasicAuthenticationRealm(String realm);

    /** Get the realm of the HTTP 401 BASIC challenge, or null. */
    String getBasicAuthenticationRealm();
}
