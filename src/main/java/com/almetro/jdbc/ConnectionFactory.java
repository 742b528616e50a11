/*
 * Opens JDBC connections from driver, url, username and password settings kept in a properties
 * file. Both file-reading variants load the file into a Properties object and pass it to the
 * Properties variant, which loads the driver class and asks DriverManager for the connection.
 * Errors are printed to the console instead of thrown, so callers receive a null connection when
 * none could be made.
 */
package com.almetro.jdbc;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionFactory {
	/**
	 * A missing file still passes empty properties on, so url is null, DriverManager rejects it
	 * and null comes back. A read error is printed and whatever was loaded is still used.
	 */
	public static Connection getConnection(String filename) {
		Properties properties = new Properties();
		Reader reader = null;
		try {
			reader = new FileReader(filename);
		} catch (FileNotFoundException e) {
			// a missing file leaves the properties empty
		}
		if (reader != null) {
			try {
				properties.load(reader);
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return getConnection(properties);
	}

	/**
	 * Any key absent from the properties reads as null. A null driver skips class loading, and a
	 * null url makes the connection attempt fail.
	 */
	public static Connection getConnection(Properties properties) {
		Connection connection = null;
		String driver = properties.getProperty("driver");
		String url = properties.getProperty("url");
		String username = properties.getProperty("username");
		String password = properties.getProperty("password");
		try {
			// Loads the driver class, when one is named, so it can register with DriverManager. If
			// that fails, the connection is still attempted.
			if (driver != null) {
				Class.forName(driver);
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// A SQLException, including the one raised for a null url, is printed and leaves
			// connection null.
			connection = DriverManager.getConnection(url, username, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return connection;
	}

	/**
	 * Reads connection.properties relative to the working directory. A missing file prints a usage
	 * message with sample contents and returns null without trying to connect.
	 */
	public static Connection getConnection() {
		Properties properties = new Properties();
		Reader reader = null;
		try {
			reader = new FileReader("connection.properties");
		} catch (FileNotFoundException e) {
			System.out
					.println("Debe existir un archivo llamado 'connection.properties' que contenga los parametros de conexion necesarios para este reporte.");
			System.out
					.println("Un ejemplo del contenido del archivo connection.properties podria ser:");
			System.out.println();
			System.out.println("driver=oracle.jdbc.driver.OracleDriver");
			System.out.println("url=jdbc:oracle:thin:@<ip>:<puerto>:<basededatos>");
			System.out.println("username=<usuario>");
			System.out.println("password=<palabraclave>");
			System.out.println();
			System.out
					.println("Este archivo debera estar ubicado en la misma carpeta donde reside el archivo .jar correspondiente al reporte.");
		}
		// Stays true unless loading fails, so a partly read file is never used to connect.
		boolean succeeded = true;
		Connection connection = null;
		if (reader != null) {
			try {
				properties.load(reader);
				reader.close();
			} catch (IOException e) {
				succeeded = false;
				e.printStackTrace();
			}
			if (succeeded) {
				connection = ConnectionFactory.getConnection(properties);
			}
		}
		return connection;
	}	
}
