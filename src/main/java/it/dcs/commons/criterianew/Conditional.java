/*
 * Common base for Condition and Group, so a Criteria or Group can hold either kind, store its join
 * keyword and have it bind its own query parameters.
 */
package it.dcs.commons.criterianew;

import javax.persistence.Query;

/**
 * Abstract generic condition
 * 
 */
abstract class Conditional
{
	abstract JoinMethod getJoinMethod();
	
	abstract void setJoinMethod(JoinMethod joinMethod);
		
	/**
	 * Sets parameter to the specified query.
	 * @param cl {@code java.lang.reflect.Class} extracted from generic type
	 * @param query {@code javax.persistance.Query} to set parameter to
	 * @throws CriteriaException throrws in case of class field not found
	 */
	abstract void setParameters(Query query, Class<? extends Object> cl) throws CriteriaException;
}
