/*
 * Holds the app's shared constants: string keys for user fields and stored location data, int
 * message codes for login, data loading and friend operations, colon-separated notification names,
 * error strings, dialog flags and a request code. The int message codes sit in a 0x7000 block and
 * a 0x8000 block, and no two of them are equal. Every field except ViewDebug is a compile-time
 * constant, which Java copies into the code that uses it, so changing a value means rebuilding
 * that code too.
 */
package com.welnovik.heydo.application;

public class Const {

    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";  	//微信

    /**
     * The key is the string value, not the field name, so readers and writers must both go through
     * the constant.
     */
    public static final String SEND_TO = "to";

    public static final String USERID = "userid";
    public static final String USER_NAME = "username";
    public static final String USER_NICK_NAME = "name";
    public static final String USER_PASSWD = "password";
    public static final String PHONE_NUMBER = "phonenumber";
    /**
     * The stored key for the time is the string spelled here, which differs from the field name,
     * so always look it up through the constant.
     */
    public static final String AVOID_LOST_TIME="avoicLostTime";
    public static final String AVOID_LOST_ADR="avoidLostAddress";
    public static final String AVOID_LOST_LAT="avoidLostLat";
    public static final String AVOID_LOST_LNG="avoidLostLng";
    public static final String AVOID_LOST_LENGTH="avoidLostLength";

    public static final String IQ_TYPE = "iq_type";//iq:

    /**
     * for login and register
     */
    public static final int MSG_LOGIN_FAILED = 0x7000;
    /**
     * Login and loading codes run from 0x7000 to 0x7009. They are declared out of numeric order,
     * for example 0x7003 before 0x7002, but none repeats.
     */
    public static final int MSG_LOGIN_SUCCESS = 0x7001;

    public static final int MSG_GET_USER_DRINK_DATA_FIN = 0x7003;// 读取是否已经绑定杯子
    public static final int MSG_LOAD_TROYDATA_FIN = 0x7002;// 加载杯子数据初始化成功
    public static final int MSG_UPDATE_INFO_FAIL = 0x7004;// 更新个人信息失败
    public static final int MSG_UPDATE_INFO_FIN = 0x7005;// 更新个人信息成功
    public static final int MSG_LOAD_NEARBYDATA_FIN = 0x7006;// 获取附近商家结束

    public static final int MSG_LOAG_USEREXTERNAL_FIN = 0x7007;// 获取用户的额外信息
    public static final int MSG_LOAD_NETWORKDATA_FIN = 0x7009;

    public static final int MSG_LOAD_NETWORKDATA_FAIL = 0x7008;
    /**
     * for add friend
     */
    public static final int MSG_DELETE_FRIEND_FAIL = 0x8002;
    /**
     * Friend codes run from 0x8002 to 0x8009, so they cannot collide with the 0x7000 block.
     */
    public static final int MSG_DELETE_FRIEND_SUCCESS = 0x8003;
    public static final int MSG_SEARCH_FRIEND_FAILED = 0x8004;
    public static final int MSG_SEARCH_FRIEND_SUCCESS = 0x8005;
    public static final int MSG_ADD_FRIEND_FAILED = 0x8006;
    public static final int MSG_ADD_FRIEND_SUCCESS = 0x8007;

    public static final int MSG_LOAD_FRIENDS_LIST_FIN = 0x8008;
    public static final int MSG_UPDATE_FRIENDS_LIST = 0x8009;

    /**
     * Error identifiers are lowercase strings rather than ints, so they can be compared by
     * equality.
     */
    public static final String ERR_UNKNOWN = "err_unknown";
    public static final String ERR_NO_STORE_DEVICE = "err_no_store_device";
    public static final String ERR_NO_SDCARD = "err_no_sdcard";

    /**
     * Each notification name is a distinct colon-separated string, and the whole string is the
     * identifier.
     */
    public static final String NOTIFY_AVOID_LOST_LOCATION_START = "notify:avoid:lost:location:start";
    public static final String NOTIFY_BLE_MSG_RECEIVED_OR_SENT = "notify:ble:update:msg:recv:or:sent";
    public static final String NOTIFY_MSG_CHESS = "notify:chess";
    public static final String NOTIFY_BLUETOOTH_DISCONNECT = "notify:bluetooth:diconnect";
    public static final String NOTIFY_BLUETOOTH_STOP_SENDPIC = "notify:bluetooth:pic:stopsend";// 停止ble发送图像
    public static final String NOTIFY_BLUETOOTH_SENDPIC = "notify:bluetooth:pic:send";
    public static final String NOTIFY_BLUETOOTH_SENDPICING = "notify:bluetooth:pic:sending";
    public static final String NOTIFY_BLUETOOTH_SENDPIC_FIN = "notify:bluetooth:pic:sended";
    public static final String NOTIFY_BLUETOOTH_SENDPIC_FAIL = "notify:bluetooth:pic:sendfail";
    public static final String NOTIFY_ADD_FRIEND_FAIL = "notify:add:friend:fail";
    public static final String NOTIFY_ADD_FRIEND_SUCCESS = "notify:add:friend:success";
    public static final String NOTIFY_LOCATION_START = "notify:location:start";
    public static final String NOTIFY_BLUETOOTH_CONNECT_SUCCESS = "notify:bluetooth:connect:success";

    public static final String NOTIFY_MSG_RECEIVED_OR_SENT = "notify:update:msg:recv:or:sent";
    public static final String NOTIFY_RELOAD_ROSTER_ENTRIES = "notify:reload:roster:entries";

    public static final String NOTIFY_STOP_XMPP_SERVICE = "notify:stop:xmpp:service";

    public final static String TAG = "Const";

    // 用户的源代码的属性
    public static final String URL = "http://www.server.example/api.php";
    /**
     * The plain keys below name user profile fields, one string per field.
     */
    public static final String EMAIL = "email";

    public static final String PHONE = "phone";
    public static final String SEX = "sex";
    public static final String OCCUPATION = "occupation";

    public static final String BLOOD_GROUP = "blood_group";
    public static final String BIRTHDAY = "birthday";
    public static final String SECOND_BIRTHDAY = "birthday_second";

    public static final String PALTFORM = "paltform";
    public static final String REALNAME = "real_name";
    public static final String COUNTRY = "country";

    public static final String PROVINCE = "province";
    public static final String DISTRICT = "district";
    public static final String SIGN = "sign";

    public static final String ONLINETIME = "online_time";

    /**
     * Single-letter sex values, meant to be paired with the SEX key.
     */
    public static final String MALE = "m";
    public static final String FEMALE = "f";

    /**
     * Dialog flags live in 0x0100, apart from the message code blocks.
     */
    public static final int FLAG_SINGLE_BUTTON_DIALOG = 0x0101;
    public static final int FLAG_TWICE_BUTTON_DIALOG = 0x0102;
    /**
     * Debug is final and true, so Java inlines it and changing it needs a rebuild.
     */
    public static final boolean Debug = true;

    /**
     * ViewDebug is not final, so it is one value shared by the whole process and can be switched
     * while the app runs; it starts as false.
     */
    public static boolean ViewDebug = false;// 是否显示地各种的调试显示

    public static final int maxLocationRecord = 10;// 记录最大的坐标

    /**
     * 0x1122 lies outside both message code blocks.
     */
    public static final int BIND_GLASSES_REQUEST = 0x1122;// 绑定杯子请求
    public static final String ADDRESS="address";
}
