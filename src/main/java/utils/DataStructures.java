package utils;

/**
 * selections[p] describes the entity table that an &G<p> block links: [0] its name, [1] the
 * table and [2] its key column.
 */
public class DataStructures {
    public static String[][] selections = {
        {"Objects", "OBJECTS", "ObjectID"},
    };
}
