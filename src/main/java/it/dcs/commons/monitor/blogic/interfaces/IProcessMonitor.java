/*
 * Single-method contract that runs one monitoring pass, taking no input and returning nothing.
 */
package it.dcs.commons.monitor.blogic.interfaces;

public interface IProcessMonitor
{

    public void monitor();

}
