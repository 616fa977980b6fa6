package org.talvefen.common.constant;

/**
 * 通用基础常量
 *
 */
public interface CommonConstant {

	/**
	 * 应用名称
	 */
	String SWORD_NAME = "sword";

	/**
	 * 应用名称
	 */
	String SABER_NAME = "saber";

	/**
	 * 顶级ID
	 */
	Long TOP_PARENT_ID = 0L;

	/**
	 * 顶级节点名称
	 */
	String TOP_PARENT_NAME = "顶级";

	/**
	 * 未封停
	 */
	Integer NOT_SEALED_ID = 0;

	/**
	 * 默认密码
	 */
	String DEFAULT_PASSWORD = "123456";

	/**
	 * 新用户默认密码参数
	 */
	String DEFAULT_PARAM_PASSWORD = "account.initPassword";

	/**
	 * 排序
	 */
	String SORT_FIELD = "sort";

	/**
	 * 数据权限 类型
	 */
	Integer DATA_SCOPE_CATEGORY = 1;

	/**
	 * API权限类型
	 */
	Integer API_SCOPE_CATEGORY = 2;

	// 测试短信验证码
	String smsCode = "localTest";
}
