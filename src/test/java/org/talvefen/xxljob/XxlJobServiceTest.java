/*
 * Checks XxlJobService's calls to the XXL-JOB admin API by binding a MockRestServiceServer to the
 * RestTemplate held by the service. The properties fix the admin base address and the executor app
 * name blade-job, and together they form every expected URL. Adding a job first looks up the group
 * id of blade-job and puts that id into the posted job. Remove, pause and start send only the job
 * id as a query parameter. The admin's answer comes back to the caller as a ReturnT.
 */
package org.talvefen.xxljob;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.xxl.job.core.biz.model.ReturnT;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;
import org.talvefen.xxljob.domain.JobInfo;

@SpringBootTest(properties = {"xxl.job.admin.addresses=http://job-admin/xxl-job-admin", "xxl.job.executor.appname=blade-job"})
class XxlJobServiceTest {

    private static final String API = "http://job-admin/xxl-job-admin/jobinfo/api/";

    @Autowired
    private XxlJobService xxlJobService;

    private MockRestServiceServer admin;

    @BeforeEach
    void bindAdmin() {
        // Rebound before each test so that no expectations carry over from one test to the next.
        // The field is read by reflection.
        admin = MockRestServiceServer.bindTo((RestTemplate) ReflectionTestUtils.getField(xxlJobService, "restTemplate")).build();
    }

    private void expectGroupLookup() {
        // Answers group id 3 for the blade-job app.
        admin.expect(requestTo(API + "getGroupId?appName=blade-job")).andExpect(method(HttpMethod.GET))
                .andRespond(withSuccess("{\"code\":200,\"content\":3}", MediaType.APPLICATION_JSON));
    }

    @Test
    void addAndAddAndStartPostTheJobWithTheAppsGroup() {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setJobDesc("demo");
        // The caller's group 99 must be replaced by the looked-up group 3, as the jobGroup check
        // on the posted body requires.
        jobInfo.setJobGroup(99);
        // Expectations are queued in call order: lookup then addJob, and lookup then addAndStart.
        // A MockRestServiceServer built this way expects them in that order.
        for (String call : new String[]{"addJob", "addAndStart"}) {
            expectGroupLookup();
            admin.expect(requestTo(API + call)).andExpect(method(HttpMethod.POST))
                    .andExpect(jsonPath("$.jobGroup").value(3)).andExpect(jsonPath("$.jobDesc").value("demo"))
                    .andRespond(withSuccess("{\"code\":200,\"content\":\"7\"}", MediaType.APPLICATION_JSON));
        }
        // The admin's content string 7 is passed back unchanged.
        assertThat(xxlJobService.add(jobInfo).getContent()).isEqualTo("7");
        assertThat(xxlJobService.addAndStart(jobInfo).getContent()).isEqualTo("7");
        // verify fails if any queued request was never made.
        admin.verify();
    }

    @Test
    void addAndAddAndStartAnswerAnErrorForAnUnknownApp() {
        for (int i = 0; i < 2; i++) {
            // Each lookup answers code 500, and no add request is queued, so each call must stop
            // after its lookup.
            admin.expect(requestTo(API + "getGroupId?appName=blade-job"))
                    .andRespond(withSuccess("{\"code\":500,\"msg\":\"unknown app\"}", MediaType.APPLICATION_JSON));
        }
        ReturnT[] answers = {xxlJobService.add(new JobInfo()), xxlJobService.addAndStart(new JobInfo())};
        // Both calls give code 500 with a message naming the app, not the admin's own msg of
        // unknown app.
        assertThat(answers).extracting(ReturnT::getCode, ReturnT::getMsg).containsOnly(tuple(500, "appName=blade-job不存在"));
        admin.verify();
    }

    @Test
    void removePauseAndStartCallTheirPathsWithTheJobId() {
        for (String call : new String[]{"removeJob", "pauseJob", "startJob"}) {
            // Each admin answer carries its call name as msg, so the results show which path each
            // method called.
            admin.expect(requestTo(API + call + "?jobId=7")).andExpect(method(HttpMethod.GET))
                    .andRespond(withSuccess("{\"code\":500,\"msg\":\"" + call + "\"}", MediaType.APPLICATION_JSON));
        }
        ReturnT[] answers = {xxlJobService.remove(7), xxlJobService.pause(7), xxlJobService.start(7)};
        // The admin's code and msg are passed through unchanged, even when they report a failure.
        assertThat(answers).extracting(ReturnT::getCode, ReturnT::getMsg)
                .containsExactly(tuple(500, "removeJob"),
                        tuple(500, "pauseJob"), tuple(500, "startJob"));
        admin.verify();
    }
}
