/*
 * Collects a snapshot of JVM memory, CPU load, version, paths and uptime into a Jvm object. Memory
 * figures are read from Runtime in bytes and converted to MB. CPU load is read by serializing the
 * operating-system MXBean to JSON with fastjson and reading its processCpuLoad property. Start
 * time and run time both come from the runtime MXBean's start timestamp.
 */
package org.talvefen.server.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.talvefen.common.utils.Arith;
import org.talvefen.common.utils.CommonUtil;
import org.talvefen.server.domain.Jvm;

/**
 * @ClassName JvmService.java
 **/
public class JvmService {
    public static String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each call builds a new Jvm, so results are never cached or shared between callers.
     */
    public Jvm getJvmInfo() {
        Jvm jvm = new Jvm();
        Properties props = System.getProperties();
        /** java 虚拟机中的内存总量(MB) */
        jvm.setTotal(Arith.div(Runtime.getRuntime().totalMemory(), 1024 * 1024, 2));
        /** java 虚拟机试图使用的最大内存量(MB) */
        jvm.setMax(Arith.div(Runtime.getRuntime().maxMemory(), 1024 * 1024, 2));
        /** java 虚拟机中的空闲内存量(MB) */
        jvm.setFree(Arith.div(Runtime.getRuntime().freeMemory(), 1024 * 1024, 2));
        /** java 虚拟机已使用的内存量(MB) */
        jvm.setUsed(Arith.div(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(), (1024 * 1024), 2));
        /** java 虚拟机使用率(%)*/
        jvm.setUsage(Arith.mul(Arith.div(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory(), 4), 100));
        /** Java 版本 */
        jvm.setVersion(props.getProperty("java.version"));
        /** Java 安装路径 */
        jvm.setHome(props.getProperty("java.home"));
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        // The MXBean is turned into JSON so that processCpuLoad can be read by property name.
        String json = JSON.toJSONString(operatingSystemMXBean);
        JSONObject jsonObject = JSON.parseObject(json);
        double cpuUsed = jsonObject.getDouble("processCpuLoad") * 100;
        // The percentage is rounded half-up to two decimals, so 12.3456 becomes 12.35.
        BigDecimal big  = new BigDecimal(cpuUsed).setScale(2, RoundingMode.HALF_UP);
        jvm.setCpuUsed(big.doubleValue());
        /** 项目路径 */
        jvm.setUserDir(props.getProperty("user.dir"));
        /** 获取jvm名称 */
        jvm.setName( ManagementFactory.getRuntimeMXBean().getVmName());
        /** 获得服务器启动时间 */
        jvm.setStartTime(new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS).format(getServerStartDate()));
        /** jvm已运行时长*/
        jvm.setRunTime(CommonUtil.getDatePoor(new Date(), getServerStartDate()));
        /** jvm 输入参数*/
        jvm.setInputArgs(ManagementFactory.getRuntimeMXBean().getInputArguments().toString());

        return jvm;
    }

    /**
     * 获得 JVM 启动时间
     * @return
     */
    private static Date getServerStartDate() {
        // The start time is fixed for the life of the JVM, so both calls in getJvmInfo see the
        // same instant.
        long time = ManagementFactory.getRuntimeMXBean().getStartTime();

        return new Date(time);
    }
}
