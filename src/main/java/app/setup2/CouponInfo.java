/*
 * Wraps a coupon code and version and derives the plan only from the code's first character: '1'
 * is yearly, '3' lifetime, '5' quarterly and 'F' a separate type. Each check first passes the code
 * to Validation.isNotEmpty, so charAt is reached only for codes it accepts. Matching is
 * case-sensitive, so 'f' is not treated as 'F'.
 */
package app.setup2;

import com.telleria.circlehome.SubscriptionTerm;
import com.tornevan.core.util.Validation;

public class CouponInfo {

    private String couponCode;
    private String version;

    public CouponInfo(String couponCode, String version) {
        this.couponCode = couponCode;
        this.version = version;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public boolean hasAnyPlan() {
        return isYearly() || isLifetime() || isQuarterly() || isCodeTypeF();
    }

    public boolean isLifetime() {
        return (Validation.isNotEmpty(couponCode) && couponCode.charAt(0) == '3');
    }

    public boolean isCodeTypeF() {
        return (Validation.isNotEmpty(couponCode) && couponCode.charAt(0) == 'F');
    }

    public boolean isQuarterly() {
        return (Validation.isNotEmpty(couponCode) && couponCode.charAt(0) == '5');
    }

    public boolean isYearly() {
        return (Validation.isNotEmpty(couponCode) && couponCode.charAt(0) == '1');
    }

    /**
     * Codes starting with '5' or 'F', and codes with no recognized prefix, all yield THREE_MONTH;
     * "1ABC" yields ANNUAL.
     */
    public SubscriptionTerm getTerm() {
        if (isYearly()) {
            return SubscriptionTerm.ANNUAL;
        } else if (isLifetime()) {
            return SubscriptionTerm.LIFETIME;
        } else {
            return SubscriptionTerm.THREE_MONTH;
        }
    }

    @Override
    public String toString() {
        // isCodeTypeF is left out of this text, so an 'F' code prints false for all three plan
        // flags.
        return String.format(
                "couponCode: %s, version: %s, yearly: %s, lifetime: %s, quarterly: %s",
                couponCode, version, isYearly(), isLifetime(), isQuarterly());
    }
}
