/*
 * Fetches one page of entity results plus the total match count. getPaginatedData runs a count
 * query and then a select query, both built by one QueryBuilder from the same Criteria, and stores
 * the total and the page's rows in a PaginatedData. The entity manager, criteria, page size and
 * page number must all be set, by constructor or setters, before it is called.
 */
package it.dcs.commons.utils;

import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.criterianew.CriteriaException;
import it.dcs.commons.criterianew.QueryBuilder;
import it.dcs.commons.model.PaginatedData;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PaginatedDataBuilder<T> {

    private EntityManager entityManager;

    private Criteria criteria;

    private int pageSize;

    private int pageNumber;

    public PaginatedDataBuilder() {
    }
    
    public PaginatedDataBuilder(EntityManager entityManager, Criteria criteria, int pageSize, int pageNumber) {
        this.entityManager = entityManager;
        this.criteria = criteria;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Suppression covers the raw Class parameter and the untyped result list stored as the page's
     * collection of T.
     */
    @SuppressWarnings("unchecked")
	public PaginatedData<T> getPaginatedData(Class clazz) throws CriteriaException {
        QueryBuilder queryBuilder = new QueryBuilder(entityManager, criteria);
        Query countQuery = queryBuilder.createCountQuery(clazz, criteria);
        // Count arrives as a Long; intValue keeps only its low 32 bits.
        int totalCount = ((Long) countQuery.getSingleResult()).intValue();

        PaginatedData<T> pd = new PaginatedData<T>(pageSize, pageNumber);
        pd.setTotalRecords(totalCount);

        Query resultsQuery = queryBuilder.createSelectQuery(clazz, criteria);
        // Offset comes from PaginatedData, so paging stays consistent with how it reports pages.
        resultsQuery.setFirstResult(pd.getOffset());
        resultsQuery.setMaxResults(pd.getPageSize());
        pd.setCollection(resultsQuery.getResultList());

        return pd;
    }
    
}
