/*
 * Holds the single server address, two status words and one ApiParam array per request. Each
 * request array begins with an act entry whose fixed value names the server action. Key-only
 * entries follow, and a caller fills them before ToolNetAccess.getParams encodes them in array
 * order, so login begins act=act_login&username=. result lists the reply keys that
 * ToolNetAccess.getResult fills. The arrays are static and final, but the ApiParam objects in them
 * are shared, so a value set for one request stays until it is set again.
 */
package com.welnovik.heydo.tools;

import com.welnovik.heydo.profile.ApiParam;

/**
 * Keys must match the server's field names exactly, because getParams writes them unchanged into
 * the body and getResult looks reply fields up by them.
 */
public class ToolNetRes {
  //网络接口地址
    //正式地址
  public static final String url = "http://www.server.example/api.php";

  //异常返回码
  public static final String SUCCESS = "SUCCESS";
  /**
   * result is the only array whose values come from the server; the request arrays below only
   * carry values out.
   */
  public static final String FAIL = "FAIL";
  //返回结果参数列表
  public static final ApiParam[] result = new ApiParam[]{
      new ApiParam("result"),
      new ApiParam("msg"),
      new ApiParam("info")
  };
  //注册参数列表
  public static final ApiParam[] register = new ApiParam[]{
      new ApiParam("act", "act_register"),
      new ApiParam("password"),
      new ApiParam("username"),
      new ApiParam("mobile_phone"),
      new ApiParam("code")
  };
  //登录参数列表
  public static final ApiParam[] login = new ApiParam[]{
      new ApiParam("act", "act_login"),
      new ApiParam("username"),
      new ApiParam("password"),
      new ApiParam("lng"),
      new ApiParam("lat")
  };
  //附近人参数列表
  public static final ApiParam[] near = new ApiParam[]{
      new ApiParam("act", "nearby"),
      new ApiParam("token"),
      new ApiParam("limit"),
      new ApiParam("lng"),
      new ApiParam("lat")
  };
  //获取个人信息列表
  public static final ApiParam[] userinfo = new ApiParam[]{
      new ApiParam("act", "userinfo"),
      new ApiParam("token"),
      new ApiParam("type"),
      new ApiParam("date"),
      new ApiParam("field")
  };
  //上传图片
  public static final ApiParam[] upImg = new ApiParam[]{
      new ApiParam("act", "up_img"),
      new ApiParam("token"),
      new ApiParam("image")
  };
  //添加好友
  public static final ApiParam[] addFriend = new ApiParam[]{
      new ApiParam("act", "add_friend"),
      new ApiParam("token"),
      new ApiParam("friend_name")
  };
  //添加数据
  public static final ApiParam[] addWaterLog = new ApiParam[]{
      new ApiParam("act", "add_water_log"),
      new ApiParam("token"),
      new ApiParam("yinshuiliang"),
      new ApiParam("shuizhi"),
      new ApiParam("chengshuiliang"),
      new ApiParam("wendujilu"),
      new ApiParam("time")
  };
  //发送验证短信
  public static final ApiParam[] sendMsg = new ApiParam[]{
      new ApiParam("act", "act_sendmsg"),
      new ApiParam("mobile")
  };
  //找回密码
  public static final ApiParam[] findPassword = new ApiParam[]{
      new ApiParam("act", "act_password"),
      new ApiParam("mobile_phone"),
      new ApiParam("new_password"),
      new ApiParam("code")
  };
  //删除好友
  public static final ApiParam[] delFriend = new ApiParam[]{
      new ApiParam("act", "del_friend"),
      new ApiParam("friend_name")
  };
  //验证是否注册
  public static final ApiParam[] isReg = new ApiParam[]{
      new ApiParam("act", "act_isreg"),
      new ApiParam("mobile")
  };
  //好友列表
  public static final ApiParam[] usetList = new ApiParam[]{
      new ApiParam("act", "userlist"),
      new ApiParam("user_name"),
      new ApiParam("limit1"),
      new ApiParam("limit2")
  };
  //获取好友信息
  public static final ApiParam[] otherInfo = new ApiParam[]{
      new ApiParam("act", "userinfo_get"),
      new ApiParam("type"),
      new ApiParam("date")
  };
  //上传数据
  public static final ApiParam[] upInfo = new ApiParam[]{
      new ApiParam("act", "upinfo"),
      new ApiParam("data")
  };
  //退出登录
  public static final ApiParam[] loginOut = new ApiParam[]{
      new ApiParam("act", "act_login_out"),
      new ApiParam("token")
  };
}
