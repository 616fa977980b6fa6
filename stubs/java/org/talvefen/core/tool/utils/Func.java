/*
 * Stand-in for the platform core library's Func, which no registry serves: blank checks, handed on to commons-lang3.
 */
package org.talvefen.core.tool.utils;

import org.apache.commons.lang3.StringUtils;

public class Func {

    public static boolean isBlank(CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return StringUtils.isNotBlank(cs);
    }
}
