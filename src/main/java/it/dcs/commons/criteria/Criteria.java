/*
 * Builds a JPQL or native SQL condition string from a list of Restriction objects, with an
 * optional ORDER BY clause. Each top-level restriction becomes one term, and the terms are joined
 * with AND. A restriction whose getAlterRestriction chain is non-empty becomes a parenthesised OR
 * of every link in that chain. An optional object name is passed down to each restriction and put
 * before the ordering field. For native queries the WHERE text and the ORDER BY text are built by
 * separate calls, while the JPQL form returns both together.
 */
package it.dcs.commons.criteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Criteria implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Restriction> restrictions = new ArrayList<Restriction>();
    private String orderBy;
    /**
     * Defaults to ascending, so a caller that only sets orderBy still gets a valid direction.
     */
    private String orderType = "ASC";

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        // The value is upper-cased before the check, so "desc" is accepted and stored as "DESC"; a
        // null argument fails here with a NullPointerException.
        orderType = orderType.toUpperCase();
        if (!orderType.equals("ASC") && !orderType.equals("DESC")){
            throw new IllegalArgumentException(
                    "Order type parameter can be ASC or DESC string value."
            );
        }
        this.orderType = orderType;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(List<Restriction> restrictions) {
        this.restrictions = restrictions;
    }

    public String toJpqlString(){
        return toJpqlString(null);
    }

    /**
     * When objectName is null, each restriction renders itself without a prefix; otherwise the
     * name is handed to every restriction, including each one in an OR chain.
     */
    public String toJpqlString(String objectName) {
        String[] restrs = new String[restrictions.size()];
        for (int i=0; i<restrictions.size(); i++){
            if (objectName == null){
                if (restrictions.get(i).getAlterRestriction() == null){
                    restrs[i] = restrictions.get(i).toJpqlString();
                }else{
                    Restriction r = restrictions.get(i);
                    restrs[i] = " (" + r.toJpqlString();
                    // A do-while fits here because the else branch is only reached when the first
                    // link already has an alternative, so the body runs at least once; with
                    // restrictions A and B, where B links to C, the term becomes " (B OR C) " and
                    // the result is "A AND  (B OR C) ".
                    do {
                        r = r.getAlterRestriction();
                        restrs[i] += " OR " + r.toJpqlString();
                    }while (r.getAlterRestriction() != null);
                    restrs[i] += ") ";
                }
            }else{
                if (restrictions.get(i).getAlterRestriction() == null){
                    restrs[i] = restrictions.get(i).toJpqlString(objectName);
                }else{
                    Restriction r = restrictions.get(i);
                    restrs[i] = " (" + r.toJpqlString(objectName);
                    do {
                        r = r.getAlterRestriction();
                        restrs[i] += " OR " + r.toJpqlString(objectName);
                    }while (r.getAlterRestriction() != null);
                    restrs[i] += ") ";
                }
            }
        }

        String orderStatement = "";
        String objOrderBy = "";

        if(objectName == null){
            objOrderBy = orderBy;
        }else{
            // With a null orderBy this yields a text such as "x.null", but it is discarded because
            // the clause is only built when orderBy is set.
            objOrderBy = objectName + "." + orderBy;
        }
        if (orderBy != null){
            orderStatement = String.format(" ORDER BY %s %s", objOrderBy, orderType);
        }
        // An empty restriction list joins to an empty string, so the result can be just the ORDER
        // BY clause or nothing at all.
        return StringUtils.join(restrs, " AND ") + orderStatement;
    }

    public String getNativeString(){
        return getNativeString(null);
    }

    /**
     * Same term building as toJpqlString, but through the restrictions' native renderers and
     * without any ordering; getNativeOrderingString supplies that part.
     */
    public String getNativeString(String objectName) {
        String[] restrs = new String[restrictions.size()];
        for (int i=0; i<restrictions.size(); i++){
            if (objectName == null){
                if (restrictions.get(i).getAlterRestriction() == null){
                    restrs[i] = restrictions.get(i).toNativeString();
                }else {
                    Restriction r = restrictions.get(i);
                    restrs[i] = " (" + r.toNativeString();
                    do {
                        r = r.getAlterRestriction();
                        restrs[i] += " OR " + r.toNativeString();
                    } while (r.getAlterRestriction() != null);
                    restrs[i] += ") ";
                }
            }else{
                if (restrictions.get(i).getAlterRestriction() == null){
                    restrs[i] = restrictions.get(i).toNativeString(objectName);
                }else {
                    Restriction r = restrictions.get(i);
                    restrs[i] = " (" + r.toNativeString(objectName);
                    do {
                        r = r.getAlterRestriction();
                        restrs[i] += " OR " + r.toNativeString(objectName);
                    } while (r.getAlterRestriction() != null);
                    restrs[i] += ") ";
                }
            }
        }
        return StringUtils.join(restrs, " AND ");
    }

    public String getNativeOrderingString(){
        return getNativeOrderingString(null);
    }

    /**
     * Returns an empty string when orderBy is null, so callers can always append the result.
     */
    public String getNativeOrderingString(String objectName){
        String orderStatement = "";
        String objOrderBy;
        if(objectName == null){
            objOrderBy = orderBy;
        }else{
            objOrderBy = objectName + "." + orderBy;
        }
        if (orderBy != null){
            orderStatement = String.format(" ORDER BY %s %s", objOrderBy, orderType);
        }
        return orderStatement;
    }

    @Override
    public String toString() {
        // Gives the JPQL form with no object prefix.
        return toJpqlString();
    }
}
