/*
 * Builds the query database for a data set from the query subfolder of the given directory, with
 * its own loader. main drops the tables through EraseQuery, then runs each blank-line-separated
 * statement of query/sqls.txt. Each statement is a create table, a create index, an &G-generated
 * table, or a load directive for loadTable. Any failing statement ends the run.
 */
package SolraRix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import utils.DataStructures;
import utils.MyConnection;

public class CreateQuery {
    private static void loadTable(java.sql.Connection conn, String tableName,
                                  String inFileName, String types) throws Exception {
        BufferedReader inB = new BufferedReader(new FileReader(inFileName));
        String line = "";
        int row = 0;
        java.sql.Statement stmt = conn.createStatement();
        line = inB.readLine();
        while(line != null && line.trim().length() != 0) {
            // StringTokenizer skips empty fields, so a,,b yields two tokens, each matched to the
            // code at its own position. A line with more tokens than codes makes charAt throw.
            StringTokenizer st = new StringTokenizer(line, ",");
            int numTokens = st.countTokens();
            // Only a # in the first column skips the line.
            if (line.charAt(0) != '#') {
                String query = "insert into " + tableName + " values (";
                for (int i = 0; i < numTokens; i++) {
                    String column = st.nextToken().trim();
                    char type = types.charAt(i);
                    switch (type) {
                        case 'D': {
                            query += (column);
                            break;
                        }
                        case 'I': {
                            query += (column);
                            break;
                        }
                        case 'S': {
                            // Single quotes become spaces so they cannot close the SQL literal;
                            // unlike Create's loader, NULL is quoted too.
                            query += ("'" + column.replace('\'', ' ') + "'");
                            break;
                        }
                    }
                    // Separators follow the token count, not the type codes, so a field with an
                    // unknown code still gets its comma.
                    if (i < numTokens - 1)
                        query += (", ");
                }
                query += (")");
                System.out.println(query);
                stmt.executeUpdate(query);
            }
            line = inB.readLine();
        }
        inB.close();
        stmt.close();

    }

    /**
     * Returns a bare root: homePath plus a backslash when the second argument is home, otherwise
     * schoolPath plus a slash. args[0] never enters the path, and with no arguments or a lone -?
     * the plain schoolPath comes back.
     */
    public static String makeQueryPath(String cl, String[] args, boolean queryPath) {
        String path = Create.schoolPath;
        if (args.length > 0) {
            if (args.length > 1) {
                if (args[1].equalsIgnoreCase("home"))
                    path = Create.homePath + "\\";
                else {
                    path = Create.schoolPath + "/";
                }
            } else if (!args[0].equals("-?")) {
                path = Create.schoolPath + "/";
            }
        }
        return(path);
    }

    /**
     * args[0] is the database name and args[1] the data directory; the script and data files come
     * from its query subfolder.
     */
    public static void main(String[] args) {
        try {
            String databaseName = (args[0]);
            String path = (args[1]);
            String queryPath = path + "/query";
            System.out.println("Dataset " + databaseName);
            System.out.println("Path " + path);
            System.out.println("Query path " + queryPath);
            // EraseQuery gets the same arguments and reads the same query/sqls.txt, so its tables
            // are dropped before this script recreates them.
            EraseQuery.main(args);
//-----------------------------------------------------------------------------
// Open the connection
//-----------------------------------------------------------------------------

            java.sql.Connection conn =
                    MyConnection.connect(databaseName + "_resources/" + "QueryDatabase");

//-----------------------------------------------------------------------------
// Create a Statement for executing queries
//-----------------------------------------------------------------------------
            java.sql.Statement stmt = conn.createStatement();

//-----------------------------------------------------------------------------
// read sqls.txt
//-----------------------------------------------------------------------------
            BufferedReader inB = new BufferedReader(new FileReader(queryPath + "/sqls.txt"));
            System.out.println("Using sqls.txt at :" + queryPath);

//-----------------------------------------------------------------------------
// process sqls.txt
//-----------------------------------------------------------------------------
            int quit = 0;
            // Statements are collected as in Create: non-blank lines are joined until a blank line
            // or end of file, with only first-column # lines skipped.
            while (quit == 0) {
                String query = "";

                // read a non-comment query from file
                while (true) {
                    String line = inB.readLine();
                    if(line == null) {
                        quit = 1;
                        break;
                    }
                    if (line.trim().length() > 0) {
                        if (line.charAt(0) !='#') {
                            query += " " + line;
                        }
                    } else {
                        break;
                    }

                }

                // process it
                if (query.trim().length() > 0) {
                    try {
                        // Matching is case-sensitive on the untrimmed text. A failing create table
                        // or create index ends the run, unlike in Create.
                        if (query.indexOf("create table") != -1) { // create table query
                            System.out.println("EXECUTING:");
                            System.out.println(query);
                            stmt.execute(query);
                            System.out.println();
                        }  else if (query.indexOf("create index") != -1) { // create index query
                            System.out.println("EXECUTING:");
                            System.out.println(query);
                            stmt.execute(query);
                            System.out.println();
                        } else if (query.indexOf("&G") != -1) { // generated table query
                            int idx1 = query.trim().indexOf(" ")+1;
                            int p = Integer.parseInt(query.trim().substring(2,idx1-1));
                            String t1 = query.trim().substring(idx1, query.trim().indexOf(" ", idx1));
                            String rest = query.trim().substring(query.trim().indexOf(" ", idx1),query.trim().length());
                            String t2 = rest.trim().substring(0,rest.trim().indexOf(" "));
                            String m2 = rest.trim().substring(rest.trim().indexOf(" "),rest.trim().length());
                            System.out.println("GENERATING + EXECUTING:");
                            String q1 = "create table " + t1 + " (";
                            q1 +=  DataStructures.selections[p][2] + "\tchar(10), ";
                            q1 += m2 + "\tchar(5), ";
                            q1 += "Hypothesis\tchar(1), ";
                            q1 += "foreign key (" + DataStructures.selections[p][2] + ") references " + DataStructures.selections[p][1] + " (" + DataStructures.selections[p][2] + "), ";
                            q1 += "foreign key (" + m2 + ") references " + t2 + " (" + m2 + ") ";
                            q1 += ")";
                            System.out.println(q1);
                            stmt.execute(q1);
                            System.out.println();
                        } else {    // load table query
                            String dataTable = query.trim().substring(0,query.trim().indexOf(" "));
                            String temp = query.trim().substring(query.trim().indexOf(" "),query.trim().length());
                            String dataFileName = temp.trim().substring(0,temp.trim().indexOf(" "));
                            String types = temp.trim().substring(temp.trim().indexOf(" "),temp.trim().length());
                            try {
                                loadTable(conn, dataTable.trim(), queryPath + "/" + dataFileName.trim(),
                                        types.trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.exit(0);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(query);
                        System.out.println(e);
                        conn.close();
                        System.exit(0);
                    }
                }
            }

            inB.close();
            conn.close();
        } catch (Exception e) {
            System.out.println(e);
        }

    }
}
