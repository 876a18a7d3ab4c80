/*
 * Defines the fixed parameter tables for a form-encoded HTTP API. Each request array starts with
 * an "act" entry whose value picks the server action, followed by named fields. RESULT_PARAMS
 * lists the keys read back from each JSON reply. ApiRequest.encodeParams turns a request array
 * into a key=value body, and ApiRequest.parseResult writes reply values into RESULT_PARAMS. Every
 * array is static and its ApiParam objects have setValue, so their values are shared by all code
 * using these tables, and a value set for one request stays in place for the next use of the same
 * array.
 */
package com.welnovik.heydo.tools;

import com.welnovik.heydo.profile.ApiParam;

public class ApiParams {
    /**
     * Plain text constants for the two status strings; this class itself never compares anything
     * against them.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAIL = "FAIL";
    /**
     * Holds the keys result, msg and info, in that order. parseResult and sendRequest overwrite
     * these same three objects on every reply, so after a call they hold only the latest reply. A
     * key the reply lacked is stored as "", and all three become "" when the reply could not be
     * read.
     */
    public static final ApiParam RESULT_PARAMS[] = {new ApiParam("result"),
            new ApiParam("msg"),
            new ApiParam("info")
    };
    //用户注册
    public static final ApiParam[] REGISTER_PARAMS = {new ApiParam("act", "act_register"),
        new ApiParam("password"),
        new ApiParam("username"),
        new ApiParam("mobile_phone"),
        new ApiParam("code")
    };
    //用户登录
    public static final ApiParam[] LOGIN_PARAMS = {new ApiParam("act", "act_login"),
            new ApiParam("username"),
            new ApiParam("password"),
            new ApiParam("lng"),
            new ApiParam("lat")
    };
    //附近好友
    public static final ApiParam[] NEARBY_PARAMS = {new ApiParam("act", "nearby"),
            new ApiParam("token"),
            new ApiParam("limit"),
            new ApiParam("lng"),
            new ApiParam("lat")
    };
    //用户信息
    public static final ApiParam[] USER_INFO_PARAMS = {new ApiParam("act", "userinfo"),
            new ApiParam("token"),
            new ApiParam("type"),
            new ApiParam("date"),
            new ApiParam("field")
    };
    //上传图片
    public static final ApiParam[] UPLOAD_IMG_PARAMS = {new ApiParam("act", "up_img"),
            new ApiParam("token"),
            new ApiParam("image")
    };
    //添加好友
    public static final ApiParam[] ADD_FRIEND_PARAMS = {new ApiParam("act", "add_friend"),
            new ApiParam("token"),
            new ApiParam("friend_name")
    };
    //添加喝水记录
    public static final ApiParam[] ADD_WATER_LOG_PARAMS = {new ApiParam("act", "add_water_log"),
            new ApiParam("token"),
            new ApiParam("yinshuiliang"),
            new ApiParam("shuizhi"),
            new ApiParam("chengshuiliang"),
            new ApiParam("wendujilu"),
            new ApiParam("time")
    };
    //发送验证码
    public static final ApiParam[] SEND_SMS_PARAMS = {new ApiParam("act", "act_sendmsg"),
            new ApiParam("mobile"),
    };
    //密码重置
    public static final ApiParam[] PASSWORD_PARAMS = {new ApiParam("act", "act_password"),
            new ApiParam("mobile_phone"),
            new ApiParam("new_password"),
            new ApiParam("code")
    };
    //删除好友
    public static final ApiParam[] DEL_FRIEND_PARAMS = {new ApiParam("act", "del_friend"),
            new ApiParam("friend_name")
    };
    //验证手机号
    public static final ApiParam[] IS_REGISTERED_PARAMS = {new ApiParam("act", "act_isreg"),
            new ApiParam("mobile")
    };
    //查询用户列表
    public static final ApiParam[] USER_LIST_PARAMS = {new ApiParam("act", "userlist"),
            new ApiParam("user_name"),
            new ApiParam("limit1"),
            new ApiParam("limit2")
    };
    //查询指定日期的某项数据
    public static final ApiParam[] USER_INFO_GET_PARAMS = {new ApiParam("act", "userinfo_get"),
            new ApiParam("type"),
            new ApiParam("date")
    };
    //修改用户资料
    public static final ApiParam[] UPDATE_INFO_PARAMS = {new ApiParam("act", "upinfo"),
            new ApiParam("data")
    };
    //登出
    public static final ApiParam[] LOGOUT_PARAMS = {new ApiParam("act", "act_login_out"),
            new ApiParam("token")
    };
    //获取二维码
    public static final ApiParam[] QRCODE_GET_PARAMS = {new ApiParam("act", "qrcode_get"),
            new ApiParam("token")
    };

    //保存二维码
    public static final ApiParam[] QRCODE_SAVE_PARAMS = {new ApiParam("act", "qrcode_save"),
            new ApiParam("token"),
            new ApiParam("qrcode")
    };

}
