/*
 * Manages jobs on an XXL-JOB admin server through its HTTP job-info API. Each call joins the whole
 * `xxl.job.admin.addresses` value with a relative path, sends it through one shared
 * `RestTemplate`, and returns the deserialized `ReturnT` body unchanged. `add` and `addAndStart`
 * first look up the executor group id for the configured app name, write it into the `JobInfo`,
 * and then post that object as JSON. `remove`, `pause` and `start` send a GET with the job id as a
 * query parameter. The bean exists only when `XxlJobExecutor` is on the classpath and the admin
 * address property is set.
 */
package org.talvefen.xxljob;

import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.executor.XxlJobExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.tool.jackson.JsonUtil;
import org.talvefen.xxljob.domain.JobInfo;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * XxlJob Service.
 *
 */
@Component
@ConditionalOnClass({XxlJobExecutor.class})
@ConditionalOnProperty(name = {"xxl.job.admin.addresses"}, matchIfMissing = false)
public class XxlJobService {

	private static final Logger log = LoggerFactory.getLogger(XxlJobService.class);

	@Value("${xxl.job.admin.addresses}")
	private String adminAddresses;

	@Value("${xxl.job.executor.appname}")
	private String appname;

	// A plain `RestTemplate` with default settings, not a Spring-injected one; with the default
	// error handler, a 4xx or 5xx reply throws instead of returning a body.
	private RestTemplate restTemplate = new RestTemplate();

	private static final String JOBINFO_API = "/jobinfo/api/";

	private static final String ADD_URL = JOBINFO_API + "addJob";

	private static final String UPDATE_URL = JOBINFO_API + "updateJob";

	private static final String REMOVE_URL = JOBINFO_API + "removeJob";

	private static final String PAUSE_URL = JOBINFO_API + "pauseJob";

	private static final String START_URL = JOBINFO_API + "startJob";

	private static final String ADD_START_URL = JOBINFO_API + "addAndStart";

	private static final String GET_GROUP_ID = JOBINFO_API + "getGroupId";

	public ReturnT getGroupId(String appName) {
		// `add` and `addAndStart` call this with the configured executor app name, and the group
		// id comes back as the response content.
		return doGet(GET_GROUP_ID + "?appName=" + appName);
	}

	public ReturnT add(JobInfo jobInfo) {
		ReturnT result = getGroupId(appname);
		// A null response body or null content counts as a missing app; non-numeric content throws
		// on the next line instead.
		if (result == null || result.getContent() == null) {
			return new ReturnT(ReturnT.FAIL_CODE, "appName=" + appname + "不存在");
		}
		// This overwrites the caller's own `JobInfo`, replacing any `jobGroup` it set; content
		// deserialized as the number 3 becomes "3" and then 3.
		jobInfo.setJobGroup(Integer.valueOf(result.getContent().toString()));
		String json = JsonUtil.toJson(jobInfo);
		return doPost(ADD_URL, json);
	}

	public ReturnT remove(int id) {
		return doGet(REMOVE_URL + "?jobId=" + id);
	}

	public ReturnT pause(int id) {
		return doGet(PAUSE_URL + "?jobId=" + id);
	}

	public ReturnT start(int id) {
		return doGet(START_URL + "?jobId=" + id);
	}

	public ReturnT addAndStart(JobInfo jobInfo) {
		// Same group lookup and mutation as `add`; only the endpoint differs, so the admin creates
		// and starts the job in one request.
		ReturnT result = getGroupId(appname);
		if (result == null || result.getContent() == null) {
			return new ReturnT(ReturnT.FAIL_CODE, "appName=" + appname + "不存在");
		}
		jobInfo.setJobGroup(Integer.valueOf(result.getContent().toString()));
		String json = JsonUtil.toJson(jobInfo);
		return doPost(ADD_START_URL, json);
	}

	private ReturnT doPost(String url, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<String> entity = new HttpEntity(json, headers);
		// Logs the whole request at info level, JSON body and headers included.
		log.info(entity.toString());
		ResponseEntity<ReturnT> responseEntity = restTemplate.postForEntity(adminAddresses + url, entity, ReturnT.class);
		// May be null if the admin replies with an empty body; callers get that null directly.
		return responseEntity.getBody();
	}

	private ReturnT doGet(String url) {
		ResponseEntity<ReturnT> responseEntity = restTemplate.getForEntity(adminAddresses + url, ReturnT.class);
		return responseEntity.getBody();
	}


}
