/*
 * Checked exception that carries either a caught cause or a plain message from the console
 * lookups.
 */
package it.dcs.commons.monitor.blogic.exceptions;

public class CentralConsoleServiceException extends Exception
{

    private static final long serialVersionUID = 1L;

    public CentralConsoleServiceException(Throwable t)
    {
	super(t);
    }

    public CentralConsoleServiceException(String message)
    {
	super(message);
    }

}
