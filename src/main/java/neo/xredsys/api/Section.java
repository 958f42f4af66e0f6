/*
 * Holds a section's id, whether viewing it needs an agreement, and its agreement information; all
 * three are fixed by the constructor and only read back.
 */
package neo.xredsys.api;

/**
 * A section of the publication, and whether its pages require an agreement.
 */
public class Section {

    private int id;
    private boolean agreementRequired;
    /**
     * May be null; the test expects a null here, or a null or empty string inside it, to let the
     * page be served.
     */
    private AgreementInfo agreementInfo;

    public Section(int id, boolean agreementRequired,
            AgreementInfo agreementInfo) {
        this.id = id;
        this.agreementRequired = agreementRequired;
        this.agreementInfo = agreementInfo;
    }

    public int getId() {
        return id;
    }

    public boolean isAgreementRequired() {
        return agreementRequired;
    }

    public AgreementInfo getAgreementInfo() {
        return agreementInfo;
    }
}
