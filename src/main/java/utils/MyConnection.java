package utils;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens a database connection from the JDBC settings in <name>.properties, relative to the
 * working directory: url, and user and password where the server needs them.
 */
public class MyConnection {
    public static Connection connect(String name) throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(name + ".properties")) {
            settings.load(in);
        }
        return DriverManager.getConnection(settings.getProperty("url"),
                settings.getProperty("user"), settings.getProperty("password"));
    }
}
