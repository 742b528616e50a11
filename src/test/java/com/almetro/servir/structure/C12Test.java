/*
 * Runs C12 end to end on an in-memory H2 database: one-time setup loads the schema and rows for
 * entities 1 and 2 and writes connection.properties into a temporary folder, and each test passes
 * that folder, URL-encoded, to C12.main and compares its captured output.
 */
package com.almetro.servir.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class C12Test {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
	 * C12 sees the loaded rows.
	 */
	private static final String URL = "jdbc:h2:mem:c12;DB_CLOSE_DELAY=-1";

	/**
	 * Static so the class-wide setup can write the properties file before any test runs.
	 */
	@TempDir
	static Path carpeta;

	@BeforeAll
	static void cargarDatos() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", "");
				Statement statement = connection.createStatement()) {
			// The inserts give values by position, so they follow this script's column order.
			statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			// Concepts 3 (code 90001) and 4 (numeric, no description) are left out; 5 has a
			// non-numeric code and no description; 6 and unit 3 belong to entity 2.
			statement.execute("INSERT INTO CON_REMUNERATIVOS VALUES (1, '100', 'Basico', 1), (2, '200', 'Bonificacion', 1), "
					+ "(3, '90001', 'Excluido', 1), (4, '300', NULL, 1), (5, 'ABC', NULL, 1), (6, '100', 'Otra entidad', 2)");
			statement.execute("INSERT INTO UNIDADORGANICA VALUES (1, 'Gerencia', 1), (2, 'Logistica', 1), (3, 'Ajena', 2)");
			statement.execute("INSERT INTO CARGO VALUES (1, 'C01', 'Gerente', 1), (2, 'C02', 'Asistente', 1), "
					+ "(3, 'C03', 'Almacenero', 2), (4, 'C04', 'Ajeno', 3)");
			statement.execute("INSERT INTO TRABAJADOR VALUES (1, 'Perez', 'Gomez', 'Juan', 'DNI', '111'), "
					+ "(2, 'Ruiz', 'Diaz', 'Ana', 'DNI', '222'), (3, 'Soto', 'Vega', 'Luis', 'DNI', '333'), "
					+ "(4, 'Mora', 'Paz', 'Eva', 'DNI', '444')");
			statement.execute("INSERT INTO CARGOASIGNADO VALUES (1, 1, 1), (2, 2, 2), (3, 3, 3), (4, 4, 4)");
			statement.execute("INSERT INTO REM_PERSONALES VALUES (1, 1000.00, 1), (2, 200.00, 2), (3, 100.00, 3), "
					+ "(4, 50.00, 4), (5, 800.00, 1), (6, 30.00, 5), (7, 500.00, 6)");
			statement.execute("INSERT INTO CARGOASIGNADO_REM_PERSONALES VALUES (1, 1), (1, 2), (1, 3), (1, 4), (2, 5), (3, 6), (4, 7)");
		}
		// User and empty password match the setup connection.
		Files.writeString(carpeta.resolve("connection.properties"),
				"driver=org.h2.Driver\nurl=" + URL + "\nusername=sa\npassword=\n");
	}

	private static String ejecutar(String... args) {
		PrintStream salidaOriginal = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		// Restoring in finally keeps a throwing C12 from leaving System.out redirected for later
		// tests.
		try {
			C12.main(args);
		} finally {
			System.setOut(salidaOriginal);
		}
		return salida.toString();
	}

	private static String carpetaCodificada() {
		return URLEncoder.encode(carpeta.toString() + File.separator, StandardCharsets.UTF_8);
	}

	@Test
	void imprimeUnaFilaPorCargoAsignadoConSusImportesYTotal() {
		// Perez's 1200.00 is Basico 1000 plus Bonificacion 200; his 100.00 under code 90001 and
		// 50.00 under the undescribed numeric concept are left out, Soto's 30.00 under code ABC
		// fills the blank-headed column, and Mora is absent because her cargo belongs to entity
		// 2's unit.
		assertEquals("""
				"Unidad Organica", "Codigo", "Cargo", "Nombre y Apellido", "Documento", "Basico", "Bonificacion", "", "Total Remuneraciones Trabajador"
				"Gerencia", "C01", "Gerente", "Perez Gomez Juan", "DNI 111", 1000.00, 200.00, 0, 1200.00
				"Gerencia", "C02", "Asistente", "Ruiz Diaz Ana", "DNI 222", 800.00, 0, 0, 800.00
				"Logistica", "C03", "Almacenero", "Soto Vega Luis", "DNI 333", 0, 0, 30.00, 30.00
				""", ejecutar(carpetaCodificada(), "1"));
	}

	@Test
	void sinEntidadNoImprimeNada() {
		assertEquals("", ejecutar(carpetaCodificada()));
	}
}
