/*
 * Drops the query-database tables for a data set, as CreateQuery's first step. main first drops
 * six fixed tables, each in its own try so that a missing one only prints an error. It then takes
 * table names from query/sqls.txt through getTables and drops them in reverse order, after
 * removing the foreign keys they own.
 */
package SolraRix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import utils.MyConnection;

public class EraseQuery {
    /**
     * Names gathered by getTables for main; static and only appended to.
     */
    static Vector<String> tables = new Vector<String>();

    /**
     * Same reader as Erase.getTables: create table lines give the name before the (, and &G lines
     * give their second word. A blank line only restarts the inner loop until end of file.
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
            String databaseName = (args[0]);
            String path = (args[1]);
            String queryPath = path + "/query";
            System.out.println("Dataset " + databaseName);
            System.out.println("Path " + path);
            System.out.println("Query path " + queryPath);
            Connection connection = MyConnection.connect(databaseName + "_resources/" + "QueryDatabase");
            // Both statements serve every drop below and stay open until the connection closes.
            Statement statement = connection.createStatement();
            Statement statement2 = connection.createStatement();
            // getTables gets the query folder, the same place CreateQuery reads its script from.
            getTables(queryPath);
            try {
                statement.execute("drop table DECIMALS;");
            } catch (Exception e) {
                System.out.println(e);
            }
            try {
                statement.execute("drop table INTEGERS;");
            } catch (Exception e) {
                System.out.println(e);
            }
            try {
                statement.execute("drop table ENTITIES;");
            } catch (Exception e) {
                System.out.println(e);
            }
            try {
                statement.execute("drop table TEXTS;");
            } catch (Exception e) {
                System.out.println(e);
            }
            try {
                statement.execute("drop table PHOTOS;");
            } catch (Exception e) {
                System.out.println(e);
            }
            try {
                statement.execute("drop table QTVR;");
            } catch (Exception e) {
                System.out.println(e);
            }
            // Reverse order drops tables created later, which may reference earlier ones, first;
            // unlike Erase, rows are not deleted before the drop.
            for (int i = tables.size() - 1; i >= 0; i--) {
                String tableName = tables.elementAt(i);
                System.out.println("Erasing: " + tableName);
                // Finds foreign-key constraints (xtype F) whose parent is this user table (xtype
                // U) in the sysobjects catalog; any error in this step is silently skipped.
                String query = "select S1.name, S2.name " +
                        "  from sysobjects S1, sysobjects S2 " +
                        " where S2.xtype = 'F' " +
                        "   and S1.xtype = 'U' " +
                        "   and S1.name = '" + tableName + "' " +
                        "   and S2.parent_obj = S1.id";
                try {
                    ResultSet resultSet = statement.executeQuery(query);
                    while (resultSet.next()) {
                        String dropConstraint = "alter table " + resultSet.getString(1) + " drop constraint " + resultSet.getString(2);
                        System.out.println("Executing " + dropConstraint);
                        // statement2 carries the alter table because running it on statement would
                        // close the result set being read.
                        statement2.execute(dropConstraint);
                    }
                } catch (Exception e) {
                }
                try {
                    System.out.println("drop table " + tableName );
                    statement.execute("drop table " + tableName );
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            connection.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
