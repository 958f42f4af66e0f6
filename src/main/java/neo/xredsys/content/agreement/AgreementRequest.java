package neo.xredsys.content.agreement;

import neo.xredsys.api.Section;

/**
 * The data of a page view that an agreement partner checks: the request data
 * named by its configuration, the agreement text, the section and the URL.
 */
public interface AgreementRequest {

    /** Store a cookie sent by the client. */
    void addCookie(String name, String value);

    /** Get a stored cookie value, or null. */
    String getCookie(String name);

    /** Store a request header. */
    void addHeader(String name, String value);

    /** Get a stored header value, or null. */
    String getHeader(String name);

    /** Store a request parameter. */
    void addRequestParameter(String name, String value);

    /** Get a stored request parameter value, or null. */
    String getRequestParameter(String name);

    /** Store a request attribute. */
    void addRequestAttribute(String name, Object value);

    /** Get a stored request attribute, or null. */
    Object getRequestAttribute(String name);

    /** Store a session attribute. */
    void addSessionAttribute(String name, Object value);

    /** Get a stored session attribute, or null. */
    Object getSessionAttribute(String name);

    /** Set the agreement text, the agreement information after its type. */
    void setAgreementText(String agreementText);

    /** Get the agreement text, or null. */
    String getAgreementText();

    /** Set the section being viewed. */
    void setSection(Section section);

    /** Get the section being viewed. */
    Section getSection();

    /** Set the public URL of the page being viewed. */
    void setUrl(String url);

    /** Get the public URL of the page being viewed. */
    String getUrl();

    /** Set the user name sent by HTTP BASIC authentication. */
    void setUserName(String userName);

    /** Get the user name sent by HTTP BASIC authentication, or null. */
    String getUserName();

    /** Set the password sent by HTTP BASIC authentication. */
    void setCredentials(String credentials);

    /** Get the password sent by HTTP BASIC authentication, or null. */
    String getCredentials();
}
