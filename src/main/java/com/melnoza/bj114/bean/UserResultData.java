/*
 * Result response carrying a UserInfo in obj, created eagerly so getObj is non-null until
 * replaced; toString shows only obj and none of the fields inherited from Result.
 */
package com.melnoza.bj114.bean;

/**
 * 用户结果集信息
 */
public class UserResultData extends Result {

    private UserInfo obj = new UserInfo();

    public UserInfo getObj() {
        return obj;
    }

    public void setObj(UserInfo obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "UserResultData{" +
                "obj=" + obj +
                '}';
    }
}
