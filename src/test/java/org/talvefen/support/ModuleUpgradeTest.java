package org.talvefen.support;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.alibaba.druid.stat.DruidDataSourceStatManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.talvefen.core.launch.props.BladeProperties;
import org.talvefen.support.controller.ModuleController;
import org.talvefen.support.entity.PublishVersion;
import org.talvefen.support.module.ModuleSupport;

@SpringBootTest(properties = "blade.db.auto-update=true")
@AutoConfigureMockMvc
class ModuleUpgradeTest {

    /**
     * createDatabaseIfNotExist lets the connection recreate the tenant database that
     * cleanDatabases drops.
     */
    private static final String TENANT_URL = "jdbc:mysql://127.0.0.1:3306/blade_tenant_test?createDatabaseIfNotExist=true";

    @Autowired
    private PublishStarter publishStarter;

    @Autowired
    private ModuleSupport moduleSupport;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BladeProperties bladeProperties;

    @Autowired
    private MockMvc mockMvc;

    @BeforeEach
    void cleanDatabases() {
        // Dropping the tables resets the state, because the version table records which scripts
        // already ran.
        jdbcTemplate.execute("DROP TABLE IF EXISTS blade_module_version, blade_demo");
        jdbcTemplate.execute("DROP DATABASE IF EXISTS blade_tenant_test");
    }

    @Test
    void startUpRunsNewScriptsInOrderOnce() {
        // run(null) passes no application arguments. This first run applies both versions, 1.0.0
        // and 1.0.1.
        publishStarter.run(null);
        assertThat(jdbcTemplate.queryForList("SELECT name FROM blade_demo", String.class)).containsExactly("demo");
        assertThat(jdbcTemplate.queryForMap("SELECT version, history FROM blade_module_version WHERE module_name = ?", bladeProperties.getName()))
                .containsEntry("version", "1.0.1").containsEntry("history", "1.0.0,1.0.1");

        // The second run must find 1.0.1 already recorded and run nothing, so blade_demo keeps
        // exactly one row.
        publishStarter.run(null);
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM blade_demo", Integer.class)).isEqualTo(1);
    }

    @Test
    void startUpSkipsWhenSwitchedOff() {
        // Three separate switches, each applied on its own over auto-update true: auto-update off,
        // this service named in the skip list, and dynamic tenant data sources on.
        Map<String, String> skips = Map.of("blade.db.auto-update", "false", "blade.db.skip-service", "blade-other," + bladeProperties.getName(),
                "blade.tenant.dynamic-datasource", "true");
        skips.forEach((key, value) -> {
            // A fresh BladeProperties over a MockEnvironment carries just the one switch, so the
            // context's own configuration stays as it is.
            BladeProperties properties = new BladeProperties();
            properties.setEnvironment(new MockEnvironment().withProperty("spring.application.name", bladeProperties.getName())
                    .withProperty("blade.db.auto-update", "true").withProperty(key, value));
            PublishStarter starter = new PublishStarter();
            // Set by reflection because the starter is built outside Spring and gets nothing
            // injected.
            ReflectionTestUtils.setField(starter, "bladeProperties", properties);
            starter.run(null);
            // The controller honours the skip list as well, and answers with a message instead of
            // upgrading a tenant database.
            if (key.equals("blade.db.skip-service")) {
                ModuleController controller = new ModuleController();
                ReflectionTestUtils.setField(controller, "bladeProperties", properties);
                // All-null arguments suffice here, since the answer expected is the skip message.
                assertThat(controller.createTenantSingleDB(null, null, null, null, null, null).getMsg()).contains("不启用数据库自动升级");
            }
        });
        // None of the three runs may create the version table.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = 'blade_module_version'",
                Integer.class)).isZero();
    }

    @Test
    void freshDatabaseUpdateReturnsEveryVersionThatRan() throws Exception {
        List<PublishVersion> ran = moduleSupport.systemServiceUpdate(jdbcTemplate, bladeProperties.getName());
        // On an empty database every version runs, and the result lists them in ascending order.
        assertThat(ran).extracting(PublishVersion::toString).containsExactly("1.0.0", "1.0.1");
    }

    @Test
    void versionsWithTwoDigitPartsParseAndSort() {
        // 1.0.10 sorts above 1.0.9, so the parts are compared as numbers, not as text.
        assertThat(new PublishVersion("1.0.10")).hasToString("1.0.10").isGreaterThan(new PublishVersion("1.0.9"));
    }

    @Test
    void failingScriptStopsTheUpgradeUnrecorded(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("db"));
        // The only script inserts into a table that does not exist, so it fails.
        Files.writeString(dir.resolve("db/1.0.0.sql"), "INSERT INTO blade_missing (name) VALUES ('demo');\n");
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // A context class loader with no parent sees only the temporary directory, so the starter
        // finds this script instead of the packaged ones.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.toUri().toURL()}, null));
        try {
            publishStarter.run(null);
        } finally {
            // The original loader is restored even if run throws, so later tests keep loading
            // resources normally.
            Thread.currentThread().setContextClassLoader(original);
        }
        // No version row is written when the script fails.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM blade_module_version", Integer.class)).isZero();
    }

    @Test
    void createUpgradesTheTenantDatabase() throws Exception {
        // The same connection details go once as a JSON POST and then as GET query parameters, and
        // /module/create accepts both.
        String body = "{\"driverClass\":\"com.mysql.cj.jdbc.Driver\",\"url\":\"" + TENANT_URL + "\",\"username\":\"root\",\"password\":\"\"}";
        mockMvc.perform(post("/module/create").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg").value("数据库脚本升级完成"));
        // The tenant database received the same scripts, as its single demo row shows.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM blade_tenant_test.blade_demo", Integer.class)).isEqualTo(1);

        mockMvc.perform(get("/module/create").param("driverClass", "com.mysql.cj.jdbc.Driver").param("url", TENANT_URL)
                        .param("username", "root").param("password", ""))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg").value("已经是最新版本，不需要升级"));

        // A wrong password makes the connection fail. The answer is success false with its own
        // message, not a thrown error.
        mockMvc.perform(get("/module/create").param("driverClass", "com.mysql.cj.jdbc.Driver").param("url", TENANT_URL)
                        .param("username", "root").param("password", "wrong"))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("数据库脚本自动升级失败"));
        // No Druid data source may stay registered afterwards, including the one from the failed
        // attempt.
        assertThat(DruidDataSourceStatManager.getDruidDataSourceInstances()).isEmpty();
    }
}
