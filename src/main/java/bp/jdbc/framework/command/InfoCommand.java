/*
 * Implements info, which prints the shared working directory; before any successful cd the path is
 * null and prints as null.
 */
package bp.jdbc.framework.command;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

@Command(name = "info", description = "配置信息")
public class InfoCommand implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        System.out.println("当前命令目录位置: " + BPJdbcCmdMain.globConfigDirectoryPath);
        return 0;
    }
}
