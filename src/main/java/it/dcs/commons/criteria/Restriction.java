/*
 * Turns one restriction into query text: the field, optionally prefixed with an alias, then the
 * operation's text, then the value written as a literal. The native-SQL methods return exactly the
 * JPQL text. The alternative restriction is only stored here and never written by this class, so
 * the caller joins the OR chain, as CriteriaTest's expected strings show.
 */
package it.dcs.commons.criteria;

import it.dcs.commons.criterianew.CompareOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * One "field OP value" term of a Criteria, written as text. An alternative restriction, when set,
 * is joined to this one with OR.
 */
public class Restriction implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private CompareOperation compareOperation;
    private Object value;
    /**
     * Next term of an OR chain; each alternative can carry its own, so chains of any length can be
     * built.
     */
    private Restriction alterRestriction;

    public Restriction(String name, CompareOperation compareOperation, Object value) {
        this.name = name;
        this.compareOperation = compareOperation;
        this.value = value;
    }

    public Restriction getAlterRestriction() {
        return alterRestriction;
    }

    public void setAlterRestriction(Restriction alterRestriction) {
        this.alterRestriction = alterRestriction;
    }

    public String toJpqlString() {
        return toJpqlString(null);
    }

    public String toJpqlString(String objectName) {
        // With alias "c" and name "citta" the field becomes "c.citta"; a null alias leaves the
        // bare name.
        String field = objectName == null ? name : objectName + "." + name;
        // The null checks take no operand, so value is ignored here and may be null.
        if (compareOperation == CompareOperation.IS_NULL || compareOperation == CompareOperation.IS_NOT_NULL) {
            return field + " " + compareOperation;
        }
        if (compareOperation == CompareOperation.IN || compareOperation == CompareOperation.NOT_IN) {
            List<String> items = new ArrayList<String>();
            // value must be a Collection for IN and NOT IN, and each element is turned into a
            // literal on its own: [RM, AQ] becomes ('RM', 'AQ') and [1, 2] becomes (1, 2).
            for (Object o : (Collection<?>) value) {
                items.add(literal(o));
            }
            return field + " " + compareOperation + " (" + StringUtils.join(items, ", ") + ")";
        }
        return field + " " + compareOperation + " " + literal(value);
    }

    /**
     * Native SQL takes the same text as JPQL for these terms.
     */
    public String toNativeString() {
        return toJpqlString();
    }

    public String toNativeString(String objectName) {
        return toJpqlString(objectName);
    }

    /**
     * Numbers are written bare; anything else is quoted, with embedded quotes doubled, so L'AQUILA
     * becomes 'L''AQUILA'.
     */
    private static String literal(Object o) {
        if (o instanceof Number) {
            return o.toString();
        }
        return "'" + String.valueOf(o).replace("'", "''") + "'";
    }
}
