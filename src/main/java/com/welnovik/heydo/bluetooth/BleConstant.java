/*
 * Collects numbers shared by the Bluetooth code: Message.what codes for BleAbstractHandler, CMD_
 * indices into a command table, byte widths and limits for packets and file blocks, filler and
 * header bytes, three GATT UUIDs and keys for cached values. Two fields are mutable static state.
 * equipmentCode is overwritten in place by setEquipmentCode. commandTable stays null until
 * initCommandTable picks one of three tables by protocol type, so that call must come before any
 * commandTable[CMD_...] lookup. The final primitive and String fields are compile-time constants
 * that javac copies into the classes using them, so changing one means recompiling those classes.
 */
package com.welnovik.heydo.bluetooth;

import android.util.Log;

import java.util.UUID;

/**
 * Heydo蓝牙常量
 */
public final class BleConstant {

	/**
	 * Used only by the log line in setEquipmentCode.
	 */
	private static final String TAG = "BleConstant";

    // 消息编号（BleAbstractHandler 按 Message.what 分发）
    public static final int MSG_BLE_NOT_ENABLED = 255;
    /**
     * BleAbstractHandler maps 243/244 to onReady(true/false), 245/254 to onDeviceDisconnected and 246/253
     * to onLinkState. It has no case for 242, 247, 248, 250 or 32, so its default branch drops them.
     */
    public static final int MSG_242 = 242;
    public static final int MSG_READY = 243;
    public static final int MSG_NOT_READY = 244;
    public static final int MSG_DEVICE_DISCONNECTED = 245;
    /**
     * handleMessage matches 254, 249, 137, 10 and 14 to 23 as literal labels rather than through
     * MSG_254 and the other numbered names here, so changing one of these values does not move its
     * case.
     */
    public static final int MSG_254 = 254;
    public static final int MSG_LINK_UP = 246;
    public static final int MSG_LINK_DOWN = 253;
    public static final int MSG_247 = 247;
    public static final int MSG_248 = 248;
    public static final int MSG_249 = 249;
    public static final int MSG_250 = 250;
    /**
     * These message codes share their numbers with the CMD_ indices of the same value (10 and 14
     * to 23), so each of these numbers names both a message code and a command-table row.
     */
    public static final int MSG_10 = 10;
    public static final int MSG_LATEST_TOUCH_RECORD = 14;
    public static final int MSG_15 = 15;
    public static final int MSG_16 = 16;
    public static final int MSG_17 = 17;
    public static final int MSG_18 = 18;
    public static final int MSG_19 = 19;
    public static final int MSG_20 = 20;
    public static final int MSG_21 = 21;
    public static final int MSG_22 = 22;
    public static final int MSG_23 = 23;
    /**
     * 24 and 25 are also the values of CMD_NO_DISTURBING and CMD_LIGHT_COLOR; handleMessage routes
     * them to onNoDisturbingReply and onLightReply.
     */
    public static final int MSG_NO_DISTURBING = 24;
    public static final int MSG_LIGHT_COLOR = 25;
    public static final int MSG_32 = 32;
    /**
     * For 136, 137 and 144 handleMessage casts obj to String; for 145 it casts obj to
     * BleErrorPacket.
     */
    public static final int MSG_DEBUG_COMMAND = 136;
    public static final int MSG_137 = 137;
    public static final int MSG_DEBUG_MESSAGE = 144;
    public static final int MSG_SEND_FAILED = 145;

    /**
     * The two result values are 1 and 2, so a result of 0 matches neither.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int DELAY_SHORT = 100;
    public static final int DELAY_LONG = 1000;

    // 数据的填充字节。
    public static final byte FILLER_BYTE = (byte) 0x88;
    // 2个填充字节
    public static final byte[] FILLER_2 = { FILLER_BYTE, FILLER_BYTE };
    // 3个填充字节
    public static final byte[] FILLER_3 = { FILLER_BYTE, FILLER_BYTE, FILLER_BYTE };
    // 4个填充字节
    public static final byte[] FILLER_4 = { FILLER_BYTE, FILLER_BYTE, FILLER_BYTE,
            FILLER_BYTE };

    // KEYS For caches:
	public static final String CACHE_TAG = "BleCache";
	/**
	 * Each key is matched by its exact text, so two keys must not share a value, and changing a
	 * value stops it from finding anything already stored under the old text.
	 */
	public static final String MAC_CACHE_KEY = "BleMac";
	public static final String DR_CACHE_KEY = "BleDR";
	public static final String WNR_CACHE_KEY = "BleWNR";
	public static final String EC_HIGH_CACHE_KEY = "BleECHigh";
	public static final String EC_LOW_CACHE_KEY = "BleECLow";
	public static final String TOKEN_KEY = "token";
	public static final String LOGINED_KEY = "logined";
    public static final String LIBS_TOUCHES_INITED_KEY = "libsTouchesInited";
    public static final String SAVED_LIBS_KEY = "savedLibs";
    public static final String SAVED_TOUCHES_KEY = "savedTouches";

    public static final String ACT_DRINK_GOAL_KEY = "actDrinkGoal";
    public static final String DRINK_GOAL_HOUR_KEY = "DrinkGoalHour";
    public static final String DRINK_GOAL_MINUTE_KEY = "DrinkGoalMinute";

    public static final String ONE_DRINK_VALUE_KEY = "oneDrinkValue";
    public static final String HARD_VERSION_KEY = "hardVersion";
    public static final String HARD_MODEL_KEY = "hardModel";
    public static final String DRINK_RECORDS_INDEX_KEY = "drinkRecords_index";
    public static final String HARD_SERIOUS_KEY = "hardSerious";
	public static final String LNG_KEY = "lng";
	public static final String LAT_KEY = "lat";
    public static final String WATER_INTAKE_KEY = "waterIntake";

	/**
	 * A compile-time constant, so any if (DEBUG) branch in another class is decided when that
	 * class is compiled, not at run time.
	 */
	public static final boolean DEBUG = true;

    // 4个填充字节组成的 int / float
    public static final int FILLER_INT = -2004318072;
    public static final float FILLER_FLOAT = -2.0043181E09F;

	/**
	 * All three UUIDs follow the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb
	 * and differ only in the 16-bit part; UUID.fromString parses them when the class loads, so a
	 * malformed string would fail class initialization.
	 */
	public static final UUID SERVICE_UUID = UUID
			.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

	public static final UUID WRITE_UUID = UUID
			.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

	public static final UUID NOTIFY_UUID = UUID
			.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");

    /**
     * Byte widths of packet fields; COMMAND_SIZE is 2 to match the two bytes in every commandTable
     * row, and MAC_SIZE equals EQUIPMENT_CODE_LENGTH at 6.
     */
    public static final int TYPE_SIZE = 1;
	public static final int COMMAND_SIZE = 2;
	public static final int LENGTH_SIZE = 2;
	public static final int REPLY_TYPE_SIZE = 1;
	public static final int REPLY_COMMAND_SIZE = 2;
	public static final int REPLY_LENGTH_SIZE = 2;
	public static final int BYTE_SIZE = 1;
	public static final int INT_SIZE = 4;
	public static final int MAC_SIZE = 6;
	public static final int LONG_SIZE = 8;

    // 消息头
    public static final byte[] HEADER_BYTES = { FILLER_BYTE, FILLER_BYTE,
            (byte) 0x82, (byte) 0xB1 };

    public static final byte PROTOCOL_CODE_T = 84;
	public static final byte PROTOCOL_CODE_S = 83;
    public static final byte PROTOCOL_HIGH_BYTE = 0;

    // 取消工厂模式请求的数据（BleUtil.BleFactoryMode 据此判断“取消”应答）
    public static final byte[] DATA_OF_CANCEL_REQUEST = {1};

    //默认的设备代码
    public static byte[] equipmentCode = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * Length of equipmentCode; setEquipmentCode accepts only codes of this length.
     */
    public static final int EQUIPMENT_CODE_LENGTH = 6;

    // 当前协议的命令表，由 initCommandTable 选择
    public static byte[][] commandTable;

    // 命令表 commandTable 的下标
	public static final int CMD_STATUS = 0;
	/**
	 * The CMD_ values are row positions in commandTable, not command bytes:
	 * commandTable[CMD_VOICE_MODE] is row 2 of whichever table is loaded. Positions 27 and 29 have
	 * no name here but still hold rows, so inserting or removing a row shifts every command after
	 * it.
	 */
	public static final int CMD_1 = 1;
	public static final int CMD_VOICE_MODE = 2;
	public static final int CMD_INIT_DEVICE = 3;
	public static final int CMD_SYNC_TIME = 4;
	public static final int CMD_LATEST_RECORD = 5;
	public static final int CMD_FINISH_TIME_SYNC = 6;
	public static final int CMD_7 = 7;
	public static final int CMD_ACK = 8;
	public static final int CMD_CUP_STYLE = 9;
	public static final int CMD_10 = 10;
	public static final int CMD_DRINK_RECORDS = 11;
	public static final int CMD_SHOW_JPG_HEAD = 12;
	public static final int CMD_VOLUME = 13;
	public static final int CMD_LATEST_TOUCH_RECORD = 14;
	public static final int CMD_15 = 15;
	public static final int CMD_16 = 16;
	public static final int CMD_17 = 17;
	public static final int CMD_18 = 18;
	public static final int CMD_19 = 19;
	public static final int CMD_20 = 20;
	public static final int CMD_RESTART_CUP = 21;
	public static final int CMD_FACTORY_RESET = 22;
	public static final int CMD_PLAY_VOICE = 23;
	public static final int CMD_NO_DISTURBING = 24;
	public static final int CMD_LIGHT_COLOR = 25;
	public static final int CMD_CUSTOM_NO_DISTURB = 26;
	public static final int CMD_WATER_TEMP_LOW = 28;
	public static final int CMD_30 = 30;
	public static final int CMD_31 = 31;
	public static final int CMD_32 = 32;
	public static final int CMD_33 = 33;
	public static final int CMD_CUSTOM_UI = 34;
	public static final int CMD_35 = 35;
	public static final int CMD_36 = 36;
	public static final int CMD_37 = 37;
	public static final int CMD_38 = 38;
	public static final int CMD_REMIND_TEMP = 39;
	public static final int CMD_40 = 40;
	public static final int CMD_HARD_VERSION = 41;
	public static final int CMD_42 = 42;
	public static final int CMD_LATEST_LID_STATE = 43;
	public static final int CMD_LID_STATES = 44;
	public static final int CMD_TOUCH_RECORDS = 45;
	public static final int CMD_46 = 46;
	public static final int CMD_47 = 47;
	public static final int CMD_PREPARE_FILE_TRANSFER = 48;
	public static final int CMD_SET_DIAL = 49;
	public static final int CMD_SEND_FILE = 50;
	public static final int CMD_51 = 51;
    public static final int CMD_SET_ALARM = 52;
    public static final int CMD_UPDATE_HEYDO = 53;
    public static final int CMD_SOFT_VERSION = 54;
    public static final int CMD_55 = 55;
    public static final int CMD_56 = 56;
    public static final int CMD_57 = 57;
    public static final int CMD_TIMER = 58;
    public static final int CMD_ADJUST_GRADIENT = 59;
    public static final int CMD_SYNC_ALARMS = 60;
    public static final int CMD_TEMPERATURE_STYLE = 61;
    public static final int CMD_WEIGHT_STYLE = 62;
    public static final int CMD_UNIT_SETTINGS = 63;
    public static final int CMD_SCREEN_LIGHT = 64;
    public static final int CMD_HIGH_TEMPERATURE = 65;
    public static final int CMD_SET_DRINK_GOAL = 66;
    public static final int CMD_DRINK_GOAL = 67;
    public static final int CMD_DEVICE_NAME = 68;
    public static final int CMD_ADJUST_WEIGHT = 69;
    public static final int CMD_70 = 70;
    public static final int CMD_71 = 71;
    public static final int CMD_DISPLAY_MODE = 72;
    public static final int CMD_BUZZER_SOUND = 73;
    public static final int CMD_DELETE_RECORDS = 74;
    public static final int CMD_STOP_WORK = 75;
    /**
     * Messages with what 76 and 77 reach onCode76 and onCode77 through literal case labels in
     * handleMessage.
     */
    public static final int CMD_CONFIRM_ADJUST = 76;
    public static final int CMD_77 = 77;

    /**
     * BleAbstractHandler calls onNoDeviceAddress, onConnectTimedOut and onConnectFailed for these without reading any
     * payload.
     */
    public static final int MSG_NO_DEVICE_ADDRESS = 200;
    public static final int MSG_CONNECT_TIMEOUT = 201;
    public static final int MSG_CONNECT_FAILED = 202;

    public static final int PACKET_SIZE = 20;
    public static final int BUFFER_SIZE = 2048;
    public static final int BLOCK_PACKET_SIZE = 17;
    public static final int MAX_FILE_SIZE = 102400;
    public static final int BLOCK_SIZE = 16;
    public static final int CRC_SIZE = 2;
    public static final int FILE_INDEX_SIZE = 2;
    public static final int FILE_COUNT_SIZE = 2;
    public static final int BLOCK_INDEX_SIZE = 2;
    public static final int FLAG_SIZE = 1;
    public static final int STATUS_SIZE = 1;
    public static final int CHECKSUM_SIZE = 2;
    public static final int MAX_BLOCK_COUNT = 32768;

    /**
     * 设置当前的设备代码
     * @return 是否成功
     */
    public static boolean setEquipmentCode(byte[] code){
        // A null array or any length other than 6, such as a 5- or 8-byte array, returns false and
        // leaves equipmentCode as it was.
        if (code != null && code.length == EQUIPMENT_CODE_LENGTH){
            // Copies into the existing array instead of replacing the reference, so code holding
            // equipmentCode sees the new bytes, and later changes to the caller's array do not
            // reach it.
            System.arraycopy(code, 0, equipmentCode, 0, EQUIPMENT_CODE_LENGTH);
            Log.i(TAG, "Setting equipment code successfully!");
            return true;
        }else {
            return false;
        }
    }

    /**
     * 按协议类型选择命令表：0、1，其余都用最后一张表
     */
    public static void initCommandTable(int type) {
        // Each call builds a fresh table and swaps the static reference; code that kept the
        // previous array keeps using it.
        if (type == 0) {
            // 70 rows, at positions 0 to 69: while this table is loaded, an index of 70 or more,
            // such as CMD_DISPLAY_MODE (72) or CMD_STOP_WORK (75), throws
            // ArrayIndexOutOfBoundsException.
            commandTable = new byte[][]{{17, 2}, {17, 3}, {17, 4}, {17, 5}, {17, 6}, {17, 7}, {17, 8}, {17, 9}, {17, 10},
                    {17, 11}, {17, 12}, {17, 13}, {17, 14}, {17, 15}, {17, 16}, {18, 1}, {18, 2}, {18, 16}, {18, 17},
                    {18, 18}, {18, 19}, {18, 20}, {18, 21}, {18, 22}, {18, 23}, {18, 24}, {18, 25}, {18, 26}, {18, 27},
                    {18, 28}, {18, 32}, {18, 33}, {18, 27}, {18, 28}, {18, 29}, {18, 30}, {18, 31}, {18, 34}, {33, 2},
                    {34, 2}, {34, 3}, {64, 66}, {85, 1}, {17, 19}, {17, 21}, {17, 18}, {19, 33}, {19, 34}, {48, 50},
                    {64, 68}, {19, 58}, {80, 1}, {85, 5}, {19, 55}, {64, 65}, {96, 0}, {85, 3}, {85, 4}, {85, 2},
                    {85, 6}, {85, 7}, {34, 11}, {34, 12}, {34, 13}, {34, 7}, {34, 6}, {34, 14}, {34, 15}, {34, 16},
                    {34, 17}};
        } else if (type == 1) {
            // 76 rows (0-75); CMD_CONFIRM_ADJUST and CMD_77 fall outside. -96 and -80 are the bytes 0xA0 and
            // 0xB0, written signed because Java bytes stop at 127.
            commandTable = new byte[][]{{32, 3}, {17, 3}, {16, 1}, {17, 5}, {17, 6}, {32, 4}, {32, 5}, {17, 9}, {17, 14}, {32, 6},
                    {32, 7}, {32, 8}, {17, 14}, {32, 9}, {17, 16}, {18, 1}, {18, 2}, {18, 16}, {18, 17}, {18, 18},
                    {18, 19}, {18, 20}, {18, 21}, {18, 22}, {16, 11}, {16, 12}, {18, 25}, {18, 26}, {18, 27}, {18, 28},
                    {18, 32}, {18, 33}, {18, 27}, {18, 28}, {16, 4}, {17, 0}, {18, 31}, {18, 34}, {33, 2}, {-96, 7},
                    {16, 6}, {-80, 1}, {16, 13}, {17, 19}, {17, 21}, {17, 18}, {19, 33}, {16, 2}, {16, 7}, {-80, 3},
                    {48, 1}, {80, 16}, {85, 5}, {-96, 2}, {-96, 5}, {96, 0}, {85, 3}, {85, 4}, {16, 14}, {85, 6},
                    {85, 7}, {34, 11}, {34, 12}, {34, 13}, {-96, 1}, {64, 0}, {34, 14}, {34, 15}, {34, 16}, {34, 17},
                    {64, 2}, {64, 4}, {80, 1}, {80, 2}, {-96, 6}, {17, 2}};
        } else {
            // 78 rows, at positions 0 to 77, so every CMD_ index up to CMD_77 resolves; type 2 and
            // negative types also land here.
            commandTable = new byte[][]{{32, 3}, {17, 3}, {16, 1}, {17, 5}, {15, 15}, {32, 4}, {32, 5}, {17, 15}, {48, 14},
                    {32, 6}, {32, 7}, {32, 8}, {17, 14}, {17, 4}, {24, 16}, {18, 1}, {18, 2}, {18, 16}, {18, 17},
                    {18, 18}, {18, 19}, {18, 20}, {96, 1}, {96, 3}, {16, 11}, {16, 12}, {17, 9}, {18, 26}, {17, 10},
                    {18, 28}, {18, 32}, {18, 33}, {18, 27}, {18, 28}, {16, 4}, {17, 0}, {18, 31}, {18, 34}, {33, 2},
                    {-96, 7}, {16, 6}, {-80, 1}, {16, 13}, {17, 19}, {17, 21}, {17, 18}, {19, 33}, {16, 2}, {16, 7},
                    {-80, 3}, {48, 1}, {64, 7}, {64, 6}, {-96, 2}, {-96, 5}, {96, 0}, {85, 3}, {85, 4}, {16, 14},
                    {17, 6}, {17, 7}, {34, 11}, {34, 12}, {34, 13}, {-96, 1}, {64, 0}, {34, 14}, {17, 8}, {34, 16},
                    {34, 17}, {64, 2}, {64, 4}, {80, 1}, {80, 2}, {-96, 6}, {17, 2}, {99, 0}, {17, 16}};
        }
    }

}
