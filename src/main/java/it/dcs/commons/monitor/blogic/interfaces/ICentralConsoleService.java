/*
 * Contract for two lookups over customer-to-service links: one service from a customer and service
 * id, and every customer of a service.
 */
package it.dcs.commons.monitor.blogic.interfaces;

import it.dcs.commons.monitor.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.commons.monitor.model.Customer;
import it.dcs.commons.monitor.model.JavaService;

import java.util.List;

public interface ICentralConsoleService
{

    public JavaService findJavaService(Customer customer, Integer idService) throws CentralConsoleServiceException;

    public List<Customer> findAllCustomers(JavaService javaService) throws CentralConsoleServiceException;

}
