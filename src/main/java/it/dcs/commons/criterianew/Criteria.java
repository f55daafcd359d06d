/*
 * Collects top-level conditions and groups and renders them as the condition and ordering text of
 * a JPQL query on the alias "o". toString joins the non-empty renderings of the restrictions, each
 * preceded by its own join keyword, and then appends ORDER BY. The ordering comes either from one
 * orderBy field or from the orderingEntries set, never both. Once the query is created from that
 * text, setParameters must be called with the same objects so that each placeholder receives its
 * converted value.
 */
package it.dcs.commons.criterianew;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

/**
 * Object representing any query
 * 
 */
public class Criteria implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Order matters: the restrictions are rendered in insertion order, and the first one's join
	 * method is never written.
	 */
	private List<Conditional> restrictions = new LinkedList<Conditional>();
	
	private String orderBy;
	
	private OrderingStrategy orderingStrategy=OrderingStrategy.ASC;
	
	/**
	 * The class only stores and returns this query and countQuery.
	 */
	private Query jpqlQuery;
	
	private Query countQuery;

	// ORDER BY
	private Set<OrderingEntry> orderingEntries=new LinkedHashSet<OrderingEntry>(0);
	
	public static class OrderingEntry
	{
		private String orderBy;
		
		private OrderingStrategy orderingStrategy;
		
		public OrderingEntry(String orderBy,OrderingStrategy orderingStrategy)
		{
			this.orderBy=orderBy;
			this.orderingStrategy=orderingStrategy;
		}

		public String getOrderBy()
		{
			return orderBy;
		}

		public OrderingStrategy getOrderingStrategy()
		{
			return orderingStrategy;
		}

		/**
		 * Hashing only orderBy keeps it consistent with equals, which also ignores the strategy.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((orderBy == null) ? 0 : orderBy.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			OrderingEntry other = (OrderingEntry) obj;
			if (orderBy == null) {
				if (other.orderBy != null)
					return false;
			} else if (!orderBy.equals(other.orderBy))
				return false;
			return true;
		}
		
		
	}

	/**
	 * Creates empty criteria object.
	 */
	public Criteria(){
	}
	
	/**
	 * Creates criteria object with specified query and count query.
	 * @param jpqlQuery jpql query object for criteria
	 * @param countQuery jpql count query object
	 */
	public Criteria(Query jpqlQuery, Query countQuery){
		this.jpqlQuery=jpqlQuery;
		this.countQuery=countQuery;
	}
	
	/**
	 * Creates new Criteria object with specified root restriction.
	 * @param restriction root criteria restriction
	 */
	public Criteria(Conditional restriction)
	{
		restrictions.add(restriction);
	}
	
	/**
	 * Adds restriction to criteria by AND join method.
	 * @param restriction condition {@code Condition} or {@code Group}
	 * @return criteria object
	 */
	public Criteria addRestriction(Conditional restriction)
	{
		addRestriction(restriction, JoinMethod.AND);
		return this;
	}
	
	/**
	 * Adds restriction to criteria by specified join method.
	 * @param restriction condition/group to add
	 * @param joinMethod join method used for condition/group
	 * @return criteria object
	 */
	public Criteria addRestriction(Conditional restriction, JoinMethod joinMethod)
	{
		// The join method is stored on the restriction itself, so adding one object to two
		// containers with different methods leaves only the last one.
		restriction.setJoinMethod(joinMethod);
		restrictions.add(restriction);
		return this;
	}
	
	/**
	 * Returns list of criteria conditions.
	 * @return criteria's conditions
	 */
	public List<Conditional> getRestrictions()
	{
		return restrictions;
	}

	/**
	 * Sets criteria's list of conditions.
	 * @param restrictions {@code List} of conditions
	 */
	public void setRestrictions(List<Conditional> restrictions)
	{
		this.restrictions = restrictions;
	}

	/**
	 * @return the orderBy
	 */
	public String getOrderBy()
	{
		return orderBy;
	}

	/**
	 * @param orderBy the orderBy to set
	 */
	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}

	/**
	 * @return the orderingStrategy
	 */
	public OrderingStrategy getOrderingStrategy()
	{
		return orderingStrategy;
	}

	/**
	 * @param orderingStrategy the orderingStrategy to set
	 */
	public void setOrderingStrategy(OrderingStrategy orderingStrategy)
	{
		this.orderingStrategy = orderingStrategy;
	}
	
	/**
	 * Sets ordering field of a Criteria.
	 * @param field name of the field to order results by
	 * @return criteria object
	 */
	public Criteria orderBy(String field)
	{
		this.orderBy = field;
		
		return this;
	}
	
	/**
	 * Sets ordering field and strategy of a criteria.
	 * @param field name of field to order query results with
	 * @param strategy ordering strategy
	 * @return criteria object
	 */
	public Criteria orderBy(String field, OrderingStrategy strategy)
	{
		this.orderBy = field;
		this.orderingStrategy=strategy;
		
		return this;
	}

	public String toString()
	{
		StringBuilder jpql= new StringBuilder();
		for(Conditional restriction:restrictions)
		{
			// an IN over an empty collection and an empty group give no text, and no join keyword
			String restrictionJpql = restriction.toString();
			// Skipping empty text before the join-keyword check prevents dangling "AND" or "OR"
			// keywords.
			if (restrictionJpql.length() == 0)
			{
				continue;
			}
			if (jpql.length() > 0)
			{
				jpql.append(" ").append(restriction.getJoinMethod()).append(" ");
			}
			jpql.append(restrictionJpql);
		}
		
		// checking ordering settings wrong case - using simple and multiple ordering together
		if(orderBy != null && !"".equals(orderBy) && orderingEntries.size() > 0)
		{
			throw new IllegalStateException("Both single and multiple orderings are set");
		}
		
		// appending ordering settings if valid
		if((orderBy != null && !"".equals(orderBy)) || !orderingEntries.isEmpty())
		{
			jpql.append(" ORDER BY ");
			
			if(orderBy != null && !"".equals(orderBy))
			{
				jpql.append(orderingToJpql(orderBy,orderingStrategy));
			}
			else if(! orderingEntries.isEmpty())
			{
				Iterator<OrderingEntry> it=orderingEntries.iterator();
				while (it.hasNext())
				{
					OrderingEntry oe=it.next();
					// Entries (name, ASC) and (age, DESC) give " ORDER BY   o.name ASC,  o.age
					// DESC"; the extra spaces are harmless to JPQL.
					jpql.append(" ").append(orderingToJpql(oe.getOrderBy(),oe.getOrderingStrategy()));
					
					if(it.hasNext())
					{
						jpql.append(",");
					}
				}
			}
		}
	
		return jpql.toString();	
	}
	
	private String orderingToJpql(String orderBy,OrderingStrategy orderingStrategy)
	{
		StringBuilder sb=new StringBuilder();
		// Uses the same "o." alias as Condition, so the ordering field must be a path on the
		// queried entity.
		sb.append(" o.").append(orderBy);
		if(orderingStrategy!=null)
		{
			// A null strategy omits the direction, leaving the database default.
			sb.append(" ").append(orderingStrategy);
		}
		
		return sb.toString();
	}
	
	/**
	 * Sets needed parameters for criteria.
	 * @param query query object to set params to
	 * @param cl class to find field in
	 * @throws CriteriaException thron in case of field not found in {@code cl}
	 */
	void setParameters(Query query, Class<? extends Object> cl) throws CriteriaException
	{
		// IS_NULL and IS_NOT_NULL render no placeholder, so binding them would name a parameter
		// the query does not have; groups apply the same skip to their own children.
		for(Conditional restriction:restrictions)
		{
			if (restriction instanceof Condition){
				Condition c=(Condition)restriction;
				if (c.getCompareOperation().equals(CompareOperation.IS_NULL) ||
						c.getCompareOperation().equals(CompareOperation.IS_NOT_NULL))
					continue;
			}
			restriction.setParameters(query, cl);
		}
	}

	public Query getJpqlQuery() {
		return jpqlQuery;
	}

	public void setJpqlQuery(Query jpqlQuery) {
		this.jpqlQuery = jpqlQuery;
	}

	public Query getCountQuery() {
		return countQuery;
	}

	public void setCountQuery(Query countQuery) {
		this.countQuery = countQuery;
	}

	public Set<OrderingEntry> getOrderingEntries()
	{
		return orderingEntries;
	}
}
