/*
 * String keys whose values mostly equal their own names, Integer codes for problem categories, and
 * a base URL ending in a slash so relative request paths can be appended directly.
 */
package com.altadex.popularization.untils;

/**
 * 通用常量参数
 */
public class Constants {

    public static  final String USER_BEAN="USER_BEAN";
    public static final String QUESTION_TYPE="QUESTION_TYPE";//题目类型
    public static final String QUESTION_TYPE_SPEECH="QUESTION_TYPE_SPEECH";//语音类型
    public static final String QUESTION_TYPE_TEXT="QUESTION_TYPE_TEXT";//文字类型
    public static final String QUESTION_DATA="QUESTION_DATA";//选择题的答题数据
    public static final String ANSWER_DATA="ANSWER_DATA";//选择题的答案数据
    /**
     * Being null, this value cannot be unboxed to int, so comparisons must use == or
     * Objects.equals with it as the argument rather than calling equals on it.
     */
    public static final Integer PROBLEM_TYPE_ALL=null;//全部题目
    public static final Integer PROBLEM_TYPE_VOICE=2;//语音
    public static final Integer PROBLEM_TYPE_TEXT=1;//文字
    public static final Integer PROBLEM_TYPE_VIDEO=3;//视频
    public static final String PROBLEM_TYPE="PROBLEM_TYPE";  //文章的类型
    public static final int STATE=2;
    public static final int MIN_TIME = 90;
    public static final String IS_UNAUDIT="IS_UNAUDIT";//是否是审核状态
    /**
     * Unlike the other keys, its value drops the underscore, so code should use the constant
     * rather than retyping the string.
     */
    public static final String AUDIT_STATE="AUDITSTATE";//审核状态；
    public static final String ROC_RES="ROC_RES";//语音识别结果
    public static final String WAV_HEAD="WAV_HEAD";//WAV文件头
    public static final String RECORD_PATH="RECORD_PATH";//录音地址
    public static final String WEB_TYPE="WEB_TYPE";//H5的地址类型
    public static final String WEB_TYPE_AGREEMENT="WEB_TYPE_AGREEMENT";//知识产权协议
    public static final String WEB_TYPE_YINSI="WEB_TYPE_YINSI";//隐私协议
    public static final String WEB_TYPE_RECORD_KNOW="WEB_TYPE_RECORD_KNOW";//录音须知
    public static final String WEB_TYPE_BEFORE_READ="WEB_TYPE_BEFORE_READ";//先看后读须知

    public static  final String BASEURL="http://api-host.example/api/";

}
