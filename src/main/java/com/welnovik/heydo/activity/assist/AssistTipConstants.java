/*
 * String constants; the three tip names are what ActivityAssistSetTime picks from its type extra.
 */
package com.welnovik.heydo.activity.assist;

public class AssistTipConstants {

    public static final String NORMAL_TIP = "normalTip";
    public static final String SLIMMING_TIP = "slimmingTip";
    public static final String TAKE_PILLS_TIP = "takePillsTip";
    public static final String STATE = "State";

}
