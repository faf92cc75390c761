/*
 * Lists the four SQL statement kinds: select, update, insert and delete.
 */
package bp.jdbc.framework;

public enum DMLType {

	SELECT,

	UPDATE,

	INSERT,
	
	DELETE;

}
