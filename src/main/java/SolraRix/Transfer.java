/*
 * Builds the query database's concept and value tables from definition tables, and reads raw data
 * from a second source database found under the same path prefix. A single main method runs fixed
 * stages in order: typed value tables from DEF_TYPES, base relations and the root concept,
 * properties with their synonyms and concept tree, entity-relation pairs into ER, multi-field
 * values from DEF_CONTINUOUS, then shortcuts, presentations, icons and finally ENTITIES. Later
 * stages find concepts created by earlier ones through ATTRIBUTES and QUERY_CONCEPTS, so the order
 * matters. The counter propIndex holds the next free concept number and is shared by all stages.
 */
package SolraRix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;

import utils.MyConnection;
import utils.Type;
import utils.Utility;

public class Transfer {

	/**
	 * Replaces every apostrophe with a backtick so the value can be spliced inside single quotes
	 * in SQL text, for example it's becomes it`s; a string without apostrophes is returned as is.
	 */
	static String fixQuotes(String value) {
		int apostropheIndex = value.indexOf("'");

		if (apostropheIndex != -1) {
			String newValue = value.replace("'", "`");
			return newValue;
		}

		return value;
	}

	public static void main (String[] argv) {
		Connection database = null, database2 = null;
		String query;
		int propIndex = 0;
		ResultSet rset, dbSet, rset1;

		try {
			// argv[0] is a path prefix, and both databases are opened under its _resources folder,
			// so a prefix of data gives data_resources/QueryDatabase.
			String localPath = argv[0];
	        database = MyConnection.connect(localPath + "_resources/" + "QueryDatabase");
	        database2 = MyConnection.connect(localPath + "_resources/" + "SourceDatabase");

	        // select walks the outer definition tables while select1, select4 and write1 run
	        // nested queries and writes on the same connection, because re-executing a statement
	        // closes the result set it last returned; select3 reads the source database.
	        Statement select = database.createStatement();
	        Statement select1 = database.createStatement();
	        Statement write1 = database.createStatement();
	        Statement select3 = database2.createStatement();
	        // Passing -p as the second argument makes the ER extraction below join the entity
	        // table with the property table.
	        boolean transectCompatibilityMode = false;
	        if (argv.length > 1) {
		        if (argv[1].equalsIgnoreCase("-p")) {
		        	transectCompatibilityMode = true;
		        }
	        }

        // Maps each type character to its value table and to whether its values need quoting; the
        // DEF_CONTINUOUS stage reads it.
        Hashtable<String,Type> types = new Hashtable<String,Type>();

		// DEF_TYPES
		query =  "select TypeChar, TypeTable, TypeType, TypeIsChar from DEF_TYPES";
		System.out.println(query);

        dbSet = select.executeQuery(query);
        Statement select4 = database.createStatement();
		while (dbSet.next()) {
			types.put(dbSet.getString(1).trim(),
					new Type(dbSet.getString(2).trim(),dbSet.getString(4).trim()));


			// Dropping first lets the tool be rerun; on a first run the drop fails, its trace is
			// printed, and the create still goes ahead.
			try {
				// Drop table if exists
				query = "drop table " + dbSet.getString(2).trim();
				select4.execute(query);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// Every value table has the same layout, and only the value column type comes from
			// TypeType; the key allows one value per relation, entity and property slot.
			query =  "create table " + dbSet.getString(2).trim() + " ( " +
				"RelationID char(5)	not null, " +
				"EntityID varchar(10) not null, " +
				"PropertyID varchar(10) not null, " +
				"value " + dbSet.getString(3).trim() + ", " +
				"primary key (RelationID, EntityID, PropertyID), " +
				"foreign key (RelationID) references RELATIONS(RelationID))";
			System.out.println(query);
			select4.execute(query);


			String index = null;
			// Type T gets no index; every other type is indexed on entity, relation and value, and
			// the index is named by its type character followed by IDX.
			if (dbSet.getString(1).trim().compareTo("T") != 0)
				index =  "CREATE INDEX " + dbSet.getString(1).trim() + "IDX ON " + dbSet.getString(2).trim() + " (EntityID, RelationID, value)";
			if (index != null) {
				System.out.println(index);
				select4.execute(index);
			}
		}

		// HAS-ATTRIBUTE concept
		query =  "insert into RELATIONS (RelationID, RelationType, RelationName, Units, DisplayGroup, Hidden, Cardinality, InverseID) "+
			 " values ('" + "H0000', '*', 'has-attribute', '#', '0', '#', 's', 'H0000')";
		// Both base relations are their own inverse; insert errors, such as a row already present,
		// are ignored.
		try {
			write1.execute(query);
		}
		catch(Exception e) {
		}

		query =  "insert into RELATIONS (RelationID, RelationType, RelationName, Units, DisplayGroup, Hidden, Cardinality, InverseID) "+
			 " values ('" + "ENTID', 'E', 'entityID', '#', '0', '#', 's', 'ENTID')";
		try {
			write1.execute(query);
		}
		catch(Exception e) {
		}

		// Concept 0 becomes the root: one HIERARCHY row with a null concept, then one that links
		// concept 0 to a null parent. It carries only the ENTID attribute, and propIndex moves to
		// 1 so new concepts are numbered after it.
		query =  "insert into HIERARCHY values ('" + Utility.formatUserID(0L) + "', 'null', '" + Utility.formatUserID(0L) + "', 'null')";
		write1.execute(query);
		query =  "insert into HIERARCHY values ('" + Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex).trim() + "', '" + Utility.formatUserID(0L) + "', 'null')";
		write1.execute(query);
		query = "insert into ATTRIBUTES values ('" + Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex).trim() + "', 'ENTID')";
		try {
			write1.execute(query);
		}
		catch(Exception e) {
		}
		propIndex++;



		// DEF_PROPERTIES
		query = "select PropertyName, PropertyTable, PropertyID, PropertyNameField, PropertyIDField, " +
				"EntitypropertyTable, RelationID, RelationName, EntityIDField," +
				" PrevPropertyIDField, PropertyHRelation, HParentID, SQLCondition, DisplayGroup, Hidden from DEF_PROPERTIES";
		// Columns used below by position: 2 table, 3 ID field, 4 name field, 5 ID field in the
		// entity table, 6 entity table, 7 relation ID, 8 relation name, 9 entity ID field, 12
		// HParentID, 13 condition, 14 display group, 15 hidden.
		rset = select.executeQuery(query);

		while (rset.next()) {


			// define the concept
			write1.close();
			// Each property gets a fresh write statement; the RELATIONS insert fails when the
			// relation ID already exists, and that only prints a warning.
			write1= database.createStatement();
			try {
				query = "insert into RELATIONS (RelationID, RelationType, RelationName, Units, DisplayGroup, Hidden) values ('" +
						rset.getString(7).trim() + "', '*', '" + rset.getString(8).trim() + "', '" + "#" + "', '" + rset.getString(14).trim() + "', '" + rset.getString(15)+ "')";
				write1.execute(query);
			}
			catch(Exception e) {
				System.out.println("Warning: " + rset.getString(7).trim() + " redefined.");
			}

			// insert the synonyms
			if (!rset.getString(4).trim().equalsIgnoreCase("null")) {

				int parentReducedCombination = 0;
				if (!(rset.getString(10).trim().equalsIgnoreCase("#"))) {
				}

				// read the values to be inserted
				String query2 = "";

				char firstCharacterOfTable = rset.getString(2).trim().charAt(0);
				// A table name starting with ? marks an implicit property, whose values are read
				// from DEF_IMPLICIT in the query database instead of from a source table.
				if (firstCharacterOfTable == '?') {
					query2 = "select AttributeID, AttributeName from  DEF_IMPLICIT where ImplicitTable = '" +
							rset.getString(2).trim() + "' and " +
							"AttributeID='" + rset.getString(5).trim() + "'";

				} else {
					query2 = "select " + rset.getString(3).trim() + ", " +
						rset.getString(4).trim() + " " +
						"from " +
						rset.getString(2).trim();
				}

				// HParentID is either a relation ID or "relationID=entityID"
				String c =  rset.getString(12).trim();
				// HParentID is split at its first =, so H0000=ABC gives IDType H0000 and IDValue
				// ABC; without =, IDType is the whole text and IDValue stays null.
				int eq = c.indexOf("=");
				String IDType = rset.getString(12).trim();
				String IDValue = null;
				if (eq != -1) {
					IDType = rset.getString(12).trim().substring(0, eq);
					IDValue = rset.getString(12).trim().substring(eq+1, rset.getString(12).trim().length());
				}
				String nodeID = null;
				String query1 ;
				// A parent under has-attribute is found through ATTRIBUTES by attribute ID, and
				// any other parent through QUERY_CONCEPTS by relation and entity; the first row,
				// the lowest ConceptID, is taken.
				if (IDType.equalsIgnoreCase("H0000"))	{
					query1 = "select ConceptID from ATTRIBUTES where AttributeID = '" +
						IDValue + "' " +
					"order by 1 asc";
				}
				else {
					query1 = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
						IDType + "' and " +
					  "EntityID = '" + IDValue + "' " +
					  "order by 1 asc";
				}



				ResultSet concepts = select4.executeQuery(query1);
				if (concepts.next()) nodeID = concepts.getString(1).trim();
				// A missing parent is only reported, and processing goes on with nodeID null.
				if (nodeID==null) System.out.println("3 nodeID==null " + IDType + " " + IDValue + " " + rset.getString(7).trim());


				firstCharacterOfTable = rset.getString(2).trim().charAt(0);
				// For an implicit property, an existing concept that already carries this relation
				// as an attribute is reused. Otherwise a new concept numbered propIndex is created
				// under the parent with the relation and ENTID attributes, and it becomes nodeID,
				// the parent for the value concepts below.
				if (firstCharacterOfTable == '?') {
					query1 = "select ConceptID from ATTRIBUTES where AttributeID = '" +
						rset.getString(7).trim() + "'";
					ResultSet concepts2 = database.createStatement().executeQuery(query1);
					if (concepts2.next()) nodeID = concepts2.getString(1);
					else {
						// Insert ATTRIBUTE
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex) + "', '" + rset.getString(7).trim() + "')";
						try {
							write1.execute(query);
						}
						catch(Exception e) {
						}
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex) + "', 'ENTID')";
						try {
							write1.execute(query);
						}
						catch(Exception e) {
						}

						// Insert HIERARCHY
						query = "insert into HIERARCHY values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex) + "', '" + Utility.formatUserID(0L) + "', '" + nodeID + "')";
						try {
							write1.execute(query);
						}
						catch(Exception e) {
						}

						nodeID = Utility.formatConceptID(propIndex);
						propIndex++;
					}
					// Closing the statement that was created just for this lookup also closes
					// concepts2.
					concepts2.getStatement().close();
				}
				else {
					// For an ordinary property, the relation and ENTID attributes go onto the
					// parent concept itself.
					query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', '" + rset.getString(7).trim() + "')";
					try {
						write1.execute(query);
					}
					catch(Exception e) {
					}
					query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', 'ENTID')";
					try {
						write1.execute(query);
					}
					catch(Exception e) {
					}
				}

				try {
					// Registers the wildcard entity 00000 named ANY for this relation; value rows
					// with ID 00000 are skipped below, so they are not inserted a second time.
					query =  "insert into SYNONYMS values ('" + rset.getString(7).trim() + "', '00000', 'ANY')";
					write1.execute(query);
				}
				catch(Exception e) {
				}

				// Implicit rows are read through select1 and not select, because executing on
				// select would close the DEF_PROPERTIES result set that is still being walked.
				if (firstCharacterOfTable != '?')	rset1 = select3.executeQuery(query2);
				else rset1 = select1.executeQuery(query2);

				while (rset1.next()) {

					// Apostrophes in names become hyphens, so a name like it's is stored as it-s.
					String synon =             rset1.getString(2).trim().replace('\'', '-');
					query =  "insert into SYNONYMS values (?, ?, ?)";
					if (!(rset1.getString(1).trim().equalsIgnoreCase("00000"))) {
						try {
							PreparedStatement insertSynonym = database.prepareStatement(query);
							insertSynonym.setString(1, rset.getString(7).trim());
							insertSynonym.setString(2, rset1.getString(1).trim());
							insertSynonym.setString(3, synon);
							insertSynonym.execute();
							insertSynonym.close();
						}
						catch(Exception e){
						}
					}

					String  sql1 ="";


					// When the property is has-attribute itself, a value counts as existing if
					// some ATTRIBUTES row uses it as an attribute ID; otherwise the relation and
					// value ID pair is looked up in QUERY_CONCEPTS.
					boolean countsAttributes = rset.getString(7).trim().equalsIgnoreCase("H0000");
					if (countsAttributes) {
						sql1 = "select count(*) from ATTRIBUTES where AttributeID = ?";

					}
					else {
						sql1 = "select count(*) from QUERY_CONCEPTS where " +
							"RelationID = ?" +
							" and EntityID = ?";

					}

	        PreparedStatement select2 = database.prepareStatement(sql1);
					if (countsAttributes) {
						select2.setString(1, rset1.getString(1).trim());
					}
					else {
						select2.setString(1, rset.getString(7).trim());
						select2.setString(2, rset1.getString(1).trim());
					}

					ResultSet rset2;
					rset2 = select2.executeQuery();

					boolean isNewConcept = false;
					// Only a count of zero creates a new concept, so a value that appears twice
					// yields one concept.
					if (rset2.next()) if (rset2.getInt(1) == 0) isNewConcept = true;

					// A new value concept numbered propIndex is placed under nodeID in HIERARCHY
					// and recorded in QUERY_CONCEPTS with its relation and value ID; propIndex
					// then advances, for example from 7 to 8.
					if (isNewConcept) {

						if (parentReducedCombination == 0) {
							query = "insert into HIERARCHY values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(propIndex) + "', '" + Utility.formatUserID(0L) + "', '" + nodeID + "')";
							try {
								write1.execute(query);
							}
							catch(Exception e) {
							}
						}

						// The printed text mirrors the parameterized insert that follows.
						query =  "insert into QUERY_CONCEPTS values ('" + Utility.formatUserID(0L) + "', '" +
							Utility.formatConceptID(propIndex) +
							"', '" + rset.getString(7).trim() + "'" +
							", '" + rset1.getString(1).trim() + "')";
						System.out.println(query);
						PreparedStatement insertConcept = database.prepareStatement("insert into QUERY_CONCEPTS values (?, ?, ?, ?)");
						insertConcept.setString(1, Utility.formatUserID(0L));
						insertConcept.setString(2, Utility.formatConceptID(propIndex));
						insertConcept.setString(3, rset.getString(7).trim());
						insertConcept.setString(4, rset1.getString(1).trim());
						insertConcept.execute();
						insertConcept.close();
						propIndex++;
					}
					rset2.close();
					select2.close();
				}
			}

			String er =  "";
			// Normal mode reads the entity ID and property value straight from the entity table;
			// for an implicit property the ID field is quoted, so it is selected as a constant and
			// every entity gets the same value.
			if (!transectCompatibilityMode) {

				String s1 = "";
				char firstCharacterOfTable = rset.getString(2).trim().charAt(0);


				if (firstCharacterOfTable == '?') {
					s1 = "'";
				}
				er =  "select " +
						rset.getString(9).trim() + ", " +
						s1 + rset.getString(5).trim() + s1 + " " +
						"from " +
						rset.getString(6).trim() + " ";
				// A condition starting with # means none; otherwise @ becomes a quote and {
				// becomes a comma, so x in (@a@{@b@) turns into x in ('a','b').
				char c = rset.getString(13).trim().charAt(0);
				if ((c != '#')) {
					er += "where " + rset.getString(13).trim();
					er = er.replace('@', '\'');
					er = er.replace('{', ',');
					System.out.println(er);
				}
			} else {
				// Compatibility mode joins the entity table with the property table, matching the
				// entity's ID field to the property's name field; for this one table the name
				// field is wrapped in INT() so the two compare as integers.
				if (rset.getString(2).trim().equalsIgnoreCase("TRANSECT_SURVEY_HELPER_BACKGRD_CONF")) {
					er =  "select AAA." +
						rset.getString(9).trim() + ", " +
						"BBB." + rset.getString(3).trim() + " " +
						"from " +
						rset.getString(6).trim() + " AAA, " +
						rset.getString(2).trim() + " BBB " +
						"where AAA." + rset.getString(5).trim() + " = INT(BBB." + rset.getString(4).trim() + ") ";
				} else {
					er =  "select AAA." +
						rset.getString(9).trim() + ", " +
						"BBB." + rset.getString(3).trim() + " " +
						"from " +
						rset.getString(6).trim() + " AAA, " +
						rset.getString(2).trim() + " BBB " +
						"where AAA." + rset.getString(5).trim() + " = BBB." + rset.getString(4).trim() + " ";
				}
			}
			{
			System.out.println(er);
        try {
				// Runs on the source database; each row adds an ER entry of entity, relation ID
				// and value, and a row that fails is printed and skipped.
				ResultSet rsetER = select3.executeQuery(er);
				// fill ER with this property's entity-value pairs
				while (rsetER.next()) {
					try {
						query =  "insert into ER values (?, ?, ?)";
						PreparedStatement insertER = database.prepareStatement(query);
						insertER.setString(1, rsetER.getString(1).trim());
						insertER.setString(2, rset.getString(7).trim());
						insertER.setString(3, rsetER.getString(2).trim());
						insertER.execute();
						insertER.close();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

} catch (Exception e) {e.printStackTrace(); };
				}
		}

		// DEF_CONTINUOUS
		query = "select ConceptTable, ConceptIDFieldName, PropertyFieldName," +
			" PropertyType," +
			" RelationID,  RelationName, HParentID, " +
			" SQLCondition, Cardinality, InverseID, Units, DisplayGroup, Hidden from DEF_CONTINUOUS";
       // Columns by position: 1 source table, 2 entity ID field, 3 #-separated value fields, 4
       // type whose first letter keys types, 5 #-separated relation IDs, 6 name, 7 HParentID, 8
       // condition, 9 cardinality, 10 inverse, 11 units, 12 display group, 13 hidden.
       System.out.println("!@#!@#!@#"+query);
        dbSet = select.executeQuery(query);
		while (dbSet.next()) {
			String rel = "";
			StringTokenizer t = new StringTokenizer(dbSet.getString(3).trim(), "#");
			StringTokenizer t1 = new StringTokenizer(dbSet.getString(5).trim(), "#");
			int numVars = t.countTokens();

			write1 = database.createStatement();
			rel = t1.nextToken();

			// Relation
			boolean m = false;
			// A first relation ID ending in x stands for a numbered series. The x becomes 0 for
			// the RELATIONS row, and with several fields each field gets the stem plus its
			// position, so ABCDx with three fields gives ABCD0 here and ABCD1, ABCD2, ABCD3 below;
			// with one field, all values use ABCD0.
			if (rel.endsWith("x")) {
				m = true;
				rel = rel.substring(0, rel.length()-1) + "0";
			}
			query =  "insert into RELATIONS (RelationID, RelationType, RelationName, Cardinality, InverseID,  Units, DisplayGroup, Hidden) " +
				" values ('" + rel + "', '" +
				dbSet.getString(4).trim() + "', '" +
				dbSet.getString(6).trim() + "', '" +
				dbSet.getString(9).trim() + "', '" +
				dbSet.getString(10).trim() + "', '" +
				dbSet.getString(11).trim() + "', '" +
				dbSet.getString(12).trim() + "', '" +
				dbSet.getString(13).trim() + "')";
			try {
				write1.execute(query);
			}
			catch(Exception e) {
			}

			// attributes
			{
				String c =  dbSet.getString(7).trim();
				int eq = c.indexOf("=");
				String IDType = dbSet.getString(7).trim();
				String IDValue = null;
				if (eq != -1) {
					IDType = dbSet.getString(7).trim().substring(0, eq);
					IDValue = dbSet.getString(7).trim().substring(eq+1, dbSet.getString(7).trim().length());
				}

			// Each relation token, taken as written, is attached together with ENTID to the parent
			// concept found from HParentID, which is parsed the same way as in the property stage.
			StringTokenizer t2 = new StringTokenizer(dbSet.getString(5).trim(), "#");
			while (t2.hasMoreTokens()) {

				String nodeID = null;
				String query1 ;
				String relation = t2.nextToken();
				try {
					if (IDType.equalsIgnoreCase("H0000"))	{
						query1 = "select ConceptID from ATTRIBUTES where AttributeID = '" +
							IDValue + "' " +
						"order by 1 asc";
					}
					else {
						query1 = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
						  IDType + "' and " +
							"EntityID = '" + IDValue + "' " +
							"order by 1 asc";
					}

					ResultSet concepts = select4.executeQuery(query1);

					if (concepts.next()) nodeID = concepts.getString(1).trim();

					if (nodeID==null) System.out.println("2 nodeID==null" + IDType + " " + IDValue + " " + relation);
					// If the relation attribute insert fails, control jumps to the outer catch,
					// which prints the error and skips the ENTID insert for that token.
					if (IDType.equalsIgnoreCase("H0000") && IDValue.equalsIgnoreCase(relation))	{
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', '" + relation + "')";
						System.out.println(query);
						write1.execute(query);
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', 'ENTID')";
						try {
						// Insert the ENTID attribute
						write1.execute(query);

						}catch (Exception e){}
					}
					else {
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', '" + relation + "')";
						System.out.println(query);

						write1.execute(query);
						query = "insert into ATTRIBUTES values ('" +  Utility.formatUserID(0L) + "', '" + Utility.formatConceptID(nodeID) + "', 'ENTID')";
						try {
							write1.execute(query);
						}catch (Exception e){}
					}

				 }
				 catch (Exception e) {
					 e.printStackTrace();
				 };

			 }
			}
			int cnt = 0;
			while (t.hasMoreTokens()) {
				cnt++;
				String prp = t.nextToken();
				// With several fields, each field takes its own relation: the numbered series when
				// the ID ended in x, otherwise the next token of the relation list after the first
				// one read above.
				if (numVars > 1) {
					if (m) {
						rel = rel.substring(0, rel.length()-1) + cnt;
					}
					else {
						rel = t1.nextToken();
					}
				}
				ResultSet rset3 = null;
				String values ="";
					String s = "";
					System.out.println("Type name" + dbSet.getString(4));
					// The first letter of PropertyType selects the value table, and character
					// types wrap each value in single quotes.
					Type type = types.get(dbSet.getString(4).trim().substring(0,1));
					String table = type.table;
					if (type.isChar) s = "'";

				if (table != null) {
					String er =  "select " +
						dbSet.getString(2).trim() + ", " +
						prp + " " +
						"from " +					dbSet.getString(1).trim() + " ";
					char c = dbSet.getString(8).trim().charAt(0);
					if (!(c == '#')) {
						er += "where " + dbSet.getString(8).trim();
						er = er.replace('@', '\'');
						er = er.replace('{', ',');
					}

					rset3 = select3.executeQuery(er);
				// n numbers this field's rows from 1 upward and is stored in the PropertyID slot.
				int n=0;
					while (rset3.next()) {

						n++;
						String s1 = rset3.getString(2);
						// A null source value becomes SQL NULL; otherwise apostrophes become
						// backticks and ~ becomes a comma before the value is spliced into the
						// insert text, so a character value x~y is written as 'x,y'.
						if (s1==null) values="NULL";
						else values = s + fixQuotes(s1.trim()) + s;
						values =  values.replace('~', ',');

						query =  "insert into " + table + " values ('" +
							rel + "', ?, '" +
							n + "', " +
							values + ")";

						try {
							// Only the entity ID is bound as a parameter; a failing row is printed
							// and the loop goes on.
							PreparedStatement insertValue = database.prepareStatement(query);
							insertValue.setString(1, rset3.getString(1).trim());
							insertValue.execute();
							insertValue.close();
						}
						catch(Exception e) {
							e.printStackTrace();
						}

					}

				}

			}
		}





		// Shortcuts
		query = "select QueryID, FromPropertyID, FromValue, ToPropertyID," +
			" ToValue, TransID, QueryName, CategoryID, QueryDesc," +
			" isPrimaryForSet from DEF_SHORTCUTS";
	        // For each shortcut, the start and end concepts are the smallest ConceptID strings
	        // found for the from and to property-value pairs, so among 00012 and 00007 the start
	        // is 00007; each stays null when nothing matches.
	        rset = select.executeQuery(query);

		while (rset.next()) {

			ResultSet range;
			String nodeStart = "";
			String nodeEnd = "";
			// A new statement for each shortcut closes the previous one along with its result set.
			select4.close();
			select4 = database.createStatement();

			if (rset.getString(2).trim().equalsIgnoreCase("H0000"))	{
				nodeStart = "select ConceptID from ATTRIBUTES where AttributeID = '" +
					rset.getString(3).trim() + "' " +
					"order by 1 asc";
			} else {
				nodeStart = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
					rset.getString(2).trim() + "' and " +
					"EntityID = '" + rset.getString(3).trim() + "' " +
					"order by 1 asc";
			}

			range = select4.executeQuery(nodeStart);

			String id = null;
			while (range.next()) {
				if (id == null ) {
					id = range.getString(1).trim();
				} else {
					if (id.compareTo(range.getString(1).trim()) > 0) {
						id = range.getString(1).trim();
					}
				}
			}

			if (rset.getString(4).trim().equalsIgnoreCase("H0000"))	{
				nodeEnd = "select ConceptID from ATTRIBUTES where AttributeID = '" +
					rset.getString(5).trim() + "' " +
					"order by 1 asc";
			} else {
				nodeEnd = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
					rset.getString(4).trim() + "' and " +
					"EntityID = '" + rset.getString(5).trim() + "' " +
					"order by 1 asc";
			}

			System.out.println(">>>>" + nodeEnd);
			range = select4.executeQuery(nodeEnd);

			String id1 = null;
			while (range.next()) {
				if (id1 == null) {
					id1 = range.getString(1).trim();
				} else {if (id1.compareTo(range.getString(1).trim()) > 0) {
					id1 = range.getString(1).trim();
				}
				}
			}

			// The QUERY row stores the shortcut ID twice, fixed 0 and - values, and the two found
			// concepts; a concept that was not found is written as the text null.
			query =  "insert into QUERY values ('" +
				Utility.formatUserID(0L) + "', '" +
				rset.getString(1).trim() + "', 0, '" +
				"null" + "', '" + id + "', '" +
				"null" + "', '" + id1 + "', '" +
				rset.getString(6).trim() + "', '" +
				rset.getString(1).trim() + "', '" +
				rset.getString(7).trim() + "', '" +
				rset.getString(8).trim() + "', '" +
				rset.getString(9).trim() + "', '-" + "', '-" +
					"', '-" + "', '-', '" + rset.getString(10).trim() + "')";
			System.out.println(query);
			write1.execute(query);

			// Each shortcut also gets a SCOPE row with scope -1.
			query = "insert into SCOPE (UserID, QueryID, ScopeID) values ('" +
				Utility.formatUserID(0L) + "', '" + rset.getString(1).trim() + "', '-1')";
			System.out.println(query);

			write1.execute(query);
		}

		// Predefined shortcut concepts and parameters are copied unchanged after all shortcuts are
		// written.
		query = "insert into QUERY_CONCEPTS select * from DEF_SHORTCUT_PROPERTIES";
		write1.execute(query);
		query = "insert into QUERY_PARAMETERS select * from DEF_SHORTCUT_PARAMETERS";
		write1.execute(query);

		// PRESENTATIONS
		query = "select PresentID, FromPropertyID, FromValue, PresentName, PresentClass from DEF_PRESENTATIONS";
	        rset = select.executeQuery(query);

		// Each presentation attaches to the first ConceptID, in ascending order, for its
		// property-value pair, with entity 00000; when none is found, the ID is written as the
		// text null.
		while (rset.next()) {
			ResultSet range;
			String nodeStart = "";

			String explicitID = null;
			if (rset.getString(2).trim().equalsIgnoreCase("H0000"))	{
				nodeStart = "select ConceptID from ATTRIBUTES where AttributeID = '" +
					rset.getString(3).trim() + "' " +
					"order by 1 asc";
			} else {
				nodeStart = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
					rset.getString(2).trim() + "' and " +
					"EntityID = '" + rset.getString(3).trim() + "' " +
					"order by 1 asc";
			}

			range = select4.executeQuery(nodeStart);

			if (range.next()) explicitID = range.getString(1).trim();

			query = "insert into PRESENTATIONS values ('" +
				rset.getString(1).trim() + "', '00000', '" +
				explicitID + "', '" +
				rset.getString(4).trim() + "', '" +
				rset.getString(5).trim() + "')";
			write1.execute(query);
		}

		// ICONS
		query = "select IconID, FromPropertyID, FromValue, IconFile from DEF_ICONS";
	        rset = select.executeQuery(query);

		// Icons are resolved the same way as presentations, taking the first ConceptID for the
		// pair with entity 00000.
		while (rset.next()) {
			ResultSet range;
			String nodeStart = "";

			String explicitID = null;
			if (rset.getString(2).trim().equalsIgnoreCase("H0000"))	{
				nodeStart = "select ConceptID from ATTRIBUTES where AttributeID = '" +
					rset.getString(3).trim() + "' " +
					"order by 1 asc";
			} else {
				nodeStart = "select ConceptID from QUERY_CONCEPTS where RelationID = '" +
					rset.getString(2).trim() + "' and " +
					"EntityID = '" + rset.getString(3).trim() + "' " +
					"order by 1 asc";
			}

			range = select4.executeQuery(nodeStart);

			if (range.next()) explicitID = range.getString(1).trim();

			query = "insert into ICONS values ('" +
				rset.getString(1).trim() + "', '00000', '" +
				explicitID + "', '" +
				rset.getString(4).trim() + "')";
			write1.execute(query);
		}

		// ENTITIES
		Statement rget = database.createStatement();
		// Every distinct entity in ER gets one ENTITIES row under ENTID, with property slot 10000
		// and its own ID as the value.
		query = "select distinct entityID1 from ER";
		dbSet = rget.executeQuery(query);
		String entityIDPropertyID = "10000";
		while (dbSet.next()) {

			query =  "insert into ENTITIES (RelationID, EntityID, PropertyID, value) " +
				" values ('" + "ENTID', ?, ?, ?)";
			PreparedStatement insertEntity = database.prepareStatement(query);
			insertEntity.setString(1, dbSet.getString(1));
			insertEntity.setString(2, entityIDPropertyID);
			insertEntity.setString(3, dbSet.getString(1));
			insertEntity.execute();
			insertEntity.close();
		}

		// Connections are closed here only on success; if any step throws, the catch below closes
		// whichever connections were opened.
		database.close();
		database2.close();

		// Prints the next free concept number, which is one more than the last concept created.
		System.out.println("Done! " + propIndex);

		}  catch (Exception e) {
		e.printStackTrace();
		try {
			if (database != null) database.close();
			if (database2 != null) database2.close();
		} catch (Exception e2) {
		}
	}

	}
}
