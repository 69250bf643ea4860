/*
 * Public mutable settings handed to LoganUtil.init; the tests read filePath back from the same
 * object.
 */
package com.rz.gms.logan.sdk;

/**
 * 统计日志配置；filePath 与 fileName 为空时由 LoganUtil 填写
 */
public class DBLogConfig {
    public String filePath;
    public String fileName;
    public int bufferSize = 16 * 1024;//缓存达到该字节数后写入日志文件
    public int uploadInterval = 60 * 1000;//自动上传的间隔，毫秒
    public String logServerUrl;
}
