/*
 * Nests restrictions so they render as one parenthesised term joined inside by each child's own
 * join method. The group renders its children and binds their parameters recursively in the same
 * way as Criteria, so groups can contain other groups.
 */
package it.dcs.commons.criterianew;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.Query;

/**
 * Restrictions group. Can be added ad criteria restriction with
 * {@code addRestriction} method. Also can be part of another Group.
 * 
 */

public class Group extends Conditional implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<Conditional> restrictions = new LinkedList<Conditional>();
	
	private JoinMethod joinMethod;

	/**
	 * Returns list of group's restrictions.
	 * @return group's restrictions
	 */
	public List<Conditional> getRestrictions()
	{
		return restrictions;
	}

	/**
	 * Sets group's restrictions.
	 * @param restrictions group's restrictions
	 */
	public void setRestrictions(List<Conditional> restrictions)
	{
		this.restrictions = restrictions;
	}
	
	/**
	 * Adds restriction to the group by AND join method.
	 * @param restriction condition to add
	 * @return group object
	 */
	public Group addRestriction(Conditional restriction)
	{
		return addRestriction(restriction, JoinMethod.AND);
	}
	
	/**
	 * Adds restriction to the group by specified join method.
	 * @param restriction condition to add
	 * @param joinMethod join method to use
	 * @return group object
	 */
	public Group addRestriction(Conditional restriction, JoinMethod joinMethod)
	{
		// Like Criteria, this overwrites the child's stored join method.
		restriction.setJoinMethod(joinMethod);
		restrictions.add(restriction);
		
		return this;
	}
	
	@Override
	public JoinMethod getJoinMethod()
	{
		return joinMethod;
	}

	
	@Override
	public void setJoinMethod(JoinMethod joinMethod)
	{
		this.joinMethod=joinMethod;
	}

	
	public String toString()
	{
		StringBuilder jpql= new StringBuilder();
		for(Conditional restriction:restrictions)
		{
			String restrictionJpql = restriction.toString();
			if (restrictionJpql.length() == 0)
			{
				continue;
			}
			if (jpql.length() > 0)
			{
				jpql.append(" ").append(restriction.getJoinMethod()).append(" ");
			}
			else
			{
				// The parenthesis opens only at the first non-empty child, so any empty children
				// before it add no keyword; for example, a AND (b OR c) gives "(o.a = :p_.. AND
				// (o.b = :p_.. OR o.c = :p_..))".
				jpql.append("(");
			}
			jpql.append(restrictionJpql);
		}
		// a group with no text of its own gives none, not a lone parenthesis
		if (jpql.length() > 0)
		{
			jpql.append(")");
		}
		
		return jpql.toString();
	}

	@Override
	void setParameters(Query query, Class<? extends Object> clazz) throws CriteriaException
	{
		// Recursion into a nested Group happens through its own setParameters, which applies the
		// same IS NULL skip.
		for(Conditional restriction:restrictions)
		{
			if (restriction instanceof Condition){
				Condition c=(Condition)restriction;
				if (c.getCompareOperation().equals(CompareOperation.IS_NULL) ||
						c.getCompareOperation().equals(CompareOperation.IS_NOT_NULL))
					continue;
			}
			restriction.setParameters(query, clazz);
		}
	}
}
