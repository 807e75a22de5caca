package utils;

/**
 * Writes user and concept ids zero-padded to a fixed width, so that string order is number order.
 */
public class Utility {
    public static String formatUserID(long userID) {
        return String.format("%05d", userID);
    }

    public static String formatConceptID(int conceptID) {
        return String.format("%010d", conceptID);
    }

    /** Re-formats an id read back from the database; a null id stays null. */
    public static String formatConceptID(String conceptID) {
        if (conceptID == null)
            return null;
        return formatConceptID(Integer.parseInt(conceptID.trim()));
    }
}
