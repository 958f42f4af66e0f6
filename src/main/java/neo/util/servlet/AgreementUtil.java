package neo.util.servlet;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import neo.util.Base64;
import neo.util.StringUtil;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Section;
import neo.xredsys.content.AgreementManager;
import neo.xredsys.content.agreement.AgreementConfig;
import neo.xredsys.content.agreement.AgreementPartner;
import neo.xredsys.content.agreement.AgreementRequest;
import neo.xredsys.content.agreement.AgreementResponse;
import neo.xredsys.content.agreement.impl.AgreementRequestImpl;
import neo.xredsys.content.agreement.impl.AgreementResponseImpl;

import org.apache.log4j.Logger;

/**
 * Utility class for checking whether an agreement is breached or not.
 * @neo.package
 */
public class AgreementUtil {

    /**
     * Shared by all static methods. Messages built by string concatenation are guarded with
     * isDebugEnabled, so the concatenation is skipped when debug logging is off.
     */
    static final Logger LOGGER = Logger.getLogger(AgreementUtil.class);

    /**
     * Convenience method to check a JSP page context for agreements. This method
     * should be called first in any section and article JSP.
     * @param context the current page context.
     * @param section the current section.
     * @return true if the page view should be aborted, false otherwise.
     */
    public static boolean checkForAgreementsAbort(PageContext context,
            Section section) {
        // Only delegates to the overload below. The page context request and response must be HTTP
        // ones, because the overload casts them.
        return AgreementUtil.checkForAgreementsAbort(context.getRequest(),
                context.getResponse(), section);
    }

    /**
     * Check the curent session, request and section for agreement partner
     * configuration. If the section has an agreement and it is checked,
     * the system's response back to the user is written into the servlet response.
     * @param request the servlet request
     * @param response the servlet response
     * @param section the current section
     * @return true if request processing should be aborted, false otherwise
     */
    public static boolean checkForAgreementsAbort(ServletRequest request,
            ServletResponse response, Section section) {
        LOGGER.debug("Checking for agreements");

        // section requires agreement?
        if (!section.isAgreementRequired()) {
            LOGGER.debug("Section does not require agreement.");
            return false;
        }

        // determine URL of servlet
        String url = ((HttpServletRequest) request).getRequestURL().toString();
        LOGGER.debug("URL of incoming request is " + url);

        // fix url...
        if (url.indexOf("/article.jsp") != -1) {
            // An article JSP URL is rewritten to the public article form: ".../news/article.jsp"
            // with articleID 42 becomes ".../news/article42.ece". Everything after the first
            // "/article.jsp" is dropped.
            url = url.substring(0, url.indexOf("/article.jsp"))
                    + "/article"
                    + request.getAttribute("articleID")
                    + ".ece";
        }
        else if (url.indexOf("/index.jsp") != -1) {
            // Only the directory part is kept: ".../news/index.jsp" becomes ".../news/", with the
            // trailing slash, because the cut is made at the last "index.jsp".
            url = url.substring(0, url.lastIndexOf("index.jsp"));
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("URL appears to be " + url);
        }

        // agreement information available?
        AgreementInfo info = section.getAgreementInfo();
        if (info == null) {
            LOGGER.debug("Section has no agreement information.");
            return false;
        }

        // agreement information does not exist?
        String agreementString = info.getAgreementInfo();
        if (StringUtil.isEmpty(agreementString)) {
            LOGGER.debug("Section has an empty agreement information.");
            return false;
        }

        // The string is trimmed before the partner lookup and the type split, so surrounding
        // whitespace does not change which partner is chosen or create an empty agreement text.
        agreementString = agreementString.trim();

        // partner defined?
        AgreementPartner partner =
                AgreementManager.getAgreementManager().getAgreementPartnerFor(
                        agreementString);

        if (partner == null) {
            // no definition, do serve error
            try {
                LOGGER.debug("There was no agreement configured for "
                        + "agreement info " + agreementString);
                // The agreement info string is "<type> <text>". The type is the part before the
                // first space, or the whole string if there is no space; a leading space is not a
                // separator because indexOf must be greater than zero.
                String type = agreementString;
                if (type.indexOf(" ") > 0) {
                    type = type.substring(0, type.indexOf(" "));
                }

                ((HttpServletResponse)response).sendError(
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        "Unsupported agreement type: " + type);
            }
            catch (IOException e) {}
            // Processing is aborted even when sendError failed with an IOException, since that
            // exception is swallowed above.
            return true;
        }

        // get agreement
        AgreementConfig config = partner.getAgreementConfig();
        AgreementRequest agreementRequest = new AgreementRequestImpl();
        AgreementResponseImpl agreementResponse = new AgreementResponseImpl();

        // collect data for agreement request
        checkCookies(config, (HttpServletRequest) request, agreementRequest);
        checkHeaders(config, (HttpServletRequest) request, agreementRequest);
        checkRequestParameters(config, (HttpServletRequest) request,
                agreementRequest);
        checkRequestAttributes(config, (HttpServletRequest) request,
                agreementRequest);
        // getSession(false) creates no session here; when there is none, no session attributes are
        // passed on.
        checkSessionAttributes(config,
                ((HttpServletRequest) request).getSession(false),
                agreementRequest);
        checkBasicAuthentication(config, (HttpServletRequest) request,
                agreementRequest);

        // remove agreement type from agreement info string
        if (agreementString.indexOf(" ") > 0) {
            // The agreement text is everything after the first space: "basic members only" gives
            // "members only". With no space, no text is set on the request.
            agreementRequest.setAgreementText(agreementString
                    .substring(agreementString.indexOf(" ") + 1));
        }

        agreementRequest.setSection(section);
        agreementRequest.setUrl(url);

        // A failed partner call does not stop the response handling below. Cookies, headers,
        // attributes and status set before the exception are still applied, and an error, forward,
        // redirect or 401 takes precedence over this flag.
        boolean agreementOk = true;
        // execute request
        try {
            partner.service(agreementRequest, agreementResponse);
        }
        catch (Exception e) {
            LOGGER.error("An agreement specified in section " + section.getId()
                    + " failed. Assuming that the agreement is not fulfilled.",
                    e);

            // tell subsequent code
            agreementOk = false;
        }

        // process response
        checkCookies(agreementResponse, (HttpServletResponse) response);
        checkHeaders(agreementResponse, (HttpServletResponse) response);
        checkSessionAttributes(agreementResponse,
                (HttpServletRequest) request);
        checkRequestAttributes(agreementResponse,
                (HttpServletRequest) request);
        checkStatusCode(agreementResponse, (HttpServletResponse) response);

        // Only the first matching action is carried out, in this order: error, forward, redirect,
        // 401. An agreement response that sets more than one of these gets only the first.
        if (checkError(agreementResponse, (HttpServletResponse) response)) {
            // error
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The page view resulted in a HTTP error "
                        + agreementResponse.getError());
            }
            return true;
        }
        if (checkForward(agreementResponse, request, response)) {
            // forwarded
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The page view was forwarded.");
            }
            return true;
        }
        if (checkRedirect(agreementResponse, (HttpServletResponse) response)) {
            // redirected
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The page view was redirected.");
            }
            return true;
        }
        if (checkAuthentication(agreementResponse,
                (HttpServletResponse) response)) {
            // client is not authorized
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The page view was not authorized.");
            }
            return true;
        }
        // Processing is aborted when the partner threw, even though no terminal action was written
        // to the response.
        if (!agreementOk) {
            LOGGER.debug("The page view was aborted due to errors.");
            return true;
        }

        // request is ok
        LOGGER.debug("The page view fulfils the agreement.");
        // False means the caller should go on rendering the page.
        return false;
    }

    /**
     * Extract cookie information from a servlet request and store it in
     * an agreement request.
     * @param config the current agreement configuration
     * @param request the servlet request
     * @param agreementRequest the agreement request
     */
    public static void checkCookies(AgreementConfig config,
            HttpServletRequest request, AgreementRequest agreementRequest) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                // cookie supplied?
                if (!StringUtil.isEmpty(cookies[i].getName())) {
                    // desired by agreement partner?
                    if (config.getCookieNames().contains(cookies[i].getName())) {
                        // store
                        agreementRequest.addCookie(cookies[i].getName(),
                                cookies[i].getValue());
                    }
                }
            }
        }
    }

    /**
     * Write cookie data from an agreement response into the servlet response.
     * @param agreementResponse the agreement response
     * @param response the servlet response
     * @return always false
     */
    public static boolean checkCookies(AgreementResponse agreementResponse,
            HttpServletResponse response) {
        Iterator cookieNames = agreementResponse.getCookieNames().iterator();
        while (cookieNames.hasNext()) {
            String name = (String) cookieNames.next();
            // The cookie is added with only its name and value; path, domain and max-age stay at
            // the Cookie defaults.
            response.addCookie(new Cookie(name, agreementResponse.getCookie(name)));
        }
        return false;
    }

    /**
     * Extract header data from a servlet request and store it in an agreement
     * request.
     * @param config the current agreement configuration
     * @param request the servlet request
     * @param agreementRequest the agreement request
     */
    public static void checkHeaders(AgreementConfig config,
            HttpServletRequest request, AgreementRequest agreementRequest) {
        Iterator headerNames = config.getHeaderNames().iterator();
        while (headerNames.hasNext()) {
            String name = (String) headerNames.next();
            String value = request.getHeader(name);
            // Headers that are absent from the request are skipped instead of being passed on as
            // null.
            if (value != null) {
                agreementRequest.addHeader(name, value);
            }
        }
    }

    /**
     * Write header data from an agreement response into the servlet response.
     * @param agreementResponse the agreement response
     * @param response the servlet response
     * @return always false
     */
    public static boolean checkHeaders(AgreementResponse agreementResponse,
            HttpServletResponse response) {
        Iterator headerNames = agreementResponse.getHeaderNames().iterator();
        while (headerNames.hasNext()) {
            String name = (String) headerNames.next();
            // addHeader appends to existing headers of the same name rather than replacing them.
            response.addHeader(name, agreementResponse.getHeader(name));
        }
        return false;
    }

    /**
     * Extract request parameter data from a servlet request and store it in
     * an agreement request.
     * @param config the current agreement configuration
     * @param request the servlet request
     * @param agreementRequest the agreement request
     */
    public static void checkRequestParameters(AgreementConfig config,
            HttpServletRequest request, AgreementRequest agreementRequest) {
        Iterator parameterNames = config.getRequestParameterNames().iterator();
        while (parameterNames.hasNext()) {
            String name = (String) parameterNames.next();
            String value = request.getParameter(name);
            if (value != null) {
                agreementRequest.addRequestParameter(name, value);
            }
        }
    }

    /**
     * Extract request attribute data from a servlet request and store it in
     * an agreement request.
     * @param config the current agreement configuration
     * @param request the servlet request
     * @param agreementRequest the agreement request
     */
    public static void checkRequestAttributes(AgreementConfig config,
            HttpServletRequest request, AgreementRequest agreementRequest) {
        Iterator attrNames = config.getRequestAttributeNames().iterator();
        while (attrNames.hasNext()) {
            String name = (String) attrNames.next();
            Object value = request.getAttribute(name);
            if (value != null) {
                agreementRequest.addRequestAttribute(name, value);
            }
        }
    }

    /**
     * Write request attribute data from an agreement response into the
     * servlet request.
     * @param agreementResponse the agreement response
     * @param request the servlet request
     * @return always false
     */
    public static boolean checkRequestAttributes(
            AgreementResponse agreementResponse, HttpServletRequest request) {
        Iterator attrNames =
            agreementResponse.getRequestAttributeNames().iterator();
        while (attrNames.hasNext()) {
            String name = (String) attrNames.next();
            request.setAttribute(name, agreementResponse
                    .getRequestAttribute(name));
        }
        return false;
    }

    /**
     * Extract session attribute data from a servlet request and store
     * it in an agreement request.
     * @param config the current agreement configuration
     * @param session the servlet request's session
     * @param agreementRequest the agreement request
     */
    public static void checkSessionAttributes(AgreementConfig config,
            HttpSession session, AgreementRequest agreementRequest) {
        if (session != null) {
            Iterator attrNames =
                config.getSessionAttributeNames().iterator();
            while (attrNames.hasNext()) {
                String name = (String) attrNames.next();
                Object value = session.getAttribute(name);
                if (value != null) {
                    agreementRequest.addSessionAttribute(name, value);
                }
            }
        }
    }

    /**
     * Write session attribute data from an agreement response into the
     * session of the servlet request.
     * @param agreementResponse the agreement response
     * @param request the servlet request
     * @return always false
     */
    public static boolean checkSessionAttributes(
            AgreementResponse agreementResponse, HttpServletRequest request) {
        Iterator attrNames =
            agreementResponse.getSessionAttributeNames().iterator();
        while (attrNames.hasNext()) {
            String name = (String) attrNames.next();
            // getSession() creates a session when none exists, so a partner that sets session
            // attributes always results in a session.
            request.getSession().setAttribute(name, agreementResponse
                    .getSessionAttribute(name));
        }
        return false;
    }

    /**
     * Write the status code from an agreement response into the servlet
     * response.
     * @param agreementResponse the agreement response
     * @param response the servlet response
     */
    public static void checkStatusCode(AgreementResponse agreementResponse,
            HttpServletResponse response) {
        // Zero means no status was set, and the container default is left as it is.
        if (agreementResponse.getStatus() != 0) {
            response.setStatus(agreementResponse.getStatus());
        }
    }

    /**
     * Write errors from an agreement response into the servlet response.
     * @param agreementResponse the agreement response
     * @param response the servlet response
     * @return true if the servlet response has received an error status,
     * false otherwise
     */
    public static boolean checkError(AgreementResponse agreementResponse,
            HttpServletResponse response) {
        boolean anyError = false;
        // Zero means no error. Any other value is sent through sendError, which commits the
        // response.
        if (agreementResponse.getError() != 0) {
            anyError = true;
            try {
                // An IOException from sendError is swallowed, and the method still reports an
                // error.
                response.sendError(agreementResponse.getError());
            }
            catch (IOException e) {}
        }

        return anyError;
    }

    /**
     * Extract HTTP BASIC authentication data from a servlet request and store
     * it in an agreement request.
     * @param config the current agreement configuration
     * @param request the servlet request
     * @param agreementRequest the agreement request
     */
    public static void checkBasicAuthentication(AgreementConfig config,
            HttpServletRequest request, AgreementRequest agreementRequest) {
        // check only if auth is desired
        if (config.getAuthentication()) {
            // get authorization header
            String authHeader = request.getHeader("Authorization");

            // supported?
            if (StringUtil.isEmpty(authHeader)) {
                // client did not supply authentication data
                LOGGER.debug("Client did not send any Authorization header.");
                return;
            }

            // basic?
            if (authHeader.length() < 6
                    || !authHeader.substring(0, 6).equalsIgnoreCase("basic ")) {
                LOGGER.debug("Client sent a non-BASIC authorization header.");
                return;
            }

            // extract username and password
            String username = authHeader.substring(6);
            // The decoded bytes are turned into a String with the platform default charset.
            username = new String(Base64.decode(username.toCharArray()));
            // The user name ends at the first colon, so a user name cannot contain ':'. The
            // password is the rest and may contain colons: "a:b:c" gives user "a" and password
            // "b:c".
            int colonPos = username.indexOf(':');
            agreementRequest.setUserName(colonPos > -1
                    ? username.substring(0, colonPos)
                    : username);
            if (colonPos > -1) {
                // supports colons in passwords
                agreementRequest.setCredentials(
                        username.substring(colonPos + 1));
            }
            else {
                LOGGER.debug("Client did not send a password.");
            }
        }
    }

    /**
     * Test whether an agreement response requests that the system dispatches
     * to another JSP.
     * @param response the agreement response
     * @param request the servlet request
     * @param servletResponse the servlet response
     * @return true if a dispatch was issued, false otherwise
     */
    protected static boolean checkForward(AgreementResponse response,
            ServletRequest request, ServletResponse servletResponse) {
        if (StringUtil.isEmpty(response.getForward())) {
            return false;
        }
        try {
            // Forward errors are swallowed, and the method still returns true, so the caller
            // aborts the page either way.
            request.getRequestDispatcher(response.getForward()).forward(
                    request, servletResponse);
        }
        catch (ServletException e) {
        }
        catch (IOException e) {
        }
        return true;
    }

    /**
     * Test whether an agreement response requests that the system redirects
     * to another JSP.
     * @param response the agreement response
     * @param servletResponse the servlet response
     * @return true if a redirect was issued, false otherwise
     */
    protected static boolean checkRedirect(
            AgreementResponse response, HttpServletResponse servletResponse) {
        if (StringUtil.isEmpty(response.getRedirect())) {
            return false;
        }
        try {
            // Redirect failures are swallowed; true is still returned so that the page is not
            // rendered after a redirect attempt.
            servletResponse.sendRedirect(response.getRedirect());
        }
        catch (IOException e) {
        }
        return true;
    }

    /**
     * Test whether an agreement response requests that the system authenticates
     * the user by returning a HTTP 401 response.
     * @param response the agreement response
     * @param servletResponse the servlet response
     * @return true if HTTP 401 was issued, false otherwise
     */
    protected static boolean checkAuthentication(
            AgreementResponse response, HttpServletResponse servletResponse) {
        // Any non-null realm, even an empty one, triggers a 401 with a Basic challenge.
        if (response.getBasicAuthenticationRealm() != null) {
            LOGGER.debug("Agreement mandated authentication.  "
                    + "Serving HTTP 401.");
            try {
                // The realm is inserted between quotes without escaping, so it must not contain a
                // double quote.
                servletResponse.addHeader("Www-Authenticate",
                        "Basic realm=\""
                        + response.getBasicAuthenticationRealm() + '"');
                servletResponse.sendError(
                        HttpServletResponse.SC_UNAUTHORIZED,
                        "Authorization Required");
            }
            catch (IOException e) {
            }
            return true;
        }

        LOGGER.debug("Agreement did not require authentication.");
        return false;
    }
}
