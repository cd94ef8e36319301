/*
 * Plain holder for the platform's reply. Unfilled ints stay 0 and strings stay null, and nrz and
 * frz are text here.
 */
package com.valnonor.sdk.domain;

/**
 * 平台服务端的通用返回结果，字段与返回 JSON 的键同名
 */
public class ResultCodeTwo {
    public int code;
    public int isreg;
    public String msg;
    public String data;
    public String username;
    public String password;
    public String severid;
    public String nrz;
    public String frz;
    public String lmit;
    public String rz;
}
