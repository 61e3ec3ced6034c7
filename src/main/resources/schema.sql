-- 平台的表结构 (MariaDB/MySQL, 需 lower_case_table_names=1)
-- 载入: mariadb -uroot -h127.0.0.1 randoo < src/main/resources/schema.sql

-- ===== 配置库 (ConfigLib) =====



-- ===== 数据交换 (DXEngine) =====



-- ===== 消息通知 (notify) =====



-- ===== 工作流 (workflow) =====



-- ===== 模板 (template) =====



