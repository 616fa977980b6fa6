/*
 * Checks that both offline endpoints hand their calls to whatever IOfflineDataService bean the
 * context holds. A recording implementation is imported as that bean, and MockMvc drives the
 * controller without a real server. The test then reads back the recorded calls in order.
 */
package org.talvefen.offline;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.talvefen.offline.service.IOfflineDataService;

@SpringBootTest
@AutoConfigureMockMvc
@Import(OfflineDataControllerTest.RecordingOfflineDataService.class)
class OfflineDataControllerTest {

    static class RecordingOfflineDataService implements IOfflineDataService {
        /**
         * Records "download" for the download call and the received map for the sync call, in the
         * order the calls arrive.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void downloadOfflineData() {
            calls.add("download");
        }

        @Override
        public void syncOfflineDataToOnline(Map<String, Object> paramMap) {
            // The map is stored exactly as passed, so the test can compare it with the JSON body
            // after conversion.
            calls.add(paramMap);
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private RecordingOfflineDataService service;

    @Test
    void endpointsReachTheServicesImplementation() throws Exception {
        mockMvc.perform(get("/offline/downloadOfflineData")).andExpect(status().isOk());
        mockMvc.perform(post("/offline/syncOfflineDataToOnline").contentType(MediaType.APPLICATION_JSON)
                .content("{\"url\":\"http://files/offline.zip\",\"size\":3,\"tags\":[\"a\"]}")).andExpect(status().isOk());
        // Jackson turns the JSON 3 into Integer 3 and the array into a list, so Map.of with 3 and
        // List.of compares equal.
        assertThat(service.calls).containsExactly("download",
                Map.of("url", "http://files/offline.zip", "size", 3, "tags", List.of("a")));
    }
}
