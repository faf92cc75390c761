/*
 * Checked exception built from a cause exception or from a message.
 */
package bp.ant.exception;

public class SQLScriptException extends Exception {

  public SQLScriptException(Exception e) {
    super(e);
  }

  public SQLScriptException(String message) {
    super(message);
  }
}
