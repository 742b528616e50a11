/*
 * Checks that ConnectionFactory returns null when no properties file is found, both for the
 * default working-directory lookup, which must also print a sample, and for an explicit missing
 * path.
 */
package com.almetro.jdbc;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConnectionFactoryTest {
	@Test
	void sinArchivoEnElDirectorioDeTrabajoImprimeElEjemploYDevuelveNull() {
		PrintStream salidaOriginal = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// Autoflush makes the captured text complete before the assertion.
		System.setOut(new PrintStream(salida, true));
		try {
			assertNull(ConnectionFactory.getConnection());
		} finally {
			System.setOut(salidaOriginal);
		}
		assertTrue(salida.toString().contains("driver=oracle.jdbc.driver.OracleDriver"), salida.toString());
	}

	@Test
	void conArchivoInexistenteDevuelveNull() {
		assertNull(ConnectionFactory.getConnection("no-existe/connection.properties"));
	}
}
