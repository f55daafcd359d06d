/*
 * Lists the comparison operators a condition can use, each carrying the operator text that
 * Condition.toString writes between the field and its value or value list.
 */
package it.dcs.commons.criterianew;

/**
 * Defines operation between field and value. IN and NOT_IN operations takes
 * only {@code java.util.Collection} type as right operand.
 * 
 */
public enum CompareOperation
{
	LIKE ("LIKE"), NOT_LIKE ("NOT LIKE"), LESS_THAN ("<"), LESS_EQUAL_THAN ("<="), EQUAL ("="), NOT_EQUAL ("!="), GREATER_EQUAL_THAN (
			">="), GREATER_THAN (">"), IN ("IN"), NOT_IN ("NOT IN"), IS_NULL ("IS NULL"), IS_NOT_NULL ("IS NOT NULL");

	private String operation;

	private CompareOperation(String operation)
	{
		this.operation = operation;
	}

	public String toString()
	{
		// Returns the query text, for example "NOT LIKE", rather than the constant name.
		return operation;
	}
}
