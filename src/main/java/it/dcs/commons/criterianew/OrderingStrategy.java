/*
 * Direction appended after an ORDER BY field.
 */
package it.dcs.commons.criterianew;

/**
 * Defines result set order by strategy
 * 
 */
public enum OrderingStrategy
{
	ASC,DESC;
}
