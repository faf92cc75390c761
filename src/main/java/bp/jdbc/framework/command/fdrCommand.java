package bp.jdbc.framework.command;

import bp.jdbc.framework.devtool.sqldriver.SqlDriverTool;

import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * With no argument, lists every driver type on record. With a type, prints that type's stored
 * driver details.
 */
@Command(name = "fdr", description = "查找数据库驱动信息")
public class fdrCommand implements Callable<Integer> {

    @Parameters(index = "0",arity = "0..1",paramLabel = "数据库驱动类型",description = "空参时打印所有在库驱动类别")
    String dbType;

    @Override
    public Integer call() throws Exception {
        List<String> jdbcDrivers = SqlDriverTool.getJdbcDrivers();

        if (dbType==null) {
            System.out.println("在库可查的数据库驱动类别：");
            for (String jdbcDriver : jdbcDrivers) {
                System.out.println("  " + jdbcDriver);
            }
            return 0;
        }
        else if (!jdbcDrivers.contains(dbType)){
            System.err.println("没有找到数据库 " + dbType + " 的驱动信息！");
            return 0;
        }
        // This holds the info for whichever dbType was asked for, not only mysql.
        SqlDriverTool.JdbcDriverInfo mysqlJdbcDriverInfo = SqlDriverTool.getJdbcDriverInfo(dbType);
        System.out.println("找到 "+dbType+" 驱动信息如下：");
        System.out.println("  dbType:             " + mysqlJdbcDriverInfo.getDbType());
        System.out.println("  driverVersion:      " + mysqlJdbcDriverInfo.getDriverVersion());
        System.out.println("  driverClassName:    " + mysqlJdbcDriverInfo.getDriverClassName());
        System.out.println("  urlTemplate:        " + mysqlJdbcDriverInfo.getUrlTemplate());
        System.out.println("  url:                " + mysqlJdbcDriverInfo.getUrl());
        System.out.println("  mavenDependency:    " + mysqlJdbcDriverInfo.getMavenDependency());
        return 0;
    }
}
