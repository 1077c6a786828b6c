/*
 * Describes how a VM argument takes values: how many, whether they are paths, and what separates
 * the key from them. Instances come only from parse, which reads a comma-separated spec such as
 * C=MULTI,P=PATH,S=ASSIGN. VMArgument uses the count as its cap on stored values, and
 * VMArgumentFormatter uses the count, the parameter type and the separator to build the text.
 */
package org.welvelix.eclipse.core.launching;

import java.util.StringTokenizer;

public class VMArgumentType {
    public static final String CLASS_VERSION = "$Id: VMArgumentType.java,v 1.1 2004/09/20 01:39:04 jdoe Exp $";

    public static final int SINGLE_PARAMETER = 1;

    /**
     * Serves as the value cap in VMArgument, so a multi-parameter argument keeps at most 1000
     * values.
     */
    public static final int MULTI_PARAMETER = 1000;

    public static final int NO_PARAMETER = 0;

    /**
     * The count, parameter type and separator groups reuse 0 and 1, so compare each value only
     * with its own getter.
     */
    public static final int PARAMETER_TYPE_IS_PATH = 0;

    public static final int PARAMATER_TYPE_IS_UNKNOWN = 1;

    public static final int KEYVALUE_SEPARATOR_IS_ASSIGN = 0;

    public static final int KEYVALUE_SEPARATOR_IS_NOSPACE = 1;

    public static final int KEYVALUE_SEPARATOR_IS_ATTACH = 2;

    public static final int KEYVALUE_SEPARATOR_IS_SPACE = 3;

    private int mParameterCount;

    private int mParameterType;

    private int mKeyValueSeparator;

    private VMArgumentType(int pParameterCount, int pParameterType, int pKeyValueRelation) {
        mParameterCount = pParameterCount;
        mParameterType = pParameterType;
        mKeyValueSeparator = pKeyValueRelation;
    }

    public static VMArgumentType parse(String pArgType) {
        if (pArgType == null)
            return null;

        // Defaults for keys the spec leaves out: no parameters, non-path values, and = between key
        // and value.
        int paramCount = NO_PARAMETER;
        int paramType = PARAMATER_TYPE_IS_UNKNOWN;
        int keyvalueSeparator = KEYVALUE_SEPARATOR_IS_ASSIGN;

        // Tokens are not trimmed, so a space after a comma makes a token match no prefix and it is
        // skipped; later tokens override earlier ones. Example: C=SINGLE,P=PATH gives count 1, the
        // path type and the assign separator.
        StringTokenizer tokenizer = new StringTokenizer(pArgType, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.startsWith("C=") || token.startsWith("c=")) {
                // An unrecognised count word leaves the current count unchanged.
                String count = token.substring(2);

                if ("0".compareToIgnoreCase(count) == 0) {
                    paramCount = NO_PARAMETER;
                } else if ("SINGLE".compareToIgnoreCase(count) == 0) {
                    paramCount = SINGLE_PARAMETER;
                } else if ("MULTI".compareToIgnoreCase(count) == 0) {
                    paramCount = MULTI_PARAMETER;
                }
            } else if (token.startsWith("P=") || token.startsWith("p=")) {
                String type = token.substring(2);

                // Any word other than PATH, even an empty one, sets the non-path type.
                if ("PATH".compareToIgnoreCase(type) == 0) {
                    paramType = PARAMETER_TYPE_IS_PATH;
                } else {
                    paramType = PARAMATER_TYPE_IS_UNKNOWN;
                }
            } else if (token.startsWith("S=") || token.startsWith("s=")) {
                // As with the count, an unknown separator word keeps the current setting.
                String separator = token.substring(2);

                if ("ASSIGN".compareToIgnoreCase(separator) == 0) {
                    keyvalueSeparator = KEYVALUE_SEPARATOR_IS_ASSIGN;
                } else if ("NOSPACE".compareToIgnoreCase(separator) == 0) {
                    keyvalueSeparator = KEYVALUE_SEPARATOR_IS_NOSPACE;
                } else if ("ATTACH".compareToIgnoreCase(separator) == 0) {
                    keyvalueSeparator = KEYVALUE_SEPARATOR_IS_ATTACH;
                } else if ("SPACE".compareToIgnoreCase(separator) == 0) {
                    keyvalueSeparator = KEYVALUE_SEPARATOR_IS_SPACE;
                }
            }
        }

        return new VMArgumentType(paramCount, paramType, keyvalueSeparator);
    }

    public int getKeyValueSeparator() {
        return mKeyValueSeparator;
    }

    public int getParameterCount() {
        return mParameterCount;
    }

    public int getParameterType() {
        return mParameterType;
    }
}
