/*
 * Checks the text that Criteria and Restriction produce. criteria() builds an OR chain of three
 * terms linked through setAlterRestriction, then adds an id term that the output joins with AND.
 * The expected strings show alternatives wrapped in parentheses, an optional alias prefixed to
 * every field, ORDER BY included in the JPQL text but kept apart from the native text, and
 * literals quoted by Restriction's rules.
 */
package it.dcs.commons.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import it.dcs.commons.criterianew.CompareOperation;

import java.util.Arrays;

import org.junit.Test;

public class CriteriaTest {

    private Criteria criteria() {
        Restriction rome = new Restriction("citta", CompareOperation.EQUAL, "ROMA");
        Restriction milan = new Restriction("citta", CompareOperation.LIKE, "MILANO%");
        milan.setAlterRestriction(new Restriction("cap", CompareOperation.IS_NULL, null));
        // The chain runs rome, then milan, then cap, each term pointing to the next; all three
        // appear in one parenthesised group.
        rome.setAlterRestriction(milan);
        Criteria c = new Criteria();
        c.getRestrictions().add(rome);
        c.getRestrictions().add(new Restriction("id", CompareOperation.GREATER_THAN, 5));
        return c;
    }

    @Test
    public void writesJpqlAndNativeTextWithAlternativesAndOrdering() {
        Criteria c = criteria();
        c.setOrderBy("citta");
        // Lower-case desc comes out as DESC in the ORDER BY.
        c.setOrderType("desc");
        assertEquals(" (citta = 'ROMA' OR citta LIKE 'MILANO%' OR cap IS NULL)  AND id > 5 ORDER BY citta DESC",
                c.toJpqlString());
        assertEquals(" (c.citta = 'ROMA' OR c.citta LIKE 'MILANO%' OR c.cap IS NULL)  AND c.id > 5 ORDER BY c.citta DESC",
                c.toJpqlString("c"));
        // The native text stops before ORDER BY; getNativeOrderingString returns that part on its
        // own.
        assertEquals(" (c.citta = 'ROMA' OR c.citta LIKE 'MILANO%' OR c.cap IS NULL)  AND c.id > 5",
                c.getNativeString("c"));
        assertEquals(" ORDER BY c.citta DESC", c.getNativeOrderingString("c"));
        assertEquals(" (citta = 'ROMA' OR citta LIKE 'MILANO%' OR cap IS NULL)  AND id > 5",
                c.getNativeString());
    }

    @Test
    public void quotesTextAndListsInValues() {
        Criteria c = new Criteria();
        c.getRestrictions().add(new Restriction("citta", CompareOperation.NOT_EQUAL, "L'AQUILA"));
        c.getRestrictions().add(new Restriction("prov", CompareOperation.IN, Arrays.asList("RM", "AQ")));
        c.getRestrictions().add(new Restriction("id", CompareOperation.NOT_IN, Arrays.asList(1, 2)));
        c.getRestrictions().add(new Restriction("reg", CompareOperation.IS_NOT_NULL, null));
        // The quote in L'AQUILA is doubled, list values are quoted per element unless numeric, and
        // the null value of IS NOT NULL is never written; with no alternative group the text has
        // no leading space.
        assertEquals("citta != 'L''AQUILA' AND prov IN ('RM', 'AQ') AND id NOT IN (1, 2) AND reg IS NOT NULL",
                c.toString());
    }

    @Test
    public void refusesAnUnknownOrderTypeAndKeepsTheOldOne() {
        Criteria c = criteria();
        c.setOrderBy("id");
        try {
            c.setOrderType("UP");
            fail("UP accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The rejected value doesn't replace the ordering type: it stays ASC, the type in force
        // before the call.
        assertEquals(" ORDER BY id ASC", c.getNativeOrderingString());
    }
}
