package neo.xredsys.content;

import java.util.HashMap;
import java.util.Map;

import neo.xredsys.content.agreement.AgreementPartner;

/**
 * Keeps the agreement partners of the system, one for each agreement type.
 * A site registers its partners here.
 */
public class AgreementManager {

    /**
     * Created once at class load, so every caller shares this manager and its partner map.
     */
    private static final AgreementManager INSTANCE = new AgreementManager();

    private Map partners = new HashMap();

    /**
     * Get the agreement manager shared by the system.
     * @return the agreement manager
     */
    public static AgreementManager getAgreementManager() {
        return INSTANCE;
    }

    /**
     * Get the agreement partner for an agreement information string.
     * @param agreementInfo the string "&lt;type&gt; &lt;text&gt;"; its type
     * is the part before the first space, or the whole string if there is none
     * @return the partner registered for the type, or null if there is none
     */
    public AgreementPartner getAgreementPartnerFor(String agreementInfo) {
        String type = agreementInfo;
        // A null string throws NullPointerException here. A space at index 0 does not split, so "
        // a b" is its own type; "basic Members only" gives "basic".
        if (type.indexOf(" ") > 0) {
            type = type.substring(0, type.indexOf(" "));
        }
        return (AgreementPartner) partners.get(type);
    }

    /**
     * Register the agreement partner for an agreement type.
     * @param type the agreement type, such as "basic"
     * @param partner the agreement partner
     */
    public void addAgreementPartner(String type, AgreementPartner partner) {
        // A later call for the same type replaces the earlier partner.
        partners.put(type, partner);
    }
}
