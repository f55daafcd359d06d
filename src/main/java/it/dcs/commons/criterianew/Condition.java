/*
 * Represents one field comparison and takes part in both phases of building a query. Before
 * execution, toString renders the comparison as JPQL on the alias "o". IN and NOT IN inline their
 * collection as literals. IS NULL and IS NOT NULL have no operand. Every other operator writes a
 * named placeholder derived from hashCode(). After the query is created, setParameters binds that
 * placeholder. It uses reflection to resolve the field type on the entity class, following dotted
 * paths and superclasses. It then converts the raw value to match: an enum constant, a Date, a
 * Short, Integer or Long, or a String with wildcards translated.
 */
package it.dcs.commons.criterianew;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.persistence.Query;

/**
 * Represents a condition between an entity field and a specified value.
 * Condition can be either {@link Criteria} or {@link Group} child. <p>
 * Default comparison operation is {@link CompareOperation#EQUAL}.
 * 
 */
public class Condition extends Conditional implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	
	private Object value;
	
	/**
	 * EQUAL is the default, so a condition built with the empty constructor compares for equality.
	 */
	private CompareOperation compareOperation=CompareOperation.EQUAL;
	
	/**
	 * Tells the enclosing Criteria or Group which keyword goes before this condition; it is
	 * ignored when this is the first rendered term.
	 */
	private JoinMethod joinMethod;

	public JoinMethod getJoinMethod() {
		return joinMethod;
	}

	public void setJoinMethod(JoinMethod joinMethod) {
		this.joinMethod = joinMethod;
	}

	/**
	 * Creates new empty condition.
	 */
	public Condition()
	{		
	}
	
	/**
	 * Creates condition with specified field name, comparison operation and value.
	 * @param name entity's field name
	 * @param compareOperation comparison operation between {@code name} and {@code value}
	 * @param value to compare with field {@code name}
	 */
	public Condition(String name, CompareOperation compareOperation, Object value)
	{
		this.name=name;
		this.compareOperation=compareOperation;
		this.value=value;
	}
	
	/**
	 * Returns condition's name.
	 * @return condition's name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets condition name (entity's field name).
	 * @param name condition name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns condition's value.
	 * @return condition's value
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Sets condition's value.
	 * @param value condition's value
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * Returns comparison operation used in condition.
	 * @return condition's operation
	 */
	public CompareOperation getCompareOperation()
	{
		return compareOperation;
	}

	/**
	 * Sets comparison operation for this condition.
	 * @param operation field's comparison operation 
	 */
	public void setCompareOperation(CompareOperation operation)
	{
		this.compareOperation = operation;
	}
	
	/**
	 * Numbers are written bare, and everything else is quoted with embedded quotes doubled, so
	 * O'Neil becomes 'O''Neil'; a null element is written as 'null'.
	 */
	private String toJpql(Object o){
		if (o instanceof Number){
			return o.toString();
		}
		return new StringBuilder("'").append(String.valueOf(o).replace("'", "''")).append("'").toString();
	}
	
	private String join(Collection<Object> collection){                                
		 String DELIMITER = ", ";
         // Returning null for an empty collection lets toString drop the whole condition, because
         // "IN ()" is not valid JPQL.
         if (collection.size() == 0) {
             return null;
         }
         StringBuilder buffer = new StringBuilder();
         Iterator<Object> iterator = collection.iterator();
         if (iterator.hasNext()) {
             buffer.append(toJpql(iterator.next()));
             while (iterator.hasNext()) {                                           
                 buffer.append(DELIMITER);
                 buffer.append(toJpql(iterator.next()));
             }
         }
         return buffer.toString();
     }
	
	/**
	 * Produces one of three shapes: with name "age", IN over [1, 2] gives "o.age IN (1, 2)";
	 * IS_NULL gives "o.age IS NULL "; and GREATER_THAN gives "o.age > :p_" followed by this
	 * object's hash code.
	 */
	public String toString(){
		StringBuilder jpql= new StringBuilder();
		if (compareOperation == CompareOperation.IN || compareOperation == CompareOperation.NOT_IN)
		{
			if (!(value instanceof Collection)){
				throw new RuntimeException("Only instance of java.util.Collection argument allowed for IN and NOT IN operations");
			}
			
			String set=join((Collection)value);
			if (set == null){ // Collection is empty!
				return jpql.toString();
			}
			
			jpql.append("o.").append(name);
			jpql.append(" ").append(compareOperation.toString()).append(" ");
			jpql.append("(").append(set).append(")");
		}
		else if (compareOperation == CompareOperation.IS_NULL || compareOperation == CompareOperation.IS_NOT_NULL)
		{			
			jpql.append("o.").append(name);
			jpql.append(" ").append(compareOperation.toString()).append(" ");
		}
		else
		{
			jpql.append("o.").append(name);
			jpql.append(" ").append(compareOperation.toString()).append(" ");
			// setParameters builds the same name from hashCode(), so a condition must be rendered
			// and bound as the same object for the placeholder and the binding to match.
			jpql.append(":p_").append(hashCode());
		}
		
		return jpql.toString();	
	}
	
	/**
	 * Sets parameter to the specified query.
	 * @param query {@code javax.persistance.Query} to set parameter to
	 * @param clazz query's entity class
	 * @throws CriteriaException if field not found or value is not a valid date
	 */
	void setParameters(Query query, Class<? extends Object> clazz) throws CriteriaException{

		// IN and NOT IN values are already inlined as literals by toString, so there is no
		// placeholder to bind.
		if (compareOperation == CompareOperation.IN || compareOperation == CompareOperation.NOT_IN){
			return;
		}

		String queryParamName = new StringBuilder("p_").append(hashCode()).toString();

		Object val=null;
		Class<?> fieldType=null;
		try{
			// Any failure to resolve the field, including a null name, is rethrown as a
			// CriteriaException that carries the original message.
			fieldType=getFieldType(clazz, name);
		}catch(Exception e){
			throw new CriteriaException(new StringBuilder("Bad criteria given. ").append(e.getMessage()).toString());
		}
		// The branch is chosen by the entity field's declared type and not by the value's class;
		// for example, the string "42" bound to an int field becomes Integer 42, and a non-numeric
		// string throws NumberFormatException.
		if (fieldType.isEnum()){
            val = getEnumValue(fieldType);			
		}else if (fieldType.equals(Date.class) || fieldType.equals(Calendar.class)){			
			val=getDateValue();
            if (val == null){
            	throw new CriteriaException(
                        String.format("'%s' is not valid date format", value)
                );
            }
		}else if (isShort(fieldType)){
			val = new Short(value.toString());
		}else if (isInteger(fieldType)){
			val = new Integer(value.toString());
		}else if (isLong(fieldType)){
			val = new Long(value.toString());
		}else if (String.class.equals(fieldType)){
			// Translates user wildcards for LIKE, so "ab*c?" becomes "ab%c_"; the same translation
			// is applied for every operator on a String field.
			val = value.toString().replaceAll("\\*", "%").replaceAll("\\?","_");
		}else{
			val = value;
		}
		query.setParameter(queryParamName, val);
	}
	
	/**
	 * Returns the type of a specified (possibly dotted) field in specified class.
	 * @param clazz class to search field name
	 * @param field field name to check
	 * @throws NoSuchFieldException field not found
	 */
	private Class<?> getFieldType(Class clazz, String field) throws NoSuchFieldException{
		// The limit of 2 splits only at the first dot, so "address.city.name" resolves "address"
		// here and recurses with "city.name" on that field's type.
		String[] fields = field.split("\\.", 2);
		if (fields.length == 0){
			throw new NoSuchFieldException(
					String.format("Class '%s' has no '%s' field.", clazz.getName(), name)
			);
		}

		Class<?> type = getField(clazz, fields[0]).getType();
		if (fields.length == 1){
			return type;
		}

		return getFieldType(type, fields[1]);
	}

	/**
	 * Returns the field declared in the specified class or inherited from one of its superclasses.
	 * @param clazz class to search field name
	 * @param name field name
	 * @throws NoSuchFieldException field not found
	 */
	static Field getField(Class<?> clazz, String name) throws NoSuchFieldException{
		try{
			return clazz.getDeclaredField(name);
		}catch(NoSuchFieldException e){
			if (clazz.getSuperclass() == null){
				throw e;
			}
			return getField(clazz.getSuperclass(), name);
		}
	}

	private boolean isInteger(Class clazz) {
        if (!clazz.equals(int.class) && !clazz.equals(Integer.class)){
        	return false;
        }
    	return true;		
	}

	private boolean isLong(Class clazz) {
        if (!clazz.equals(long.class) && !clazz.equals(Long.class)){
        	return false;
        }
    	return true;
	}

	private boolean isShort(Class clazz) {
        if (!clazz.equals(short.class) && !clazz.equals(Short.class)){
        	return false;
        }
    	return true;
	}
	
	private Enum getEnumValue(Class fieldType){
		// The value's text must equal a constant name exactly; otherwise Enum.valueOf throws
		// IllegalArgumentException.
		return Enum.valueOf(fieldType, value.toString());
	}

	/**
	 * Date and Calendar values are used directly; other values are parsed as text against three
	 * patterns, from the most to the least detailed, and the first that parses wins.
	 */
	private Date getDateValue(){
		if (value instanceof Date){
			return (Date)value;
		}
		if (value instanceof Calendar){
			return ((Calendar)value).getTime();
		}
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d H:m:s");
		try {
			date = dateFormat.parse(value.toString());
		} catch (ParseException ignored) {
		}
		try{
			if (date==null) {
				dateFormat = new SimpleDateFormat("y-M-d H:m");
				date = dateFormat.parse(value.toString());
			}
		}catch (ParseException ignored) {
		}
		try{
			if (date==null) {
				dateFormat = new SimpleDateFormat("y-M-d");
				date = dateFormat.parse(value.toString());
			}
		}catch (ParseException ignored) {
		}
		// Null means no pattern matched; setParameters turns that into a CriteriaException.
		return date;
	}

}
