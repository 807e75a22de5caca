package utils;

/**
 * One DEF_TYPES row: the value table of a type, and whether its values are quoted as text
 * (TypeIsChar is Y).
 */
public class Type {
    public String table;
    public boolean isChar;

    public Type(String table, String isChar) {
        this.table = table;
        this.isChar = isChar.equalsIgnoreCase("Y");
    }
}
