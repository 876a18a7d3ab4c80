// Stand-in for the air around the phone: the cups within Bluetooth range. Not part of any
// library; the FastBle stand-in (com.clj.fastble.BleManager) scans and connects through it.
// By default one cup of each model is present (S1, C1 and S1-S, fixed MACs); a test or the start
// command can add or remove one, or reset() back to the default three.
package cup;

import java.util.ArrayList;
import java.util.List;

public final class CupRadio {

    public static final String MAC_S1 = "C8:FD:19:00:00:01";
    public static final String MAC_C1 = "C8:FD:19:00:00:02";
    public static final String MAC_S1S = "C8:FD:19:00:00:03";

    private static final List<VirtualCup> cups = new ArrayList<>();

    static {
        addDefaults();
    }

    private CupRadio() {
    }

    /** The cups in range, in the order they were added. */
    public static synchronized List<VirtualCup> cups() {
        return new ArrayList<>(cups);
    }

    /** The cup in range with this MAC (case ignored), or null. */
    public static synchronized VirtualCup find(String mac) {
        for (VirtualCup cup : cups) {
            if (cup.getMac().equalsIgnoreCase(mac)) {
                return cup;
            }
        }
        return null;
    }

    public static synchronized boolean isPresent(VirtualCup cup) {
        return cups.contains(cup);
    }

    /** Puts a cup in range, replacing one with the same MAC. */
    public static synchronized VirtualCup add(VirtualCup cup) {
        remove(cup.getMac());
        cups.add(cup);
        return cup;
    }

    /** Takes the cup out of range; a link to it drops as if the cup had gone away. */
    public static synchronized void remove(String mac) {
        VirtualCup cup = find(mac);
        if (cup != null) {
            cups.remove(cup);
            cup.dropLink();
        }
    }

    /** Back to the three default cups, each in its first state; open links drop. */
    public static synchronized void reset() {
        for (VirtualCup cup : new ArrayList<>(cups)) {
            cups.remove(cup);
            cup.dropLink();
        }
        addDefaults();
    }

    private static void addDefaults() {
        cups.add(new VirtualCup(VirtualCup.MODEL_S1, MAC_S1, "HS1-T"));
        cups.add(new VirtualCup(VirtualCup.MODEL_C1, MAC_C1, "HC1-T"));
        cups.add(new VirtualCup(VirtualCup.MODEL_S1S, MAC_S1S, "HS1-S"));
    }
}
