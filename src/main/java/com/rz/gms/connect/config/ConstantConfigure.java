/*
 * One process-wide static slot for the config; null until set.
 */
package com.rz.gms.connect.config;

public class ConstantConfigure {
    public static ConfigBean configBean;//最近一次有效的配置
}
