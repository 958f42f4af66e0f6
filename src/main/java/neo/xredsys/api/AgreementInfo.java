package neo.xredsys.api;

/**
 * The agreement information of a section: a string "&lt;type&gt; &lt;text&gt;",
 * such as "basic Members only".
 */
public class AgreementInfo {

    /**
     * Kept as given, and may be null or empty.
     */
    private String agreementInfo;

    public AgreementInfo(String agreementInfo) {
        this.agreementInfo = agreementInfo;
    }

    public String getAgreementInfo() {
        return agreementInfo;
    }
}
