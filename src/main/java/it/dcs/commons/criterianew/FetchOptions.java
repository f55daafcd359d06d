/*
 * Collects the field paths to fetch. Each path is checked by reflection against an entity class
 * before it is stored, so the list only holds paths that resolve.
 */
package it.dcs.commons.criterianew;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of parameters for qualifying objects include in result set.
 * 
 */
public class FetchOptions
{
	private List<String> fields=new ArrayList<String>();
	
	/**
	 * Returns list of fields to fetch.
	 * @return {@code List} of fields
	 */
	public List<String> getFields()
	{
		return fields;
	}
	
	/**
	 * Adds filed to fetch options.
	 * @param field field name
	 * @param clazz class type
	 */
	public void addField(String field, Class<?> clazz) throws NoSuchFieldException
	{
		// Validation runs first, so a bad path throws and is never added.
		checkField(field, clazz);
		fields.add(field);
	}

	/**
	 * Checks for a specified field available in specified class.
	 * @param clazz class to search field name
	 * @param field field name to check
	 * @throws NoSuchFieldException field not found
	 * @throws NullPointerException class parameter is {@code null}
	 */
	private void checkField(String field, Class<?> clazz) throws NoSuchFieldException{

		if (clazz == null){
			throw new NullPointerException("Class is not specified");
		}

		// Splitting at the first dot only lets each recursion step handle one path segment,
		// resolving it in the class and superclasses and then moving to that field's type.
		String[] fields = field.split("\\.", 2);
		if (fields.length == 0){
			throw new NoSuchFieldException(
					String.format("Class '%s' has no '%s' field.", clazz.getName(), field)
			);
		}

		if (fields.length == 1){
			Condition.getField(clazz, field);
		}else{
			// nested path: continue in the type of the first field
			checkField(fields[1], Condition.getField(clazz, fields[0]).getType());
		}
	}
}
