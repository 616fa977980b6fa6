/*
 * Exposes administrator-only endpoints that run the same versioned script upgrade as startup, but
 * against a database whose connection details arrive in the request. It also returns the
 * dictionary SQL text. The POST mapping reads a JSON body and the GET mapping binds query
 * parameters, and both call create. create builds a one-connection Druid pool, hands it to
 * ModuleSupport.systemServiceUpdate, and closes the pool whatever the outcome. The module row
 * written to the target database is keyed by this application's configured name, never by a
 * request value.
 */
package org.talvefen.support.controller;

import com.alibaba.druid.pool.DruidDataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.launch.props.BladeProperties;
import org.talvefen.core.secure.annotation.PreAuth;
import org.talvefen.core.tenant.annotation.NonDS;
import org.talvefen.core.tool.api.R;
import org.talvefen.core.tool.utils.Func;
import org.talvefen.support.entity.PublishVersion;
import org.talvefen.support.module.ModuleSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@NonDS
@RestController
@RequestMapping("/module")
@ApiIgnore
@PreAuth("hasRole('administrator')")
public class ModuleController {

    private static final Logger log = LoggerFactory.getLogger(ModuleController.class);

    @Autowired
    private BladeProperties bladeProperties;

    @Autowired
    private ModuleSupport moduleSupport;

    /**
     * Keys missing from the JSON body come through as null and are passed on unchanged.
     */
    @PostMapping("/create")
    public R<String> createTenantSingleDB(@RequestBody Map<String, String> parameter) {
        final String driverClass = parameter.get("driverClass");
        final String url = parameter.get("url");
        final String username = parameter.get("username");
        final String password = parameter.get("password");
        final String version = parameter.get("version");
        final String history = parameter.get("history");
        return create(driverClass, url, username, password, version, history);
    }

    @GetMapping("/create")
    public R<String> createTenantSingleDB(String driverClass, String url, String username, String password, String version, String history) {
        return create(driverClass, url, username, password, version, history);
    }

    /**
     * 创建单数据库用的租户
     *
     * @param driverClass 驱动类名
     * @param url         url
     * @param username    用户名
     * @param password    密码
     * @param version     创建时的最新版本
     * @param history     创建时的最新版本历史
     * @return
     */
    private R<String> create(String driverClass, String url, String username, String password, String version, String history) {
        //check skip
        String skipService = bladeProperties.getEnvironment().getProperty("blade.db.skip-service");
        // Uses the same comma-split, untrimmed skip check as startup, but here a skipped service
        // is reported as a success carrying the message.
        if (Func.isNotBlank(skipService) && Arrays.asList(skipService.split(",")).contains(bladeProperties.getName())) {
            return returnMsg("【" + bladeProperties.getName() + "】不启用数据库自动升级");
        }

        String serviceName = bladeProperties.getName();

        // The pool holds at most one connection. systemServiceUpdate takes its connections one
        // after another (table check, row query, script run, row writes), so it never needs two at
        // once.
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName(driverClass);
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setInitialSize(1);
        dataSource.setMaxActive(1);
        dataSource.setValidationQuery("SELECT 1");

        JdbcTemplate template = new JdbcTemplate(dataSource);
        List<PublishVersion> list = null;
        try {
            list = moduleSupport.systemServiceUpdate(template, serviceName);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            log.error("数据库脚本自动升级失败...");
            return R.fail("数据库脚本自动升级失败");
        } finally {
            // Closing in finally releases the pool on success, on the caught exception, and on any
            // early return.
            dataSource.close();
        }
        // list is non-null here because the catch branch has already returned. An empty list means
        // every script on the classpath is already recorded for this service.
        if (list.size() == 0) {
            log.info("本次没有要升级的脚本...");
            return R.success("已经是最新版本，不需要升级");
        }
        return R.success("数据库脚本升级完成");

    }

    /**
     * Logs the message and wraps it as a success result.
     */
    private R returnMsg(String msg) {
        log.info(msg);
        return R.success(msg);
    }

    @GetMapping("/initDict")
    public R<String> initDict() {
        try {
            // The text is null when no dict/dict.sql is on the classpath, and R.data then carries
            // null. Read errors become a failure result.
            String dictStr = moduleSupport.updateDictData();
            return R.data(dictStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return R.fail("初始字典数据失败...");
        }
    }

}
