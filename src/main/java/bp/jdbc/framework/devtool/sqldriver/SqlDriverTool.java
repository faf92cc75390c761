/*
 * Lists the JDBC driver descriptions bundled under the jdbcDrivers directory, one subdirectory per
 * driver, each holding an info.json that is parsed into JdbcDriverInfo. getJdbcDriverInfos walks
 * the directory names from getJdbcDrivers and loads each one with getJdbcDriverInfo.
 */
package bp.jdbc.framework.devtool.sqldriver;

import bp.pub.util.FileUtil;
import bp.pub.valueobject.BaseVO;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class SqlDriverTool {

    public static final String JDBC_DRIVERS_PATH = "jdbcDrivers";

    public static List<String> getJdbcDrivers() throws IOException {
        return FileUtil.listFirstDirectoryNames(JDBC_DRIVERS_PATH, SqlDriverTool.class, null);
    }

    /**
     * The directory name overwrites any alias read from the JSON, so the alias matches the folder;
     * a read failure surfaces as an unchecked exception.
     */
    public static JdbcDriverInfo getJdbcDriverInfo(String driverName) {
        String jsonText = null;
        try {
            jsonText = FileUtil.read(JDBC_DRIVERS_PATH + "/" + driverName + "/info.json", SqlDriverTool.class);
            JdbcDriverInfo jdbcDriverInfo = JSON.parseObject(jsonText, JdbcDriverInfo.class);
            jdbcDriverInfo.setAlias(driverName);
            return jdbcDriverInfo;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Combines type and version, e.g. dbType "mysql" and driverVersion "8.0" give "mysql(8.0)"; a
     * missing value shows as "null".
     */
    public static String getJdbcDriverInfoId(JdbcDriverInfo jdbcDriverInfo) {
        return jdbcDriverInfo.getDbType() + "(" + jdbcDriverInfo.getDriverVersion() + ")";
    }

    /**
     * Only the directory listing throws IOException here; a per-driver read failure arrives
     * unchecked and stops the whole loop.
     */
    public static List<JdbcDriverInfo> getJdbcDriverInfos() throws IOException {
        List<String> jdbcDrivers = getJdbcDrivers();
        List<JdbcDriverInfo> list = new ArrayList<>();
        for (String jdbcDriver : jdbcDrivers) {
            JdbcDriverInfo jdbcDriverInfo = getJdbcDriverInfo(jdbcDriver);
            list.add(jdbcDriverInfo);
        }
        return list;
    }

    @Getter
    @Setter
    public static class JdbcDriverInfo extends BaseVO {
        private String alias;// 别名，会用作目录名
        private String dbType;// 数据库类型
        private String urlTemplate;// url模板
        private String url;// url示例
        private String driverClassName;// 主类名
        private String driverVersion;// 驱动版本号
        private String mavenDependency;
        private String description;
    }
}
