/*
 * Writes a comma-separated report to standard output with one row per assigned position of one
 * entity, giving each remuneration concept's summed amount and a row total. main takes a
 * URL-encoded prefix for connection.properties and the entity ID, then stores the connection in a
 * static field that getResultSet uses for every query. processReport first builds the concept
 * columns and prints the header, then walks the entity's organizational units, each unit's
 * assigned positions, and each position's amounts. Per-concept sums live in a map that is reset
 * for each row, and the header and every row read concepts from the same unchanged map, so columns
 * line up.
 */
package com.almetro.servir.structure;

import com.almetro.jdbc.ConnectionFactory;
import com.almetro.jdbc.ResultSetFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class C12 {
	/**
	 * Set once in main; stays null when there is no first argument or the connection fails, and
	 * main then skips the report.
	 */
	private static Connection connection;
	
	public static void main(String[] args) {
		if (args.length >= 1) {
			try {
				// The decoded argument is joined directly to the file name, so "/opt/rep/" gives
				// "/opt/rep/connection.properties" while "/opt/rep" gives
				// "/opt/repconnection.properties".
				connection = ConnectionFactory.getConnection(URLDecoder.decode(args[0], "utf-8") + "connection.properties");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		String entidadID = getEntidadID(args);
		
		// ConnectionFactory returns null when the connection fails, after printing why.
		if (entidadID != null && connection != null) {
			processReport(entidadID);
		}				
	}

	private static void processReport(String entidadID) {
		String conceptosRemunerativosDeLaEntidadQuery =
				"SELECT CON_REMUNERATIVOS.ID, CON_REMUNERATIVOS.CODIGO, CON_REMUNERATIVOS.DESCRIPCION " +
				"FROM CON_REMUNERATIVOS " +
				"WHERE CON_REMUNERATIVOS.ENTIDADUE_ID = ?";
		ResultSet conceptosRemunerativosDeLaEntidadRows = getResultSet(conceptosRemunerativosDeLaEntidadQuery, entidadID);
		// Both maps are keyed by concept ID and hold the same keys. The first fixes which concept
		// columns exist, and the second holds the running sums for the current row.
		HashMap<String /* ID */, String /* DESCRIPCION */> conceptosRemunerativosDeLaEntidad = new HashMap<String, String>();
		HashMap<String /* ID */, BigDecimal /* IMPORTES */> importes = new HashMap<String, BigDecimal>();
		try {
			while (conceptosRemunerativosDeLaEntidadRows.next()) {
				String conceptoRemunerativoID = conceptosRemunerativosDeLaEntidadRows.getString("ID");
				boolean codigoEsNumerico = true;
				String literalCodigoConcepto = conceptosRemunerativosDeLaEntidadRows.getString("CODIGO");
				int codigoConcepto = 0;
				try {
					// A null or non-integer CODIGO throws NumberFormatException here, so the
					// concept takes the non-numeric branch.
					codigoConcepto = Integer.parseInt(literalCodigoConcepto);
				} catch (NumberFormatException e) {
					codigoEsNumerico = false;
				}  
				if (codigoEsNumerico) {
					// numeric codes from 90000 to 99999 are left out of the report
					if (!(codigoConcepto >= 90000 && codigoConcepto <= 99999) && conceptoRemunerativoID != null) {
						String descripcionConceptoRemunerativo = conceptosRemunerativosDeLaEntidadRows.getString("DESCRIPCION");
						// A numeric-code concept needs a description to become a column, while a
						// non-numeric one is kept with an empty description instead.
						if (descripcionConceptoRemunerativo != null) {
							conceptosRemunerativosDeLaEntidad.put(conceptoRemunerativoID, descripcionConceptoRemunerativo);
							importes.put(conceptoRemunerativoID, BigDecimal.ZERO);
						}
					}
				} else {
					if (conceptoRemunerativoID != null) {
						String descripcionConceptoRemunerativo = conceptosRemunerativosDeLaEntidadRows.getString("DESCRIPCION");
						if (descripcionConceptoRemunerativo == null) {
							descripcionConceptoRemunerativo = "";
						}
						conceptosRemunerativosDeLaEntidad.put(conceptoRemunerativoID, descripcionConceptoRemunerativo);
						importes.put(conceptoRemunerativoID, BigDecimal.ZERO);
					}
				}				
			}
			// Closing the statement also closes the result set it produced.
			conceptosRemunerativosDeLaEntidadRows.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		quote("Unidad Organica");
		comma();
		quote("Codigo");
		comma();
		quote("Cargo");
		comma();
		quote("Nombre y Apellido");
		comma();
		quote("Documento");
		comma();		
		// Concept columns follow HashMap key order. This order is not sorted, but it repeats for
		// each row because the map is not changed afterwards.
		for (String conceptoRemunerativoID : conceptosRemunerativosDeLaEntidad.keySet()) {
			quote(conceptosRemunerativosDeLaEntidad.get(conceptoRemunerativoID));
			comma();
		}
		// The header ends with the total column and no trailing separator, the same as each data
		// row.
		quote("Total Remuneraciones Trabajador");
		System.out.println();
		String unidadesOrganicasDeLaEntidadQuery =
				"SELECT UNIDADORGANICA.ID, UNIDADORGANICA.DEN_UND_ORGANICA " +
				"FROM UNIDADORGANICA " +
				"WHERE UNIDADORGANICA.ENTIDADUE_ID = ?";
		ResultSet unidadesOrganicasDeLaEntidadRows = getResultSet(unidadesOrganicasDeLaEntidadQuery, entidadID);
		try {
			while (unidadesOrganicasDeLaEntidadRows.next()) {
				String unidadOrganicaID = unidadesOrganicasDeLaEntidadRows.getString("ID");
				String denominacionUnidadOrganica = unidadesOrganicasDeLaEntidadRows.getString("DEN_UND_ORGANICA");
				String cargosAsignadosDeLaUnidadOrganicaQuery = 
						"SELECT CARGOASIGNADO.ID, TRABAJADOR.APELLIDOPATERNO, TRABAJADOR.APELLIDOMATERNO, TRABAJADOR.NOMBRES, CARGO.COD_CARGO, CARGO.DEN_CARGO, TRABAJADOR.TIPODOCUMENTO || ' ' || TRABAJADOR.NRODOCUMENTO AS DOCUMENTO " +
						"FROM CARGOASIGNADO, TRABAJADOR, CARGO " +
						"WHERE CARGOASIGNADO.CARGO_ID = CARGO.ID " +
						"AND CARGOASIGNADO.TRABAJADOR_ID = TRABAJADOR.ID " +
						"AND CARGO.UND_ORGANICA_ID = ?";
				ResultSet cargosAsignadosDeLaUnidadOrganicaRows = getResultSet(cargosAsignadosDeLaUnidadOrganicaQuery, unidadOrganicaID);
				while (cargosAsignadosDeLaUnidadOrganicaRows.next()) {
					String cargoAsignadoID = cargosAsignadosDeLaUnidadOrganicaRows.getString("ID");
					String codigoCargo = cargosAsignadosDeLaUnidadOrganicaRows.getString("COD_CARGO");
					String denominacionCargo = cargosAsignadosDeLaUnidadOrganicaRows.getString("DEN_CARGO");
					// String concatenation turns a null name part into the text "null", so parts
					// "A", null and "B" give "A null B".
					String nombreCompleto = cargosAsignadosDeLaUnidadOrganicaRows.getString("APELLIDOPATERNO");
					String documento = cargosAsignadosDeLaUnidadOrganicaRows.getString("DOCUMENTO");					
					nombreCompleto += " ";
					nombreCompleto += cargosAsignadosDeLaUnidadOrganicaRows.getString("APELLIDOMATERNO");
					nombreCompleto += " ";
					nombreCompleto += cargosAsignadosDeLaUnidadOrganicaRows.getString("NOMBRES");					
					String importeRemuneracionQuery = 
							"SELECT REM_PERSONALES.IMPORTE, REM_PERSONALES.CONCEPTOREMUNERATIVO_ID " +
							"FROM REM_PERSONALES, CARGOASIGNADO_REM_PERSONALES " +
							"WHERE CARGOASIGNADO_REM_PERSONALES.CARGOASIGNADO_ID = ? " +
							"AND CARGOASIGNADO_REM_PERSONALES.REMUNERACIONESPERSONALES_ID = REM_PERSONALES.ID ";
					ResultSet importeRemuneracionRows = getResultSet(importeRemuneracionQuery, cargoAsignadoID);
					BigDecimal totalImportes = BigDecimal.ZERO;
					// Putting a new value on an existing key is not a structural change, so the
					// map can be updated while its keys are iterated. Resetting the sums here
					// keeps the previous position's amounts out of this row.
					for (String conceptoRemunerativoID : importes.keySet()) {
						importes.put(conceptoRemunerativoID, BigDecimal.ZERO);
					}
					// Amounts with a null IMPORTE, or with a concept that has no column (such as
					// codes 90000 to 99999), add to neither the column nor the total. Two amounts
					// of 100.50 and 20 for one concept give 120.50 in that column and 120.50 in
					// the total.
					while (importeRemuneracionRows.next()) {
						BigDecimal importeRemuneracion = importeRemuneracionRows.getBigDecimal("IMPORTE");
						if (importeRemuneracion != null) {
							String conceptoRemunerativoID = importeRemuneracionRows.getString("CONCEPTOREMUNERATIVO_ID");
							BigDecimal importe = importes.get(conceptoRemunerativoID);
							if (importe != null) {
								importe = importe.add(importeRemuneracion);
								totalImportes = totalImportes.add(importeRemuneracion);
								importes.put(conceptoRemunerativoID, importe);
							}
						}
					}
					importeRemuneracionRows.getStatement().close();
					quote(denominacionUnidadOrganica);
					comma();
					quote(codigoCargo);
					comma();
					quote(denominacionCargo);
					comma();
					quote(nombreCompleto);
					comma();
					quote(documento);
					comma();
					for (String conceptoRemunerativoID : conceptosRemunerativosDeLaEntidad.keySet()) {
						BigDecimal importe = importes.get(conceptoRemunerativoID);
						// Amounts are printed unquoted using BigDecimal's own text form.
						System.out.print(importe);
						comma();
					}					
					System.out.print(totalImportes);
					System.out.println();
				}
				// Closes each unit's position query before the next unit opens its own.
				cargosAsignadosDeLaUnidadOrganicaRows.getStatement().close();
			}
			unidadesOrganicasDeLaEntidadRows.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds the single parameter at index 1 as a string. On SQLException it prints the error and
	 * returns null, and callers close the statement through getStatement() after reading.
	 */
	private static ResultSet getResultSet(String query, String parameter) {
		ResultSet resultSet = null;
		try {
			PreparedStatement statement = connection.prepareStatement(query);
			statement.setString(1, parameter);
			resultSet = statement.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultSet;
	}
	private static void comma() {
		// The separator includes a space after the comma, so every field after the first begins
		// with a space.
		System.out.print(", ");
	}
	/**
	 * A null value prints nothing. The following separator still keeps the columns aligned. Quotes
	 * inside the value are doubled.
	 */
	private static void quote(String value) {
		if (value != null) {
			System.out.print("\"" + value.replace("\"", "\"\"") + "\"");
		}
	}

	/**
	 * Returns the URL-decoded second argument. With fewer than two arguments it returns null, and
	 * main then produces no report.
	 */
	private static String getEntidadID(String[] args) {
		String entidadID = null;
		if (args.length >= 2) {
			try {
				entidadID = URLDecoder.decode(args[1], "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entidadID;
	}
}
