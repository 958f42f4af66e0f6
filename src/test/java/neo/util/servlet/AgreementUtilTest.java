/*
 * Exercises AgreementUtil.checkForAgreementsAbort against Spring mock servlet objects. Each test
 * registers a Partner under type "test" with the shared AgreementManager, runs the check for a
 * section, and then inspects what the partner received and what reached the mock request and
 * response. A return of true means the page view is stopped and false means it goes on. The
 * manager is a static singleton, so a registration survives into later tests; every test that
 * needs a partner registers its own first. setUp makes a fresh request and response, and one test
 * calls it again midway to start over.
 */
package neo.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Section;
import neo.xredsys.content.AgreementManager;
import neo.xredsys.content.agreement.AgreementConfig;
import neo.xredsys.content.agreement.AgreementPartner;
import neo.xredsys.content.agreement.AgreementRequest;
import neo.xredsys.content.agreement.AgreementResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Tests the agreement check through partners registered with the manager.
 */
public class AgreementUtilTest {

    /** Records the request it gets; subclasses write the answer. */
    static class Partner implements AgreementPartner {
        /**
         * The config starts with empty name sets and authentication off, so a plain Partner
         * receives no request data and no credentials.
         */
        AgreementConfig config = new AgreementConfig();
        /**
         * Overwritten by every service call, so after several checks it holds the request from the
         * latest one.
         */
        AgreementRequest received;

        public AgreementConfig getAgreementConfig() {
            return config;
        }

        public void service(AgreementRequest request,
                AgreementResponse response) throws Exception {
            received = request;
            // Subclasses override answer to fill in the response; the base version leaves it
            // empty, so the page is served.
            answer(response);
        }

        void answer(AgreementResponse response) throws Exception {
        }
    }

    /**
     * "test Members only" splits at its first space into the type "test", which selects the
     * registered partner, and the text "Members only", which the partner receives.
     */
    private static final Section SECTION =
            new Section(7, true, new AgreementInfo("test Members only"));

    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    @Before
    public void setUp() {
        request = new MockHttpServletRequest("GET", "/news/index.jsp");
        response = new MockHttpServletResponse();
    }

    /**
     * Registering replaces any partner an earlier check left under "test", because the manager's
     * map put overwrites.
     */
    private boolean check(Partner partner) {
        AgreementManager.getAgreementManager().addAgreementPartner("test",
                partner);
        return AgreementUtil.checkForAgreementsAbort(request, response,
                SECTION);
    }

    /**
     * Builds an Authorization header value, "Basic " followed by the Base64 encoding of the given
     * user:password bytes, which the check is expected to decode and split.
     */
    private static String basic(String userAndPassword) {
        return "Basic " + java.util.Base64.getEncoder().encodeToString(
                userAndPassword.getBytes());
    }

    @Test
    public void jspPageIsGatedThroughPageContext() {
        AgreementManager.getAgreementManager().addAgreementPartner("test",
                new Partner() {
                    void answer(AgreementResponse response) {
                        response.setBasicAuthenticationRealm("Members only");
                    }
                });
        // The page-context overload takes its request and response from the context; the 401
        // status and WWW-Authenticate header show that the realm becomes a BASIC challenge.
        MockPageContext context = new MockPageContext(
                new MockServletContext(), request, response);
        assertTrue(AgreementUtil.checkForAgreementsAbort(context, SECTION));
        assertEquals(401, response.getStatus());
        assertEquals("Basic realm=\"Members only\"",
                response.getHeader("WWW-Authenticate"));
    }

    @Test
    public void sectionWithoutAgreementIsServed() {
        // Every one of these is expected to be served: one marked as needing no agreement even
        // though its type is unknown, then one with null agreement info, one with null text and
        // one with empty text.
        Section[] sections = {
            new Section(1, false, new AgreementInfo("nosuch x")),
            new Section(2, true, null),
            new Section(3, true, new AgreementInfo(null)),
            new Section(4, true, new AgreementInfo(""))};
        for (int i = 0; i < sections.length; i++) {
            assertFalse(AgreementUtil.checkForAgreementsAbort(request,
                    response, sections[i]));
        }
        // All four checks share one response, which must still hold the mock's default 200 and no
        // headers, so none of them touched it.
        assertEquals(200, response.getStatus());
        assertTrue(response.getHeaderNames().isEmpty());
    }

    @Test
    public void typeWithoutPartnerIsAnError() {
        // Despite the leading and trailing spaces, the error message is expected to name the type
        // "nosuch"; no partner is registered for it, which gives a 500.
        assertTrue(AgreementUtil.checkForAgreementsAbort(request, response,
                new Section(1, true, new AgreementInfo(" nosuch Text "))));
        assertEquals(500, response.getStatus());
        assertEquals("Unsupported agreement type: nosuch",
                response.getErrorMessage());
    }

    @Test
    public void partnerReceivesTheDataItsConfigNames() {
        Partner partner = new Partner();
        // Only the names added here should reach the partner; each source also gets an "x" entry
        // that must not be copied.
        partner.config.getCookieNames().add("c");
        partner.config.getHeaderNames().add("h");
        partner.config.getRequestParameterNames().add("p");
        partner.config.getRequestAttributeNames().add("a");
        partner.config.getSessionAttributeNames().add("s");
        partner.config.setAuthentication(true);
        request.setCookies(new Cookie[] {
            new Cookie("c", "c1"), new Cookie("x", "x1")});
        request.addHeader("h", "h1");
        request.addHeader("x", "x1");
        // The password "se:cret" contains a colon; the expected user "reader" and credentials
        // "se:cret" show that the split happens only at the first colon.
        request.addHeader("Authorization", basic("reader:se:cret"));
        request.addParameter("p", "p1");
        request.addParameter("x", "x1");
        request.setAttribute("a", "a1");
        request.setAttribute("x", "x1");
        request.getSession().setAttribute("s", "s1");
        request.getSession().setAttribute("x", "x1");

        assertFalse(check(partner));
        AgreementRequest received = partner.received;
        assertEquals("c1", received.getCookie("c"));
        assertEquals("h1", received.getHeader("h"));
        assertEquals("p1", received.getRequestParameter("p"));
        assertEquals("a1", received.getRequestAttribute("a"));
        assertEquals("s1", received.getSessionAttribute("s"));
        assertNull(received.getCookie("x"));
        assertNull(received.getHeader("x"));
        assertNull(received.getRequestParameter("x"));
        assertNull(received.getRequestAttribute("x"));
        assertNull(received.getSessionAttribute("x"));
        assertEquals("reader", received.getUserName());
        assertEquals("se:cret", received.getCredentials());
        assertEquals("Members only", received.getAgreementText());
        assertEquals(SECTION, received.getSection());
        // For a plain page the expected URL is the directory of the request path on localhost.
        assertEquals("http://localhost/news/", received.getUrl());

        // With an articleID request attribute of 42 on article.jsp, the expected URL becomes
        // article42.ece in the same directory.
        request.setRequestURI("/news/article.jsp");
        request.setAttribute("articleID", new Integer(42));
        check(partner);
        assertEquals("http://localhost/news/article42.ece",
                partner.received.getUrl());
    }

    @Test
    public void otherAuthorizationHeadersGiveNoOrPartialCredentials() {
        Partner partner = new Partner();
        request.addHeader("Authorization", basic("reader:secret"));
        // Authentication is off in the config, so even a valid BASIC header yields no user name.
        check(partner);
        assertNull(partner.received.getUserName());

        partner.config.setAuthentication(true);
        // A non-Basic scheme and a cut-off "Basi" give no user; a Basic value without a colon
        // gives the user "reader" but no credentials.
        String[] headers = {"Digest abc", "Basi", basic("reader")};
        String[] users = {null, null, "reader"};
        for (int i = 0; i < headers.length; i++) {
            // The mock's addHeader appends a value, so without this removal the earlier header
            // would still be the one read.
            request.removeHeader("Authorization");
            request.addHeader("Authorization", headers[i]);
            check(partner);
            assertEquals(users[i], partner.received.getUserName());
            assertNull(partner.received.getCredentials());
        }
    }

    @Test
    public void partnerAnswerIsApplied() {
        // Every kind of answer data should be applied: the cookie and header to the response, the
        // attributes to the request and session, and 203 as the status; false means the page is
        // still served.
        assertFalse(check(new Partner() {
            void answer(AgreementResponse response) {
                response.addCookie("c", "c1");
                response.addHeader("h", "h1");
                response.addRequestAttribute("a", "a1");
                response.addSessionAttribute("s", "s1");
                response.setStatus(203);
            }
        }));
        assertEquals("c1", response.getCookie("c").getValue());
        assertEquals("h1", response.getHeader("h"));
        assertEquals("a1", request.getAttribute("a"));
        assertEquals("s1", request.getSession().getAttribute("s"));
        assertEquals(203, response.getStatus());
    }

    @Test
    public void onlyTheFirstOfErrorForwardRedirectAndChallengeIsSent() {
        // Error 403 is set alongside everything else, and only the error is expected to be sent,
        // with no forward.
        assertTrue(check(new Partner() {
            void answer(AgreementResponse response) {
                response.setError(403);
                response.setForward("/login.jsp");
                response.setRedirect("/login");
                response.setBasicAuthenticationRealm("r");
            }
        }));
        assertEquals(403, response.getStatus());
        assertNull(response.getForwardedUrl());

        // Fresh request and response, so the next case is not judged against the previous case's
        // output.
        setUp();
        assertTrue(check(new Partner() {
            void answer(AgreementResponse response) {
                response.setForward("/login.jsp");
                response.setRedirect("/login");
            }
        }));
        // Without an error, the forward is expected to win over the redirect.
        assertEquals("/login.jsp", response.getForwardedUrl());
        assertNull(response.getRedirectedUrl());

        setUp();
        assertTrue(check(new Partner() {
            void answer(AgreementResponse response) {
                response.setRedirect("/login");
                response.setBasicAuthenticationRealm("r");
            }
        }));
        // Without an error or a forward, the redirect is expected to win over the BASIC challenge,
        // so no WWW-Authenticate header is set.
        assertEquals("/login", response.getRedirectedUrl());
        assertNull(response.getHeader("WWW-Authenticate"));
    }

    @Test
    public void failingPartnerAbortsTheViewAfterItsAnswerIsApplied() {
        // The partner adds a header and then throws; the check is expected to stop the page view
        // by returning true.
        assertTrue(check(new Partner() {
            void answer(AgreementResponse response) throws Exception {
                response.addHeader("h", "h1");
                throw new Exception("partner down");
            }
        }));
        // The header added before the exception still reaches the response, while the status stays
        // at the default 200, so the failure sends no error status.
        assertEquals("h1", response.getHeader("h"));
        assertEquals(200, response.getStatus());
    }
}
