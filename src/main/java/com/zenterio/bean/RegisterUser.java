package com.zenterio.bean;

public class RegisterUser {
    public String state;//状态码
    public String msg;	//提示信息
    /**
     * data is a plain string here, so an object value would make Gson throw.
     */
    public String data;//注册成功时返回的用户ID
}
