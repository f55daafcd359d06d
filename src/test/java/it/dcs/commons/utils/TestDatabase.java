/*
 * Seeds a test database by running a classpath SQL script as native update queries through the
 * caller's EntityManager.
 */
package it.dcs.commons.utils;

import java.io.InputStream;
import java.util.Scanner;

import javax.persistence.EntityManager;

/**
 * Runs the ';'-separated SQL statements of a test resource in one transaction.
 */
public class TestDatabase {

    public static void run(EntityManager em, String resource) {
        InputStream in = TestDatabase.class.getResourceAsStream(resource);
        // The "\A" delimiter makes the whole stream a single token, so next() returns the entire
        // script.
        String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        em.getTransaction().begin();
        for (String statement : sql.split(";")) {
            // Pieces that are only whitespace are skipped, such as the empty piece after the final
            // ';'.
            if (!statement.trim().isEmpty()) {
                em.createNativeQuery(statement).executeUpdate();
            }
        }
        em.getTransaction().commit();
    }
}
