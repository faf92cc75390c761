/*
 * Implements cd by storing its one argument as the shared working directory and then validating
 * it. CmdUtils clears the path again if it is not an existing directory.
 */
package bp.jdbc.framework.command;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(name = "cd", description = "进入目录")
public class CdCommand implements Callable<Integer> {
    @Parameters(index = "0", description = "数据库配置文件所在文件夹路径")
    static
    String globConfigDirectoryPath;

    @Override
    public Integer call() throws Exception {
        BPJdbcCmdMain.globConfigDirectoryPath=globConfigDirectoryPath;
        if (CmdUtils.illegal()) return 0;
        return 0;
    }
}
