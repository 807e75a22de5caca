/*
 * Drops the source-database tables named in a data set's sqls.txt, which Create does before
 * rebuilding them. getTables collects table names into the shared tables list in file order. main
 * walks that list backwards, removing the foreign keys each table owns, deleting its rows and
 * dropping it.
 */
package SolraRix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import utils.MyConnection;

public class Erase {
    /**
     * Filled by getTables and read by main; it is static and only appended to.
     */
    static Vector<String> tables = new Vector<String>();

    /**
     * Reads path/sqls.txt to its end; a blank line only restarts the inner loop. A line containing
     * create table and ( yields the text between its first 12 characters and the (, e.g. create
     * table Sites ( gives Sites. An &G line yields its second word, e.g. Links from &G3 Links
     * Sites SiteID.
     */
    private static void getTables(String path) throws Exception {
        BufferedReader inB = new BufferedReader(new FileReader(path + "/sqls.txt"));
        int quit = 0;
        while (quit == 0) {
            while (true) {
                String line = inB.readLine();
                if(line == null) {
                    quit = 1;
                    break;
                }
                if (line.trim().length() > 0) {
                    if (line.charAt(0) != '#') {
                        if (line.toLowerCase().indexOf("create table") != -1 && line.indexOf("(") != -1) {
                            tables.addElement(line.substring("create table".length(), line.indexOf("(")).trim());
                        } else if (line.indexOf("&G") != -1) {
                            tables.addElement(line.trim().substring(line.trim().indexOf(" "),line.trim().indexOf(" ",line.indexOf(" ")+1)).trim());
                        }
                    }
                } else {
                    break;
                }

            }

        }
        inB.close();

    }

    public static void main(String[] args) {
        try {
            System.out.println("Erase ... ");
            String databaseName = (args[0]);
            String path = (args[1]);
            System.out.println("Dataset: " + databaseName);
            System.out.println("Path: " + path);
            Connection connection = MyConnection.connect(databaseName + "_resources/" + "SourceDatabase");
            getTables(path);
            // Walking backwards drops tables created later, which may reference earlier ones,
            // first.
            for (int i = tables.size() - 1; i >= 0; i--) {
                String tableName = tables.elementAt(i);
                System.out.println("Erasing: " + tableName);
                // Lists the foreign-key constraints (xtype F) owned by this user table (xtype U)
                // in the SQL Server sysobjects catalog, so each can be dropped before the table.
                // Errors in this step are ignored.
                String query = "select S1.name, S2.name " +
                        "  from sysobjects S1, sysobjects S2 " +
                        " where S2.xtype = 'F' " +
                        "   and S1.xtype = 'U' " +
                        "   and S1.name = '" + tableName + "' " +
                        "   and S2.parent_obj = S1.id";
                Statement statement = connection.createStatement();
                // A second statement runs the alter table so the open result set on the first is
                // not closed.
                Statement statement2 = connection.createStatement();
                try {
                    ResultSet resultSet = statement.executeQuery(query);
                    while (resultSet.next()) {
                        statement2.execute("alter table " + resultSet.getString(1) + " drop constraint " + resultSet.getString(2));
                    }
                } catch (Exception e) {
                }
                try {
                    statement.execute("delete from " + tableName);
                } catch (Exception e) {
                    System.out.println(e);
                }
                try {
                    statement.execute("drop table " + tableName );
                } catch (Exception e) {
                    System.out.println(e);
                }
                statement.close();
                statement2.close();
            }
            connection.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
