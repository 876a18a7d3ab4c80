/*
 * Turns a raw cup reply into a typed message chosen by its command-table row, and gives a hex dump
 * of byte arrays for logs. parse switches on the row index and wraps the same BleUtil.BleMessage
 * in a subclass whose constructor reads fixed byte offsets of the payload through readInt. Drink
 * records, singly or in a run, go through DrinkRecord.read, which hands each 18-byte slice to
 * BleUtil.BleDrinkingRecord. Several of the subclasses add no fields and only mark the row by
 * their type.
 */
package com.welnovik.heydo.bluetooth;

import com.welnovik.heydo.bluetooth.message.BleMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The typed replies of the cup. Each one is a BleMessage of one command-table row, read with the
 * layouts of BleUtil's parsers; BleParseMsgThread posts it with the row as Message.what.
 */
public final class BleProtocol {

    /** Length of one drink record, the layout of BleUtil.BleDrinkingRecord */
    private static final int RECORD_SIZE = 18;

    /**
     * 日志用的十六进制文本
     */
    public static String toHexString(byte[] bytes) {
        // A null array yields the text "null" instead of throwing, so log lines can pass any
        // payload.
        if (bytes == null) {
            return "null";
        }
        // Each byte takes three characters, two hex digits and a space, so {0x0A, (byte) 0xFF}
        // gives "0A FF " with a trailing space.
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // Formatter treats a Byte argument to %X as unsigned, so (byte) 0xFF prints as "FF",
            // not a sign-extended int.
            builder.append(String.format("%02X ", b));
        }
        return builder.toString();
    }

    /**
     * The reply class of a row; rows without one stay a plain BleMessage.
     */
    public static BleMessage parse(BleMessage message) {
        // message.index is the command-table row; rows without a case return the very same object,
        // so callers tell replies apart with instanceof before reading typed fields.
        switch (message.index) {
            case 0:
                return new StatusMessage(message);
            case 5:
                return new DrinkRecordMessage(message);
            case 41:
                return new HardVersionMessage(message);
            case 10:
                return new ScalarMessage(message);
            case 11:
                return new DrinkRecordListMessage(message);
            case 15:
                return new ValueMessage(message);
            case 50:
                return new SendFileAnswer(message);
            case 51:
                return new DeviceMessage(message);
            case 53:
                return new UpdateHeydoAnswer(message);
            case 54:
                return new SoftVersionMessage(message);
            case 55:
                return new ListMessage(message);
            case 56:
                return new CountAnswer(message);
            case 57:
                return new ErrorAnswer(message);
            case 58:
                return new Answer(message);
            default:
                return message;
        }
    }

    /**
     * Every field read in this file goes through here, so one guard covers all offsets.
     */
    private static int readInt(byte[] data, int offset, int length, boolean signed) {
        // A null or short payload gives 0 rather than an exception: with 70 payload bytes, a
        // 2-byte read at offset 69 needs 71 and returns 0, which looks the same as a real 0.
        if (data == null || data.length < offset + length) {
            return 0;
        }
        // Only the requested slice is copied and passed to BleUtil.bytesToInt.
        return BleUtil.bytesToInt(Arrays.copyOfRange(data, offset, offset + length), signed);
    }

    /**
     * 水杯当前状态（命令表第0行）：前66字节是 BleUtil.BleCurrentStaus1 的“状态1”，其后是设置
     */
    public static class StatusMessage extends BleMessage {
        public int battery;
        public int cupTime;
        public int nextRemindWater;
        public int ledLuminance;
        public int systemVolume;
        public int systemVoiceMode;
        public int disturbStart;
        public int disturbEnd;
        public int waterTempLow;
        public int heightSafe;
        public int highTemperature;
        public int temperatureUnit;
        public int weightUnit;
        public int remindOne;
        public int remindTwo;
        public int remindThree;
        public int remindFour;
        public int customOne;
        public int customTwo;
        public int customThree;
        public int customFour;
        public int weightCalibrationFlag;
        public int tilt;
        public boolean needsAck;
        public boolean disturbOn;
        public boolean remindOn;
        public boolean takeTemp;
        public boolean customScreenSaver;
        public boolean lightScreen;
        public boolean cupState;
        private BleUtil.BleCurrentStaus1 statusOne;

        public StatusMessage(BleUtil.BleMessage message) {
            super(message);
            // statusOne parses the same message and is kept only so toJson can build on its JSON.
            statusOne = new BleUtil.BleCurrentStaus1(message);
            // cupTime (bytes 16 to 19) and battery (byte 29) lie inside the 66-byte status-1
            // block; from byte 66 on, each setting takes one byte except the 2-byte fields at 67,
            // 74 and 76.
            cupTime = readInt(data, 16, 4, false);
            battery = readInt(data, 29, 1, false);
            // Flag bytes become true for any nonzero value, not only 1.
            needsAck = readInt(data, 66, 1, false) != 0;
            nextRemindWater = readInt(data, 67, 2, false);
            ledLuminance = readInt(data, 69, 1, false);
            systemVolume = readInt(data, 70, 1, false);
            systemVoiceMode = readInt(data, 71, 1, false);
            disturbOn = readInt(data, 72, 1, false) != 0;
            remindOn = readInt(data, 73, 1, false) != 0;
            disturbStart = readInt(data, 74, 2, false);
            disturbEnd = readInt(data, 76, 2, false);
            takeTemp = readInt(data, 78, 1, false) != 0;
            waterTempLow = readInt(data, 79, 1, false);
            remindOne = readInt(data, 80, 1, false);
            remindTwo = readInt(data, 81, 1, false);
            remindThree = readInt(data, 82, 1, false);
            remindFour = readInt(data, 83, 1, false);
            customScreenSaver = readInt(data, 84, 1, false) != 0;
            heightSafe = readInt(data, 85, 1, false);
            lightScreen = readInt(data, 86, 1, false) != 0;
            highTemperature = readInt(data, 87, 1, false);
            temperatureUnit = readInt(data, 88, 1, false);
            weightUnit = readInt(data, 89, 1, false);
            customOne = readInt(data, 90, 1, false);
            customTwo = readInt(data, 91, 1, false);
            customThree = readInt(data, 92, 1, false);
            customFour = readInt(data, 93, 1, false);
            cupState = readInt(data, 94, 1, false) != 0;
            // These last two bytes are the only ones read with signed set.
            weightCalibrationFlag = readInt(data, 95, 1, true);
            tilt = readInt(data, 96, 1, true);
        }

        /**
         * The “status 1” JSON of BleCurrentStaus1 plus the battery voltage.
         */
        public JSONObject toJson() {
            // The voltage key is added to the object statusOne returns; on JSONException the trace
            // is printed and the object comes back without that key.
            JSONObject json = statusOne.getData();
            try {
                // Bytes 52 and 53 of the payload, unsigned, inside the status-1 block.
                json.put("BatteryVoltage", readInt(data, 52, 2, false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * 一条饮水记录
     */
    public static class DrinkRecord {
        public int id;
        public int recordNum;
        public int ppm;
        public int temperature;
        public int bottleTemperature;
        /** ms */
        public long time;
        public int water;
        public int recordType;
        public boolean valid;
        public String info;

        /**
         * Reads an 18-byte record with BleUtil.BleDrinkingRecord.
         */
        static DrinkRecord read(BleUtil.BleMessage message, byte[] record) {
            // A copy of the reply whose data is swapped for one record, so BleDrinkingRecord
            // parses only these 18 bytes while keeping the reply's other fields.
            BleUtil.BleMessage part = new BleUtil.BleMessage(message);
            part.data = record;
            BleUtil.BleDrinkingRecord parsed = new BleUtil.BleDrinkingRecord(part);
            DrinkRecord drinkRecord = new DrinkRecord();
            // id and recordNum both take currentIndex.
            drinkRecord.id = parsed.currentIndex;
            drinkRecord.recordNum = parsed.currentIndex;
            // A record whose timestamp did not parse gets time -1.
            drinkRecord.time = parsed.timeStamp == null ? -1 : parsed.timeStamp.getTime();
            // Rounded to the nearest whole unit.
            drinkRecord.water = Math.round(parsed.intakeOfwater);
            drinkRecord.temperature = (int) parsed.temperature;
            // quality is scaled by 100 and rounded, so 0.57 becomes 57.
            drinkRecord.ppm = Math.round(parsed.quality * 100);
            // The answer byte is read unsigned, 0 to 255.
            drinkRecord.recordType = BleUtil.byteToInt(parsed.answer, false);
            drinkRecord.valid = parsed.isRight;
            drinkRecord.info = parsed.toString();
            return drinkRecord;
        }

        @Override
        public String toString() {
            return "DrinkRecord{id=" + id + ", recordNum=" + recordNum + ", time=" + time
                    + ", water=" + water + ", temperature=" + temperature + ", ppm=" + ppm
                    + ", recordType=" + recordType + ", valid=" + valid + "}";
        }
    }

    /**
     * 最新一条饮水记录（第5行）
     */
    public static class DrinkRecordMessage extends BleMessage {
        public DrinkRecord record;

        public DrinkRecordMessage(BleUtil.BleMessage message) {
            super(message);
            // The whole payload is taken as one record.
            record = DrinkRecord.read(message, data);
        }
    }

    /**
     * 多条饮水记录（第11行）：连续的18字节记录
     */
    public static class DrinkRecordListMessage extends BleMessage {
        public List<DrinkRecord> records = new ArrayList<DrinkRecord>();

        public DrinkRecordListMessage(BleUtil.BleMessage message) {
            super(message);
            // Only whole records are read: a 40-byte payload gives records at offsets 0 and 18 and
            // its last 4 bytes are dropped; null data leaves the list empty.
            for (int offset = 0; data != null && offset + RECORD_SIZE <= data.length; offset += RECORD_SIZE) {
                records.add(DrinkRecord.read(message, Arrays.copyOfRange(data, offset, offset + RECORD_SIZE)));
            }
        }

        @Override
        public String toString() {
            return records.toString();
        }
    }

    /**
     * 硬件版本（第41行），由 BleUtil.HardwareVersion 解析
     */
    public static class HardVersionMessage extends BleMessage {
        public String version;

        public HardVersionMessage(BleUtil.BleMessage message) {
            super(message);
            // The version text comes entirely from BleUtil.HardwareVersion.
            version = new BleUtil.HardwareVersion(message).hdVersion;
        }
    }

    /**
     * 软件版本（第54行）：ASCII
     */
    public static class SoftVersionMessage extends BleMessage {
        public String version;

        public SoftVersionMessage(BleUtil.BleMessage message) {
            super(message);
            // Decoded with the platform default charset; a null payload gives an empty string.
            version = data == null ? "" : new String(data);
        }
    }

    /**
     * 文件包应答（第50行）：包序号 u16，从0开始
     */
    public static class SendFileAnswer extends BleMessage {
        public int packageNum;

        public SendFileAnswer(BleUtil.BleMessage message) {
            super(message);
            // Bytes 0 and 1 unsigned, so 0 to 65535; a payload under 2 bytes reads as packet 0.
            packageNum = readInt(data, 0, 2, false);
        }

        @Override
        public String toString() {
            return "SendFileAnswer{command=" + index + ", packageNum=" + packageNum + ", succeed=" + isSuccess + "}";
        }
    }

    /**
     * 升级结果（第53行）：0 成功，1 电量低，2 文件校验失败
     */
    public static class UpdateHeydoAnswer extends BleMessage {
        public int result;

        public UpdateHeydoAnswer(BleUtil.BleMessage message) {
            super(message);
            // Byte 0 unsigned; an empty payload reads as 0, the same as success.
            result = readInt(data, 0, 1, false);
        }
    }

    /**
     * 定时器/闹钟应答（第58行）
     */
    public static class Answer extends BleMessage {

        public Answer(BleUtil.BleMessage message) {
            super(message);
        }

        public byte[] getData() {
            // The payload array itself is returned, so changes by the caller show in this message.
            return data;
        }

        public byte[] getRawData() {
            return msgBytes;
        }

        /** The status byte of the reply frame */
        public int getStatus() {
            // Reads index 9 of the full frame, not the payload, so it goes past readInt's length
            // guard.
            return BleUtil.byteToInt(msgBytes[9], false);
        }

        public int getTimerIndex() {
            // The timer fields lie at payload offsets 0, 1, 2 to 3, 4, 5 and 6 to 9; each getter
            // reads afresh on every call and gives 0 for a payload too short to hold its field.
            return readInt(data, 0, 1, false);
        }

        public int getMode() {
            return readInt(data, 1, 1, false);
        }

        public int getModeValue() {
            return readInt(data, 2, 2, false);
        }

        /** on/off */
        public int getInterval() {
            return readInt(data, 4, 1, false);
        }

        /** frequency */
        public int getRepeat() {
            return readInt(data, 5, 1, false);
        }

        public int getRemainingSeconds() {
            // The one signed timer field, four bytes at offsets 6 to 9.
            return readInt(data, 6, 4, true);
        }

        @Override
        public String toString() {
            // Built from the getters, so a short payload shows zeros here rather than failing.
            return "Answer{timerIndex=" + getTimerIndex() + ", mode=" + getMode() + ", modeValue=" + getModeValue()
                    + ", interval=" + getInterval() + ", repeat=" + getRepeat()
                    + ", remainingSeconds=" + getRemainingSeconds() + "}";
        }
    }

    /**
     * Row 10 adds no fields; its payload is read through the inherited data.
     */
    public static class ScalarMessage extends BleMessage {
        public ScalarMessage(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class ValueMessage extends BleMessage {
        public ValueMessage(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class DeviceMessage extends BleMessage {
        public DeviceMessage(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class ListMessage extends BleMessage {
        public ListMessage(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class CountAnswer extends BleMessage {
        public CountAnswer(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class ErrorAnswer extends BleMessage {
        public ErrorAnswer(BleUtil.BleMessage message) {
            super(message);
        }
    }

    public static class ModeMessage extends BleMessage {
        public ModeMessage(BleUtil.BleMessage message) {
            super(message);
        }
    }
}
