/*
 * Implements cls by printing 40 blank lines to push earlier output out of view, then printing the
 * top-level usage again.
 */
package bp.jdbc.framework.command;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

@Command(name = "cls", description = "清空控制台")
public class ClearCommand implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        for (int i = 0; i < 40; i++) {
            System.out.println();
        }
        BPJdbcCmdMain.cmd.usage(System.out);

        return 0;
    }


}
