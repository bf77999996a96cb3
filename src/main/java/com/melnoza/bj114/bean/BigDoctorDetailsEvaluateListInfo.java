/*
 * parse reads the outer reply with fastjson, then lets fastjson map each data element onto this
 * same class. List items therefore fill nickname, answerdate and content and leave status and
 * mEvaluateList null, while the wrapper fills only status and the list. The accessors are
 * hand-written; those of the list are named getmEvaluateList and setmEvaluateList.
 */
package com.melnoza.bj114.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 医生评价: the page wrapper (status, mEvaluateList) and a list item (nickname, answerdate,
 * content) are the same class.
 */
public class BigDoctorDetailsEvaluateListInfo {

    private String status;
    private List<BigDoctorDetailsEvaluateListInfo> mEvaluateList;
    private String nickname;
    /**
     * Epoch milliseconds as text.
     */
    private String answerdate;
    private String content;

    /**
     * Reads {"status":..., "data":[{nickname, answerdate, content}, ...]}. A missing data array
     * leaves mEvaluateList null.
     */
    public static BigDoctorDetailsEvaluateListInfo parse(String json) {
        JSONObject object = JSON.parseObject(json);
        BigDoctorDetailsEvaluateListInfo info = new BigDoctorDetailsEvaluateListInfo();
        // getString gives the text of whatever value the server sends, so a numeric status also
        // ends up as a String.
        info.setStatus(object.getString("status"));
        JSONArray data = object.getJSONArray("data");
        if (data != null) {
            // toJavaList maps each element by key through the setters; unknown keys are ignored
            // and absent ones stay null.
            info.setmEvaluateList(data.toJavaList(BigDoctorDetailsEvaluateListInfo.class));
        }
        return info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<BigDoctorDetailsEvaluateListInfo> getmEvaluateList() {
        return mEvaluateList;
    }

    public void setmEvaluateList(List<BigDoctorDetailsEvaluateListInfo> mEvaluateList) {
        this.mEvaluateList = mEvaluateList;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAnswerdate() {
        return answerdate;
    }

    public void setAnswerdate(String answerdate) {
        this.answerdate = answerdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
