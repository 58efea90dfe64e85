/*
 * CenterPager.parserJson fills this from the login reply with Gson and reads only state and msg.
 */
package com.zenterio.bean;

public class LoginUser  {
    public String state;//状态码
    public String msg;//提示信息
    public Data data;// 	客户端需要的ID，用户名，和用户密码
    public String verification;//验证信息

    public class Data {
        public String id;
        public String user;
        public String pass;
    }
}
