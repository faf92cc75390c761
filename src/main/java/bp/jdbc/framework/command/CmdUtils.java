/*
 * Validates the shared working directory before cd, mc and adc act on it.
 */
package bp.jdbc.framework.command;

import java.io.File;

public class CmdUtils {

    /**
     * Prints the reason and returns true when no directory is set, the path does not exist, or it
     * is not a directory. In the last two cases it also clears the path, so cd must be run again.
     * Returns false only for an existing directory, which is checked anew on each call.
     */
    public static boolean illegal()
    {
        if (BPJdbcCmdMain.globConfigDirectoryPath==null)
        {
            System.err.println("请先使用 cd 命令，进入到 bp-jdbc 配置存放目录下！");
            return true;
        }
        else
        {
            File file = new File(BPJdbcCmdMain.globConfigDirectoryPath);
            if (file.exists())
            {
                if (!file.isDirectory())
                {
                    System.err.println(BPJdbcCmdMain.globConfigDirectoryPath + "不是一个合法的目录！");
                    BPJdbcCmdMain.globConfigDirectoryPath =null;
                    return true;
                }
            }
            else
            {
                System.err.println("目录不存在：" + BPJdbcCmdMain.globConfigDirectoryPath);
                BPJdbcCmdMain.globConfigDirectoryPath =null;
                return true;
            }
        }
        return false;
    }
}
