<%@ page import="neo.util.servlet.AgreementUtil,
                 neo.xredsys.api.AgreementInfo,
                 neo.xredsys.api.Section,
                 neo.xredsys.content.AgreementManager,
                 neo.xredsys.content.agreement.AgreementConfig,
                 neo.xredsys.content.agreement.AgreementPartner,
                 neo.xredsys.content.agreement.AgreementRequest,
                 neo.xredsys.content.agreement.AgreementResponse" %><%!
    // The partner for "basic": asks for the password "secret", with the agreement text as realm.
    static {
        final AgreementConfig config = new AgreementConfig();
        config.setAuthentication(true);
        AgreementManager.getAgreementManager().addAgreementPartner("basic",
                new AgreementPartner() {
                    public AgreementConfig getAgreementConfig() {
                        return config;
                    }

                    public void service(AgreementRequest request,
                            AgreementResponse response) {
                        if (!"secret".equals(request.getCredentials())) {
                            response.setBasicAuthenticationRealm(
                                    request.getAgreementText());
                        }
                    }
                });
    }
%><%
    Section section = new Section(1, true, new AgreementInfo("basic Members only"));
    if (AgreementUtil.checkForAgreementsAbort(pageContext, section)) {
        return;
    }
%>Welcome, member: this is the news section.
