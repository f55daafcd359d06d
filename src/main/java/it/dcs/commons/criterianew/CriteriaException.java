/*
 * Checked exception that query building throws when a condition cannot be resolved against the
 * entity class or its value cannot be converted.
 */
package it.dcs.commons.criterianew;

/**
 * Signals that an error occurred while evaluating criteria
 * 
 */
public class CriteriaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CriteriaException(){
		super();
	}

	public CriteriaException(Throwable t){
		super(t);
	}

	public CriteriaException(String message) {super(message);}
}
