/*
 * Turns a VMArgument into command-line text: the key, then a separator chosen by the type, then
 * the values joined by the platform path separator for path types or by commas otherwise. A null
 * argument or null key gives an empty string, and a no-parameter type gives the bare key.
 */
package org.welvelix.eclipse.core.launching;

import org.eclipse.core.runtime.Platform;

public class VMArgumentFormatter {
    public static String format(VMArgument pVMArg) {
        StringBuffer sb = new StringBuffer();
        int sizei;
        VMArgumentType type;
        if (pVMArg == null)
            return sb.toString();

        String key = pVMArg.getKey();
        if (key == null)
            return sb.toString();
        else
            sb.append(key);

        type = pVMArg.getType();

        if (type.getParameterCount() == VMArgumentType.NO_PARAMETER)
            return sb.toString();

        if (type.getKeyValueSeparator() == VMArgumentType.KEYVALUE_SEPARATOR_IS_ASSIGN)
            sb.append("=");
        else if (type.getKeyValueSeparator() == VMArgumentType.KEYVALUE_SEPARATOR_IS_ATTACH)
            sb.append(":");
        else if (type.getKeyValueSeparator() == VMArgumentType.KEYVALUE_SEPARATOR_IS_SPACE)
            sb.append(" ");

        String[] values = pVMArg.getValues();
        if (values == null)
            return sb.toString();

        sizei = values.length;
        for (int i = 0; i < sizei; i++) {
            sb.append(values[i]);

            // No separator follows the last value, so values [a, b] of a non-path type with the
            // assign separator give key=a,b.
            if (i >= sizei - 1)
                continue;

            if (type.getParameterType() == VMArgumentType.PARAMETER_TYPE_IS_PATH) {
                if (Platform.getOS().equals(Platform.OS_WIN32))
                    sb.append(";");
                else
                    sb.append(":");
            } else
                sb.append(",");
        }

        return sb.toString();
    }
}
