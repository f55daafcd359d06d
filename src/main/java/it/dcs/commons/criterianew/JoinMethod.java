/*
 * Keyword written before a restriction to join it to the previous rendered term.
 */
package it.dcs.commons.criterianew;

/**
 * Defines operation between restrictions and groups.
 * 
 */
public enum JoinMethod
{
	AND,OR;
}
