/*
 * Regex and indexOf helpers that split a JID string at '@' and '/'.
 */
package com.welnovik.heydo.tools;

/**
 * Jid工具类
 *
 */
public class JidUtils {

    private JidUtils() {

    }

    /**
     * @param jidWithResource 带资源名的JID
     * @return 不包含资源名的信息
     */
    public static String removeResourceSuffix(String jidWithResource) {
        return jidWithResource.replaceAll("/.+$", "");
    }

    public static String removeServerPart(String jid) {
        return jid.replaceAll("@.+$", "");
    }

    public static String getResourcePart(String jid) {
        // Takes everything after the first '/', so a@b/c/d gives c/d; an empty value or a value
        // with no slash gives "".
        return CommonUtils.isEmpty(jid) || jid.indexOf('/') < 0 ? "" : jid.substring(jid.indexOf('/') + 1, jid.length());
    }

}
