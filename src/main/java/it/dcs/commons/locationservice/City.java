/*
 * Maps one row of the COMUNI table to a JPA entity: a provider-generated numeric id and seventeen
 * String columns, read and written through plain accessors with no checks. Equality and hashing
 * are value-based over all eighteen fields, id included, so two instances with the same values are
 * interchangeable in sets and maps. clone gives a field-by-field copy that therefore equals its
 * source, and toString shows only citta and prov.
 */
package it.dcs.commons.locationservice;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "COMUNI")
public class City implements Serializable,Cloneable
{

    /**
     * Serialization reads this value whatever its access modifier, since only a static final long
     * is required; changing it makes City objects serialized earlier unreadable.
     */
    protected static final long serialVersionUID = 1L;

    /**
     * AUTO leaves the generation strategy to the provider. As a primitive long the id is 0 on a
     * new City until one is assigned, and because id takes part in equals and hashCode, that
     * assignment changes both.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id")
    protected long id;

    /**
     * Every column below is a String whose column name is its field name; the mapping sets no
     * length, format or null rule, so any value, null included, passes through unchanged.
     */
    @Column(name = "citta")
    protected String citta;

    @Column(name = "prov")
    protected String prov;

    @Column(name = "pref")
    protected String pref;

    @Column(name = "cap")
    protected String cap;

    @Column(name = "reg")
    protected String reg;

    @Column(name = "belfiore")
    protected String belfiore;

    @Column(name = "codprov")
    protected String codprov;

    @Column(name = "codcom")
    protected String codcom;

    @Column(name = "istat")
    protected String istat;

    @Column(name = "sogiecatasto")
    protected String sogiecatasto;

    @Column(name = "uffimpdir1")
    protected String uffimpdir1;

    @Column(name = "uffimpdir2")
    protected String uffimpdir2;

    @Column(name = "centroservizio")
    protected String centroservizio;

    @Column(name = "uffiva")
    protected String uffiva;

    @Column(name = "riscossione")
    protected String riscossione;

    @Column(name = "conservatoria")
    protected String conservatoria;

    @Column(name = "dataagg")
    protected String dataagg;


    /**
     * The accessors copy values in and out with no validation, and every setter accepts null.
     */
    public long getId() {
        return id;
    }

    /**
     * Changing the id, like any field, changes hashCode and equals, so change it only while the
     * City is not held in a hash-based set or used as a map key.
     */
    public void setId( long id ) {
        this.id = id;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta( String citta ) {
        this.citta = citta;
    }

    public String getProv() {
        return prov;
    }

    public void setProv( String prov ) {
        this.prov = prov;
    }

    public String getPref() {
        return pref;
    }

    public void setPref( String pref ) {
        this.pref = pref;
    }

    public String getCap() {
        return cap;
    }

    public void setCap( String cap ) {
        this.cap = cap;
    }

    public String getReg() {
        return reg;
    }

    public void setReg( String reg ) {
        this.reg = reg;
    }

    public String getBelfiore() {
        return belfiore;
    }

    public void setBelfiore( String belfiore ) {
        this.belfiore = belfiore;
    }

    public String getCodprov() {
        return codprov;
    }

    public void setCodprov( String codprov ) {
        this.codprov = codprov;
    }

    public String getCodcom() {
        return codcom;
    }

    public void setCodcom( String codcom ) {
        this.codcom = codcom;
    }

    public String getIstat() {
        return istat;
    }

    public void setIstat( String istat ) {
        this.istat = istat;
    }

    public String getSogiecatasto() {
        return sogiecatasto;
    }

    public void setSogiecatasto( String sogiecatasto ) {
        this.sogiecatasto = sogiecatasto;
    }

    public String getUffimpdir1() {
        return uffimpdir1;
    }

    public void setUffimpdir1( String uffimpdir1 ) {
        this.uffimpdir1 = uffimpdir1;
    }

    public String getUffimpdir2() {
        return uffimpdir2;
    }

    public void setUffimpdir2( String uffimpdir2 ) {
        this.uffimpdir2 = uffimpdir2;
    }

    public String getCentroservizio() {
        return centroservizio;
    }

    public void setCentroservizio( String centroservizio ) {
        this.centroservizio = centroservizio;
    }

    public String getUffiva() {
        return uffiva;
    }

    public void setUffiva( String uffiva ) {
        this.uffiva = uffiva;
    }

    public String getRiscossione() {
        return riscossione;
    }

    public void setRiscossione( String riscossione ) {
        this.riscossione = riscossione;
    }

    public String getConservatoria() {
        return conservatoria;
    }

    public void setConservatoria( String conservatoria ) {
        this.conservatoria = conservatoria;
    }

    public String getDataagg() {
        return dataagg;
    }

    public void setDataagg( String dataagg ) {
        this.dataagg = dataagg;
    }

    /**
     * Prints only citta and prov, e.g. citta "X" and prov "Y" give "X - Y"; a null field prints as
     * "null".
     */
    @Override
    public String toString(){
        return citta + " - " + prov;
    }

    /**
     * Folds all eighteen fields through the multiply-by-31 chain, a null field adding 0. A field
     * added to the class must go into both this method and equals, or instances that equal each
     * other can end up with different hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( (belfiore == null) ? 0 : belfiore.hashCode() );
        result = prime * result + ( (cap == null) ? 0 : cap.hashCode() );
        result = prime * result + ( (centroservizio == null) ? 0 : centroservizio.hashCode() );
        result = prime * result + ( (citta == null) ? 0 : citta.hashCode() );
        result = prime * result + ( (codcom == null) ? 0 : codcom.hashCode() );
        result = prime * result + ( (codprov == null) ? 0 : codprov.hashCode() );
        result = prime * result + ( (conservatoria == null) ? 0 : conservatoria.hashCode() );
        result = prime * result + ( (dataagg == null) ? 0 : dataagg.hashCode() );
        // XOR of the high and low 32 bits folds the long into an int: id 5 gives 5, while id
        // 4294967297 (2^32 + 1) gives 4294967296, whose int cast is 0.
        result = prime * result + (int) ( id ^ (id >>> 32) );
        result = prime * result + ( (istat == null) ? 0 : istat.hashCode() );
        result = prime * result + ( (pref == null) ? 0 : pref.hashCode() );
        result = prime * result + ( (prov == null) ? 0 : prov.hashCode() );
        result = prime * result + ( (reg == null) ? 0 : reg.hashCode() );
        result = prime * result + ( (riscossione == null) ? 0 : riscossione.hashCode() );
        result = prime * result + ( (sogiecatasto == null) ? 0 : sogiecatasto.hashCode() );
        result = prime * result + ( (uffimpdir1 == null) ? 0 : uffimpdir1.hashCode() );
        result = prime * result + ( (uffimpdir2 == null) ? 0 : uffimpdir2.hashCode() );
        result = prime * result + ( (uffiva == null) ? 0 : uffiva.hashCode() );
        // The int products overflow and wrap without error, so the result can be any int, negative
        // values included.
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // Comparing getClass means an instance of any subclass never equals a plain City, even
        // with the same field values, and keeps equals symmetric.
        if ( getClass() != obj.getClass() )
            return false;
        // The cast cannot fail here, because the class check above has already matched.
        City other = (City) obj;
        // Each String field is compared null-safely: both null counts as equal, exactly one null
        // does not, and the first mismatch returns false without checking the fields after it.
        if ( belfiore == null ) {
            if ( other.belfiore != null )
                return false;
        }
        else
            if ( !belfiore.equals( other.belfiore ) )
                return false;
        if ( cap == null ) {
            if ( other.cap != null )
                return false;
        }
        else
            if ( !cap.equals( other.cap ) )
                return false;
        if ( centroservizio == null ) {
            if ( other.centroservizio != null )
                return false;
        }
        else
            if ( !centroservizio.equals( other.centroservizio ) )
                return false;
        if ( citta == null ) {
            if ( other.citta != null )
                return false;
        }
        else
            if ( !citta.equals( other.citta ) )
                return false;
        if ( codcom == null ) {
            if ( other.codcom != null )
                return false;
        }
        else
            if ( !codcom.equals( other.codcom ) )
                return false;
        if ( codprov == null ) {
            if ( other.codprov != null )
                return false;
        }
        else
            if ( !codprov.equals( other.codprov ) )
                return false;
        if ( conservatoria == null ) {
            if ( other.conservatoria != null )
                return false;
        }
        else
            if ( !conservatoria.equals( other.conservatoria ) )
                return false;
        if ( dataagg == null ) {
            if ( other.dataagg != null )
                return false;
        }
        else
            if ( !dataagg.equals( other.dataagg ) )
                return false;
        // id is compared by value, so two unsaved Cities both at id 0 with the same other fields
        // are equal.
        if ( id != other.id )
            return false;
        if ( istat == null ) {
            if ( other.istat != null )
                return false;
        }
        else
            if ( !istat.equals( other.istat ) )
                return false;
        if ( pref == null ) {
            if ( other.pref != null )
                return false;
        }
        else
            if ( !pref.equals( other.pref ) )
                return false;
        if ( prov == null ) {
            if ( other.prov != null )
                return false;
        }
        else
            if ( !prov.equals( other.prov ) )
                return false;
        if ( reg == null ) {
            if ( other.reg != null )
                return false;
        }
        else
            if ( !reg.equals( other.reg ) )
                return false;
        if ( riscossione == null ) {
            if ( other.riscossione != null )
                return false;
        }
        else
            if ( !riscossione.equals( other.riscossione ) )
                return false;
        if ( sogiecatasto == null ) {
            if ( other.sogiecatasto != null )
                return false;
        }
        else
            if ( !sogiecatasto.equals( other.sogiecatasto ) )
                return false;
        if ( uffimpdir1 == null ) {
            if ( other.uffimpdir1 != null )
                return false;
        }
        else
            if ( !uffimpdir1.equals( other.uffimpdir1 ) )
                return false;
        if ( uffimpdir2 == null ) {
            if ( other.uffimpdir2 != null )
                return false;
        }
        else
            if ( !uffimpdir2.equals( other.uffimpdir2 ) )
                return false;
        if ( uffiva == null ) {
            if ( other.uffiva != null )
                return false;
        }
        else
            if ( !uffiva.equals( other.uffiva ) )
                return false;
        // Reached only when all eighteen fields match.
        return true;
    }

    /**
     * Object.clone copies each field, and Strings are immutable, so the shared references cannot
     * change under either object; the copy keeps the id and equals the original until a field
     * changes. Because City implements Cloneable, super.clone does not throw here, though the
     * declared exception stays in the signature for callers.
     */
    @Override
    public City clone() throws CloneNotSupportedException {
        return (City)super.clone();
    }
}
