package com.norvebex.base.constant

object HttpStatus {
    const val HTTP_200 = 200;//http请求正常

    const val DATA_0 = 0;  //false
    const val DATA_1 = 1;  //true
    const val DATA_10000 = 10000;    //服务器错误
    const val DATA_10001 = 10001;    //缺少参数
    const val DATA_10002 = 10002;    //错误数据
    const val DATA_100020 = 100020;  //token过期
    const val DATA_100021 = 100021;  //token不正确
    const val DATA_100022 = 100022;  //token失效
    const val DATA_10003 = 10003;    //请求过于频繁
    const val DATA_40001 = 40001;    //登录失败
    const val DATA_40002 = 40002;    //手机号格式不正确
    const val DATA_40003 = 40003;    //密码长度不正确
    const val DATA_40004 = 40004;    //账号或密码不正确
    const val DATA_40005 = 40005;    //验证码错误
    const val DATA_40006 = 40006;    //昵称必须为4-8位
    const val DATA_40007 = 40007;    //该账号已被注册
    const val DATA_40008 = 40008;    //短信发送太过频繁
}
