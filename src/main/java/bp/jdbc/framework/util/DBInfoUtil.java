/*
 * Reads database structure for a data source that is either looked up by name in
 * DataSourceStoreManager or passed in as a DruidDataSource. Table names come from JDBC
 * DatabaseMetaData. The tables and selected columns that an SQL text refers to come from Druid's
 * parser and a dialect-specific SchemaStatVisitor. Column names and comments come from a catalog
 * query chosen by database type, and column types come from running the SQL wrapped so that it
 * returns no rows. Each call borrows its own connection and closes or releases it before
 * returning, so nothing is kept between calls. getTableFields validates the table name, resolves a
 * schema on a separate connection where the dialect needs one, then runs the catalog query through
 * BaseDao.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.JdbcSession;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.DefaultFieldConvertStrategy;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.pub.exception.ExceptionUtil;
import bp.pub.lang.BPBoolean;
import bp.pub.util.PubUtil;
import bp.pub.valueobject.BaseVO;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.db2.visitor.DB2SchemaStatVisitor;
import com.alibaba.druid.sql.dialect.h2.visitor.H2SchemaStatVisitor;
import com.alibaba.druid.sql.dialect.hive.visitor.HiveSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.odps.visitor.OdpsSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.phoenix.visitor.PhoenixSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.sqlserver.visitor.SQLServerSchemaStatVisitor;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.druid.util.JdbcConstants;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 数据库基础信息获取工具类（Oracle、MySQL等多数据库）<br>
 * 支持：<br>
 * 1、获取表名称<br>
 * 2、获取sql所需表名<br>
 * 3、获取sql或表的字段信息<br>
 * 
 */
public class DBInfoUtil {

	/**
	 * 获取表名
	 *
	 * @param dsName 数据源名称
	 * @return
	 */
	public static List<String> getTableNames(String dsName) {
		// Uses the "default" store. The chained overloads fill in "%" for both the schema and the
		// table pattern, so every table in the connection's catalog is listed.
		return getTableNames(dsName, "default", "%");
	}

	/**
	 * 获取表名
	 *
	 * @param dsName      数据源名称
	 * @param dsStoreName 数据源memo名称
	 * @return
	 */
	public static List<String> getTableNames(String dsName, String dsStoreName) {
		// Delegates with "%" as the table pattern, so every table name matches.
		return getTableNames(dsName, dsStoreName, "%");
	}

	/**
	 * 获取表名
	 *
	 * @param druidDataSource 数据源
	 * @return
	 */
	public static List<String> getTableNames(DruidDataSource druidDataSource) {
		// Both patterns are "%", so tables of every schema in the connection's catalog are
		// returned.
		return getTableNames(druidDataSource, "%", "%");
	}

	/**
	 * 获取表名
	 * 
	 * @param dsName           数据源名称
	 * @param tableNamePattern 模糊匹配公式，比如 ID%
	 * @return
	 */
	public static List<String> getTableNames(String dsName, String dsStoreName, String tableNamePattern) {
		// Fixes the schema pattern to "%", so a matching table in any schema is returned.
		return getTableNames(dsName, dsStoreName, "%", tableNamePattern);
	}

	/**
	 * 获取表名
	 *
	 * @param druidDataSource  数据源
	 * @param tableNamePattern 模糊匹配公式，比如 ID%
	 * @return
	 */
	public static List<String> getTableNames(DruidDataSource druidDataSource, String tableNamePattern) {
		// Keeps the caller's table pattern and matches any schema.
		return getTableNames(druidDataSource, "%", tableNamePattern);
	}

	/**
	 * 获取表名
	 *
	 * @param dsName           数据源名称
	 * @param schemaPattern    schema模糊匹配公式，比如 ID%
	 * @param tableNamePattern 模糊匹配公式，比如 ID%
	 * @return
	 */
	public static List<String> getTableNames(String dsName, String dsStoreName, String schemaPattern,
			String tableNamePattern) {
		List<String> tableNames = new ArrayList<String>();
		Connection conn = null;
		try {
			// The pool is resolved by both names on every call. Any exception from the lookup, the
			// connection or the metadata read is caught below and rethrown wrapped in a
			// RuntimeException.
			DruidDataSource druidDataSource = DataSourceStoreManager.getInstance().getDataSource(dsName, dsStoreName);
			conn = druidDataSource.getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();

			// Only the connection's own catalog is searched. Only type "TABLE" is returned, so
			// views and synonyms are left out.
			ResultSet resultSet = dbmd.getTables(conn.getCatalog(), schemaPattern, tableNamePattern, new String[] { "TABLE" });
			while (resultSet.next()) {
				tableNames.add(resultSet.getString("TABLE_NAME"));
			}
			resultSet.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already being thrown.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
			}
		}

		// Uses natural String order, which is case-sensitive: ["b", "a", "A"] becomes ["A", "a",
		// "b"].
		Collections.sort(tableNames);
		return tableNames;
	}

	/**
	 * 获取表名
	 *
	 * @param druidDataSource  数据源
	 * @param schemaPattern    schema模糊匹配公式，比如 ID%
	 * @param tableNamePattern 模糊匹配公式，比如 ID%
	 * @return
	 */
	public static List<String> getTableNames(DruidDataSource druidDataSource,
			String schemaPattern, String tableNamePattern) {
		// Works like the named-source overload, but the caller owns the pool; only the connection
		// borrowed here is closed.
		List<String> tableNames = new ArrayList<String>();
		Connection conn = null;
		try {
			conn = druidDataSource.getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();

			ResultSet resultSet = dbmd.getTables(conn.getCatalog(), schemaPattern, tableNamePattern, new String[] { "TABLE" });
			while (resultSet.next()) {
				tableNames.add(resultSet.getString("TABLE_NAME"));
			}
			resultSet.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
			}
		}

		Collections.sort(tableNames);
		return tableNames;
	}

	/**
	 * 返回sql所使用到的所有表名
	 *
	 * @param sql         select sql
	 * @param dsName      数据源模板名称
	 * @param dsStoreName 数据源memo名称
	 * @return
	 */
	public static List<String> getTableNamesBySql(String sql, String dsName, String dsStoreName) {
		// The type is lower-cased with Locale.ROOT because getSchemaStatVisitor matches names with
		// case-sensitive equals; for example "MySQL" becomes "mysql".
		return getTableNamesBySql(sql, DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName).getDbType().toLowerCase(Locale.ROOT));
	}

	/**
	 * 返回sql所使用到的所有表名
	 *
	 * @param sql             select sql
	 * @param druidDataSource 数据源
	 * @return
	 */
	public static List<String> getTableNamesBySql(String sql, DruidDataSource druidDataSource) {
		// Lower-cases the pool's own db type for the same case-sensitive visitor lookup.
		return getTableNamesBySql(sql, druidDataSource.getDbType().toLowerCase(Locale.ROOT));
	}

	/**
	 * 获取sql所使用到的所有表名<br>
	 *
	 * @param sql    用于查询的SQL<br>
	 * @param dbType 数据库类型<br>
	 * @return
	 */
	public static List<String> getTableNamesBySql(String sql, String dbType) {
		try {
			List<String> tableNameList = new ArrayList<String>();
			// A parse error is caught below and rethrown wrapped with the message prefix.
			List<SQLStatement> stmtList = SQLUtils.parseStatements(sql, dbType);
			// No parsed statements gives an immutable empty list rather than the mutable one built
			// here.
			if (PubUtil.isEmpty(stmtList)) {
				return Collections.emptyList();
			}

			// One visitor is reused for every statement. The contains check keeps each name once,
			// in first-seen order, even when a table appears in several statements or the
			// visitor's map is read again.
			SchemaStatVisitor visitor = getSchemaStatVisitor(dbType);

			String tableName = null;
			for (SQLStatement sqlStatement : stmtList) {
				sqlStatement.accept(visitor);
				Map<TableStat.Name, TableStat> tables = visitor.getTables();
				if (tables == null) {
					continue;
				}

				Set<TableStat.Name> tableNameSet = tables.keySet();
				if (tableNameSet == null) {
					continue;
				}

				for (TableStat.Name name : tableNameSet) {
					if (name == null) {
						continue;
					}

					tableName = name.getName();

					if (PubUtil.isNotEmpty(tableName) && !tableNameList.contains(tableName)) {
						tableNameList.add(tableName);
					}
				}
			}
			return tableNameList;

		} catch (Exception e) {
			throw new RuntimeException("getTableNameBySql错误:", e);
		}
	}

	/**
	 * 返回sql 查询字段所使用到的表字段
	 *
	 * @param sql         select sql
	 * @param dsName      数据源模板名称
	 * @param dsStoreName 数据源memo名称
	 * @return
	 */
	public static Collection<TableStat.Column> getTableColsBySql(String sql, String dsName, String dsStoreName) {
		// The two-argument overload does not lower-case dbType itself; this wrapper does it before
		// delegating.
		return getTableColsBySql(sql, DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName).getDbType().toLowerCase(Locale.ROOT));
	}

	/**
	 * Chooses the visitor by exact, case-sensitive comparison of dbType with the names of Druid's
	 * JdbcConstants entries and with the literal "phoenix". Any other value, including a
	 * differently cased one, falls back to the generic SchemaStatVisitor. A null dbType throws
	 * NullPointerException at the first equals.
	 */
	public static SchemaStatVisitor getSchemaStatVisitor(String dbType) {
		if (dbType.equals(JdbcConstants.MYSQL.name())) {
			return new MySqlSchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.ORACLE.name())) {
			return new OracleSchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.SQL_SERVER.name())) {
			return new SQLServerSchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.DB2.name())) {
			return new DB2SchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.H2.name())) {
			return new H2SchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.HIVE.name())) {
			return new HiveSchemaStatVisitor();
		}

		if (dbType.equals(JdbcConstants.ODPS.name())) {
			return new OdpsSchemaStatVisitor();
		}

		if (dbType.equals("phoenix")) {
			return new PhoenixSchemaStatVisitor();
		}

		// The generic visitor still collects tables and columns, without dialect-specific syntax
		// handling.
		return new SchemaStatVisitor();
	}

	/**
	 * 获取sql所使用到的所有表字段<br>
	 *
	 * @param sql    用于查询的SQL<br>
	 * @param dbType 数据库类型<br>
	 * @return
	 */
	public static Collection<TableStat.Column> getTableColsBySql(String sql, String dbType) {
		// Only columns whose isSelect flag is set are kept, so columns that the visitor records
		// but does not flag as selected are dropped.
		Collection<TableStat.Column> cols = new ArrayList<TableStat.Column>();
		try {
			// dbType is used exactly as given, so callers should pass it lower-case if the dialect
			// visitor is wanted.
			List<SQLStatement> stmtList = SQLUtils.parseStatements(sql, dbType);
			if (PubUtil.isEmpty(stmtList)) {
				return Collections.emptyList();
			}

			// One visitor is shared by all parsed statements, and its column list is read once
			// after every statement is visited.
			SchemaStatVisitor visitor = getSchemaStatVisitor(dbType);

			for (SQLStatement sqlStatement : stmtList) {
				sqlStatement.accept(visitor);
			}
			visitor.getColumns().forEach(column -> {
				if (column.isSelect()) {
					cols.add(column);
				}
			});
			return cols;

		} catch (Exception e) {
			throw new RuntimeException("getTableColsBySql错误:", e);
		}
	}

	/**
	 * 获取表名的所有字段
	 * 
	 * @param dsName 数据源名称
	 * @param table  表名，不能为空
	 * @return 字段路径及其对应的字段信息映射，如果记录为空返回空Record
	 * @throws IllegalArgumentException 如果参数无效
	 */
	public static Record<String, Record> getTableFields(String dsName, String dsStoreName, String table) {
		// Argument checks run before any database work and throw IllegalArgumentException
		// directly, without the wrapping applied further down.
		if (PubUtil.isEmpty(dsName)) {
			throw new IllegalArgumentException("数据源名称不能为空");
		}
		if (PubUtil.isEmpty(table)) {
			throw new IllegalArgumentException("表名不能为空");
		}
		
		// 验证表名格式，防止SQL注入
		if (!isValidTableName(table)) {
			throw new IllegalArgumentException("表名不合法，只允许字母、数字、下划线、点号和中划线：" + table);
		}

		// This lookup sits outside the try, so its failures are not wrapped. The branches below
		// compare with equalsIgnoreCase, unlike the visitor lookup. A null type matches no branch,
		// reaches the unsupported-type exception, and is rethrown wrapped at the catch.
		String dbtype = DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName).getDbType();
		String sql;
		try {
			// 根据不同的数据库类型构建不同的SQL语句
			if ("oracle".equalsIgnoreCase(dbtype)) {
				 // user_tab_columns covers only tables owned by the connected user. The table name
				 // is upper-cased to match the dictionary, column names are lowered, and column_id
				 // keeps the table's definition order.
				 sql = "SELECT LOWER(cc.column_name) AS field, NVL(cc.comments, '') AS label "
						+ "FROM user_tab_columns tc, user_col_comments cc "
						+ "WHERE tc.column_name = cc.column_name "
						+ "AND tc.table_name = cc.table_name "
						+ "AND tc.table_name = UPPER('" + table + "') "
						+ "ORDER BY tc.column_id";
			} else if ("mysql".equalsIgnoreCase(dbtype) || "mariadb".equalsIgnoreCase(dbtype) ||
					   "oceanbase".equalsIgnoreCase(dbtype) || "tidb".equalsIgnoreCase(dbtype)) {
				// The schema is the connection's catalog. This branch alone refuses an empty
				// schema; the other schema-based branches pass whatever they get into the SQL.
				String schema = getSchemaFromConnection(dsName, dsStoreName, dbtype);
				if (PubUtil.isEmpty(schema)) {
					throw new RuntimeException("无法获取数据库schema");
				}
				 // UPPER on both sides makes the table match case-insensitive; ordinal_position
				 // keeps definition order.
				 sql = "SELECT LOWER(column_name) AS field, IFNULL(column_comment, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = '" + schema + "' "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("sqlserver".equalsIgnoreCase(dbtype) || "sybase".equalsIgnoreCase(dbtype)) {
				// SQL Server/Sybase
				 sql = "SELECT LOWER(B.name) AS field, CONVERT(varchar(256), C.value) AS label "
						+ "FROM sys.tables A "
						+ "INNER JOIN sys.columns B ON B.object_id = A.object_id "
						+ "LEFT JOIN sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id "
						+ "WHERE UPPER(A.name) = UPPER('" + table + "') "
						+ "ORDER BY B.column_id";
			} else if ("postgresql".equalsIgnoreCase(dbtype) || "kingbase".equalsIgnoreCase(dbtype) ||
					   "kingbasees".equalsIgnoreCase(dbtype) || "gaussdb".equalsIgnoreCase(dbtype) ||
					   "opengauss".equalsIgnoreCase(dbtype) || "oscar".equalsIgnoreCase(dbtype) ||
					   "shentong".equalsIgnoreCase(dbtype)) {
				// The label is always an empty string, because this query reads no column
				// comments.
				String schema = getSchemaFromConnection(dsName, dsStoreName, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, '' AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = '" + schema + "' "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("db2".equalsIgnoreCase(dbtype)) {
				// Both the schema and the table are upper-cased, since SYSCAT compares them
				// exactly.
				String schema = getSchemaFromConnection(dsName, dsStoreName, dbtype);
				 sql = "SELECT LOWER(COLNAME) AS field, COALESCE(REMARKS, '') AS label "
						+ "FROM SYSCAT.COLUMNS "
						+ "WHERE TABSCHEMA = UPPER('" + schema + "') "
						+ "AND TABNAME = UPPER('" + table + "') "
						+ "ORDER BY COLNO";
			} else if ("h2".equalsIgnoreCase(dbtype)) {
				// The schema is upper-cased to match the information_schema entry.
				String schema = getSchemaFromConnection(dsName, dsStoreName, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, COALESCE(remarks, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = UPPER('" + schema + "') "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("hsql".equalsIgnoreCase(dbtype)) {
				// Uses the same query shape as the H2 branch.
				String schema = getSchemaFromConnection(dsName, dsStoreName, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, COALESCE(remarks, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = UPPER('" + schema + "') "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("sqlite".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(name) AS field, '' AS label "
						+ "FROM pragma_table_info('" + table + "') "
						+ "ORDER BY cid";
			} else if ("informix".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(c.colname) AS field, COALESCE(c.colcomment, '') AS label "
						+ "FROM syscolumns c, systables t "
						+ "WHERE c.tabid = t.tabid "
						+ "AND UPPER(t.tabname) = UPPER('" + table + "') "
						+ "ORDER BY c.colno";
			} else if ("firebird".equalsIgnoreCase(dbtype)) {
				 // The name columns are trimmed before comparison and output, since RDB$ names are
				 // padded.
				 sql = "SELECT LOWER(TRIM(RDB$FIELD_NAME)) AS field, '' AS label "
						+ "FROM RDB$RELATION_FIELDS "
						+ "WHERE TRIM(RDB$RELATION_NAME) = UPPER('" + table + "') "
						+ "ORDER BY RDB$FIELD_POSITION";
			} else if ("dm".equalsIgnoreCase(dbtype) || "dameng".equalsIgnoreCase(dbtype)) {
				 // Uses the same dictionary query as the Oracle branch, limited to the connected
				 // user's tables.
				 sql = "SELECT LOWER(cc.column_name) AS field, NVL(cc.comments, '') AS label "
						+ "FROM user_tab_columns tc, user_col_comments cc "
						+ "WHERE tc.column_name = cc.column_name "
						+ "AND tc.table_name = cc.table_name "
						+ "AND tc.table_name = UPPER('" + table + "') "
						+ "ORDER BY tc.column_id";
			} else {
				// Thrown inside the try, so callers receive it wrapped in a RuntimeException with
				// the table name.
				throw new IllegalArgumentException("不支持的数据库类型:" + dbtype + 
					"，目前只支持oracle,mysql,sqlserver,postgresql,mariadb,h2,hsql,db2,sqlite,informix,firebird,sybase,oceanbase,tidb,dm,kingbase,gaussdb,oscar");
			}
			
			// RecordListProcessor yields one Record per result row, each with the field and label
			// columns.
			List<Record> relist = new BaseDao(dsName, dsStoreName).executeQuery(sql, new RecordListProcessor());
			// The result is keyed by lowercased column name, and each value is a Record holding
			// field and label. Example: column NAME with comment "Name" gives the key "name"
			// mapped to field "name" and label "Name".
			Record<String, Record> fieldRecord = new Record();
			for (Record f : relist) {
				Record fr = new Record();
				fr.put("field", f.getString("field"));
				fr.put("label", f.getString("label"));
				fieldRecord.put(f.getString("field"), fr);
			}
			return fieldRecord;
		} catch (Exception e) {
			throw new RuntimeException("获取表字段信息失败, table=" + table, e);
		}
	}


	/**
	 * Builds the same per-type queries as the named overload. The schema is read from a connection
	 * of the given pool, and the query runs through a BaseDao built on another connection from
	 * that pool with DefaultFieldConvertStrategy. Argument failures are thrown directly; later
	 * failures are wrapped in a RuntimeException carrying the table name.
	 */
	public static Record<String, Record> getTableFields(DruidDataSource druidDataSource, String table) {
		if (druidDataSource == null) {
			throw new IllegalArgumentException("数据源不能为空");
		}
		if (PubUtil.isEmpty(table)) {
			throw new IllegalArgumentException("表名不能为空");
		}
		
		// 验证表名格式，防止SQL注入
		if (!isValidTableName(table)) {
			throw new IllegalArgumentException("表名不合法，只允许字母、数字、下划线、点号和中划线：" + table);
		}

		// The type comes from the pool itself; null or an unlisted value ends in the
		// unsupported-type branch.
		String dbtype = druidDataSource.getDbType();
		String sql;
		try {
			// 根据不同的数据库类型构建不同的SQL语句
			if ("oracle".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(cc.column_name) AS field, NVL(cc.comments, '') AS label "
						+ "FROM user_tab_columns tc, user_col_comments cc "
						+ "WHERE tc.column_name = cc.column_name "
						+ "AND tc.table_name = cc.table_name "
						+ "AND tc.table_name = UPPER('" + table + "') "
						+ "ORDER BY tc.column_id";
			} else if ("mysql".equalsIgnoreCase(dbtype) || "mariadb".equalsIgnoreCase(dbtype) ||
					   "oceanbase".equalsIgnoreCase(dbtype) || "tidb".equalsIgnoreCase(dbtype)) {
				// Borrows and closes its own connection; an empty catalog stops the call here.
				String schema = getSchemaFromDataSource(druidDataSource, dbtype);
				if (PubUtil.isEmpty(schema)) {
					throw new RuntimeException("无法获取数据库schema");
				}
				 sql = "SELECT LOWER(column_name) AS field, IFNULL(column_comment, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = '" + schema + "' "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("sqlserver".equalsIgnoreCase(dbtype) || "sybase".equalsIgnoreCase(dbtype)) {
				// SQL Server/Sybase
				 sql = "SELECT LOWER(B.name) AS field, CONVERT(varchar(256), C.value) AS label "
						+ "FROM sys.tables A "
						+ "INNER JOIN sys.columns B ON B.object_id = A.object_id "
						+ "LEFT JOIN sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id "
						+ "WHERE UPPER(A.name) = UPPER('" + table + "') "
						+ "ORDER BY B.column_id";
			} else if ("postgresql".equalsIgnoreCase(dbtype) || "kingbase".equalsIgnoreCase(dbtype) ||
					   "kingbasees".equalsIgnoreCase(dbtype) || "gaussdb".equalsIgnoreCase(dbtype) ||
					   "opengauss".equalsIgnoreCase(dbtype) || "oscar".equalsIgnoreCase(dbtype) ||
					   "shentong".equalsIgnoreCase(dbtype)) {
				String schema = getSchemaFromDataSource(druidDataSource, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, '' AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = '" + schema + "' "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("db2".equalsIgnoreCase(dbtype)) {
				String schema = getSchemaFromDataSource(druidDataSource, dbtype);
				 sql = "SELECT LOWER(COLNAME) AS field, COALESCE(REMARKS, '') AS label "
						+ "FROM SYSCAT.COLUMNS "
						+ "WHERE TABSCHEMA = UPPER('" + schema + "') "
						+ "AND TABNAME = UPPER('" + table + "') "
						+ "ORDER BY COLNO";
			} else if ("h2".equalsIgnoreCase(dbtype)) {
				String schema = getSchemaFromDataSource(druidDataSource, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, COALESCE(remarks, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = UPPER('" + schema + "') "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("hsql".equalsIgnoreCase(dbtype)) {
				String schema = getSchemaFromDataSource(druidDataSource, dbtype);
				 sql = "SELECT LOWER(column_name) AS field, COALESCE(remarks, '') AS label "
						+ "FROM information_schema.columns "
						+ "WHERE table_schema = UPPER('" + schema + "') "
						+ "AND UPPER(table_name) = UPPER('" + table + "') "
						+ "ORDER BY ordinal_position";
			} else if ("sqlite".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(name) AS field, '' AS label "
						+ "FROM pragma_table_info('" + table + "') "
						+ "ORDER BY cid";
			} else if ("informix".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(c.colname) AS field, COALESCE(c.colcomment, '') AS label "
						+ "FROM syscolumns c, systables t "
						+ "WHERE c.tabid = t.tabid "
						+ "AND UPPER(t.tabname) = UPPER('" + table + "') "
						+ "ORDER BY c.colno";
			} else if ("firebird".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(TRIM(RDB$FIELD_NAME)) AS field, '' AS label "
						+ "FROM RDB$RELATION_FIELDS "
						+ "WHERE TRIM(RDB$RELATION_NAME) = UPPER('" + table + "') "
						+ "ORDER BY RDB$FIELD_POSITION";
			} else if ("dm".equalsIgnoreCase(dbtype) || "dameng".equalsIgnoreCase(dbtype)) {
				 sql = "SELECT LOWER(cc.column_name) AS field, NVL(cc.comments, '') AS label "
						+ "FROM user_tab_columns tc, user_col_comments cc "
						+ "WHERE tc.column_name = cc.column_name "
						+ "AND tc.table_name = cc.table_name "
						+ "AND tc.table_name = UPPER('" + table + "') "
						+ "ORDER BY tc.column_id";
			} else {
				throw new IllegalArgumentException("不支持的数据库类型:" + dbtype + 
					"，目前只支持oracle,mysql,sqlserver,postgresql,mariadb,h2,hsql,db2,sqlite,informix,firebird,sybase,oceanbase,tidb,dm,kingbase,gaussdb,oscar");
			}
			
			// The query connection is handed to BaseDao and is not closed in this method.
			List<Record> relist = new BaseDao(druidDataSource.getConnection(), new DefaultFieldConvertStrategy()).executeQuery(sql, new RecordListProcessor());
			Record<String, Record> fieldRecord = new Record();
			for (Record f : relist) {
				Record fr = new Record();
				fr.put("field", f.getString("field"));
				fr.put("label", f.getString("label"));
				fieldRecord.put(f.getString("field"), fr);
			}
			return fieldRecord;
		} catch (Exception e) {
			throw new RuntimeException("获取表字段信息失败, table=" + table, e);
		}
	}

	/**
	 * 根据sql查询其字段类型
	 *
	 * @param sql         SQL
	 * @param dsName      数据源名称
	 * @param dsStoreName 数据源memo名称
	 * @return
	 */
	public static List<TableFieldInfo> getTableFieldsBySql(String sql, String dsName, String dsStoreName) {
		// Wraps the caller's SQL so that no rows come back and only metadata is read. Example:
		// "select a from t" becomes "SELECT MT.* FROM (select a from t) MT WHERE 1 = 2".
		List<TableFieldInfo> tableFieldVOs = new ArrayList<TableFieldInfo>();
		String gSql = "SELECT MT.* FROM ("+sql+") MT WHERE 1 = 2";
		JdbcManager jdbcManager = JdbcManager.newInstance(dsName, dsStoreName);
		JdbcSession jdbcSession = jdbcManager.getJdbcSession();
		Statement pst = null;
		ResultSet rs = null;
		try {
			// Both the result set and its statement are kept so the finally block can close them.
			JdbcSession.ResultSetAndPreparedStatement dbObj = jdbcSession.executeQueryRs(gSql);
			rs = dbObj.getRs();
			pst = dbObj.getPst();
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int columnCount = rsMetaData.getColumnCount();

			for (int i = 0; i < columnCount; i++) {

				TableFieldInfo tableFieldVO = new TableFieldInfo();
				// JDBC metadata columns are 1-based, so the 0-based loop index is shifted by one.
				int type = rsMetaData.getColumnType(i + 1);

				int precision = rsMetaData.getPrecision(i + 1);
				int scale = rsMetaData.getScale(i + 1);
				
				// 数值类型未返回有效精度时使用默认精度
				if((Types.DECIMAL == type || Types.NUMERIC == type) && (precision < 1  || scale < 0)) {
					precision = 20;
					scale = 8;
				}

				tableFieldVO.setField(rsMetaData.getColumnName(i + 1));
				// The display name starts as a copy of the column name.
				tableFieldVO.setName(tableFieldVO.getField());
				tableFieldVO.setDataType(type);
				tableFieldVO.setDataTypeName(rsMetaData.getColumnTypeName(i + 1));
				// length holds the reported precision and degree holds the scale.
				tableFieldVO.setLength(precision);
				tableFieldVO.setDegree(scale);
				// columnNoNulls and columnNullableUnknown both give false.
				tableFieldVO.setIsAllowNull(PubUtil.getValueBPBooleanBlankAsFalse(rsMetaData.isNullable(i + 1) == ResultSetMetaData.columnNullable));
				tableFieldVOs.add(tableFieldVO);
			}
		} catch (SQLException e) {
			// A failure is handed to ExceptionUtil.throwServiceException; the finally block still
			// runs first.
			ExceptionUtil.throwServiceException(e);
		} finally {
			// Closes the result set, then the statement, each ignoring close errors, and finally
			// releases the JdbcManager even when the query failed.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
			}
			try {
				if (pst != null) {
					pst.close();
					pst = null;
				}
			} catch (SQLException e) {
			}

			jdbcManager.release();
		}

		// Holds one entry per result column, in metadata order.
		return tableFieldVOs;
	}

	// ***************************** 子类、方法 *****************************
	/**
	 * sql 字段信息
	 */
	public static class TableFieldInfo extends BaseVO {

		/**
		 * Column name as reported by getColumnName.
		 */
		@Schema(description = "字段名")
		private String field;

		/**
		 * Set equal to field by getTableFieldsBySql.
		 */
		@Schema(description = "显示名")
		private String name;

		/**
		 * True only for columnNullable; both columnNoNulls and columnNullableUnknown give false.
		 */
		@Schema(description = "允许为空")
		private BPBoolean isAllowNull;

		/**
		 * A java.sql.Types code such as Types.DECIMAL.
		 */
		@Schema(description = "数据类型")
		private Integer dataType;

		/**
		 * The driver's own type name for the column.
		 */
		@Schema(description = "数据类型名")
		private String dataTypeName;

		/**
		 * Precision from metadata, or 20 for a DECIMAL or NUMERIC column without usable precision
		 * or scale.
		 */
		@Schema(description = "数据长度")
		private Integer length;

		/**
		 * Scale from metadata, or 8 when the length default is applied.
		 */
		@Schema(description = "精度")
		private Integer degree;

		/**
		 * @return field 字段名
		 */
		public String getField() {
			return field;
		}

		/**
		 * @param field 字段名
		 */
		public void setField(String field) {
			this.field = field;
		}

		/**
		 * @return name 显示名
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name 显示名
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return isAllowNull 允许为空
		 */
		public BPBoolean getIsAllowNull() {
			return isAllowNull;
		}

		/**
		 * @param isAllowNull 允许为空
		 */
		public void setIsAllowNull(BPBoolean isAllowNull) {
			this.isAllowNull = isAllowNull;
		}

		/**
		 * @return dataType 数据类型
		 */
		public Integer getDataType() {
			return dataType;
		}

		/**
		 * @param dataType 数据类型
		 */
		public void setDataType(Integer dataType) {
			this.dataType = dataType;
		}

		/**
		 * @return dataTypeName 数据类型名
		 */
		public String getDataTypeName() {
			return dataTypeName;
		}

		/**
		 * @param dataTypeName 数据类型名
		 */
		public void setDataTypeName(String dataTypeName) {
			this.dataTypeName = dataTypeName;
		}

		/**
		 * @return length 数据长度
		 */
		public Integer getLength() {
			// For character columns this is whatever precision the driver reports for the column.
			return length;
		}

		/**
		 * @param length 数据长度
		 */
		public void setLength(Integer length) {
			this.length = length;
		}

		/**
		 * @return degree 精度
		 */
		public Integer getDegree() {
			// Only meaningful for numeric types; other columns carry the driver's reported scale.
			return degree;
		}

		/**
		 * @param degree 精度
		 */
		public void setDegree(Integer degree) {
			this.degree = degree;
		}

	}

	private static String getSchema(Connection conn) throws Exception {
		String schema = conn.getMetaData().getUserName();
		if ((schema == null) || (schema.length() == 0)) {
			throw new Exception("ORACLE数据库模式不允许为空");
		}
		return schema;
	}
	
	/**
	 * 验证表名是否合法，防止SQL注入
	 * 
	 * @param tableName 表名
	 * @return 如果合法返回true，否则返回false
	 */
	private static boolean isValidTableName(String tableName) {
		// Null or empty names are rejected. Otherwise the whole name must be letters, digits,
		// underscore, dot or hyphen: "sys_user" and "app.sys_user" pass, while "sys user" and
		// "t'x" fail.
		if (PubUtil.isEmpty(tableName)) {
			return false;
		}
		// 只允许字母、数字、下划线、点号和中划线
		return tableName.matches("^[a-zA-Z0-9_.\\-]+$");
	}
	
	/**
	 * 从数据源配置中获取数据库schema
	 * 
	 * @param dsName 数据源名称
	 * @param dbType 数据库类型
	 * @return 数据库schema
	 */
	private static String getSchemaFromConnection(String dsName, String dsStoreName, String dbType) {
		// Borrows a separate connection from the named pool and closes it before returning. Types
		// outside the four groups below, such as Oracle or SQLite, leave the schema null.
		Connection connection = null;
		String schema = null;
		try {
			connection = DataSourceStoreManager.getInstance().getDataSource(dsName, dsStoreName).getConnection();
			
			if ("mysql".equalsIgnoreCase(dbType) || "mariadb".equalsIgnoreCase(dbType) ||
				"oceanbase".equalsIgnoreCase(dbType) || "tidb".equalsIgnoreCase(dbType)) {
				// MySQL/MariaDB: 使用catalog作为schema
				schema = connection.getCatalog();
				 
			} else if ("postgresql".equalsIgnoreCase(dbType) || "kingbase".equalsIgnoreCase(dbType) ||
					   "kingbasees".equalsIgnoreCase(dbType) || "gaussdb".equalsIgnoreCase(dbType) ||
					   "opengauss".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) ||
					   "shentong".equalsIgnoreCase(dbType)) {
				// PostgreSQL兼容的数据库使用public作为默认schema
				schema = connection.getSchema();
				// Falls back to lower-case "public" when the driver reports no current schema.
				if (schema == null) {
					schema = "public";
				}
				 
			} else if ("db2".equalsIgnoreCase(dbType)) {
				// DB2: 使用current schema或username
				schema = connection.getSchema();
				if (schema == null) {
					// DB2 falls back to the connected user name as the schema.
					schema = connection.getMetaData().getUserName();
				}
				 
			} else if ("h2".equalsIgnoreCase(dbType) || "hsql".equalsIgnoreCase(dbType)) {
				// H2/HSQL: 使用current schema或public
				schema = connection.getSchema();
				if (schema == null) {
					// H2 and HSQL fall back to upper-case "PUBLIC".
					schema = "PUBLIC";
				}
				 
			}
			
		} catch (SQLException e) {
			// Only SQLException is wrapped here; other exceptions from the pool lookup propagate
			// unchanged.
			throw new RuntimeException("获取schema失败", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					 
				}
			}
		}
		
		// Can be null for the MySQL group when the connection has no catalog; getTableFields
		// checks for that case.
		return schema;
	}

	/**
	 * 从数据源对象获取数据库schema
	 *
	 * @param druidDataSource 数据源
	 * @param dbType          数据库类型
	 * @return 数据库schema
	 */
	private static String getSchemaFromDataSource(DruidDataSource druidDataSource, String dbType) {
		// Works like getSchemaFromConnection but borrows from the given pool, which stays open
		// after this connection is closed.
		Connection connection = null;
		String schema = null;
		try {
			connection = druidDataSource.getConnection();

			if ("mysql".equalsIgnoreCase(dbType) || "mariadb".equalsIgnoreCase(dbType) ||
					"oceanbase".equalsIgnoreCase(dbType) || "tidb".equalsIgnoreCase(dbType)) {
				// MySQL/MariaDB: 使用catalog作为schema
				schema = connection.getCatalog();

			} else if ("postgresql".equalsIgnoreCase(dbType) || "kingbase".equalsIgnoreCase(dbType) ||
					"kingbasees".equalsIgnoreCase(dbType) || "gaussdb".equalsIgnoreCase(dbType) ||
					"opengauss".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) ||
					"shentong".equalsIgnoreCase(dbType)) {
				// PostgreSQL兼容的数据库使用public作为默认schema
				schema = connection.getSchema();
				if (schema == null) {
					schema = "public";
				}

			} else if ("db2".equalsIgnoreCase(dbType)) {
				// DB2: 使用current schema或username
				schema = connection.getSchema();
				if (schema == null) {
					schema = connection.getMetaData().getUserName();
				}

			} else if ("h2".equalsIgnoreCase(dbType) || "hsql".equalsIgnoreCase(dbType)) {
				// H2/HSQL: 使用current schema或public
				schema = connection.getSchema();
				if (schema == null) {
					schema = "PUBLIC";
				}

			}

		} catch (SQLException e) {
			throw new RuntimeException("获取schema失败", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {

				}
			}
		}

		// Returns null for types not handled above, and for the MySQL group when no catalog is
		// set.
		return schema;
	}

}
