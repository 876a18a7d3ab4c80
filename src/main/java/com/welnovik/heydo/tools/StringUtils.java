/*
 * The regex cuts drop everything from the first / or @ that has text after it; getJidResouce
 * returns what follows the first /, or an empty string when there is none.
 */
package com.welnovik.heydo.tools;

public class StringUtils {

  private StringUtils() {

  }

  public static String escapeUserResource(String user) {
    return user.replaceAll("/.+$", "");
  }

  public static String escapeUserHost(String user) {
    return user.replaceAll("@.+$", "");
  }

  public static String getJidResouce(String user) {
    return HdUtils.isStringInvalid(user) || user.indexOf('/') < 0 ? "" : user
        .substring(user.indexOf('/') + 1, user.length());
  }
}
