/*
 * Implements the console lookups as JPQL queries on the central console persistence unit, joining
 * through the customerJavaServices rows that link customers to Java services. Each method logs the
 * call and runs one query. Any exception is logged and rewrapped as
 * CentralConsoleServiceException, so callers handle one checked type.
 */
package it.dcs.commons.monitor.blogic.services;

import it.dcs.commons.monitor.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.commons.monitor.blogic.interfaces.ICentralConsoleService;
import it.dcs.commons.monitor.model.Customer;
import it.dcs.commons.monitor.model.JavaService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class CentralConsoleService implements ICentralConsoleService
{

    private Logger logger = Logger.getLogger(CentralConsoleService.class);

    @PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
    private EntityManager entityManager;

    @Override
    public JavaService findJavaService(Customer customer, Integer serviceId) throws CentralConsoleServiceException
    {
	logger.info("findJavaService CALLED on customer " + customer + " serviceID " + serviceId);

	try
	{
	    // getSingleResult throws when no link matches and when several do. Both cases, and a null
	    // customer failing at getId, end in the catch below.
	    return (JavaService) entityManager
		    .createQuery("Select j From JavaService j join j.customerJavaServices as cjs "
			    + " Where cjs.customer.id= :idCustomer and cjs.idService=:idService")
		    .setParameter("idCustomer", customer.getId()).setParameter("idService", serviceId)
		    .getSingleResult();
	}
	catch (Exception e)
	{
	    logger.error(e.getMessage(), e);
	    throw new CentralConsoleServiceException(e);
	}
    }

    @Override
    public List<Customer> findAllCustomers(JavaService javaService) throws CentralConsoleServiceException
    {
	logger.info("findAllCustomers CALLED on javaservice " + javaService);

	try
	{
	    // A service with no customers gives an empty list. The join is not distinct, so a customer
	    // linked twice appears once per link.
	    return entityManager
		    .createQuery("Select c From Customer c join c.customerJavaServices as cjs  Where "
			    + "cjs.javaService.id = :idJavaService")
		    .setParameter("idJavaService", javaService.getId()).getResultList();
	}
	catch (Exception e)
	{
	    logger.error(e.getMessage(), e);
	    throw new CentralConsoleServiceException(e);
	}
    }

}
