-- 平台的表结构 (MariaDB/MySQL, 需 lower_case_table_names=1)
-- 载入: mariadb -uroot -h127.0.0.1 randoo < src/main/resources/schema.sql

-- ===== 配置库 (ConfigLib) =====
CREATE TABLE T_SYS_CONFIG (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	PARAM_CAT VARCHAR(32) NOT NULL,
	PARAM_TYPE VARCHAR(64) NOT NULL,
	PARAM_NAME VARCHAR(128) NOT NULL,
	PARAM_VALUE VARCHAR(1024),
	PARAM_DESC VARCHAR(255)
);

CREATE TABLE T_USER_CONFIG (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	CONFIG_id BIGINT,
	USER_CODE VARCHAR(64) NOT NULL,
	PARAM_NAME VARCHAR(128) NOT NULL,
	PARAM_VALUE VARCHAR(1024),
	PARAM_DESC VARCHAR(255)
);



-- ===== 数据交换 (DXEngine) =====



-- ===== 消息通知 (notify) =====



-- ===== 工作流 (workflow) =====



-- ===== 模板 (template) =====



