// Stand-in for a Heydo smart water cup (models S1, C1 and S1-S) on the Bluetooth LE radio. Not
// part of any library: it is the device the app talks to through the FastBle stand-in.
// It advertises like a cup (the scan record ActivitySerchDevice reads), offers the GATT service
// ffe9 with the write characteristic ffe4 and the notify characteristic ffe5, re-assembles the
// command frames the app writes in 20-byte packets ('T' | escaped body | 'S'), checks their
// CRC-16/XMODEM, looks the command code up in its own model's command table and answers with one
// reply frame ('T' | escaped equip[6] total current status cmd[2] len[2] data crc16[2] | 'S') sent
// as notifications of at most 20 bytes. The codec is written here on purpose and does not call
// the app's BleUtil, so the cup checks the app's frames instead of agreeing with them.
// It keeps its own state: settings, alarms, drink records (times in local seconds, as the app
// sends them: epoch seconds plus the raw time-zone offset), the files written to its flash, its
// firmware version, battery and water.
package cup;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class VirtualCup {

    public static final int MODEL_S1 = 0;
    public static final int MODEL_C1 = 1;
    public static final int MODEL_S1S = 2;

    /** The cup's GATT table: one service, one write and one notify characteristic. */
    private static final String SERVICE_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";

    private static final int PACKET_SIZE = 20;
    private static final int MAX_FRAME = 4096;

    /** Where each model keeps its firmware image, and its accessory image (S1). */
    private static final int FIRMWARE_ADDRESS = 0x370000;
    private static final int FIRMWARE_ADDRESS_C1 = 0x040000;
    private static final int ACCESSORY_ADDRESS = 0x3F5000;
    private static final int DIAL_SLOT_SIZE = 32768;

    /**
     * The command codes of each model's firmware. A command's meaning is its row: the app sends
     * row N as the two bytes of row N. Where a code appears twice the first row answers.
     */
    private static final int[][][] COMMANDS = {
            {{0x11, 0x02}, {0x11, 0x03}, {0x11, 0x04}, {0x11, 0x05}, {0x11, 0x06}, {0x11, 0x07},
                    {0x11, 0x08}, {0x11, 0x09}, {0x11, 0x0A}, {0x11, 0x0B}, {0x11, 0x0C}, {0x11, 0x0D},
                    {0x11, 0x0E}, {0x11, 0x0F}, {0x11, 0x10}, {0x12, 0x01}, {0x12, 0x02}, {0x12, 0x10},
                    {0x12, 0x11}, {0x12, 0x12}, {0x12, 0x13}, {0x12, 0x14}, {0x12, 0x15}, {0x12, 0x16},
                    {0x12, 0x17}, {0x12, 0x18}, {0x12, 0x19}, {0x12, 0x1A}, {0x12, 0x1B}, {0x12, 0x1C},
                    {0x12, 0x20}, {0x12, 0x21}, {0x12, 0x1B}, {0x12, 0x1C}, {0x12, 0x1D}, {0x12, 0x1E},
                    {0x12, 0x1F}, {0x12, 0x22}, {0x21, 0x02}, {0x22, 0x02}, {0x22, 0x03}, {0x40, 0x42},
                    {0x55, 0x01}, {0x11, 0x13}, {0x11, 0x15}, {0x11, 0x12}, {0x13, 0x21}, {0x13, 0x22},
                    {0x30, 0x32}, {0x40, 0x44}, {0x13, 0x3A}, {0x50, 0x01}, {0x55, 0x05}, {0x13, 0x37},
                    {0x40, 0x41}, {0x60, 0x00}, {0x55, 0x03}, {0x55, 0x04}, {0x55, 0x02}, {0x55, 0x06},
                    {0x55, 0x07}, {0x22, 0x0B}, {0x22, 0x0C}, {0x22, 0x0D}, {0x22, 0x07}, {0x22, 0x06},
                    {0x22, 0x0E}, {0x22, 0x0F}, {0x22, 0x10}, {0x22, 0x11}},
            {{0x20, 0x03}, {0x11, 0x03}, {0x10, 0x01}, {0x11, 0x05}, {0x11, 0x06}, {0x20, 0x04},
                    {0x20, 0x05}, {0x11, 0x09}, {0x11, 0x0E}, {0x20, 0x06}, {0x20, 0x07}, {0x20, 0x08},
                    {0x11, 0x0E}, {0x20, 0x09}, {0x11, 0x10}, {0x12, 0x01}, {0x12, 0x02}, {0x12, 0x10},
                    {0x12, 0x11}, {0x12, 0x12}, {0x12, 0x13}, {0x12, 0x14}, {0x12, 0x15}, {0x12, 0x16},
                    {0x10, 0x0B}, {0x10, 0x0C}, {0x12, 0x19}, {0x12, 0x1A}, {0x12, 0x1B}, {0x12, 0x1C},
                    {0x12, 0x20}, {0x12, 0x21}, {0x12, 0x1B}, {0x12, 0x1C}, {0x10, 0x04}, {0x11, 0x00},
                    {0x12, 0x1F}, {0x12, 0x22}, {0x21, 0x02}, {0xA0, 0x07}, {0x10, 0x06}, {0xB0, 0x01},
                    {0x10, 0x0D}, {0x11, 0x13}, {0x11, 0x15}, {0x11, 0x12}, {0x13, 0x21}, {0x10, 0x02},
                    {0x10, 0x07}, {0xB0, 0x03}, {0x30, 0x01}, {0x50, 0x10}, {0x55, 0x05}, {0xA0, 0x02},
                    {0xA0, 0x05}, {0x60, 0x00}, {0x55, 0x03}, {0x55, 0x04}, {0x10, 0x0E}, {0x55, 0x06},
                    {0x55, 0x07}, {0x22, 0x0B}, {0x22, 0x0C}, {0x22, 0x0D}, {0xA0, 0x01}, {0x40, 0x00},
                    {0x22, 0x0E}, {0x22, 0x0F}, {0x22, 0x10}, {0x22, 0x11}, {0x40, 0x02}, {0x40, 0x04},
                    {0x50, 0x01}, {0x50, 0x02}, {0xA0, 0x06}, {0x11, 0x02}},
            {{0x20, 0x03}, {0x11, 0x03}, {0x10, 0x01}, {0x11, 0x05}, {0x0F, 0x0F}, {0x20, 0x04},
                    {0x20, 0x05}, {0x11, 0x0F}, {0x30, 0x0E}, {0x20, 0x06}, {0x20, 0x07}, {0x20, 0x08},
                    {0x11, 0x0E}, {0x11, 0x04}, {0x18, 0x10}, {0x12, 0x01}, {0x12, 0x02}, {0x12, 0x10},
                    {0x12, 0x11}, {0x12, 0x12}, {0x12, 0x13}, {0x12, 0x14}, {0x60, 0x01}, {0x60, 0x03},
                    {0x10, 0x0B}, {0x10, 0x0C}, {0x11, 0x09}, {0x12, 0x1A}, {0x11, 0x0A}, {0x12, 0x1C},
                    {0x12, 0x20}, {0x12, 0x21}, {0x12, 0x1B}, {0x12, 0x1C}, {0x10, 0x04}, {0x11, 0x00},
                    {0x12, 0x1F}, {0x12, 0x22}, {0x21, 0x02}, {0xA0, 0x07}, {0x10, 0x06}, {0xB0, 0x01},
                    {0x10, 0x0D}, {0x11, 0x13}, {0x11, 0x15}, {0x11, 0x12}, {0x13, 0x21}, {0x10, 0x02},
                    {0x10, 0x07}, {0xB0, 0x03}, {0x30, 0x01}, {0x40, 0x07}, {0x40, 0x06}, {0xA0, 0x02},
                    {0xA0, 0x05}, {0x60, 0x00}, {0x55, 0x03}, {0x55, 0x04}, {0x10, 0x0E}, {0x11, 0x06},
                    {0x11, 0x07}, {0x22, 0x0B}, {0x22, 0x0C}, {0x22, 0x0D}, {0xA0, 0x01}, {0x40, 0x00},
                    {0x22, 0x0E}, {0x11, 0x08}, {0x22, 0x10}, {0x22, 0x11}, {0x40, 0x02}, {0x40, 0x04},
                    {0x50, 0x01}, {0x50, 0x02}, {0xA0, 0x06}, {0x11, 0x02}, {0x63, 0x00}, {0x11, 0x10}}};

    /** The way back to the phone while a link is open. */
    public interface Peer {
        /** One notification of the notify characteristic. */
        void onNotify(byte[] packet);

        /** The link dropped without the phone asking (the cup went out of range). */
        void onLinkLost();
    }

    /** One drink, as the cup records it. */
    public static final class DrinkRecord {
        public final int number;
        /** local seconds */
        public final int time;
        public final int ml;
        /** hundredths of a degree Celsius */
        public final int temperature;
        public final int ppm;

        DrinkRecord(int number, int time, int ml, int temperature, int ppm) {
            this.number = number;
            this.time = time;
            this.ml = ml;
            this.temperature = temperature;
            this.ppm = ppm;
        }
    }

    private final int model;
    private final String mac;
    private final byte[] macBytes;
    private String name;
    private Peer peer;
    private boolean notifying;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private boolean corruptNextReply;

    // ---- state
    /** cup clock = phone clock + this, in seconds */
    private long clockOffset;
    private boolean celsius;
    private boolean millilitre;
    /** the goal as the cup stores it: type 0 tenths of a ml, other models ml */
    private int goal;
    private int volume;
    private int voiceMode;
    private int ledLuminance;
    private final byte[] lightColor = new byte[5];
    private boolean lightScreen;
    private int heightSafe;
    private int highTemperature;
    private boolean disturbOn;
    private boolean remindOn;
    private int disturbMode;
    private int disturbStart;
    private int disturbEnd;
    private int disturbStart2;
    private int disturbEnd2;
    private boolean takeTemp;
    private boolean tempLowOn;
    /** degrees Celsius */
    private int tempLow;
    private final int[] screenItems = new int[4];
    private final byte[] cupStyle = new byte[4];
    /** type 0 timers 1..5: {one, frequency, on, mode, localSeconds, drink} */
    private final int[][] timers = new int[6][];
    /** types 1/2: 4 bytes per alarm, as the app pushes and reads them */
    private byte[] alarms = new byte[0];
    private final List<DrinkRecord> records = new ArrayList<>();
    private int unacknowledged;
    private final List<int[]> lidRecords = new ArrayList<>();
    private final List<int[]> touchRecords = new ArrayList<>();
    /** flash: packet address → bytes */
    private final TreeMap<Integer, byte[]> flash = new TreeMap<>();
    private int transferBase = -1;
    private int transferTotal;
    private boolean[] transferReceived;
    private int dialPointer;
    private int dialSlot = -1;
    private String firmwareVersion;
    private final String hardwareVersion;
    private int battery = 80;
    /** ml in the cup, as its scale reads them: calibration makes what it weighs its zero */
    private int water = 300;
    /** hundredths of a degree Celsius */
    private int temperature = 4550;
    private int ppm = 120;

    public VirtualCup(int model, String mac, String name) {
        this.model = model;
        this.mac = mac.toUpperCase();
        this.macBytes = new byte[6];
        String[] parts = this.mac.split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.name = name;
        // Firmware the app offers every row for (a C1's voices from 35, an S1-S's watch faces from
        // 41), one release behind the server's (ApiServer), so an update is offered.
        this.firmwareVersion = model == MODEL_S1 ? "HS1-TV00041"
                : model == MODEL_C1 ? "HC1-V00041" : "HS1S-V00041";
        this.hardwareVersion = "01023" + (model == MODEL_S1 ? 0 : model == MODEL_S1S ? 1 : 2) + "10005";
        factoryState();
        // The accessory image ships in an S1's flash.
        if (model == MODEL_S1) {
            flash.put(ACCESSORY_ADDRESS, "HEYDO ACCESSORY\n".getBytes(StandardCharsets.US_ASCII));
        }
        // Three drinks earlier today, an hour apart (closer together just after midnight).
        int now = now();
        int step = Math.min(3600, (now % 86400) / 4);
        addRecord(now - 3 * step, 200);
        addRecord(now - 2 * step, 150);
        addRecord(now - step, 250);
        unacknowledged = 0;
    }

    private void factoryState() {
        clockOffset = TimeZone.getDefault().getRawOffset() / 1000;
        celsius = true;
        millilitre = true;
        goal = model == MODEL_S1 ? 20000 : 2000;
        volume = 5;
        voiceMode = 0;
        ledLuminance = 50;
        Arrays.fill(lightColor, (byte) 0);
        lightScreen = true;
        heightSafe = 0;
        highTemperature = 60;
        disturbOn = false;
        remindOn = true;
        disturbMode = 0;
        disturbStart = 0xFFFF;
        disturbEnd = 0xFFFF;
        disturbStart2 = 0xFFFF;
        disturbEnd2 = 0xFFFF;
        takeTemp = false;
        tempLowOn = false;
        tempLow = 36;
        screenItems[0] = 31;
        screenItems[1] = 20;
        screenItems[2] = 15;
        screenItems[3] = 17;
        Arrays.fill(cupStyle, (byte) 0);
        Arrays.fill(timers, null);
        alarms = new byte[0];
        records.clear();
        lidRecords.clear();
        touchRecords.clear();
        unacknowledged = 0;
        dialSlot = -1;
    }

    // ------------------------------------------------------------------ radio side

    public int getModel() {
        return model;
    }

    public synchronized String getMac() {
        return mac;
    }

    public synchronized String getName() {
        return name;
    }

    /**
     * 62 bytes, advertising data then scan response: flags, manufacturer data carrying the model
     * mark (S1: bytes 11..18 = 00 00 FF FF FF FF 64 00; C1 "HC1-T"; S1-S "HS1-S"), the name.
     */
    public synchronized byte[] getScanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0x01);
        out.write(0x06);
        byte[] mark;
        if (model == MODEL_S1) {
            mark = new byte[]{0x48, 0x59, macBytes[2], macBytes[3], macBytes[4], macBytes[5],
                    0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x64, 0x00, 0x00};
        } else if (model == MODEL_C1) {
            mark = new byte[]{0x48, 0x59, 'H', 'C', '1', '-', 'T'};
        } else if (model == MODEL_S1S) {
            mark = new byte[]{0x48, 0x59, 'H', 'S', '1', '-', 'S'};
        } else {
            mark = new byte[]{0x48, 0x59};
        }
        out.write(mark.length + 1);
        out.write(0xFF);
        out.write(mark, 0, mark.length);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    public boolean canWrite(String service, String characteristic) {
        return SERVICE_UUID.equalsIgnoreCase(service) && WRITE_UUID.equalsIgnoreCase(characteristic);
    }

    public boolean canNotify(String service, String characteristic) {
        return SERVICE_UUID.equalsIgnoreCase(service) && NOTIFY_UUID.equalsIgnoreCase(characteristic);
    }

    public synchronized void connect(Peer peer) {
        this.peer = peer;
        this.notifying = false;
        inbox.reset();
    }

    /** The phone closed the link. */
    public synchronized void disconnect() {
        peer = null;
        notifying = false;
        inbox.reset();
    }

    synchronized void dropLink() {
        Peer lost = peer;
        disconnect();
        if (lost != null) {
            lost.onLinkLost();
        }
    }

    public synchronized void setNotifying(boolean on) {
        notifying = on;
    }

    /** One written packet of the write characteristic. */
    public synchronized void receive(byte[] packet) {
        inbox.write(packet, 0, packet.length);
        byte[] buffer = inbox.toByteArray();
        int consumed = 0;
        int start = -1;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 'T') {
                start = i;
            } else if (buffer[i] == 'S' && start >= 0) {
                handleFrame(Arrays.copyOfRange(buffer, start + 1, i));
                start = -1;
                consumed = i + 1;
            }
        }
        if (start >= 0) {
            consumed = start;
        } else if (consumed < buffer.length) {
            consumed = buffer.length;
        }
        inbox.reset();
        if (buffer.length - consumed <= MAX_FRAME) {
            inbox.write(buffer, consumed, buffer.length - consumed);
        }
    }

    // ------------------------------------------------------------------ for tests and the start

    /** Someone drinks ml from the cup now: a new drink record, and less water in the cup. */
    public synchronized void drink(int ml) {
        addRecord(now(), ml);
        water = Math.max(0, water - ml);
    }

    /** The next reply frame leaves with a wrong CRC (the app must drop it). */
    public synchronized void corruptNextReply() {
        corruptNextReply = true;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    public synchronized int getBattery() {
        return battery;
    }

    public synchronized int getWater() {
        return water;
    }

    public synchronized boolean isCelsius() {
        return celsius;
    }

    public synchronized boolean isMillilitre() {
        return millilitre;
    }

    /** The drink goal in ml. */
    public synchronized int getGoal() {
        return model == MODEL_S1 ? goal / 10 : goal;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int getVoiceMode() {
        return voiceMode;
    }

    public synchronized int getLedLuminance() {
        return ledLuminance;
    }

    public synchronized boolean isDisturbOn() {
        return disturbOn;
    }

    /** Whether the cup reminds by itself (not only at the alarms set by hand). */
    public synchronized boolean isRemindOn() {
        return remindOn;
    }

    /** The high-temperature alert threshold, degrees Celsius. */
    public synchronized int getHighTemperature() {
        return highTemperature;
    }

    /** The scald guard (high/low water alert) the phone last set: 1 on, 0 off. */
    public synchronized int getHeightSafe() {
        return heightSafe;
    }

    public synchronized boolean isLightScreen() {
        return lightScreen;
    }

    /** The low water-temperature reminder: degrees Celsius, or -1 when it is off. */
    public synchronized int getTempLow() {
        return tempLowOn ? tempLow : -1;
    }

    /** The four screen codes the cup shows, in order (0xFF = empty). */
    public synchronized int[] getScreenItems() {
        return screenItems.clone();
    }

    /** Erases the file written at this address (a cup whose accessory image was lost). */
    public synchronized void eraseFile(int address) {
        flash.remove(address);
    }

    /** {start, end} in minutes of the day, 0xFFFF = none. */
    public synchronized int[] getDisturbTimes() {
        return new int[]{disturbStart, disturbEnd};
    }

    /** Types 1/2: the alarm table, 4 bytes per alarm. */
    public synchronized byte[] getAlarms() {
        return alarms.clone();
    }

    /** Type 0: timer 1..5 as {one, frequency, on, mode, localSeconds, drink}, or null. */
    public synchronized int[] getTimer(int index) {
        boolean set = index > 0 && index < timers.length && timers[index] != null;
        return set ? timers[index].clone() : null;
    }

    public synchronized List<DrinkRecord> getRecords() {
        return new ArrayList<>(records);
    }

    /** The bytes written to flash from this address on, as far as they run without a gap. */
    public synchronized byte[] getFile(int address) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int next = address;
        for (Map.Entry<Integer, byte[]> e : flash.tailMap(address).entrySet()) {
            if (e.getKey() != next) {
                break;
            }
            out.write(e.getValue(), 0, e.getValue().length);
            next += e.getValue().length;
        }
        return next == address ? null : out.toByteArray();
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    // ------------------------------------------------------------------ frames

    private void handleFrame(byte[] escaped) {
        byte[] body = unescape(escaped);
        // equip[6] sn[2] cmd[2] ack[1] len[2] data crc[2]
        if (body == null || body.length < 15) {
            return;
        }
        int len = u16(body, 11);
        if (body.length != 15 + len) {
            return;
        }
        int crc = crc16(body, 0, body.length - 2);
        if (u16(body, body.length - 2) != crc) {
            return;
        }
        byte[] cmd = {body[8], body[9]};
        int row = row(cmd);
        if (row < 0) {
            return;
        }
        byte[] data = Arrays.copyOfRange(body, 13, 13 + len);
        answer(row, cmd, data);
    }

    private int row(byte[] cmd) {
        if (model < 0 || model >= COMMANDS.length) {
            return -1;
        }
        int[][] table = COMMANDS[model];
        for (int i = 0; i < table.length; i++) {
            if ((byte) table[i][0] == cmd[0] && (byte) table[i][1] == cmd[1]) {
                return i;
            }
        }
        return -1;
    }

    private void reply(byte[] cmd, int status, byte[] data) {
        if (peer == null || !notifying) {
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(macBytes, 0, 6);
        body.write(1);
        body.write(1);
        body.write(status);
        body.write(cmd, 0, 2);
        body.write(data.length >> 8);
        body.write(data.length);
        body.write(data, 0, data.length);
        byte[] raw = body.toByteArray();
        int crc = crc16(raw, 0, raw.length);
        if (corruptNextReply) {
            crc ^= 0xFFFF;
            corruptNextReply = false;
        }
        body.write(crc >> 8);
        body.write(crc);
        byte[] escaped = escape(body.toByteArray());
        byte[] frame = new byte[escaped.length + 2];
        frame[0] = 'T';
        System.arraycopy(escaped, 0, frame, 1, escaped.length);
        frame[frame.length - 1] = 'S';
        for (int i = 0; i < frame.length; i += PACKET_SIZE) {
            peer.onNotify(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PACKET_SIZE)));
        }
    }

    /** 0x54 → 52 00, 0x53 → 52 01, 0x52 → 52 02. */
    private static byte[] escape(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : body) {
            if (b == 0x54 || b == 0x53 || b == 0x52) {
                out.write(0x52);
                out.write(b == 0x54 ? 0 : b == 0x53 ? 1 : 2);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static byte[] unescape(byte[] escaped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < escaped.length; i++) {
            if (escaped[i] != 0x52) {
                out.write(escaped[i]);
                continue;
            }
            if (++i >= escaped.length || escaped[i] < 0 || escaped[i] > 2) {
                return null;
            }
            out.write(escaped[i] == 0 ? 0x54 : escaped[i] == 1 ? 0x53 : 0x52);
        }
        return out.toByteArray();
    }

    /** CRC-16/XMODEM: polynomial 0x1021, initial 0, not reflected. */
    static int crc16(byte[] bytes, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** CRC-8/MAXIM (reflected polynomial 0x8C) starting from 0x88, as the cup signs a record. */
    static int crc8(byte[] bytes, int from, int to) {
        int crc = 0x88;
        for (int i = from; i < to; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 8 | (b[offset + 1] & 0xFF);
    }

    private static int u32(byte[] b, int offset) {
        return u16(b, offset) << 16 | u16(b, offset + 2);
    }

    private static void put(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)));
        }
    }

    private static byte[] result(int r) {
        return new byte[]{(byte) r};
    }

    private static byte[] result3(int r) {
        return new byte[]{(byte) r, 0, (byte) r};
    }

    // ------------------------------------------------------------------ commands

    private void answer(int row, byte[] cmd, byte[] d) {
        int n = d.length;
        switch (row) {
            case 0:
                reply(cmd, 0, status());
                return;
            case 2:
                if (n == 1 && d[0] >= 0 && d[0] <= 3) {
                    voiceMode = d[0];
                    reply(cmd, 0, result(0));
                } else {
                    reply(cmd, 0, result(0xFF));
                }
                return;
            case 4:
                if (n == 4) {
                    clockOffset = (u32(d, 0) & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
                }
                reply(cmd, 0, result(n == 4 ? 0 : 1));
                return;
            case 5:
                reply(cmd, 0, records.isEmpty() ? emptyRecord() : record(records.get(records.size() - 1)));
                return;
            case 8:
                // C1: the show-head-image command has the same code; it comes with a slot.
                if (n == 1) {
                    reply(cmd, 0, result(hasFile((d[0] & 0xFF) * DIAL_SLOT_SIZE) ? 0 : 1));
                } else {
                    unacknowledged = 0;
                    reply(cmd, 0, result(0));
                }
                return;
            case 9:
                if (n == 4) {
                    System.arraycopy(d, 0, cupStyle, 0, 4);
                }
                reply(cmd, 0, result(n == 4 ? 0 : 1));
                return;
            case 11:
                reply(cmd, 0, n == 3 ? records(u16(d, 0), d[2] & 0xFF) : new byte[0]);
                return;
            case 12:
                reply(cmd, 0, result(n == 0 || hasFile((d[0] & 0xFF) * DIAL_SLOT_SIZE) ? 0 : 1));
                return;
            case 13:
                if (n == 1) {
                    volume = d[0] & 0xFF;
                }
                reply(cmd, 0, result(n == 1 ? 0 : 1));
                return;
            case 14:
                reply(cmd, 0, latestTouch());
                return;
            case 21:
                // Restart: no answer; the link drops, and the cup, back in range at once, can be
                // connected again.
                dropLink();
                return;
            case 22:
                factoryState();
                reply(cmd, 0, result(0));
                return;
            case 24:
                if (n == 4) {
                    disturbOn = d[0] != 0;
                    // the command says whether reminders are set by hand (0 = the cup reminds by
                    // itself); the status says whether the cup reminds by itself
                    remindOn = d[1] == 0;
                    ledLuminance = d[2] & 0xFF;
                    volume = d[3] & 0xFF;
                } else if (n == 1) {
                    disturbOn = d[0] != 0;
                }
                reply(cmd, 0, result(n == 4 || n == 1 ? 0 : 1));
                return;
            case 25:
                if (n == 5) {
                    System.arraycopy(d, 0, lightColor, 0, 5);
                }
                reply(cmd, 0, result(n == 5 ? 0 : 1));
                return;
            case 26:
                answerCustomNoDisturb(cmd, d);
                return;
            case 28:
                if (n == 3) {
                    takeTemp = tempLowOn = d[0] != 0;
                    int value = u16(d, 1);
                    // An S1 takes hundredths of a degree, an S1-S degrees above 36.
                    tempLow = model == MODEL_S1 ? value / 100 : value + 36;
                }
                reply(cmd, 0, result(n == 3 ? 0 : 1));
                return;
            case 34:
                if (n == 4) {
                    for (int i = 0; i < 4; i++) {
                        screenItems[i] = d[i] & 0xFF;
                    }
                }
                reply(cmd, 0, result(n == 4 ? 0 : 1));
                return;
            case 39:
                reply(cmd, 0, result((tempLowOn ? 0x80 : 0) | ((tempLow - 36) & 0x3F)));
                return;
            case 41:
                reply(cmd, 0, hardwareVersion.getBytes(StandardCharsets.US_ASCII));
                return;
            case 43:
                reply(cmd, 0, latestLid());
                return;
            case 44:
                reply(cmd, 0, n == 3 ? lids(u16(d, 0), d[2] & 0xFF) : new byte[0]);
                return;
            case 45:
                reply(cmd, 0, n == 3 ? touches(u16(d, 0), d[2] & 0xFF) : new byte[0]);
                return;
            case 49:
                if (n == 2 && hasFile((d[1] & 0xFF) * DIAL_SLOT_SIZE)) {
                    dialPointer = d[0] & 0xFF;
                    dialSlot = d[1] & 0xFF;
                    reply(cmd, 0, result(0));
                } else {
                    reply(cmd, 0, result(1));
                }
                return;
            case 50:
                answerFilePacket(cmd, d);
                return;
            case 52:
                if (n == 11 && d[0] > 0 && d[0] < timers.length) {
                    timers[d[0]] = new int[]{d[1] & 0xFF, d[2] & 0xFF, d[3] & 0xFF, d[4] & 0xFF,
                            u32(d, 5), u16(d, 9)};
                    reply(cmd, 0, result(0));
                } else {
                    reply(cmd, 0, result(1));
                }
                return;
            case 53:
                answerInstall(cmd);
                return;
            case 54:
                reply(cmd, 0, firmwareVersion.getBytes(StandardCharsets.US_ASCII));
                return;
            case 58:
                reply(cmd, 0, model == MODEL_S1 ? timer(n == 1 ? d[0] & 0xFF : 0) : alarmTable());
                return;
            case 60:
                if (n >= 4 && n == 4 + 4 * (d[1] & 0xFF)) {
                    alarms = Arrays.copyOfRange(d, 4, n);
                    reply(cmd, 0, result(0));
                } else {
                    reply(cmd, 0, result(1));
                }
                return;
            case 61:
            case 62:
                answerUnitStyle(row, cmd, d);
                return;
            case 63:
                // The scald guard: an S1 takes only it, 0 on and 255 off (ActivitySeting,
                // MainActivity.sendCupSettings); the others 1 on and 0 off, with the units and the
                // screen light.
                if (n == 4) {
                    heightSafe = (model == MODEL_S1 ? d[0] == 0 : d[0] != 0) ? 1 : 0;
                    if (model != MODEL_S1) {
                        celsius = d[1] == 0;
                        millilitre = d[2] == 0;
                        lightScreen = d[3] != 0;
                    }
                }
                reply(cmd, 0, result(n == 4 ? 0 : 1));
                return;
            case 64:
                if (n == 1) {
                    lightScreen = d[0] == 0;
                }
                reply(cmd, 0, result(n == 1 ? 0 : 1));
                return;
            case 65:
                if (n == 1) {
                    // An S1 takes degrees, the others degrees above 36; the status reports degrees.
                    highTemperature = (d[0] & 0xFF) + (model == MODEL_S1 ? 0 : 36);
                }
                reply(cmd, 0, result3(n == 1 ? 0 : 1));
                return;
            case 66:
                if (n == 2 && u16(d, 0) > 0) {
                    goal = u16(d, 0);
                    reply(cmd, 0, result3(0));
                } else {
                    reply(cmd, 0, result3(1));
                }
                return;
            case 67:
                reply(cmd, 0, new byte[]{(byte) (goal >> 8), (byte) goal});
                return;
            case 68:
                if (n > 0 && n <= 16) {
                    name = new String(d, StandardCharsets.UTF_8);
                    reply(cmd, 0, result3(0));
                } else {
                    reply(cmd, 0, result3(1));
                }
                return;
            case 69:
                // Weight calibration (an S1-S's after its gradient, row 59): what the cup weighs
                // now is its zero, so the water in it reads as none.
                water = 0;
                reply(cmd, 0, result3(0));
                return;
            case 74:
                records.clear();
                lidRecords.clear();
                touchRecords.clear();
                unacknowledged = 0;
                reply(cmd, 0, result(0));
                return;
            default:
                // Commands that only need doing: init (3), finish time sync (6), play voice (23),
                // 0x1d (29), file head (48), gradient (59: the cup stands level), display mode
                // (72), check (73), stop (75), confirm (76) and the others of the table.
                reply(cmd, 0, result(0));
        }
    }

    private void answerCustomNoDisturb(byte[] cmd, byte[] d) {
        if (d.length != 9) {
            reply(cmd, 0, result(1));
            return;
        }
        int start = u16(d, 1);
        int end = u16(d, 3);
        int start2 = u16(d, 5);
        int end2 = u16(d, 7);
        for (int minutes : new int[]{start, end, start2, end2}) {
            if (minutes != 0xFFFF && minutes >= 1440) {
                reply(cmd, 0, result(1));
                return;
            }
        }
        disturbMode = d[0] & 0xFF;
        disturbStart = start;
        disturbEnd = end;
        disturbStart2 = start2;
        disturbEnd2 = end2;
        disturbOn = start != 0xFFFF;
        reply(cmd, 0, result(0));
    }

    /** Rows 61/62: an S1 needs its accessory image to change units (0x0F when it is missing). */
    private void answerUnitStyle(int row, byte[] cmd, byte[] d) {
        if (d.length != 1 || (d[0] != 1 && d[0] != 2)) {
            reply(cmd, 0, result(1));
            return;
        }
        if (model == MODEL_S1 && !hasFile(ACCESSORY_ADDRESS)) {
            reply(cmd, 0, result(0x0F));
            return;
        }
        if (row == 61) {
            celsius = d[0] == 1;
        } else {
            millilitre = d[0] == 1;
        }
        reply(cmd, 0, result(0));
    }

    /** Row 50: u32 address, u16 packet number, u16 packet count, bytes. */
    private void answerFilePacket(byte[] cmd, byte[] d) {
        if (d.length < 8) {
            reply(cmd, 1, new byte[]{0, 0, 1});
            return;
        }
        int address = u32(d, 0);
        int number = u16(d, 4);
        int total = u16(d, 6);
        byte[] packetNumber = {d[4], d[5]};
        if (number == 0) {
            transferBase = address;
            transferTotal = total;
            transferReceived = new boolean[total];
        } else if (transferBase < 0 || total != transferTotal || number >= total
                || address < transferBase) {
            reply(cmd, 1, new byte[]{packetNumber[0], packetNumber[1], 1});
            return;
        }
        byte[] bytes = Arrays.copyOfRange(d, 8, d.length);
        flash.subMap(address, address + Math.max(1, bytes.length)).clear();
        flash.put(address, bytes);
        if (number < transferReceived.length) {
            transferReceived[number] = true;
        }
        reply(cmd, 0, new byte[]{packetNumber[0], packetNumber[1], 0});
    }

    /**
     * Row 53: installs the firmware image of the last transfer: 1 when the battery is low, 2 when
     * the image is incomplete or not a firmware image of this cup, else 0 and the new version.
     */
    private void answerInstall(byte[] cmd) {
        int result;
        int address = model == MODEL_C1 ? FIRMWARE_ADDRESS_C1 : FIRMWARE_ADDRESS;
        String version = null;
        if (battery < 20) {
            result = 1;
        } else {
            boolean complete = transferBase == address && transferReceived != null;
            for (int i = 0; complete && i < transferReceived.length; i++) {
                complete = transferReceived[i];
            }
            byte[] image = complete ? getFile(address) : null;
            String head = image == null ? ""
                    : new String(image, 0, Math.min(64, image.length), StandardCharsets.US_ASCII);
            String prefix = firmwareVersion.substring(0, firmwareVersion.length() - 5);
            if (head.startsWith("HEYDO FIRMWARE ") && head.indexOf('\n') > 15) {
                version = head.substring(15, head.indexOf('\n'));
            }
            result = version != null && version.startsWith(prefix) ? 0 : 2;
        }
        if (result == 0) {
            firmwareVersion = version;
        }
        reply(cmd, result, result(result));
    }

    // ------------------------------------------------------------------ payloads

    private int now() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset);
    }

    private void addRecord(int time, int ml) {
        int number = records.isEmpty() ? 0 : records.get(records.size() - 1).number + 1;
        records.add(new DrinkRecord(number, time, ml, temperature, ppm));
        lidRecords.add(new int[]{1, time - 10});
        lidRecords.add(new int[]{2, time});
        touchRecords.add(new int[]{1, time, ppm});
        unacknowledged++;
    }

    private byte[] record(DrinkRecord r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, r.number, 2);
        put(out, r.time & 0xFFFFFFFFL, 4);
        put(out, Math.min(0xFFFF, r.ml * 100), 2);
        put(out, r.temperature, 2);
        put(out, r.ppm, 2);
        out.write(battery);
        out.write(0);
        out.write(0);
        put(out, 0, 2);
        byte[] bytes = out.toByteArray();
        return signed(bytes);
    }

    private byte[] emptyRecord() {
        byte[] bytes = new byte[18];
        Arrays.fill(bytes, 0, 2, (byte) 0xFF);
        return signed(bytes);
    }

    private static byte[] signed(byte[] record17) {
        byte[] bytes = Arrays.copyOf(record17, 18);
        bytes[17] = (byte) crc8(bytes, 0, 17);
        return bytes;
    }

    private byte[] records(int start, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DrinkRecord r : records) {
            if (r.number >= start && r.number < start + Math.min(count, 6)) {
                byte[] bytes = record(r);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private byte[] latestTouch() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] t = touchRecords.isEmpty() ? new int[]{0, 0, 0}
                : touchRecords.get(touchRecords.size() - 1);
        put(out, touchRecords.isEmpty() ? 0xFFFF : touchRecords.size() - 1, 2);
        out.write(t[0]);
        put(out, t[1] & 0xFFFFFFFFL, 4);
        put(out, t[2], 2);
        return out.toByteArray();
    }

    private byte[] touches(int start, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = Math.min(touchRecords.size(), start + count);
        put(out, start, 2);
        out.write(Math.max(0, end - start));
        for (int i = start; i < end; i++) {
            int[] t = touchRecords.get(i);
            out.write(t[0]);
            put(out, t[1] & 0xFFFFFFFFL, 4);
            put(out, t[2], 2);
            out.write(0);
        }
        return out.toByteArray();
    }

    private byte[] latestLid() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] l = lidRecords.isEmpty() ? new int[]{0, 0} : lidRecords.get(lidRecords.size() - 1);
        put(out, lidRecords.isEmpty() ? 0xFFFF : lidRecords.size() - 1, 2);
        out.write(l[0]);
        put(out, l[1] & 0xFFFFFFFFL, 4);
        return out.toByteArray();
    }

    private byte[] lids(int start, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = Math.min(lidRecords.size(), start + count);
        put(out, start, 2);
        out.write(Math.max(0, end - start));
        for (int i = start; i < end; i++) {
            int[] l = lidRecords.get(i);
            out.write(l[0]);
            put(out, l[1] & 0xFFFFFFFFL, 4);
            put(out, 0, 3);
        }
        return out.toByteArray();
    }

    /** Type 0, row 58: [index][mode] u16 modeValue [on][frequency] s32 remaining seconds. */
    private byte[] timer(int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] t = index > 0 && index < timers.length ? timers[index] : null;
        out.write(index);
        out.write(t == null ? 0 : t[3]);
        put(out, t == null ? 0 : t[5], 2);
        out.write(t == null ? 0 : t[2]);
        out.write(t == null ? 0 : t[1]);
        long next = t == null ? -1 : nextTime(t[4] & 0xFFFFFFFFL, t[1]);
        put(out, next < 0 ? -1 : next - now(), 4);
        return out.toByteArray();
    }

    /** Types 1/2, row 58: [0][count][0][0] then 4 bytes per alarm. */
    private byte[] alarmTable() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(alarms.length / 4);
        out.write(0);
        out.write(0);
        out.write(alarms, 0, alarms.length);
        return out.toByteArray();
    }

    /** The next firing of a type 0 timer at or after now (frequency 0 = once), or -1. */
    private long nextTime(long time, int frequency) {
        long now = now();
        if (frequency != 0) {
            while (time < now) {
                time += 86400;
            }
        }
        return time >= now ? time : -1;
    }

    /** The next enabled alarm or timer, in local seconds, or -1. */
    private long nextAlarm() {
        long best = -1;
        long now = now();
        for (int i = 1; i < timers.length; i++) {
            if (timers[i] != null && timers[i][2] != 0) {
                long t = nextTime(timers[i][4] & 0xFFFFFFFFL, timers[i][1]);
                if (t >= 0 && (best < 0 || t < best)) {
                    best = t;
                }
            }
        }
        long today = now / 86400;
        for (int a = 0; a + 3 < alarms.length; a += 4) {
            if ((alarms[a] & 0x80) == 0) {
                continue;
            }
            for (long day = today; day <= today + 7; day++) {
                int weekday = (int) ((day + 4) % 7);
                int days = alarms[a + 1] & 0x7F;
                long t = day * 86400 + (alarms[a + 2] & 0xFF) * 3600 + (alarms[a + 3] & 0xFF) * 60;
                if ((days == 0 || (days & (1 << weekday)) != 0) && t >= now) {
                    if (best < 0 || t < best) {
                        best = t;
                    }
                    break;
                }
            }
        }
        return best;
    }

    private int todayIntake() {
        int today = now() / 86400;
        int sum = 0;
        for (DrinkRecord r : records) {
            if (r.time / 86400 == today) {
                sum += r.ml;
            }
        }
        return sum;
    }

    private boolean hasFile(int address) {
        return flash.containsKey(address);
    }

    /** Row 0: BleUtil's 66-byte "status 1" and the 31-byte settings block. */
    private byte[] status() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(macBytes, 0, 6);
        put(out, 0, 10);
        put(out, now() & 0xFFFFFFFFL, 4);
        put(out, temperature, 2);
        put(out, water * 10, 2);
        put(out, ppm / 10, 2);
        DrinkRecord last = records.isEmpty() ? null : records.get(records.size() - 1);
        put(out, last == null ? 0 : Math.min(0xFFFF, last.ml * 100), 2);
        out.write(0);
        out.write(battery);
        put(out, unacknowledged, 2);
        put(out, 0, 2);
        put(out, 0, 2);
        // top touch, middle touch, 3D, vibration, charge, LCD power, LCD show, LED, touch power,
        // 3D power, breath-light frequency, breath-light mode
        byte[] states = {0, 0, 1, 0, 0, 1, (byte) (lightScreen ? 1 : 0), 1, 1, 1, 0, 0};
        out.write(states, 0, states.length);
        put(out, todayIntake(), 4);
        put(out, 3300 + battery * 9, 2);
        out.write(peer != null ? 1 : 0);
        out.write(macBytes, 0, 6);
        out.write(0);
        long next = nextAlarm();
        put(out, next < 0 ? 0 : next, 4);
        // settings
        out.write(unacknowledged > 0 ? 1 : 0);
        put(out, next < 0 ? 0xFFFF : (next - now() + 59) / 60, 2);
        out.write(ledLuminance);
        out.write(volume);
        out.write(voiceMode);
        out.write(disturbOn ? 1 : 0);
        out.write(remindOn ? 1 : 0);
        put(out, disturbStart, 2);
        put(out, disturbEnd, 2);
        out.write(takeTemp ? 1 : 0);
        out.write(tempLowOn ? tempLow : 0);
        for (int item : screenItems) {
            out.write(item);
        }
        out.write(0);
        out.write(heightSafe);
        out.write(lightScreen ? 1 : 0);
        out.write(highTemperature);
        out.write(celsius ? 1 : 2);
        out.write(millilitre ? 1 : 2);
        for (int item : screenItems) {
            out.write(item);
        }
        out.write(1);
        out.write(0);
        out.write(0);
        return out.toByteArray();
    }
}
