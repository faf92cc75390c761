package bp.jdbc.framework.command;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

/**
 * This return value ends main's loop. A bare "exit" line ends the loop before this command
 * runs.
 */
@Command(name = "exit", description = "退出应用程序")
public class ExitCommand implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        System.out.println("再见！");
        return 1;
    }

}
