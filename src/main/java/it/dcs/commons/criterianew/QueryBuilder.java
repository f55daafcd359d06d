package it.dcs.commons.criterianew;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Builds JPQL over the entity's simple class name, aliased "o". Restrictions and parameter values
 * come from a Criteria.
 */
public class QueryBuilder {

    private EntityManager entityManager;
    private Criteria criteria;
    private FetchOptions fetchOptions;

    public QueryBuilder(final EntityManager entityManager){
        this.entityManager = entityManager;
    }

    public QueryBuilder(final EntityManager entityManager, final Criteria criteria) {
        this.entityManager = entityManager;
        this.criteria = criteria;
    }

    public QueryBuilder(final EntityManager entityManager, final Criteria criteria, final FetchOptions fetchOptions){
        this.entityManager = entityManager;
        this.criteria = criteria;
        this.fetchOptions = fetchOptions;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public FetchOptions getFetchOptions() {
        return fetchOptions;
    }

    public void setFetchOptions(FetchOptions fetchOptions) {
        this.fetchOptions = fetchOptions;
    }

    /**
     * Uses the builder's stored fetch options. The criteria passed here is used for this call
     * only.
     */
    public Query createSelectQuery(final Class<? extends Object> clazz,
            final Criteria criteria) throws CriteriaException{
        return createSelectQuery(clazz, criteria, this.fetchOptions);
    }

    public Query createSelectQuery(final Class<? extends Object> clazz,
            final Criteria criteria, final FetchOptions fetchOptions) throws CriteriaException{
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT o FROM ")
            .append(clazz.getSimpleName())
            .append(" o ");

        // Each field adds a fetch join ahead of the where clause, e.g. fields "a","b" give "SELECT
        // o FROM City o LEFT JOIN FETCH o.a LEFT JOIN FETCH o.b ".
        if(fetchOptions!=null)
            for(String field: fetchOptions.getFields())
                jpql.append("LEFT JOIN FETCH o.").append(field).append(" ");

        return createQuery(jpql.toString(), clazz, criteria);
    }

    public Query createSelectQuery(final Class<? extends Object> clazz) throws CriteriaException{
        return createSelectQuery(clazz, this.criteria);
    }

    /**
     * A count query preset on the criteria wins. Otherwise the entity's rows are counted under the
     * same criteria. The criteria must not be null here, because getCountQuery is called before
     * createQuery's null check.
     */
    public Query createCountQuery(final Class<? extends Object> clazz,
            final Criteria criteria) throws CriteriaException {

        // if a count query has been setted than return this query,
        // otherwise return a count query
        if(criteria.getCountQuery()!= null)
            return criteria.getCountQuery();
        else
            return createQuery(new StringBuilder("SELECT COUNT(o) AS totalRecords")
                    .append(" FROM ")
                    .append(clazz.getSimpleName())
                    .append(" o")
                    .toString(), clazz, criteria);
    }

    public Query createCountQuery(final Class<? extends Object> clazz) throws CriteriaException{
        return createCountQuery(clazz, this.criteria);
    }

    public Query createQuery(final String jpqlString, final Class<? extends Object> clazz)
        throws CriteriaException{
        return createQuery(jpqlString, clazz, this.criteria);
    }


    public Query createQuery(final String jpqlString, final Class<? extends Object> clazz,
            final Criteria criteria) throws CriteriaException{

        // Every select and count path passes through this check unless it returns a preset query
        // first.
        if (criteria==null)
            throw new RuntimeException("Criteria is null");

        // A preset JPQL query is returned as is. jpqlString, clazz and any fetch joins are
        // ignored, and no parameters are set on it.
        if(criteria.getJpqlQuery()!= null)
            return criteria.getJpqlQuery();

        StringBuilder jpql = new StringBuilder(jpqlString);

        // WHERE is added only when the restrictions give text: the criteria text starts with its
        // ORDER BY, or is empty, when none does (no restrictions, empty groups, IN over empty
        // collections). The criteria text is appended in both cases.
        String criteriaJpql = criteria.toString();
        if(criteriaJpql.length() > 0 && !criteriaJpql.startsWith(" ORDER BY "))
            jpql.append(" WHERE ");
        jpql.append(criteriaJpql);

        // Parameters are bound only after the full string is parsed. Placeholders in the criteria
        // text must match what setParameters binds. A field the entity lacks fails the parse, and
        // is reported as a bad criteria like the failures of setParameters.
        Query query;
        try {
            query = entityManager.createQuery( jpql.toString() );
        } catch (IllegalArgumentException e) {
            throw new CriteriaException(e);
        }
        //setting parameters.
        criteria.setParameters(query, clazz);

        return query;
    }

}
