/*
 * Groups store SKU identifiers by plan type; each list is a mutable ArrayList built at class load.
 */
package com.telleria.circlehome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SubscriptionSkus {

    public static final List<String> annualSkus = new ArrayList<>(
            Arrays.asList("com.tornevan.circle.subscription.annual_0x0",
                          "com.tornevan.circle.subscription.notrial.annual_0x0",
                          "com.tornevan.circle.subscription.annual.test_0x0")
    );

    /**
     * These lifetime identifiers appear in neither of the other two lists.
     */
    public static final List<String> lifetimeSkus = new ArrayList<>(
            Arrays.asList("lifetime",
                          "lifetime-upgrade")
    );

    /**
     * Includes all three annual identifiers plus three monthly ones, so annualSkus is a subset of
     * this list.
     */
    public static final List<String> allSkus = new ArrayList<String>(
            Arrays.asList("com.tornevan.circle.subscription.monthly_0x0",
                          "com.tornevan.circle.subscription.notrial.monthly_0x0",
                          "com.tornevan.circle.subscription.annual_0x0",
                          "com.tornevan.circle.subscription.notrial.annual_0x0",
                          "com.tornevan.circle.subscription.monthly.test_0x0",
                          "com.tornevan.circle.subscription.annual.test_0x0")
    );
}
