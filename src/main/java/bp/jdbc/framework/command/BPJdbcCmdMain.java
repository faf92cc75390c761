/*
 * Runs an interactive shell that reads lines from standard input, splits them on spaces and passes
 * them to one picocli CommandLine holding every subcommand. Static fields hold the state shared
 * with the commands: the working directory set by cd, and the latest parse result, which outUsage
 * reads to choose which usage to print. The loop ends on end of input, on a line equal to exit in
 * any case, or when the exit command returns 1.
 */
package bp.jdbc.framework.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.ParseResult;

@Command(name = "bp-jdbc",
        mixinStandardHelpOptions = true,
        version = "beta-0.1",
        header = "bp-jdbc 命令行工具",
        description = "帮助您快速构建bp-jdbc配置环境")
public class BPJdbcCmdMain implements Callable<Integer> {
    /**
     * Null until cd sets a path. CmdUtils sets it back to null when the path is not an existing
     * directory, and the prompt then falls back to bp-jdbc>.
     */
    static String globConfigDirectoryPath;

    static BPJdbcCmdMain me=new BPJdbcCmdMain();

    static ParseResult parseResult=null;

    /**
     * Built once, so each subcommand object is reused for every line typed.
     */
    static CommandLine cmd=
            new CommandLine(me)
            .addSubcommand(new HelpCommand())
            .addSubcommand(new CdCommand())
            .addSubcommand(new fdrCommand())
            .addSubcommand(new CreateDatasourceConfigFileCommand())
            .addSubcommand(new AddDatasourceConfCommand())
            .addSubcommand(new InfoCommand())
            .addSubcommand(new ClearCommand())
            .addSubcommand(new ExitCommand());

    @Override
    public Integer call() throws Exception {
        return 0;
    }


    public static void main(String[] args) {
        // 初始化输入读取器（用于循环交互）
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        cmd.usage(System.out);

        // 循环读取用户输入命令
        while (true) {
            try {
                Thread.sleep(100);

                if (globConfigDirectoryPath == null)
                    System.out.print("bp-jdbc> ");
                 else
                    System.out.print(String.format("%s> ",globConfigDirectoryPath));

                String input = reader.readLine();
                if (input == null || "exit".equalsIgnoreCase(input))
                    break;

                // A line with a trailing space, such as "exit ", passes the check above but splits
                // to [exit]. The exit command then runs, and its return of 1 ends the loop.
                String[] inputArgs=input.split(" ");

                // This first parse only checks the top-level --help and --version flags. execute
                // parses the same arguments again and runs the command; the exit command's code
                // ends the loop.
                parseResult = cmd.parseArgs(inputArgs);
                if (parseResult.isUsageHelpRequested())
                    outUsage();
                else
                if (parseResult.isVersionHelpRequested())
                    cmd.printVersionHelp(System.out);
                else if (cmd.execute(inputArgs) == 1 && "exit".equalsIgnoreCase(inputArgs[0]))
                    break;

            } catch (ParameterException pe) {
                System.err.println(pe);
                pe.getCommandLine().usage(System.out);
            }
            catch (IOException e) {
                System.err.println("读取输入时出错: " + e.getMessage());
            }
            catch (Exception e) {
                outUsage();
            }
        }
    }


    static public void outUsage()
    {
        // Prints the usage of the subcommand named in the latest parse, whether main or
        // HelpCommand stored it; otherwise prints the top-level usage.
        if (parseResult.hasSubcommand()) {
            parseResult.subcommand().commandSpec().commandLine().usage(System.out);
        }
        else {
            cmd.usage(System.out);
        }
    }
}
