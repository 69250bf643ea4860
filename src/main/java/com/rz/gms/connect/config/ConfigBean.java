/*
 * Gson fills these public fields by name from the config server's JSON answer.
 */
package com.rz.gms.connect.config;

import java.util.List;

/**
 * 配置服务器的应答
 */
public class ConfigBean {
    public int code;
    public Data data;

    public static class Data {
        public List<String> tavernServers;//TAVERN_SERVER地址
    }
}
