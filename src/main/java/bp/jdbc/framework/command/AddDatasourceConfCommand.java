/*
 * Implements the adc command, which turns the given name, label, driver, user name and password
 * into one data source entry and writes it as a config file into the directory chosen with cd.
 * SqlDriverTool looks up the driver name and supplies the driver class, database type and URL. The
 * GenProperties builder then carries the entry to BPJdbcDevTool, which writes the file.
 */
package bp.jdbc.framework.command;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.devtool.BPJdbcDevTool;
import bp.jdbc.framework.devtool.GenProperties;
import bp.jdbc.framework.devtool.sqldriver.SqlDriverTool;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "adc",
        description = "添加数据源配置文件")
public class AddDatasourceConfCommand implements Callable<Integer> {

    @Option(names = {"-n", "--name"},paramLabel = "数据源名")
    private String name;
    @Option(names = {"-l", "--label"},paramLabel = "数据源中文名")
    private String label;
    @Option(names = {"-d", "--driver"},arity = "1",
            completionCandidates = DbNameCandidates.class,
            paramLabel = "驱动名",
            description = "请选择一个数据库驱动: ${COMPLETION-CANDIDATES}")
    private String driverName;
    @Option(names = {"-u", "--username"},paramLabel = "用户名")
    private String username;
    @Option(names = {"-p", "--password"},paramLabel = "密码")
    private String password;

    /**
     * Supplies the driver names that picocli offers for -d and prints in place of
     * ${COMPLETION-CANDIDATES}. The list is loaded once, when the class is first initialized. An
     * IOException there is rethrown as a RuntimeException, so class initialization fails.
     */
    static class DbNameCandidates implements Iterable<String>{

        private static List<String> drivers;

        static
        {
            try {
                drivers = SqlDriverTool.getJdbcDrivers();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        @Override
        public Iterator<String> iterator() {
            return drivers.iterator();
        }
    }
    @Override
    public Integer call() throws Exception {
        // With no option at all, this prints usage instead of writing a file. Any single option is
        // enough to go on.
        if (
                name == null &&
                        label == null &&
                        driverName == null &&
                        username == null &&
                        password == null
        )
        {
            BPJdbcCmdMain.outUsage();
            return 0;
        }
        // Stops before any driver lookup or file write unless cd has set an existing directory.
        if (CmdUtils.illegal()) return 0;

        SqlDriverTool.JdbcDriverInfo jdbcDriverInfo = SqlDriverTool.getJdbcDriverInfo(driverName);

        GenProperties genProperties=new GenProperties();
        genProperties.resourcesPath(BPJdbcCmdMain.globConfigDirectoryPath)
                 .genDataSourceConfigFile(true)
                 .dataSourceVOs(new DataSourceVO()
                 .setName(name)
                 .setLabel(label)
                 .setDriverClassName(jdbcDriverInfo.getDriverClassName())
                 .setDbType(jdbcDriverInfo.getDbType())
                 .setUrl(jdbcDriverInfo.getUrl())
                 .setUsername(username)
                 .setPassword(password));
        BPJdbcDevTool.genDataSourceConfigFiles(genProperties);
        return 0;
    }

}
