package neo.xredsys.content.agreement;

/**
 * A partner that decides whether a page view fulfils an agreement.
 * The site using the library implements it.
 */
public interface AgreementPartner {

    /**
     * Get the configuration that names the request data this partner needs.
     * @return the agreement configuration
     */
    AgreementConfig getAgreementConfig();

    /**
     * Check an agreement request and write the answer into the agreement
     * response.
     * @param request the agreement request
     * @param response the agreement response
     * @throws Exception if the agreement could not be checked
     */
    void service(AgreementRequest request, AgreementResponse response)
            throws Exception;
}
