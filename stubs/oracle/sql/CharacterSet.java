// Stand-in for oracle.sql.CharacterSet of the database maker's JDBC driver: a database character
// set known by its numeric id.
package oracle.sql;

public class CharacterSet {

    private final int id;

    private CharacterSet(int id) {
        this.id = id;
    }

    public static CharacterSet make(int id) {
        return new CharacterSet(id);
    }
}
