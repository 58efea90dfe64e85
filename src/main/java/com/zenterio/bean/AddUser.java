/*
 * Plain holder for the add-user reply: status, message, user data.
 */
package com.zenterio.bean;

public class AddUser {
    public  String state;//	状态码
    public  String msg;	//提示信息
    public  Data data;//* 	用户ID和用户名
    class Data{
        public  String user;
        public  String id;

    }
}
