/*
 * Implements mc, which writes a MySQL data source config file named platform into the cd directory
 * and, with -c, a cache config file. Host, database name, port and user come from options, while
 * the driver class and version come from the mysql entry of SqlDriverTool. Everything is gathered
 * into one GenProperties and passed to BPJdbcDevTool in a single call.
 */
package bp.jdbc.framework.command;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.cache.CacheDefineVO;
import bp.jdbc.framework.devtool.BPJdbcDevTool;
import bp.jdbc.framework.devtool.GenProperties;
import bp.jdbc.framework.devtool.sqldriver.SqlDriverTool;
import bp.jdbc.framework.devtool.vo.CacheProperty;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "mc",
        description = "创建数据源配置文件")
public class CreateDatasourceConfigFileCommand implements Callable<Integer> {

    @Option(names = {"-c", "--cache"}, description = "启用SQL缓存配置")
    private boolean sqlCache;
    @Option(names = {"-e", "--encrypted"}, description = "启用密码加密")
    private boolean encrypted;
    @Option(names = {"-f", "--profile"}, description = "配置文件环境后缀名（如：dev、prod 可不提供）")
    private String profile;
    /**
     * Bracketed defaults are placeholders that end up in the URL and user name unless given, and
     * the closing message asks the user to replace them. Here -h means host, since this command
     * has no standard help options.
     */
    @Option(names = {"-h", "--host"},defaultValue ="【主机名】",description = "数据库服务器IP")
    private String hostIP;
    @Option(names = {"-n", "--dbname"},defaultValue ="【数据库名】",description = "数据库名")
    private String dbname;
    @Option(names = {"-o", "--port"},defaultValue = "3306",description = "数据库端口(默认：3306)")
    private String port;
    @Option(names = {"-u", "--user"},defaultValue ="【用户名】",description = "数据库用户名")
    private String username;
    @Option(names = {"-p", "--password"},defaultValue ="",description = "数据库密码")
    private String password;

    @Override
    public Integer call() throws Exception {
        if (CmdUtils.illegal()) return 0;
        SqlDriverTool.JdbcDriverInfo mysqlJdbcDriverInfo = SqlDriverTool.getJdbcDriverInfo("mysql");

        String cacheName= String.format("jdbc:mysql://%s:%s/%s",hostIP,port,dbname);
        GenProperties genProperties=new GenProperties();
        // The cache settings are always built, but genCacheConfigFile(sqlCache) decides whether a
        // cache file is written. Both cache definitions share the cache name: business has order 1
        // with allMatchTable false, and basedoc has order 2 with allMatchTable true.
        genProperties.setEncrypted(encrypted)
                 .resourcesPath(BPJdbcCmdMain.globConfigDirectoryPath)
                 .profiles(profile)
                .genDataSourceConfigFile(true)
                .dataSourceVOs(new DataSourceVO()
                        .setName("platform")
                        .setDbType("mysql")
                        .setDriverClassName(mysqlJdbcDriverInfo.getDriverClassName())
                        .setFieldConvertStrategy("bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy")
                        .setUrl(String.format("jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf-8",hostIP,port,dbname))
                        .setUsername(username)
                        .setPassword(password)
                        .setDisabled(false)
                        .setLabel("平台数据源")
                        .setDriverVersion(mysqlJdbcDriverInfo.getDriverVersion())
                        )
                .genCacheConfigFile(sqlCache)
                .cacheProperties(
                        new CacheProperty()
                                .setName(cacheName)
                                .setMaxElementsInMemory(1000)
                                .setEternal(false)
                                .setCacheDefineVOs(
                                        new CacheDefineVO().setCacheName(cacheName).setType("business").setDescription("业务数据缓存时间短").setTables("【表名1,表名2,...】").setOrder(1).setAllMatchTable(false),
                                        new CacheDefineVO().setCacheName(cacheName).setType("basedoc").setDescription("基本档案缓存比业务缓存长").setTables("【表名1,表名2,...】").setOrder(2).setAllMatchTable(true)
                        ));
        BPJdbcDevTool.genDataSourceConfigFiles(genProperties);
        System.out.println("注意：像【占位符】这种需要替换成真实值！（更多设置请到配置文件中修改）");
        return 0;
    }

}
