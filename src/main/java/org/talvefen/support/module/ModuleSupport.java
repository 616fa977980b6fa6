package org.talvefen.support.module;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.jdbc.SqlRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.support.constant.DataBaseEnum;
import org.talvefen.support.entity.PublishModule;
import org.talvefen.support.entity.PublishVersion;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModuleSupport {
    private static final Logger log = LoggerFactory.getLogger(ModuleSupport.class);

    /**
     * Used only as a probe: if this query throws, the table is treated as missing.
     */
    private static final String IS_EXIST_SQL = "SELECT COUNT(1) FROM blade_module_version";
    private static final String CREATE_SQL = "CREATE TABLE blade_module_version" +
            "( MODULE_NAME VARCHAR(64) NOT NULL PRIMARY KEY, VERSION VARCHAR(8) NOT NULL, HISTORY VARCHAR(300))";

    public static final String MODULE_INSERT_SQL = "insert into blade_module_version(module_name, version, history) values (?,?,?)";
    public static final String MODULE_UPDATE_SQL = "update blade_module_version set version=?,history=? where module_name=?";
    public static final String MODULE_QUERY_SQL = "select module_name as name,version,history from blade_module_version where module_name=?";

    private static final String DEFAULT_SQL_DIRECTORY = "db";


    /**
     * 执行SQL文件
     *
     * @param dataSource 指定执行脚本的源
     * @param curModule  指定从该脚本的历史版本开始升级
     * @return 新版本号的升级脚本列表
     * @throws SQLException
     * @throws IOException
     */
    public List<PublishVersion> create(DataSource dataSource, PublishModule curModule) throws SQLException, IOException {
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();

        // classpath*: collects matching files from every classpath root and jar. The version is
        // the file name without ".sql", e.g. "2.6.1.sql" gives "2.6.1".
        Resource[] resources = resourcePatternResolver.getResources("classpath*:" + DEFAULT_SQL_DIRECTORY + "/*.sql");
        // Maps each pending version to the URL of its script. The sorted list below fixes the
        // order in which the scripts run.
        Map<PublishVersion, String> newVersion = Maps.newHashMap();
        List<PublishVersion> orderNewVersion = Lists.newArrayList();
        for (Resource resource : resources) {
            String fileName = resource.getFilename();
            String strVersion = fileName.substring(0, fileName.length() - 4);
            PublishVersion version = new PublishVersion(strVersion);
            // A script is pending when its name differs from the recorded version and is not a
            // substring of the comma-joined history. When both the version and the history are
            // null, as for a service with no row yet, every script qualifies.
            if (null != curModule && !strVersion.equals(curModule.getVersion()) && (curModule.getHistory() == null || !curModule.getHistory().contains(strVersion))) {
                newVersion.put(version, resource.getURL().toString());
                log.info("需要升级的文件url:{}", resource.getURL().toString());
                orderNewVersion.add(version);
            }
        }
        if (newVersion.size() == 0) {
            log.info("本次没有要升级的脚本...");
            return Lists.newArrayList();
        }
        // Runs oldest first. Names that fail to parse become 0.0.0 and so run before every valid
        // version.
        Collections.sort(orderNewVersion);
        List<PublishVersion> result = Lists.newArrayList();
        try (Connection connection = dataSource.getConnection()) {
            for (PublishVersion version : orderNewVersion) {
                // The product name is read per script, though the connection does not change
                // between scripts.
                DataBaseEnum dbType = getDbType(connection);
                ScriptRunner runner = new ScriptRunner(connection);
                // JDBC escape processing is off so scripts run as written
                runner.setEscapeProcessing(false);
                runner.setDelimiter(dbType.getDelimiter());
                // A failing statement throws out of create. Scripts that already ran this round
                // are then not recorded by systemServiceUpdate and are selected again on the next
                // run.
                runner.setStopOnError(true);
                // Sets MyBatis Resources' static charset, which affects every later getUrlAsReader
                // call in the process.
                Resources.setCharset(StandardCharsets.UTF_8);
                try (Reader reader = Resources.getUrlAsReader(newVersion.get(version))) {
                    runner.runScript(reader);
                }
                result.add(version);
            }
        }
        return result;
    }

    /**
     * An unrecognised product name falls back to MySQL and its ";" delimiter.
     */
    public static DataBaseEnum getDbType(Connection connection) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        String dbType = meta.getDatabaseProductName();
        if (DataBaseEnum.MYSQL.match(dbType)) {
            return DataBaseEnum.MYSQL;
        } else if (DataBaseEnum.ORACLE.match(dbType)) {
            return DataBaseEnum.ORACLE;
        } else if (DataBaseEnum.DB2.match(dbType)) {
            return DataBaseEnum.DB2;
        }
        return DataBaseEnum.MYSQL;
    }

    /**
     * SneakyThrows lets the SQLException from CREATE_SQL escape without being declared.
     */
    @SneakyThrows
    public void checkModuleTable(Connection connection) {
        SqlRunner sqlRunner = new SqlRunner(connection);
        // create the version table when it doesn't exist yet
        try {
            // Any SQLException from the probe, whatever its cause, leads to an attempt to create
            // the table.
            sqlRunner.run(IS_EXIST_SQL);
        } catch (SQLException e) {
            sqlRunner.run(CREATE_SQL);
        }
    }

    /**
     * 升级系统服务表：blade_module_version
     *
     * @param jdbcTemplate JdbcTemplate类
     * @param appName      需要升级的应用名称
     * @return
     */
    public List<PublishVersion> systemServiceUpdate(JdbcTemplate jdbcTemplate, String appName) throws SQLException, IOException {

        DataSource dataSource = jdbcTemplate.getDataSource();
        // The connection is closed before the JdbcTemplate calls, each of which obtains its own
        // connection. This keeps a one-connection pool usable.
        try (Connection connection = dataSource.getConnection()) {
            checkModuleTable(connection);
        }

        List<PublishModule> moduleList = jdbcTemplate.query(MODULE_QUERY_SQL, new String[]{appName}, new BeanPropertyRowMapper<>(PublishModule.class));
        // Returns null when there is no row and throws when there is more than one. The primary
        // key on MODULE_NAME keeps it to one row.
        PublishModule curModule = DataAccessUtils.uniqueResult(moduleList);
        List<PublishVersion> list = this.create(dataSource, curModule == null ? new PublishModule() : curModule);

        if (list.size() == 0) {
            log.info("本次没有要升级的脚本...");
            return list;
        }

        Collections.sort(list);
        List<PublishVersion> updates = list;
        // First run: the lowest version is inserted as both the version and the history. E.g. with
        // new scripts 1.0.0 and 1.1.0, the row is inserted as ("1.0.0","1.0.0") and then updated
        // to version "1.1.0" with history "1.0.0,1.1.0".
        if (null == curModule) {
            PublishVersion first = list.get(0);
            jdbcTemplate.update(MODULE_INSERT_SQL, new Object[]{appName, first.toString(), first.toString()});
            curModule = new PublishModule(appName, first.toString(), first.toString());
            updates = list.subList(1, list.size());
        }

        for (PublishVersion version : updates) {
            String history = curModule.getHistory() + "," + version.toString();
            jdbcTemplate.update(MODULE_UPDATE_SQL, new Object[]{version.toString(), history, appName});
            // The local copy is kept in step with the row so that the next loop pass appends to
            // the latest history.
            curModule = new PublishModule(appName, version.toString(), history);
        }
        // Returns every version run in this call, including the one that was inserted.
        return list;

    }


    public String updateDictData() throws IOException {
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();

        // Resources with this path from every classpath root are read in resolver order.
        Resource[] resources = resourcePatternResolver.getResources("classpath*:dict/dict.sql");
        if (resources.length == 0) {
            log.info("没有配置dict.sql文件，无需升级");
            return null;
        }
        Resources.setCharset(StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        for (Resource resource : resources) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8))) {
                // The lines within each file are joined with the platform separator, but the text
                // of consecutive files is appended with no separator between them.
                stringBuilder.append(reader.lines().collect(Collectors.joining(System.lineSeparator())));
            }
        }
        return stringBuilder.toString();
    }
}
