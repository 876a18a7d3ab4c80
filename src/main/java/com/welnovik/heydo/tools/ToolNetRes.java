package com.welnovik.heydo.tools;

import com.welnovik.heydo.vo.VoNet;

public class ToolNetRes {
  //网络接口地址
    //正式地址
  public static final String url = "http://www.server.example/api.php";

  //异常返回码
  public static final String SUCCESS = "SUCCESS";
  public static final String FAIL = "FAIL";
  //返回结果参数列表
  public static final VoNet[] result = new VoNet[]{
      new VoNet("result"),
      new VoNet("msg"),
      new VoNet("info")
  };
  //注册参数列表
  public static final VoNet[] register = new VoNet[]{
      new VoNet("act", "act_register"),
      new VoNet("password"),
      new VoNet("username"),
      new VoNet("mobile_phone"),
      new VoNet("code")
  };
  //登录参数列表
  public static final VoNet[] login = new VoNet[]{
      new VoNet("act", "act_login"),
      new VoNet("username"),
      new VoNet("password"),
      new VoNet("lng"),
      new VoNet("lat")
  };
  //附近人参数列表
  public static final VoNet[] near = new VoNet[]{
      new VoNet("act", "nearby"),
      new VoNet("token"),
      new VoNet("limit"),
      new VoNet("lng"),
      new VoNet("lat")
  };
  //获取个人信息列表
  public static final VoNet[] userinfo = new VoNet[]{
      new VoNet("act", "userinfo"),
      new VoNet("token"),
      new VoNet("type"),
      new VoNet("date"),
      new VoNet("field")
  };
  //上传图片
  public static final VoNet[] upImg = new VoNet[]{
      new VoNet("act", "up_img"),
      new VoNet("token"),
      new VoNet("image")
  };
  //添加好友
  public static final VoNet[] addFriend = new VoNet[]{
      new VoNet("act", "add_friend"),
      new VoNet("token"),
      new VoNet("friend_name")
  };
  //添加数据
  public static final VoNet[] addWaterLog = new VoNet[]{
      new VoNet("act", "add_water_log"),
      new VoNet("token"),
      new VoNet("yinshuiliang"),
      new VoNet("shuizhi"),
      new VoNet("chengshuiliang"),
      new VoNet("wendujilu"),
      new VoNet("time")
  };
  //发送验证短信
  public static final VoNet[] sendMsg = new VoNet[]{
      new VoNet("act", "act_sendmsg"),
      new VoNet("mobile")
  };
  //找回密码
  public static final VoNet[] findPassword = new VoNet[]{
      new VoNet("act", "act_password"),
      new VoNet("mobile_phone"),
      new VoNet("new_password"),
      new VoNet("code")
  };
  //删除好友
  public static final VoNet[] delFriend = new VoNet[]{
      new VoNet("act", "del_friend"),
      new VoNet("friend_name")
  };
  //验证是否注册
  public static final VoNet[] isReg = new VoNet[]{
      new VoNet("act", "act_isreg"),
      new VoNet("mobile")
  };
  //好友列表
  public static final VoNet[] usetList = new VoNet[]{
      new VoNet("act", "userlist"),
      new VoNet("user_name"),
      new VoNet("limit1"),
      new VoNet("limit2")
  };
  //获取好友信息
  public static final VoNet[] otherInfo = new VoNet[]{
      new VoNet("act", "userinfo_get"),
      new VoNet("type"),
      new VoNet("date")
  };
  //上传数据
  public static final VoNet[] upInfo = new VoNet[]{
      new VoNet("act", "upinfo"),
      new VoNet("data")
  };
  //退出登录
  public static final VoNet[] loginOut = new VoNet[]{
      new VoNet("act", "act_login_out"),
      new VoNet("token")
  };
}
