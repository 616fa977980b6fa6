/*
 * Calls JvmService directly, without Spring, and checks the returned Jvm against the running JVM's
 * own figures from ManagementFactory and system properties.
 */
package org.talvefen.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.talvefen.server.domain.Jvm;
import org.talvefen.server.service.JvmService;

class JvmServiceTest {

    @Test
    void reportsTheRunningJvm() throws Exception {
        Jvm jvm = new JvmService().getJvmInfo();

        // The figures are compared within small margins rather than exactly, so small rounding
        // differences between them still pass.
        assertThat(jvm.getUsed()).isCloseTo(jvm.getTotal() - jvm.getFree(), within(0.02));
        assertThat(jvm.getUsage()).isCloseTo(jvm.getUsed() / jvm.getTotal() * 100, within(0.05));
        assertThat(jvm.getMax()).isGreaterThanOrEqualTo(jvm.getTotal());
        assertThat(jvm.getCpuUsed()).isLessThanOrEqualTo(100);
        // The start time string is parsed back with the service's own pattern constant.
        long start = new SimpleDateFormat(JvmService.YYYY_MM_DD_HH_MM_SS).parse(jvm.getStartTime()).getTime();
        // The parsed time may sit up to 999 ms before the real start, so the check allows
        // precision to whole seconds only.
        assertThat(ManagementFactory.getRuntimeMXBean().getStartTime() - start).isBetween(0L, 999L);
        // The run time must take the days-hours-minutes form, the same one CommonUtil.getDatePoor
        // builds.
        assertThat(jvm.getRunTime()).matches("\\d+天\\d+小时\\d+分钟");
        assertThat(jvm.getVersion()).isEqualTo(System.getProperty("java.version"));
        assertThat(jvm.getInputArgs()).isEqualTo(ManagementFactory.getRuntimeMXBean().getInputArguments().toString());
    }
}
