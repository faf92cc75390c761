/*
 * Runs SQL scripts stored in files against a data source through Ant's SQLExec task. A path may be
 * one script or a directory walked recursively, and a list file can name many such paths. Each
 * script is read as UTF-8 and has its block comments removed. Quoted text containing -- is logged,
 * then the script is written to a temporary file and executed. Settings made through the chaining
 * setters are shared by every call: continueWhenError decides whether a failure ends the run, and
 * the print fields steer error reports and SQL echo.
 */
package bp.ant;

import bp.ant.exception.SQLScriptException;
import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.pub.lang.BPDateTime;
import bp.pub.util.FileUtil;
import bp.pub.util.PubUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将txt文件中列出的sql文件或sql文件目录执行
 * txt文件中每行一个sql文件名或sql文件目录名，如第一行为: c:\sql.txt
 * 
 */
public class FileSQLScriptExecutor {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Checked only by executeSqlByTxtFile and the directory walk, where a true value means a
	 * failing entry is reported and skipped; a plain script file passed in directly always throws.
	 */
	private boolean continueWhenError = false;
	private boolean printError = true;
	/**
	 * When null or empty, error reports go to the logger; otherwise they are appended to this
	 * file.
	 */
	private String printErrorFilePath = null;
	private boolean printSql = false;
	/**
	 * Where SQLExec writes its echo; ignored unless printSql is true.
	 */
	private String printSqlFilePath = null;
	
	public boolean isContinueWhenError() {
		return continueWhenError;
	}

	/**
	 * Each setter returns this so configuration calls can be chained.
	 */
	public FileSQLScriptExecutor setContinueWhenError(boolean continueWhenError) {
		this.continueWhenError = continueWhenError;
		return this;
	}

	public boolean isPrintError() {
		return printError;
	}

	public FileSQLScriptExecutor setPrintError(boolean printError) {
		this.printError = printError;
		return this;
	}

	public String getPrintErrorFilePath() {
		return printErrorFilePath;
	}

	public FileSQLScriptExecutor setPrintErrorFilePath(String printErrorFilePath) {
		this.printErrorFilePath = printErrorFilePath;
		return this;
	}

	public boolean isPrintSql() {
		return printSql;
	}

	public FileSQLScriptExecutor setPrintSql(boolean printSql) {
		this.printSql = printSql;
		return this;
	}

	public String getPrintSqlFilePath() {
		return printSqlFilePath;
	}

	public FileSQLScriptExecutor setPrintSqlFilePath(String printSqlFilePath) {
		this.printSqlFilePath = printSqlFilePath;
		return this;
	}

	/**
	 * Returns the list file's lines trimmed, dropping blank lines and lines that start with #
	 * after trimming: '  # old.sql' and '   ' are dropped, and ' a.sql ' becomes 'a.sql'.
	 * FileReader uses the platform default charset.
	 */
	private static List<String> read(File file) throws IOException {
		List<String> list = new ArrayList<String>();
		FileReader fr = new FileReader(file);

		BufferedReader br = new BufferedReader(fr);
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (!line.startsWith("#") && !PubUtil.isEmpty(line)) {
				list.add(line);
			}
		}
		br.close();
		fr.close();
		return list;
	}

	public void executeSqlByTxtFile(String txtFilePath, String dsName, String dsStoreName) throws SQLScriptException {
		// A null or empty list path leaves this empty, so the call runs nothing and returns
		// normally.
		List<String> paths = Collections.emptyList();
		if (!PubUtil.isEmpty(txtFilePath)) {
			try {
				paths = read(FileUtil.getFile(txtFilePath));
			} catch (Exception e) {
				// An unreadable list file fails at once, before any script runs and without an
				// error report.
				throw new SQLScriptException(e);
			}
		}

		for (String path:paths) {
			// Entries are opened with new File, not FileUtil.getFile, so a relative entry resolves
			// against the working directory.
			File fileRoot = new File(path);
			try {
				executeSqlFileOrDirectory(fileRoot, dsName, dsStoreName);
			} catch (Exception e) {
				// The report is written before continueWhenError is checked. If writing it fails,
				// that SQLScriptException leaves this method and the remaining entries are not
				// run.
				writeExceptionFileString(e, fileRoot);
				if (continueWhenError) {
					continue;
				} else {
					throw new SQLScriptException(e);
				}
			}
		}
	}

	public void executeSqlFilesOrDirectories(String dsName, String dsStoreName, List<String> filePaths) throws SQLScriptException { 
		try {
			for (String filePath:filePaths) {
				// Stops at the first failing path. Only an IOException from the path lookup is
				// wrapped here, because script failures already arrive as SQLScriptException.
				executeSqlFileOrDirectory(FileUtil.getFile(filePath), dsName, dsStoreName);
			}
		} catch (IOException e) {
			throw new SQLScriptException(e);
		}
	}
	
	/**
	 * A File that is itself a script throws on failure with no error report; directories follow
	 * the walk's own continueWhenError rule.
	 */
	public void executeSqlFilesOrDirectories(List<File> files, String dsName, String dsStoreName)throws SQLScriptException {
		for (File file:files) {
			executeSqlFileOrDirectory(file, dsName, dsStoreName);
		}
	}
	
	public void executeSqlFileOrDirectory(String fileRootPath, String dsName, String dsStoreName) throws SQLScriptException {
		try {
			executeSqlFileOrDirectory(FileUtil.getFile(fileRootPath), dsName, dsStoreName);
		} catch (IOException e) {
			throw new SQLScriptException(e);
		}
	}
	/**
	 * 脚本 直接执行
	 * @param fileRoot
	 * @param dsName
	 * @param dsStoreName
	 * @throws SQLScriptException
	 */
	public void executeSqlFileOrDirectory(File fileRoot, String dsName, String dsStoreName) throws SQLScriptException {
		// Directories are walked recursively in the order listFiles returns, which is not sorted,
		// so scripts that depend on each other cannot rely on name order.
		if (fileRoot.isDirectory()) {
			File[] fileList = fileRoot.listFiles();
			for (File file:fileList) {
				if (file.isDirectory()) {
					// A subdirectory applies the same continueWhenError rule to its own files. If
					// it throws, the exception passes straight up without another report at this
					// level.
					executeSqlFileOrDirectory(file, dsName, dsStoreName);
				} else {
					try {
						executeSql(file, dsName, dsStoreName);
					} catch (Exception e) {
						// The report names fileRoot, the directory being walked, not the failing
						// file.
						writeExceptionFileString(e,fileRoot);
						if (continueWhenError) {
							continue;
						} else {
							throw new SQLScriptException(e);
						}
					}
				}
			}
		} else {
			// A plain file runs directly, and its failure reaches the caller with no report here.
			executeSql(fileRoot, dsName, dsStoreName);
		}
	}

	private void executeSql(File file, String dsName, String dsStoreName) throws SQLScriptException {
		File copy = null;
		try {
			String fileString = getFileString(file); 
			fileString = fileString.replaceAll("/\\*[\\s\\S]*?\\*/", "");
			// Only logs suspicious literals; it never changes or rejects the script.
			checkSql(fileString);
			// SQLExec reads the script from a file (setSrc), so the comment-free text goes to a
			// temporary copy, in UTF-8 as it was read; the source file stays as it is.
			copy = File.createTempFile("bp-sql", ".sql");
			writeFileString(copy,fileString);
			SQLExec sqlExec = getSQLExec(dsName, dsStoreName);
			sqlExec.setSrc(copy);
			sqlExec.setEncoding("UTF-8");
			// With abort, SQLExec stops at the first failing statement, and that failure surfaces
			// as an exception caught below.
			sqlExec.setOnerror((SQLExec.OnError)EnumeratedAttribute.getInstance(SQLExec.OnError.class, "abort"));
			sqlExec.setPrint(printSql);
			// printSqlFilePath is used only when printSql is true and the path is set.
			if (printSql && printSqlFilePath != null) {
				sqlExec.setOutput(FileUtil.getFile(printSqlFilePath));
			}
			// The task runs outside an Ant build, so it gets a fresh empty Project before execute.
			sqlExec.setProject(new Project());
			sqlExec.execute();
		} catch (Exception e) {
			throw new SQLScriptException(e);
		} finally {
			if (copy != null) {
				// Runs on success and on failure, so the temporary copy is removed either way.
				copy.delete();
			}
		}
	}

	/**
	 * Builds a SQLExec with the driver, URL, user and password of the data source looked up by
	 * dsName in dsStoreName.
	 */
	private SQLExec getSQLExec(String dsName, String dsStoreName) {
		SQLExec sqlExec = new SQLExec();
		DataSourceVO dataSourceVO = DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName);
		sqlExec.setDriver(dataSourceVO.getDriverClassName());
		sqlExec.setUrl(dataSourceVO.getUrlTranslateClasspath());
		sqlExec.setUserid(dataSourceVO.getUsername());
		sqlExec.setPassword(dataSourceVO.getPassword());
		return sqlExec;
	}
	
	/**
	 * Reads the whole file as UTF-8 by repeated string concatenation; an empty file yields "".
	 */
	private String getFileString(File file) throws SQLScriptException {
		String str = "";
		try {
			FileInputStream fis = new FileInputStream(file); 
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); 
			BufferedReader reader = new BufferedReader(isr);
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// Every line is rejoined with "\r\n" whatever its original ending, so the
				// copy that runs always has CRLF line ends.
				str += tempString + "\r\n";
			}
			reader.close();
		}catch(Exception e) {
			throw new SQLScriptException(e);
		}
		return str;
	}
	
	private void writeFileString(File file,String fileString) throws SQLScriptException {
		try {
			FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8);
	        BufferedWriter output = new BufferedWriter(fw);
	        output.write(fileString);
	        output.flush();
	        output.close();
		}catch(IOException e) {
			throw new SQLScriptException(e);
		}
	}
	
	/**
	 * Does nothing when printError is false. The entry is two CRLFs, a new BPDateTime, '----', the
	 * absolute path, a CRLF and the exception's toString().
	 */
	private void writeExceptionFileString(Exception e,File fileRoot) throws SQLScriptException {
		if(!printError) {
			return;
		}
		try {			
			String exceptionString = "\r\n\r\n" + new BPDateTime() + "----" + fileRoot.getAbsolutePath() + "\r\n" + e.toString();
			if(PubUtil.isEmpty(printErrorFilePath)) {
				logger.error(exceptionString);
			} else {
				File file = FileUtil.getFile(printErrorFilePath);				
				// Append mode keeps earlier reports; the writer uses the platform default charset.
				FileWriter writer = new FileWriter(file, true);
				writer.write(exceptionString);
				writer.close();
			}
		}catch(IOException ioe) {
			throw new SQLScriptException(ioe);
		}
	}

	/**
	 * 对sql进行检查，输出单引号中间有--存在的字符串
	 */
	private void checkSql(String sqlString) {
		// Matches a single-quoted run on one line that contains -- and has no newline, ', | or ^
		// between the quotes, because the class [^\n|^'] also excludes a literal | and ^. For
		// example, 'a--b' in VALUES ('a--b') is logged.
		String replaceRegx = "'[^\n|^']*?--[^\n|^']*?'";
		Pattern p = Pattern.compile(replaceRegx);
		Matcher m = p.matcher(sqlString);
		while (m.find()) {
			String str = sqlString.substring(m.start(), m.end()); 
			logger.info(str + "\r\n--------");
		}
	}
}
