package org.talvefen.server.domain;

import lombok.Data;

/**
 * @Descripiton JVM 信息
 **/
@Data
public class Jvm {

    /** 内存总量(MB) */
    private double total;

    /** 最大可用内存(MB) */
    private double max;

    /** 空闲内存(MB) */
    private double free;

    /** 已使用内存(MB) */
    private double used;

    /** 内存使用率(%) */
    private double usage;

    /** 进程CPU使用率(%) */
    private double cpuUsed;

    /** JDK版本 */
    private String version;

    /** JDK路径 */
    private String home;

    /** 项目路径 */
    private String userDir;

    /** JVM名称 */
    private String name;

    /** 启动时间 */
    private String startTime;

    /** 运行时长 */
    private String runTime;

    /** 输入参数 */
    private String inputArgs;
}
