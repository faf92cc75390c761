/*
 * Inserts a list of Record rows into one table as a single JDBC batch. The column list and a
 * matching run of ? placeholders are built once from fields, with names quoted by database type.
 * Each Record then adds one batch entry whose values are read in the same column order. All of it
 * runs inside Tx.dao(baseDao).run, and any failure is printed and rethrown as ServiceException.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.paramtype.NullParamType;
import bp.jdbc.framework.tx.Tx;
import bp.pub.exception.ServiceException;
import bp.pub.util.PubUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RecordDbUtil {

    /**
     * Each field, lowered with Locale.ROOT, is compared against these lower-case words; a match is
     * the only case in which an Oracle column name is quoted.
     */
    private static final List<String> LOWER_CASE_ORACLE_KEYWORDS = Arrays.asList(
            "order","group","by","desc","asc","select","from","having","case","when","distinct","between","and","delete","update","insert","into","values",
            "where","in","like","number","float","date","blob","char","varchar2","varchar","timestamp","else","if","not","end"
    );


    /**
     * 多条数据入库
     *
     * @param baseDao baseDao对象
     * @param tblData 要插入的数据
     * @param tableName 目标库表标识
     * @param fields    字段列表
     */
    public static void saveRecordList(BaseDao baseDao, final List<Record> tblData, final String tableName, final String[] fields) {
        Tx.dao(baseDao).run(txDao -> {
            JdbcTransaction jdbcTransaction = txDao.getJdbcManager().getJdbcSession().createTransaction();
            // Keeps the fields in their given order so the binding loop below reads values in the
            // same order as the column list.
            List<String> insertFields = new ArrayList<>();
            String insertFieldsStr = "";
            String insertValuesStr = "";
            // 根据数据库类型对字段名加引用符
            String dbType = baseDao.getDbType();
            for (String field : fields) {
                insertFields.add(field);
                // A separator goes before every field after the first in both strings, so fields
                // a, b and c give a,b,c and ?,?,?.
                if (!PubUtil.isEmpty(insertFieldsStr)) {
                    insertFieldsStr = insertFieldsStr + ",";
                    insertValuesStr = insertValuesStr + ",";
                }
                // Example with fields id and name: mysql or sqlite give `id`,`name`, sqlserver
                // gives [id],[name], and other types leave the names as written.
                if ("mysql".equalsIgnoreCase(dbType) || "sqlite".equalsIgnoreCase(dbType)) {
                    insertFieldsStr = insertFieldsStr + "`" + field + "`";
                } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                    insertFieldsStr = insertFieldsStr + "[" + field + "]";
                } else if("oracle".equalsIgnoreCase(dbType) && LOWER_CASE_ORACLE_KEYWORDS.contains(field.toLowerCase(Locale.ROOT))){ //oracle关键字字段转大写并加引号
                    insertFieldsStr = insertFieldsStr + "\"" + field.toUpperCase(Locale.ROOT) + "\"";
                }else {
                    insertFieldsStr = insertFieldsStr + field;
                }
                insertValuesStr = insertValuesStr + "?";
            }
            // The table name is used as given, without quoting, and the same SQL text is reused
            // for every row.
            String insertSql = "INSERT INTO " + tableName + "(" + insertFieldsStr + ") VALUES(" + insertValuesStr + ")";
            SqlParameter insertRowDataSqlParam = null;
            for (int i = 0; i < tblData.size(); i++) {
                Record insertRowData = tblData.get(i);
                // A fresh parameter list is made for each row, so one row's values never carry
                // into the next batch entry.
                insertRowDataSqlParam = new SqlParameter();
                // Values are bound in insertFields order to match the column list. A missing or
                // null value is bound as a typed null, as BaseDao binds it.
                for (String field : insertFields) {
                    Object colVal = insertRowData.get(field);
                    if (colVal != null) {
                        insertRowDataSqlParam.addParam(colVal);
                    } else {
                        insertRowDataSqlParam.addParam(new NullParamType(Types.VARCHAR));
                    }
                }
                jdbcTransaction.addBatch(insertSql, insertRowDataSqlParam);
            }
            // With an empty tblData, no entries have been added before this call.
            jdbcTransaction.executeBatch();
            return true;
        }).failure(e -> {
            e.printStackTrace();
            throw new ServiceException(e);
        });
    }
}
