/*
 * Runs the database script upgrade for this service once the Spring application has started, using
 * the service's own JdbcTemplate and configured name. Three settings are checked first, and any of
 * them can stop the run early: blade.db.auto-update, the blade.db.skip-service list and
 * blade.tenant.dynamic-datasource. The work itself is passed to ModuleSupport.systemServiceUpdate.
 * An exception from the upgrade is logged and not rethrown, so startup goes on.
 */
package org.talvefen.support;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.launch.props.BladeProperties;
import org.talvefen.core.tool.utils.Func;
import org.talvefen.support.module.ModuleSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class PublishStarter implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(PublishStarter.class);

    @Autowired
    private ModuleSupport moduleSupport;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BladeProperties bladeProperties;

    public static String appName = "blade-system";
    private static String getCurModuleUrl = "http://" + appName + "/tenantDataSource/getCurModule?serviceName={serviceName}";
    private static String updateModuleUrl = "http://" + appName + "/tenantDataSource/updateModule?serviceName={serviceName}&data={data}";
    private static String updateDictUrl = "http://" + appName + "/dict/initDict";

    @Override
    public void run(ApplicationArguments args) {
        // auto-update is off unless configured
        String autoUpdate = bladeProperties.getEnvironment().getProperty("blade.db.auto-update");
        // An absent property turns the upgrade off. Any value other than "false" (in any case)
        // turns it on, so "yes" counts the same as "true".
        if (autoUpdate != null && !"false".equalsIgnoreCase(autoUpdate)) {

            //check skip
            String skipService = bladeProperties.getEnvironment().getProperty("blade.db.skip-service");
            // The skip list is split on commas with no trimming, so "a, b" gives the entries "a"
            // and " b", and a service named "b" is not skipped.
            if (Func.isNotBlank(skipService) && Arrays.asList(skipService.split(",")).contains(bladeProperties.getName())) {
                log.info("【" + bladeProperties.getName() + "】不启用数据库自动升级");
                return;
            }

            //check multi-tenant mode
            String dynamic = bladeProperties.getEnvironment().getProperty("blade.tenant.dynamic-datasource");
            // When the tenant database-level isolation setting is "true", no scripts run on this
            // service's own datasource.
            if ("true".equalsIgnoreCase(dynamic)) {
                log.info("已开启租户数据库级隔离方案,数据库脚本自动升级已关闭");
                return;
            }

            log.info("数据库脚本自动升级开始...");
            try {
                moduleSupport.systemServiceUpdate(jdbcTemplate, bladeProperties.getName());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                log.error("数据库脚本自动升级失败...");
            }
            log.info("数据库脚本自动升级完成...");
        } else {
            log.info("数据库脚本自动升级已关闭,如需要打开请到nacos里配置blade.db.auto-update=true并确保blade-system服务的版本在2.6.0以上");
        }
    }
}
