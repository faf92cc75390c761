/*
 * Runs a SQL script held in a string against a data source through Ant's SQLExec task.
 * executeSqlString looks up the connection settings and logs any quoted text containing --, found
 * in a copy with block comments removed. It then passes the script to SQLExec, which aborts at the
 * first failing statement. Any failure is reported when printError is on, to the logger or
 * appended to printErrorFilePath, and is then rethrown as SQLScriptException. The print settings
 * are instance state set through chaining setters.
 */
package bp.ant;

import bp.ant.exception.SQLScriptException;
import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.pub.lang.BPDateTime;
import bp.pub.util.FileUtil;
import bp.pub.util.PubUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行一个字符串
 * 
 */
public class StringSQLScriptExecutor {
	private Logger logger = LoggerFactory.getLogger(getClass());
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

	public boolean isPrintError() {
		return printError;
	}

	public StringSQLScriptExecutor setPrintError(boolean printError) {
		this.printError = printError;
		return this;
	}

	public String getPrintErrorFilePath() {
		return printErrorFilePath;
	}

	public StringSQLScriptExecutor setPrintErrorFilePath(String printErrorFilePath) {
		this.printErrorFilePath = printErrorFilePath;
		return this;
	}

	public boolean isPrintSql() {
		return printSql;
	}

	public StringSQLScriptExecutor setPrintSql(boolean printSql) {
		this.printSql = printSql;
		return this;
	}

	public String getPrintSqlFilePath() {
		return printSqlFilePath;
	}

	public StringSQLScriptExecutor setPrintSqlFilePath(String printSqlFilePath) {
		this.printSqlFilePath = printSqlFilePath;
		return this;
	}

	public void executeSqlString(String sqlScript, String dsName, String dsStoreName) throws SQLScriptException {
		try {
			String fileString = sqlScript; 
			fileString = fileString.replaceAll("/\\*[\\s\\S]*?\\*/", "");
			checkSql(fileString);
			SQLExec sqlExec = getSQLExec(dsName, dsStoreName);
			// addText passes the script inline, so no temporary file or encoding setting is
			// involved.
			sqlExec.addText(sqlScript);
			sqlExec.setOnerror((SQLExec.OnError)EnumeratedAttribute.getInstance(SQLExec.OnError.class, "abort"));
			sqlExec.setPrint(printSql);
			if (printSql && printSqlFilePath != null) {
				sqlExec.setOutput(FileUtil.getFile(printSqlFilePath));
			}
			
			// The task runs outside an Ant build, so it gets a fresh empty Project.
			sqlExec.setProject(new Project());
			sqlExec.execute();
		} catch (Exception e) {
			// The report comes first. If writing it throws, that SQLScriptException replaces the
			// one built from e.
			writeExceptionFileString(e);
			throw new SQLScriptException(e);
		}
	}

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
	 * Reads a file as UTF-8 and rejoins every line with CRLF whatever its original ending; an
	 * empty file yields "".
	 */
	private String getFileString(File file) throws SQLScriptException {
		String str = "";
		try {
			FileInputStream fis = new FileInputStream(file); 
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); 
			BufferedReader reader = new BufferedReader(isr);
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				str += tempString + "\r\n";
			}
		}catch(Exception e) {
			throw new SQLScriptException(e);
		}
		return str;
	}
	
	/**
	 * Does nothing when printError is false. The entry holds no path: two CRLFs, a new BPDateTime,
	 * '----' and the exception's toString().
	 */
	private void writeExceptionFileString(Exception e) throws SQLScriptException {
		if(!printError) {
			return;
		}
		try {			
			String exceptionString = "\r\n\r\n" + new BPDateTime() + "----" + e.toString();
			if(PubUtil.isEmpty(printErrorFilePath)) {
				logger.error(exceptionString);
			} else {
				File file = FileUtil.getFile(printErrorFilePath);				
				// Append mode keeps earlier reports; the platform default charset applies.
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
		// Matches a single-quoted run on one line containing --, with no newline, ', | or ^
		// between the quotes. For example, 'x--y' is logged, and the script itself is never
		// changed or rejected.
		String replaceRegx = "'[^\n|^']*?--[^\n|^']*?'";
		Pattern p = Pattern.compile(replaceRegx);
		Matcher m = p.matcher(sqlString);
		while (m.find()) {
			String str = sqlString.substring(m.start(), m.end()); 
			logger.info(str + "\r\n--------");
		}
	}
}
