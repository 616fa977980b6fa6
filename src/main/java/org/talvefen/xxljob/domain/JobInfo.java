/*
 * Holds one job definition that `XxlJobService` serializes to JSON and posts to the admin server's
 * add endpoints. The Swagger annotations only document each field for API clients. `required` and
 * `allowableValues` are not checked anywhere in this class, and the accessors are plain field
 * reads and writes with no logic. `jobGroup`, `addTime` and `updateTime` are hidden from the
 * documentation; `jobGroup` is instead filled in by the service from the app-name lookup just
 * before serialization.
 */
package org.talvefen.xxljob.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务实体
 */
@ApiModel("任务实体")
public class JobInfo implements Serializable {
	/**
	 * This is a primitive int, so a job built without an id serializes with id 0 rather than
	 * omitting it.
	 */
	@ApiModelProperty("任务ID")
	private int id;
	/**
	 * This is an Integer, so it stays null until `XxlJobService` sets it from the group lookup; it
	 * is hidden from the docs because clients are not expected to supply it.
	 */
	@ApiModelProperty(value = "执行器主键ID", hidden = true)
	private Integer jobGroup;
	@ApiModelProperty(value = "任务执行CRON表达式", required = true)
	private String jobCron;
	@ApiModelProperty(value = "任务执行描述", required = true)
	private String jobDesc;
	@ApiModelProperty(value = "负责人", required = true)
	private String author;
	/**
	 * The listed values are documentation only; any string is stored and sent on as-is.
	 */
	@ApiModelProperty(value = "执行器路由策略[FIRST=第一个,LAST=最后一个,ROUND=轮询,RANDOM=随机,CONSISTENT_HASH=一致性HASH,LEAST_FREQUENTLY_USED=最不经常使用,LEAST_RECENTLY_USED=最近最久未使用,FAILOVER=故障转移,BUSYOVER=忙碌转移,SHARDING_BROADCAST=分片广播]",allowableValues="FIRST,LAST,ROUND,RANDOM,CONSISTENT_HASH,LEAST_FREQUENTLY_USED,LEAST_RECENTLY_USED,FAILOVER,BUSYOVER,SHARDING_BROADCAST",required = true)
	private String executorRouteStrategy;
	@ApiModelProperty(value = "执行器，任务Handler名称", required = true)
	private String executorHandler;
	@ApiModelProperty(value = "执行器，任务参数")
	private String executorParam;
	/**
	 * As with the route strategy, only these three values are documented, and nothing here rejects
	 * another string.
	 */
	@ApiModelProperty(value = "阻塞处理策略[SERIAL_EXECUTION=单机串行,DISCARD_LATER=丢弃后续调度,COVER_EARLY=覆盖之前调度]", required = true, allowableValues = "SERIAL_EXECUTION,DISCARD_LATER,COVER_EARLY")
	private String executorBlockStrategy;
	/**
	 * Only `BEAN` is documented as allowed for this field.
	 */
	@ApiModelProperty(value = "GLUE类型,暂时只支持这一种方式", required = true, allowableValues = "BEAN")
	private String glueType;
	/**
	 * `glueSource` and `glueRemark` carry no Swagger annotation, so they get no description in the
	 * generated docs but are still serialized.
	 */
	private String glueSource;
	private String glueRemark;
	/**
	 * `addTime` and `updateTime` are hidden from the docs; nothing in this class sets them.
	 */
	@ApiModelProperty(value = "创建时间", hidden = true)
	private Date addTime;
	@ApiModelProperty(value = "修改时间", hidden = true)
	private Date updateTime;


	public int getId() {
		return id;
	}

	public Integer getJobGroup() {
		return jobGroup;
	}

	public String getJobCron() {
		return jobCron;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public String getAuthor() {
		return author;
	}

	public String getExecutorRouteStrategy() {
		return executorRouteStrategy;
	}

	public String getExecutorHandler() {
		return executorHandler;
	}

	public String getExecutorParam() {
		return executorParam;
	}


	public String getExecutorBlockStrategy() {
		return executorBlockStrategy;
	}


	public String getGlueType() {
		return glueType;
	}


	public String getGlueSource() {
		return glueSource;
	}


	public String getGlueRemark() {
		return glueRemark;
	}


	public Date getAddTime() {
		return addTime;
	}


	public Date getUpdateTime() {
		return updateTime;
	}


	public void setId(final int id) {
		this.id = id;
	}


	/**
	 * `XxlJobService.add` and `addAndStart` call this before serializing, so a value set here by a
	 * caller does not survive those calls.
	 */
	public void setJobGroup(final Integer jobGroup) {
		this.jobGroup = jobGroup;
	}


	public void setJobCron(final String jobCron) {
		this.jobCron = jobCron;
	}


	public void setJobDesc(final String jobDesc) {
		this.jobDesc = jobDesc;
	}


	public void setAuthor(final String author) {
		this.author = author;
	}


	public void setExecutorRouteStrategy(final String executorRouteStrategy) {
		this.executorRouteStrategy = executorRouteStrategy;
	}


	public void setExecutorHandler(final String executorHandler) {
		this.executorHandler = executorHandler;
	}


	public void setExecutorParam(final String executorParam) {
		this.executorParam = executorParam;
	}


	public void setExecutorBlockStrategy(final String executorBlockStrategy) {
		this.executorBlockStrategy = executorBlockStrategy;
	}


	public void setGlueType(final String glueType) {
		this.glueType = glueType;
	}


	public void setGlueSource(final String glueSource) {
		this.glueSource = glueSource;
	}


	public void setGlueRemark(final String glueRemark) {
		this.glueRemark = glueRemark;
	}


	public void setAddTime(final Date addTime) {
		this.addTime = addTime;
	}


	public void setUpdateTime(final Date updateTime) {
		this.updateTime = updateTime;
	}
}
