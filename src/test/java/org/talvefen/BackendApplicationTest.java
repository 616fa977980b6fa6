/*
 * Boots the whole service on a random port and calls it over real HTTP through TestRestTemplate.
 * One test checks that /module/initDict answers the text of the classpath file dict/dict.sql. The
 * other checks that, in this context, the offline endpoints answer with a fixed message.
 */
package org.talvefen;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BackendApplicationTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void startsAndAnswersTheDictionarySql() throws Exception {
        String dict = StreamUtils.copyToString(new ClassPathResource("dict/dict.sql").getInputStream(), StandardCharsets.UTF_8);
        Map<?, ?> r = rest.getForObject("/module/initDict", Map.class);
        assertThat(r.get("success")).isEqualTo(true);
        // The file is compared after strip(), so the endpoint's data must match the file without
        // its leading and trailing whitespace.
        assertThat(r.get("data")).isEqualTo(dict.strip());
    }

    @Test
    void offlineEndpointsWithoutImplementationAnswerTheirMessage() {
        ResponseEntity<Map> download = rest.getForEntity("/offline/downloadOfflineData", Map.class);
        // The download endpoint answers status 500 here, with the reason carried in the body's
        // message field.
        assertThat(download.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(download.getBody().get("message")).isEqualTo("当前服务未实现离线数据包下载接口");
        // The one-entry map is posted as the JSON body. Only the answer's message is checked for
        // this call.
        ResponseEntity<Map> sync = rest.postForEntity("/offline/syncOfflineDataToOnline", Collections.singletonMap("url", "x"), Map.class);
        assertThat(sync.getBody().get("message")).isEqualTo("当前服务未实现离线数据同步到线上接口");
    }
}
