/*
 * Builds the source database for a data set from a script. main drops the script's tables through
 * Erase, then reads sqls.txt as statements separated by blank lines. Each statement is run as SQL,
 * expanded from an &G directive into a create table with two foreign keys, or handed to loadTable,
 * which turns each comma-separated line of a data file into one insert. Any failure except in a
 * create table ends the run.
 */
package SolraRix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StreamTokenizer;

import utils.DataStructures;
import utils.MyConnection;

public class Create {
    /**
     * Windows root picked by makePath when the second argument is home.
     */
    static String homePath = "C:\\Research\\Amheida\\Amheida\\data\\";
    static String schoolPath = "/home/researcher/Amheida/data/";

    private static void loadTable(java.sql.Connection conn, String tableName,
                                  String inFileName, String types) throws Exception {
        BufferedReader inB = new BufferedReader(new FileReader(inFileName));
        StreamTokenizer inST = new StreamTokenizer(inB);
        inST.eolIsSignificant(true);
        // Digits, minus and period lose their number meaning here, so once the next line makes
        // them word characters, numeric fields arrive as text in sval. As number tokens their sval
        // would be null and the parse calls below would fail.
        inST.ordinaryChars('0', '9');
        inST.ordinaryChars('-', '-');
        inST.ordinaryChars('.', '.');
        inST.wordChars(' ', Integer.MAX_VALUE);
        // Comma is the only field separator and spaces stay inside fields; a double-quoted field
        // arrives with ttype '"'.
        inST.whitespaceChars(',', ',');
        inST.commentChar('#');
        inST.quoteChar('\"');
        int row = 0;
        int col = 0;
        java.sql.Statement stmt = conn.createStatement();
        char type;
        String query = "insert into " + tableName + " values (";
        do {
            inST.nextToken();
            if (inST.ttype == StreamTokenizer.TT_EOL) {
                query += ")";
                // A blank or comment-only line leaves col at 0, so no empty insert runs.
                if (col > 0) {
                    System.out.println(query);
                    stmt.executeUpdate(query);
                }
                row++;
                col = 0;
                query = "insert into " + tableName + " values (";
            } else {
                // Fields past the last type code are skipped, which also keeps charAt in range.
                if (col < types.length() && (inST.ttype == StreamTokenizer.TT_NUMBER ||
                        inST.ttype == StreamTokenizer.TT_WORD ||
                        inST.ttype == '\"'))
                    {
                    System.out.print(".");
                    col++;
                    type = types.charAt(col-1);
                    switch (type) {
                        case 'D' : {
                            query += (Double.parseDouble(inST.sval));
                            break;
                        }
                        case 'I' : {
                            query += (Integer.parseInt(inST.sval.trim()));
                            break;
                        }
                        case 'S' : {
                            // Single quotes become spaces so they cannot close the SQL literal; a
                            // field reading NULL goes in unquoted, as SQL NULL.
                            String noQuotes = inST.sval.replace('\'',' ');
                            if (inST.sval.trim().compareTo("NULL") == 0)
                                query += (inST.sval);
                            else
                                query += ("'" + noQuotes.trim() + "'");
                            break;
                        }
                        default :
                            break;
                    }
                }
            }
            // Adds a separator after each field except the last type position, so three codes give
            // (a, b, c.
            if (col > 0 && col < types.length())
                query += (", ");
        } while (inST.ttype != StreamTokenizer.TT_EOF);
        // Inserts a last row that has no trailing line break.
        if (col > 0) {
            query += ")";
            System.out.println(query);
            stmt.executeUpdate(query);
        }
        System.out.println(row);
        inB.close();
        stmt.close();
    }

    /**
     * Builds a data directory: home as the second argument picks homePath with backslashes,
     * otherwise schoolPath with slashes, and queryPath adds a query folder. Example: args set1
     * with queryPath true gives schoolPath plus set1/query/. No arguments return the bare
     * schoolPath; a lone -? prints usage and exits.
     */
    public static String makePath(String cl, String[] args, boolean queryPath) {
        String path = Create.schoolPath;
        System.out.println(cl + " ... ");
        if (args.length > 0) {
            if (args.length > 1) {
                if (args[1].equalsIgnoreCase("home"))
                    path = homePath + args[0] + (queryPath ? "\\query\\" : "\\");
                else {
                    path = schoolPath + args[0] + (queryPath ? "/query/" : "/");
                }
            } else if (!args[0].equals("-?")) {
                path = schoolPath + args[0] + (queryPath ? "/query/" : "/");
            }
            else {
                System.out.println("Usage: java " + cl + " [<data_set>] [home]");
                System.exit(0);
            }
        }
        return(path);
    }

    /**
     * args[0] is the database name and args[1] the directory holding sqls.txt and the data files.
     */
    public static void main(String[] args) {
        try {
            String databaseName = (args[0]);
            String path = (args[1]);
            System.out.println("Dataset: " + databaseName);
            System.out.println("Data Path: " + path);
            // Erase reads the same sqls.txt, so the tables the script declares are dropped before
            // it recreates them.
            Erase.main(args);
//-----------------------------------------------------------------------------
// Open the connection
//-----------------------------------------------------------------------------

            java.sql.Connection conn =
                    MyConnection.connect(databaseName + "_resources/" + "SourceDatabase");

//-----------------------------------------------------------------------------
// Create a Statement for executing queries
//-----------------------------------------------------------------------------
            java.sql.Statement stmt = conn.createStatement();

//-----------------------------------------------------------------------------
// read sqls.txt
//-----------------------------------------------------------------------------
            BufferedReader inB = new BufferedReader(new FileReader(path + "/sqls.txt"));

//-----------------------------------------------------------------------------
// process sqls.txt
//-----------------------------------------------------------------------------
            int quit = 0;
            // Each pass joins non-blank lines into one statement until a blank line or end of
            // file. End of file sets quit but still lets the last statement run.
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
                        // Only a # in the first column marks a comment.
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
                        // Checks are case-sensitive and run in this order, so a create containing
                        // insert runs as a create; a failing create is printed and skipped.
                        if (query.trim().indexOf("create table") != -1) { // create table query
                            System.out.println("EXECUTING:");
                            System.out.println(query);
                            try {
                                stmt.execute(query);
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                            System.out.println();
                        } else if (query.trim().indexOf("insert") != -1) { // insert query
                            System.out.println("INSERTING:");
                            System.out.println(query);
                            stmt.execute(query);
                            System.out.println();
                        } else if (query.trim().indexOf("&G") != -1) { // generated table query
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
                                loadTable(conn, dataTable.trim(), path + "/" + dataFileName.trim(),
                                        types.trim());
                            } catch (Exception e) {
                                System.out.println(query);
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
