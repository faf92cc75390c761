/*
 * Implements fdr, which looks up driver information held by SqlDriverTool. Without an argument it
 * lists every known driver type. With one it prints that driver's type, version, class name, URL
 * template, URL and Maven dependency.
 */
package bp.jdbc.framework.command;

import bp.jdbc.framework.devtool.sqldriver.SqlDriverTool;

import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(name = "fdr", description = "查找数据库驱动信息")
public class fdrCommand implements Callable<Integer> {

    @Parameters(index = "0",arity = "0..1",paramLabel = "数据库驱动类型",description = "空参时打印所有在库驱动类别")
    String dbType;

    @Override
    public Integer call() throws Exception {
        // The list is reloaded on each call. The type must match an entry exactly, since
        // List.contains uses equals, so an unknown or differently cased name only prints an error
        // and still returns 0.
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
        SqlDriverTool.JdbcDriverInfo jdbcDriverInfo = SqlDriverTool.getJdbcDriverInfo(dbType);
        System.out.println("找到 "+dbType+" 驱动信息如下：");
        System.out.println("  dbType:             " + jdbcDriverInfo.getDbType());
        System.out.println("  driverVersion:      " + jdbcDriverInfo.getDriverVersion());
        System.out.println("  driverClassName:    " + jdbcDriverInfo.getDriverClassName());
        System.out.println("  urlTemplate:        " + jdbcDriverInfo.getUrlTemplate());
        System.out.println("  url:                " + jdbcDriverInfo.getUrl());
        System.out.println("  mavenDependency:    " + jdbcDriverInfo.getMavenDependency());
        return 0;
    }
}
