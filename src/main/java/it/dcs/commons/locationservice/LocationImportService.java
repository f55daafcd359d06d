/*
 * Fills the native tables ITALIAN_TOWNS_SEARCH and FOREIGN_COUNTRIES_SEARCH from comma-separated
 * files, storing several spelling variants of each name against the same code. Each import first
 * deletes every row of its table, then reads the file line by line. Towns flow through
 * importItalianTowns, addRecordDistilled and addRecord, and countries through
 * importForeignCountries and insertCountry. Every statement runs on the one EntityManager, whether
 * injected or passed in, and no transaction is begun or committed here, so the caller's
 * transaction decides what a failure part-way leaves behind.
 */
package it.dcs.commons.locationservice;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

public class LocationImportService implements ILocationImportService{
    
    /**
     * With the no-arg constructor, this injection is the only way the field gets set; without it,
     * every method that creates a query fails with a NullPointerException.
     */
    @PersistenceContext( unitName = "locationServiceEntityManagerFactory" )
    private EntityManager entityManager;
    
    public LocationImportService() {
    }
    
    /**
     * Lets a caller outside a container supply the EntityManager, and run the import in its own
     * transaction.
     */
    public LocationImportService( EntityManager entityManager ) {
        this.entityManager = entityManager;
    }
    
    /**
     * The caller supplies an insert with positional parameters 1 = name and 2 = code. The name is
     * inserted as given, then without dots, then without dots and spaces, e.g. "A.B C" gives "A.B
     * C", "AB C" and "ABC". Both parameters are set again before each run because the same Query
     * is reused.
     */
    @Override
    public void insertCountry( Query q , String countryName , String belfiore ) throws Exception {
        q.setParameter(1, countryName);
        q.setParameter(2, belfiore);
        q.executeUpdate();
        // The second run happens only when the name has a dot and the third only when it has a
        // space, so "AB" gives one row and "A.B" gives two.
        if( countryName.contains( "." ) ){
            q.setParameter(1, countryName.replaceAll( "\\." , "" ) );
            q.setParameter(2, belfiore);
            q.executeUpdate();            
        }
        if( countryName.contains( " " ) ){
            q.setParameter(1, countryName.replaceAll( "\\." , "" ).replaceAll( " " , "" ));
            q.setParameter(2, belfiore);
            q.executeUpdate();            
        }
    }
    
    @Override
    public void importItalianTowns( String csvpath ) throws Exception{
        // Every row is deleted before the file is opened, so a missing file still leaves the table
        // emptied unless the caller's transaction rolls back.
        String sql = "delete from ITALIAN_TOWNS_SEARCH";
        Query q = entityManager.createNativeQuery( sql );
        q.executeUpdate();
        BufferedReader br = new BufferedReader( new FileReader(csvpath) );
        try{
            String line = null;
            // The first line is read and dropped as a header, so a file holding only a header
            // inserts nothing.
            br.readLine();
            while( ( line = br.readLine() ) != null ){
                // The line is split on plain commas. A line with fewer than four fields throws
                // ArrayIndexOutOfBoundsException, which ends the import after the finally block
                // closes the reader. Column 1 and any columns past 3 are ignored.
                String[] columns = line.split( "," );
                String townCode = columns[0].trim();
                String townState = columns[2].trim();
                String townName = columns[3].trim();
                // A row whose trimmed state is not exactly two characters is printed to standard
                // output and skipped, so nothing is inserted for it.
                if( townState.length() != 2 ){
                    System.out.println( townState );
                }else{
                    // Only the first star splits the name: "A*B" gives "A" and "B", each trimmed
                    // and expanded with the same state and code, while in "A*B*C" the second star
                    // stays in "B*C".
                    if( townName.contains( "*" ) ){
                        int starIndex = townName.indexOf( "*" );
                        addRecordDistilled( townName.substring( 0 , starIndex ).trim() ,   townState , townCode  );
                        addRecordDistilled( townName.substring( starIndex+1 ).trim() , townState , townCode );
                    }else{
                        addRecordDistilled( townName, townState , townCode );
                    }
                }
            }
        }finally{
            br.close();
        }
        
    }
    
    @Override
    public void addRecordDistilled( String townName, String townState, String townCode ) throws Exception{
        // The name as given is always stored first. Each branch below then recurses on one
        // rewritten form, so rewrites compose; for example, "SANT'ANNA" stores itself, "SANNA"
        // through the SANT' branch and "SANTANNA" through the apostrophe branch.
        addRecord( townName, townState, townCode );
        // "SAN MARCO" stores itself, then "SMARCO" through this recursion, then "SANMARCO" through
        // the space removal below.
        if( townName.contains( "SAN " ) ){
            addRecordDistilled( townName.replaceAll( "SAN ", "S" ) ,  townState , townCode);
        }
        if( townName.contains( "SANT'" ) ){
            addRecordDistilled( townName.replaceAll( "SANT'", "S" ) ,  townState , townCode);
        }
        if( townName.contains( "SANTO " ) ){
            addRecordDistilled( townName.replaceAll( "SANTO ", "S" ) ,  townState , townCode);
        }
        if( townName.contains( "SANTA " ) ){
            addRecordDistilled( townName.replaceAll( "SANTA ", "S" ) ,  townState , townCode);
        }
        if( townName.contains( "SANKT " ) ){
            addRecordDistilled( townName.replaceAll( "SANKT ", "S" ) ,  townState , townCode);
        }
        // Apostrophes are dropped outright. Hyphens become spaces, so the result then also gets
        // the space handling below: "A-B" adds "A B" and, through it, "AB".
        if( townName.contains( "'" ) ){
            addRecordDistilled( townName.replaceAll( "'", "" ) ,  townState , townCode);
        }
        if( townName.contains( "-" ) ){
            addRecordDistilled( townName.replaceAll( "-", " " ) ,  townState , townCode);
        }
        // A name of several space-separated words also gets a form with every space removed,
        // stored through addRecord directly so that form is not expanded further.
        String[] nameParts = townName.split( " " );
        if( nameParts.length > 1 ){
            addRecord( townName.replaceAll( " " , "" ) ,  townState , townCode );
            String shortened = nameParts[0];
            for( int partIndex = 1; partIndex<nameParts.length; partIndex++ ){
                if( !nameParts[partIndex].equals( "" ) ){
                    shortened += nameParts[partIndex] .substring( 0 , 1);
                }
            }
        }
    }
    
    /**
     * Unlike the town import, this skips no header line and trims no field: columns 2 and 3 are
     * used as they stand, and each line is echoed to standard output.
     */
    public void importForeignCountries( String csvpath ) throws Exception{
        BufferedReader br = new BufferedReader( new FileReader(csvpath) );
        String line = null;
        Query q = entityManager.createNativeQuery( "delete from FOREIGN_COUNTRIES_SEARCH" );
        // The reader is already open when the delete runs, so a failing delete closes it here
        // before rethrowing; later failures close it in the finally block.
        try{
            q.executeUpdate();
        }catch( Exception e ){
            br.close();
            throw e;
        }
        // One insert query is created and reused for every row, and insertCountry sets both
        // positional parameters again before each run.
        Query q1 = entityManager.createNativeQuery( "insert into FOREIGN_COUNTRIES_SEARCH (name, belfioreCode) values (?,?)" );
        try{
            while( ( line = br.readLine() ) != null ){
                String[] columns = line.split( "," );
                String countryName = columns[2];
                String countryCode = columns[3];
                System.out.println( countryName + " " +countryCode );
                
                insertCountry( q1, countryName, countryCode );
                // Each variant goes through insertCountry again, so "ISOLE X" stores "ISOLE X" and
                // "ISOLEX", then "IS. X", "IS X" and "ISX", then "I. X", "I X" and "IX", eight
                // rows in all.
                if( countryName.contains( "REPUBBLICA" ) ){
                    insertCountry( q1, countryName.replaceAll( "REPUBBLICA" , "REP." ), countryCode );
                }
                if( countryName.contains( "ISOLA" ) ){
                    insertCountry( q1, countryName.replaceAll( "ISOLA" , "IS." ), countryCode );
                    insertCountry( q1, countryName.replaceAll( "ISOLA" , "I." ), countryCode );
                }
                if( countryName.contains( "ISOLE" ) ){
                    insertCountry( q1, countryName.replaceAll( "ISOLE" , "IS." ), countryCode );
                    insertCountry( q1, countryName.replaceAll( "ISOLE" , "I." ), countryCode );
                }
            }
        }catch( Exception e ){
            throw e;
        }finally{
            br.close();
        }
    }
    
    /**
     * Builds a new native insert for each record, with positional parameters 1 = name, 2 = state
     * and 3 = code, and any failure reaches the caller unchanged.
     */
    public void addRecord( String townName , String townState , String townCode ) throws Exception{
        String sql= "insert into ITALIAN_TOWNS_SEARCH (name, state, belfioreCode) values (?,?,?)";
        Query q = entityManager.createNativeQuery(sql);
        try{
            q.setParameter(1, townName);
            q.setParameter(2, townState);
            q.setParameter(3, townCode);
            q.executeUpdate();
        }catch( Exception e ){
            throw e;
        }
    }
}
