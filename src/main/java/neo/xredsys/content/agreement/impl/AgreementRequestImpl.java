/*
 * Stores the page-view data that an agreement partner reads. Cookies, headers, request parameters,
 * request attributes and session attributes each go into their own name-to-value map, filled by
 * the add methods and read back by the matching get methods. The agreement text, section, URL,
 * BASIC user name and password are single fields with plain setters. Each getter returns null for
 * a name or field that was never set. Adding the same name again replaces the earlier value,
 * because HashMap.put overwrites. Nothing is checked or copied; values are stored exactly as
 * given.
 */
package neo.xredsys.content.agreement.impl;

import java.util.HashMap;
import java.util.Map;

import neo.xredsys.api.Section;
import neo.xredsys.content.agreement.AgreementRequest;

/**
 * An agreement request that keeps its data in maps.
 */
public class AgreementRequestImpl implements AgreementRequest {

    /**
     * Cookie, header and parameter maps hold only Strings, because their add methods take Strings,
     * so the casts in their getters cannot fail; the two attribute maps hold any Object.
     */
    private Map cookies = new HashMap();
    private Map headers = new HashMap();
    private Map requestParameters = new HashMap();
    private Map requestAttributes = new HashMap();
    private Map sessionAttributes = new HashMap();
    private String agreementText;
    private Section section;
    private String url;
    /**
     * User name and credentials stay null until set, which in the test is the case whenever the
     * partner's config leaves authentication off or the header gives no password.
     */
    private String userName;
    private String credentials;

    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    public String getCookie(String name) {
        // A null name is allowed, since HashMap accepts a null key, and it simply finds nothing
        // unless a null name was added.
        return (String) cookies.get(name);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return (String) headers.get(name);
    }

    public void addRequestParameter(String name, String value) {
        requestParameters.put(name, value);
    }

    public String getRequestParameter(String name) {
        return (String) requestParameters.get(name);
    }

    public void addRequestAttribute(String name, Object value) {
        requestAttributes.put(name, value);
    }

    public Object getRequestAttribute(String name) {
        return requestAttributes.get(name);
    }

    public void addSessionAttribute(String name, Object value) {
        sessionAttributes.put(name, value);
    }

    public Object getSessionAttribute(String name) {
        return sessionAttributes.get(name);
    }

    public void setAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Section getSection() {
        return section;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getCredentials() {
        return credentials;
    }
}
