/*
 * Implements help. Without an argument it prints the top-level usage. With a command name it
 * parses --help plus that name into the shared parse result, so outUsage finds the subcommand and
 * prints its usage.
 */
package bp.jdbc.framework.command;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(name = "help",
        description = "帮助：help [COMMAND]")
public class HelpCommand implements Callable<Integer> {

    @Parameters(index = "0",arity = "0..1", description = "命令名")
    private String command;

    @Override
    public Integer call() throws Exception {
        if (command==null)
            BPJdbcCmdMain.cmd.usage(System.out);
        else
        {
            BPJdbcCmdMain.parseResult =
                    BPJdbcCmdMain.cmd.parseArgs("--help",command);
            BPJdbcCmdMain.outUsage();
        }

        return 0;
    }
}
