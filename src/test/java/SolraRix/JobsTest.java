/*
 * Runs the programs' main methods on the example data set and checks, through JDBC, the rows they
 * leave behind. select opens a new connection for each call, from the properties files under
 * example_resources, and returns trimmed strings. tableCount and row build on it for the
 * assertions. Tests that run Transfer first call createBoth, so Create and CreateQuery have run in
 * that order beforehand.
 */
package SolraRix;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import utils.MyConnection;

/** Runs the programs on the example data set and reads back what lands in its databases. */
public class JobsTest {
    /**
     * Passed as args to every create and erase program; the first element names the data set
     * folder, as makePathPicksTheDataSetFolder shows for makePath.
     */
    static final String[] EXAMPLE = {"example", "example"};

    /** The rows of a parameterised select on "SourceDatabase" or "QueryDatabase", trimmed. */
    static List<List<String>> select(String database, String sql, String... params) throws Exception {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Both the connection and the statement close when the try block ends, so each select
        // stands alone.
        try (Connection conn = MyConnection.connect("example_resources/" + database);
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, so params[i] binds to index i + 1; every value
            // is bound as a string.
            for (int i = 0; i < params.length; i++)
                stmt.setString(i + 1, params[i]);
            // Closing the statement also closes this result set, so it needs no resource slot of
            // its own.
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                // Column indexes also start at 1; SQL NULL stays null rather than becoming text,
                // so O002's missing Description is expected as null.
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                    row.add(rs.getString(c) == null ? null : rs.getString(c).trim());
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * count(*) comes back as the first cell of the first row; 0 means no table of that name
     * exists.
     */
    static int tableCount(String database, String table) throws Exception {
        return Integer.parseInt(select(database,
                "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?", table).get(0).get(0));
    }

    /**
     * Arrays.asList and ArrayList compare equal element by element, so expected rows match
     * select's rows.
     */
    static List<String> row(String... values) {
        return Arrays.asList(values);
    }

    /**
     * CreateQuery runs after Create, matching the order the transfer tests rely on.
     */
    static void createBoth() {
        Create.main(EXAMPLE);
        CreateQuery.main(EXAMPLE);
    }

    @Test
    public void createBuildsAndLoadsTheSourceDatabase() throws Exception {
        Create.main(EXAMPLE);
        // objects.csv: a comment line, a quoted comma, NULL, a single quote, blanks before a comma
        // and at a line's end, and no final line break.
        assertEquals(Arrays.asList(
                row("O001", "LAMP", "8.5", "40", "Oil lamp, spout broken"),
                row("O002", "POT", "12.25", "310", null),
                row("O003", "COIN", "1.8", "3", "Emperor s head")),
                select("SourceDatabase", "select ObjectID, KindID, Length, Weight, Description from OBJECTS order by 1"));
        // select * here returns all three columns of the one matching row.
        assertEquals(Arrays.asList(row("O003", "BRONZ", "Y")), select("SourceDatabase",
                "select * from OBJECT_MATERIALS where MaterialID = ?", "BRONZ"));
        assertEquals(Arrays.asList(row("Roman")), select("SourceDatabase",
                "select PeriodName from PERIODS where PeriodID = ?", "ROM"));
    }

    @Test
    public void eraseDropsTheSourceTables() throws Exception {
        Create.main(EXAMPLE);
        Erase.main(EXAMPLE);
        // Both counts are checked after Erase, so a table that is still present after Erase fails
        // the test.
        assertEquals(0, tableCount("SourceDatabase", "OBJECT_MATERIALS"));
        assertEquals(0, tableCount("SourceDatabase", "KINDS"));
    }

    @Test
    public void createQueryBuildsAndLoadsTheQueryDatabase() throws Exception {
        CreateQuery.main(EXAMPLE);
        // TypeIsChar N is what Type reads as false, meaning DECIMALS values are not quoted.
        assertEquals(Arrays.asList(row("DECIMALS", "float", "N")), select("QueryDatabase",
                "select TypeTable, TypeType, TypeIsChar from DEF_TYPES where TypeChar = ?", "D"));
        assertEquals(Arrays.asList(row("SYNONYMS")), select("QueryDatabase",
                "select TABLE_NAME from INFORMATION_SCHEMA.INDEXES where INDEX_NAME = ?", "SYNONYMIDX"));
    }

    @Test
    public void eraseQueryDropsTheValueAndListedTables() throws Exception {
        // Transfer runs before EraseQuery so that value tables such as TEXTS and RELATIONS are
        // filled before they are dropped.
        createBoth();
        Transfer.main(new String[] {"example"});
        EraseQuery.main(EXAMPLE);
        assertEquals(0, tableCount("QueryDatabase", "TEXTS"));
        assertEquals(0, tableCount("QueryDatabase", "RELATIONS"));
    }

    @Test
    public void transferFillsTheQueryDatabase() throws Exception {
        createBoth();
        Transfer.main(new String[] {"example"});
        // O002 passes the implicit flag's in list and the materials' Hypothesis condition; O003 neither.
        assertEquals(Arrays.asList(row("O002", "FLAG0", "CERAM"), row("O002", "KIND0", "POT"),
                row("O002", "MATL0", "CLAY"), row("O002", "PERD0", "Ptolemaic"),
                row("O003", "KIND0", "COIN"), row("O003", "PERD0", "Roman")),
                select("QueryDatabase", "select * from ER where EntityID1 <> ? order by 1, 2", "O001"));
        assertEquals(Arrays.asList(row("LENG0", "12.25"), row("WIDT0", "10.0")), select("QueryDatabase",
                "select RelationID, value from DECIMALS where EntityID = ? order by 1", "O002"));
        assertEquals(Arrays.asList(row("Oil lamp, spout broken")), select("QueryDatabase",
                "select value from TEXTS where EntityID = ?", "O001"));
        assertEquals(Arrays.asList(row("O001"), row("O002"), row("O003")), select("QueryDatabase",
                "select value from ENTITIES where RelationID = ? order by 1", "ENTID"));
        // Concept ids are looked up rather than written as literals, and the two ids are then
        // compared in QUERY, ATTRIBUTES and PRESENTATIONS.
        String lamp = select("QueryDatabase", "select ConceptID from QUERY_CONCEPTS where RelationID = ? " +
                "and EntityID = ?", "KIND0", "LAMP").get(0).get(0);
        String coin = select("QueryDatabase", "select ConceptID from QUERY_CONCEPTS where RelationID = ? " +
                "and EntityID = ?", "KIND0", "COIN").get(0).get(0);
        // "0000000000" is formatConceptID(0), zero padded to width 10.
        assertEquals(Arrays.asList(row("0000000000", lamp)), select("QueryDatabase",
                "select FromConceptID, ToConceptID from QUERY where QueryID = ?", "Q001"));
        assertEquals(Arrays.asList(row(coin)), select("QueryDatabase",
                "select ConceptID from ATTRIBUTES where AttributeID = ?", "WGHT0"));
        assertEquals(Arrays.asList(row(coin)), select("QueryDatabase",
                "select ConceptID from PRESENTATIONS where PresentID = ?", "P1"));
    }

    @Test
    public void transferWithPJoinsTheEntityTableToThePropertyTable() throws Exception {
        createBoth();
        // With -p, ER holds the period codes ROM and PTOL, where the run without it holds Roman
        // and Ptolemaic.
        Transfer.main(new String[] {"example", "-p"});
        assertEquals(Arrays.asList(row("O001", "PERD0", "ROM"), row("O002", "PERD0", "PTOL"),
                row("O003", "PERD0", "ROM")), select("QueryDatabase", "select * from ER order by 1"));
    }

    @Test
    public void makePathPicksTheDataSetFolder() {
        // With no arguments the path is the bare school base. One argument appends "ds/". With the
        // query flag, a second argument of "school" gives ds/query/, and "HOME" switches to the
        // home base with backslash separators.
        assertEquals(Create.schoolPath, Create.makePath("Create", new String[0], false));
        assertEquals(Create.schoolPath + "ds/", Create.makePath("Create", new String[] {"ds"}, false));
        assertEquals(Create.schoolPath + "ds/query/",
                Create.makePath("Create", new String[] {"ds", "school"}, true));
        assertEquals(Create.homePath + "ds\\query\\",
                Create.makePath("Create", new String[] {"ds", "HOME"}, true));
    }

    @Test
    public void makeQueryPathPicksTheBaseFolder() {
        // "-?" yields the bare base; a data set name yields the base plus one separator, with no
        // name in it.
        assertEquals(Create.schoolPath, CreateQuery.makeQueryPath("CreateQuery", new String[] {"-?"}, true));
        assertEquals(Create.schoolPath + "/", CreateQuery.makeQueryPath("CreateQuery", new String[] {"ds"}, true));
        assertEquals(Create.homePath + "\\",
                CreateQuery.makeQueryPath("CreateQuery", new String[] {"ds", "home"}, true));
    }
}
