/*
 * Parses a version string into tokens and compares two versions by encoding each as one BigInteger
 * in a shared positional base. compareTo takes the larger place count and the larger power-of-ten
 * base of the two. asBigInteger then pads each token list to that count with zeros and maps each
 * token to a number: its value if all digits, else the sum of its character codes. It folds the
 * tokens most significant first. tokenize2, reached through getDecimalShift, strips whitespace
 * from versionStr itself, so the field changes on the first comparison.
 */
package app.storage;

import com.telleria.circlehome.utils.AppLog;

import java.math.BigInteger;

/**
 * Represents a dot-separated version number.  Allows comparisons between versions as well.
 */
public class VersionNumber implements Comparable<VersionNumber> {
    private static final String logTag = VersionNumber.class.getCanonicalName();
    protected String versionStr;

    private VersionNumber() {
        BigInteger dummyHackToFixInfiniteLoop =
                new BigInteger("10000000000000000000000000000000000000000000000000000000000000000");
    }

    /**
     * Treats each token as one digit in the given base. Tokens 1, 10 with base 100 give 1*100+10 =
     * 110, and 1, 9 give 109, so 1.10 sorts above 1.9. Each token is first reduced mod base, so a
     * value at or above the base wraps.
     */
    public BigInteger asBigInteger(int minPlaces, BigInteger base) {
        AppLog.logError(VersionNumber.logTag, "asBigInteger minPlaces=" + minPlaces);
        String[] tokens = tokenizeMinPlaces(minPlaces);
        BigInteger retval = new BigInteger("0");
        BigInteger digit = null;
        String token = null;
        for (int i = 0; i < tokens.length; i++) {
            token = tokens[i];
            digit = tokenToInt(token);
            digit = digit.mod(base);
            retval = retval.multiply(base);
            retval = retval.add(digit);
        }
        AppLog.logError(logTag, "asBigInteger mVerStr=" + versionStr);
        AppLog.logError(logTag, "asBigInteger retval=" + retval);
        return retval;
    }

    @Override
    public int compareTo(VersionNumber o) {
        // Both sides need the same width and base so their BigIntegers line up place by place. For
        // example, 1.2 against 1.2.1 pads 1.2 to 1.2.0, giving 120 against 121 with base 10.
        int maxPlaces = Math.max(this.countPlaces(), o.countPlaces());
        BigInteger base = this.getDecimalShift().max(o.getDecimalShift());
        BigInteger thisAsBigInt = this.asBigInteger(maxPlaces, base);
        BigInteger otherAsBigInt = o.asBigInteger(maxPlaces, base);
        int retval = thisAsBigInt.compareTo(otherAsBigInt);

        AppLog.logError(logTag, "compareTo this.mVerStr=" + this.versionStr);
        AppLog.logError(logTag, "compareTo other.mVerStr=" + o.versionStr);
        AppLog.logError(logTag, "compareTo thisAsBigInt=" + thisAsBigInt);
        AppLog.logError(logTag, "compareTo otherAsBigInt=" + otherAsBigInt);
        AppLog.logError(logTag, "compareTo retval=" + retval);

        return retval;
    }

    /**
     * Counts one place per dot or hyphen, plus one. tokenizeMinPlaces drops everything after the
     * first hyphen or parenthesis, so 1.2-beta counts 3 places but yields tokens 1, 2, which are
     * padded to 1, 2, 0.
     */
    public int countPlaces() {
        char[] charArray = versionStr.toCharArray();
        int cnt = 1;
        for (char c : charArray) {
            if (c == '.') {
                cnt++;
            }
        }
        for (char c : charArray) {
            if (c == '-') {
                cnt++;
            }
        }
        AppLog.logError(logTag, "countPlaces mVerStr=" + versionStr);
        AppLog.logError(logTag, "countPlaces retval=" + cnt);
        return cnt;
    }

    /**
     * The base is 10 raised to the length of the longest token, which fits any all-digit token;
     * 1.10 has a longest token of length 2, so the base is 100.
     */
    public BigInteger getDecimalShift() {
        String[] tokens = tokenize2();
        boolean containsNondigit = false;
        int maxDigits = 0;
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() > maxDigits) {
                maxDigits = tokens[i].length();
            }
            if (!isNumeric(tokens[i])) {
                containsNondigit = true;
            }
        }
        if (containsNondigit) {
            // (char) 65535 is the largest char value, so a non-numeric token of n characters sums
            // to at most n*65535 in tokenToInt. The base is widened to hold that: a longest token
            // of 3 gives 3*65535 = 196605, which has six digits, plus one makes seven, so the base
            // becomes 10^7.
            int numDigits = (char) 65535;
            int charSumDigits = String.valueOf(maxDigits * numDigits).length() + 1;
            maxDigits = Math.max(maxDigits, charSumDigits);
            AppLog.logError(VersionNumber.logTag, "getDecimalShift non-numeric maxLen=" + maxDigits);
        }
        BigInteger retval = new BigInteger("10").pow(maxDigits);
        AppLog.logError(VersionNumber.logTag, "getDecimalShift retval=" + retval);
        return retval;
    }

    /**
     * Requires at least one digit, so an empty token (from 1..2, say) counts as non-numeric and
     * maps to 0 in tokenToInt.
     */
    public boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }

    protected BigInteger tokenToInt(String token) {
        BigInteger retval = new BigInteger("0");
        BigInteger bigdecval;
        if (isNumeric(token)) {
            retval = new BigInteger(token);

            AppLog.logError(logTag, "tokenToInt token=" + token);
            AppLog.logError(logTag, "tokenToInt mVerStr=" + versionStr);
            AppLog.logError(logTag, "tokenToInt retval=" + retval);
            return retval;

        } else {
            // A non-numeric token becomes the sum of its character codes, so the order inside the
            // token is lost: 2b is 50+98 = 148, the same as b2.
            char[] chars = token.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                AppLog.logError(VersionNumber.logTag, "tokenToInt char " + chars[i] + "=" + (int) c);
                bigdecval = new BigInteger(String.valueOf((int) c));
                retval = retval.add(bigdecval);
            }

            AppLog.logError(logTag, "tokenToInt token=" + token);
            AppLog.logError(logTag, "tokenToInt mVerStr=" + versionStr);
            AppLog.logError(logTag, "tokenToInt retval=" + retval);

            return retval;
        }
    }

    public String[] tokenize2() {
        // Overwrites the field, so the whitespace removal persists for every later call on this
        // object.
        versionStr = versionStr.replaceAll("\\s+", "");
        AppLog.logError(logTag, "tokenize() ws removed=" + versionStr);
        return tokenizeMinPlaces(0);
    }

    public String[] tokenizeMinPlaces(int minPlaces) {
        String delimiter = "[-(]"; // ignore everything after - or (
        // Keeps the text before the first - or (; a string starting with either yields an empty
        // first element, which becomes a single empty token.
        String versionStr2 = versionStr.split(delimiter)[0];

        AppLog.logError(VersionNumber.logTag, "tokenize versionStr=" + versionStr2);

        // Java's split drops trailing empty strings, so 1.2. gives just 1 and 2.
        String[] tokens = versionStr2.split("[.-]");
        for (String token : tokens) {
            AppLog.logError(VersionNumber.logTag, "tokenize token=" + token);
        }
        String[] newTokens = tokens;
        // Pads with "0" tokens up to minPlaces and never truncates a longer list.
        if (tokens.length < minPlaces) {
            int delta = minPlaces - tokens.length;
            AppLog.logError(logTag, "tokenize tokens.length=" + tokens.length);
            AppLog.logError(logTag, "tokenize delta=" + delta);
            newTokens = new String[minPlaces];
            System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
            for (int i = 0; i < delta; i++) {
                newTokens[tokens.length + i] = "0";
            }
        }
        return newTokens;
    }

    /**
     * Stores the string as given; nothing is parsed until a comparison or conversion runs.
     */
    public VersionNumber(String versionStr) {
        this();
        this.versionStr = versionStr;
    }


}
