/*
 * Runs ComponentStarter's registration against a local HTTP server that takes the place of the
 * blade-system service, reached through Spring Cloud's simple discovery client. The server records
 * each JSON body posted to /client/component/register. Its success answer follows a shared flag.
 * The tests run in a fixed order because they share the server, the record list and the flag: the
 * first expects one accepted registration, and the second flips the flag and then stops the
 * server.
 */
package org.talvefen.component;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComponentStarterTest {

    /**
     * Holds the bodies the server has received. It is copy-on-write because the server's handler
     * thread adds to it while the test thread reads it.
     */
    private static final List<Map<?, ?>> RECEIVED = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so the handler thread sees the value that the second test sets.
     */
    private static volatile boolean answerSuccess = true;
    /**
     * Started during class initialisation, so the port is already known when the Spring context
     * resolves the address that systemAddress registers.
     */
    private static final HttpServer SYSTEM = startSystem();

    private static HttpServer startSystem() {
        try {
            // Port 0 lets the operating system pick a free port. The second 0 keeps the default
            // backlog.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/client/component/register", exchange -> {
                RECEIVED.add(new ObjectMapper().readValue(exchange.getRequestBody(), Map.class));
                // The HTTP status is always 200. Only the success field tells the caller whether
                // registration was accepted.
                byte[] body = ("{\"code\":200,\"success\":" + answerSuccess + "}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            // Wrapped as unchecked because a static initializer cannot throw a checked
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void systemAddress(DynamicPropertyRegistry registry) {
        // Points the blade-system service id at the local server, so calls resolved through
        // discovery for that service land here.
        registry.add("spring.cloud.discovery.client.simple.instances.blade-system[0].uri",
                () -> "http://127.0.0.1:" + SYSTEM.getAddress().getPort());
    }

    @AfterAll
    static void stopSystem() {
        // Stops with no delay once all tests are done. The second test may already have stopped
        // the server.
        SYSTEM.stop(0);
    }

    @Autowired
    private ComponentStarter componentStarter;

    @Value("${spring.application.name}")
    private String serviceName;

    @Test
    @Order(1)
    void registersTheWidgetJsonWithTheSystemService(CapturedOutput output) throws Exception {
        // Calls run() directly on a new inner RegisterThread, so registration happens on the test
        // thread before the assertions.
        componentStarter.new RegisterThread().run();
        String widget = StreamUtils.copyToString(new ClassPathResource("component/widget.json").getInputStream(), StandardCharsets.UTF_8);
        assertThat(RECEIVED).hasSize(1);
        assertThat(RECEIVED.get(0).get("serviceName")).isEqualTo(serviceName);
        // jsonList carries the widget file's content as a single stripped string.
        assertThat(RECEIVED.get(0).get("jsonList")).isEqualTo(List.of(widget.strip()));
        // The outcome shows only as a log line, captured by OutputCaptureExtension.
        assertThat(output).contains("首页小组件注册成功");
    }

    @Test
    @Order(2)
    void refusedOrUnreachableRegistrationIsLoggedAsFailed(CapturedOutput output) {
        // From now on the server answers success false with HTTP 200, and that must still be
        // logged as a failure.
        answerSuccess = false;
        componentStarter.new RegisterThread().run();
        assertThat(output).contains("首页小组件注册失败");

        // With the server stopped the connection fails, and that too must be logged as a failure.
        SYSTEM.stop(0);
        componentStarter.new RegisterThread().run();
        // A split limit of -1 keeps trailing empty pieces. Three pieces therefore mean the failure
        // text appears exactly twice, once per run.
        assertThat(output.toString().split("首页小组件注册失败", -1)).hasSize(3);
    }
}
