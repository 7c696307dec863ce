/*
 * Wraps each remote service operation in one static method. Each method builds a RestClient for a
 * fixed URL from ConfigConstants, sets JSON headers and adds the caller's arguments as named
 * parameters. It then runs the request and hands the response body and status code to the matching
 * JSONParser method. No state is shared: every method creates its own RestClient, so calls do not
 * depend on each other, though most must be given an idUsuario and token pair by the caller.
 * Passwords pass through RSACypher before being added, and any exception is only logged through
 * L.p, after which the method still reads the response and passes it on.
 */
package com.garvatix.resultados.parser;

import android.content.Context;

import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.ActivarCampana;
import com.garvatix.resultados.beans.AvisoPrivacidad;
import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.beans.DesactivarCampana;
import com.garvatix.resultados.beans.DetalleVisitaCompleta;
import com.garvatix.resultados.beans.EliminarContacto;
import com.garvatix.resultados.beans.EnviarInforme;
import com.garvatix.resultados.beans.Filtrar;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.GenerarInforme;
import com.garvatix.resultados.beans.GuardarContacto;
import com.garvatix.resultados.beans.HistoricoProducto;
import com.garvatix.resultados.beans.ModificaContrasenia;
import com.garvatix.resultados.beans.ModificaMedico;
import com.garvatix.resultados.beans.ModificarTemplate;
import com.garvatix.resultados.beans.ObtenerCampanas;
import com.garvatix.resultados.beans.ObtenerCategorias;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.ObtenerTipoDocumento;
import com.garvatix.resultados.beans.RecuperaContrasenia;
import com.garvatix.resultados.beans.Registro;
import com.garvatix.resultados.beans.TerminosConfidencialidad;
import com.garvatix.resultados.beans.UltimaVisita;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.RSACypher;
import com.garvatix.resultados.webservices.JSONParser;
import com.garvatix.resultados.webservices.RestClient;

/**
 * Holder of static methods only; its one field is the GET constant, and nothing here uses an
 * instance.
 */
public class WebServicesManager {

	/**
	 * Request code passed to RestClient.Execute by the four calls that send no parameters:
	 * mensajeInterpretacion, obtenerAviso, obtenerTerminos and obtenerTiposDocumento. Every call
	 * that adds parameters passes the literal 2 instead.
	 */
	public static final int GET = 0;

	/**
	 * Sends login data and returns the Accede built by JSONParser.parseAccede from body and status
	 * code: user type, user name, encrypted password, device type, push token, captcha token and
	 * document type. All header and parameter setup sits inside the try, so if any step before
	 * Execute throws, the later parameters are not added and the request is not run, yet the
	 * response is still read and parsed.
	 */
	public static Accede accede(Context context, String tipoUsuario, String usuario, String contrasena, String tipo,
			String push, String ipPublica, Boolean interno, String pToken, String tipoDocumento) {

		RestClient rc = new RestClient(ConfigConstants.URL_ACCEDE_APP);

		try {
			rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
			rc.AddHeader("Accept", "application/json;charset=windows-1252");
			rc.AddParam("tipoUsuario", tipoUsuario);
			rc.AddParam("usuario", usuario);
			// encrypt() takes no argument, so the value to encrypt is fixed when the RSACypher is
			// built; only its encrypted output is sent as contrasenia.
			RSACypher rsa = new RSACypher(contrasena);
			rc.AddParam("contrasenia", rsa.encrypt());
			rc.AddParam("tipoDispositivo", tipo);
			rc.AddParam("pushToken", push);
			// interno is a Boolean object, so a null value throws here; being inside the try, the
			// exception is logged and the ip, captcha and tipoDocumento parameters and the Execute
			// call are all skipped.
			rc.AddParam("interno", interno.toString());
			// The public IP is not sent; the field always goes empty
			rc.AddParam("ip", "");
			rc.AddParam("captcha", pToken);
			rc.AddParam("tipoDocumento", tipoDocumento);

			rc.Execute(2, context);

			
		} catch (Exception e) {
			// Only the exception text is logged; nothing is rethrown, so callers see a failure
			// only through the object returned below.
			L.p(e.toString());
		}

		// Read after the try whatever happened inside it, so the parser also receives the state a
		// failed or skipped request left behind; the status code is passed alongside for the
		// parser to use.
		String resultado = rc.getResponse();
		return JSONParser.parseAccede(resultado, rc.getResponseCode());
	}

	/**
	 * Sends name parts, dni, email and an internal code to the registration URL. Unlike accede,
	 * headers and parameters are set outside the try, so only a failure in Execute is caught here,
	 * and nothing is encrypted.
	 */
	public static Registro registro(Context context, String nombre, String apellidoPaterno, String apellidoMaterno,
			String dni, String email, String codigoInterno) {

		RestClient rc = new RestClient(ConfigConstants.URL_REGISTRO_MEDICO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("nombre", nombre);
		rc.AddParam("apellidoPaterno", apellidoPaterno);
		rc.AddParam("apellidoMaterno", apellidoMaterno);
		rc.AddParam("dni", dni);
		rc.AddParam("email", email);
		rc.AddParam("codigoInterno", codigoInterno);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseRegistro(resultado, rc.getResponseCode());
	}

	/**
	 * Sends the user's id and token with a new password and its confirmation, each encrypted
	 * separately, and returns the ModificaContrasenia from parseModificaContrasenia.
	 */
	public static ModificaContrasenia modificaContrasenia(Context context, String usuario, String token,
			String nuevaContrasenia, String comprobarContrasenia) {

		RestClient rc = new RestClient(ConfigConstants.URL_MODIFICA_CONTRASENIA);

		try {
			rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
			rc.AddParam("idUsuario", usuario);
			rc.AddParam("token", token);
			RSACypher rsa = new RSACypher(nuevaContrasenia);
			rc.AddParam("nuevaContrasenia", rsa.encrypt());

			// A fresh RSACypher is needed because the value to encrypt is fixed at construction;
			// encrypting through the first instance again would send the new password twice.
			rsa = new RSACypher(comprobarContrasenia);
			rc.AddParam("comprobarContrasenia", rsa.encrypt());

			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseModificaContrasenia(resultado, rc.getResponseCode());
	}

	/**
	 * Sends usuario, tipoUsuario and tipoDocumento to the recovery URL; unlike the calls that act
	 * on an existing session, no token is included.
	 */
	public static RecuperaContrasenia recuperaContrasenia(Context context, String usuario, String tipoUsuario, String tipoDocumento) {

		RestClient rc = new RestClient(ConfigConstants.URL_RECUPERA_CONTRASENIA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("usuario", usuario);
		rc.AddParam("tipoUsuario", tipoUsuario);
		rc.AddParam("tipoDocumento", tipoDocumento);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseRecuperaContrasenia(resultado, rc.getResponseCode());
	}

	/**
	 * The caller's idMedico is sent under the key idUsuario and doc under idPaciente, so the names
	 * the server receives differ from these Java parameter names.
	 */
	public static UltimaVisita ultimaVisita(Context context, String idMedico, String doc, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_ULTIMA_VISITA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("idPaciente", doc);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseUltimaVisita(resultado, rc.getResponseCode());
	}

	/**
	 * Sends a patient's visit query bounded by fechaInicio and fechaFin and narrowed by product
	 * name and category. ultimoResultado and cantidadResultados go through as strings with no
	 * check, so any numeric validation is left to the caller.
	 */
	public static FiltrarVisita filtrarVisita(Context context, String idMedico, String idPaciente, String token,
			String fechaInicio, String fechaFin, String ultimoResultado, String cantidadResultados,
			String nombreProducto, String categoria) {
		RestClient rc = new RestClient(ConfigConstants.URL_FILTRAR_VISITA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("token", token);
		rc.AddParam("fechaInicio", fechaInicio);
		rc.AddParam("fechaFin", fechaFin);
		rc.AddParam("ultimoResultado", ultimoResultado);
		rc.AddParam("cantidadResultados", cantidadResultados);
		rc.AddParam("nombreProducto", nombreProducto);
		rc.AddParam("categoria", categoria);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseFiltrarVisita(resultado, rc.getResponseCode());
	}

	/**
	 * Fetches the detail of one visit; tipoUsuario is sent along with the user, patient and visit
	 * ids, and the result comes from parseDetalleVisitaCompleta.
	 */
	public static DetalleVisitaCompleta detalleVisitaCompleta(Context context, String idMedico, String idPaciente,
			String tipoUsuario, String token, String idVisita) {
		RestClient rc = new RestClient(ConfigConstants.URL_DETALLE_VISITA_COMPLETA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("tipoUsuario", tipoUsuario);
		rc.AddParam("token", token);
		rc.AddParam("idVisita", idVisita);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseDetalleVisitaCompleta(resultado, rc.getResponseCode());
	}

	/**
	 * The template text is sent unchanged; no length or content check happens here.
	 */
	public static ModificarTemplate modificarTemplate(Context context, String idMedico, String token, String template) {
		RestClient rc = new RestClient(ConfigConstants.URL_MODIFICAR_TEMPLATE);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("token", token);
		rc.AddParam("template", template);

		try {
			rc.Execute(2, context);

		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseModificarTemplate(resultado, rc.getResponseCode());
	}

	/**
	 * Identifies one product within a visit through four ids plus the token and returns the parsed
	 * HistoricoProducto.
	 */
	public static HistoricoProducto historicoProducto(Context context, String idMedico, String idPaciente,
			String token, String idVisita, String idProducto) {
		RestClient rc = new RestClient(ConfigConstants.URL_HISTORICO_PRODUCTO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("token", token);
		rc.AddParam("idVisita", idVisita);
		rc.AddParam("idProducto", idProducto);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseHistoricoProducto(resultado, rc.getResponseCode());
	}

	/**
	 * Sends the email of the contact to remove, along with the user's id and token.
	 */
	public static EliminarContacto eliminarContacto(Context context, String idMedico, String token, String email) {
		RestClient rc = new RestClient(ConfigConstants.URL_ELIMINAR_CONTACTO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("token", token);
		rc.AddParam("email", email);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseEliminarContacto(resultado, rc.getResponseCode());
	}

	/**
	 * Sends emailAnterior, email and alias together without comparing them; the method leaves any
	 * matching of the old and new address to the server.
	 */
	public static GuardarContacto guardarContacto(Context context, String idUsuario, String token, String emailAnterior,
			String email, String alias) {
		RestClient rc = new RestClient(ConfigConstants.URL_GUARDAR_CONTACTO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		rc.AddParam("emailAnterior", emailAnterior);
		rc.AddParam("email", email);
		rc.AddParam("alias", alias);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseGuardarContacto(resultado, rc.getResponseCode());
	}

	public static ObtenerContactos obtenerContactos(Context context, String idUsuario, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_CONTACTOS);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseObtenerContactos(resultado, rc.getResponseCode());
	}

	/**
	 * Sends idCampania with the user's id and token; same shape as activarCampana below, differing
	 * only in URL and parser.
	 */
	public static DesactivarCampana desactivarCampana(Context context, String idUsuario, String token, String idCampania) {
		RestClient rc = new RestClient(ConfigConstants.URL_DESACTIVAR_CAMPANA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		rc.AddParam("idCampania", idCampania);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseDesactivarCampana(resultado, rc.getResponseCode());
	}

	/**
	 * Mirror of desactivarCampana with the activation URL and parseActivarCampana.
	 */
	public static ActivarCampana activarCampana(Context context, String idUsuario, String token, String idCampania) {
		RestClient rc = new RestClient(ConfigConstants.URL_ACTIVAR_CAMPANA);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		rc.AddParam("idCampania", idCampania);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseActivarCampana(resultado, rc.getResponseCode());
	}

	/**
	 * Only idUsuario and token are sent; the campaign list comes back through
	 * parseObtenerCampanas.
	 */
	public static ObtenerCampanas obtenerCampanas(Context context, String idUsuario, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_CAMPANAS);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseObtenerCampanas(resultado, rc.getResponseCode());
	}

	/**
	 * Sends the patient, visit, product list and category that select what goes into the report,
	 * and returns the parsed GenerarInforme.
	 */
	public static GenerarInforme generarInforme(Context context, String idUsuario, String token, String idPaciente,
			String idVisita, String idProductos, String categoria) {
		RestClient rc = new RestClient(ConfigConstants.URL_GENERAR_INFORME);

		// This Content-Type declares UTF-8 while most other calls declare windows-1252, so the
		// text here is labelled with a different charset.
		rc.AddHeader("Content-Type", "application/json;charset=UTF-8");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("idVisita", idVisita);
		rc.AddParam("idProductos", idProductos);
		rc.AddParam("categoria", categoria);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseGenerarInforme(resultado, rc.getResponseCode());
	}

	/**
	 * emails and idProductos are each a single string, so when several values are meant the caller
	 * must already have joined them in the form the server expects.
	 */
	public static EnviarInforme enviarInforme(Context context, String idUsuario, String token, String idPaciente,
			String idVisita, String idProductos, String asunto, String mensaje, String emails, String categoria) {
		RestClient rc = new RestClient(ConfigConstants.URL_ENVIAR_INFORME);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("idVisita", idVisita);
		rc.AddParam("idProductos", idProductos);
		rc.AddParam("asunto", asunto);
		rc.AddParam("mensaje", mensaje);
		rc.AddParam("emails", emails);
		rc.AddParam("categoria", categoria);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseEnviarInforme(resultado, rc.getResponseCode());
	}

	/**
	 * Sends a filtered, limited query to URL_PACIENTE_FILTRAR and, unlike most calls, also sets an
	 * Accept header.
	 */
	public static Filtrar filtrar(Context context, String idMedico, String token, String tipoFiltro,
			String nombreFiltro, String fechaInicio, String fechaFin, String idPaciente, String ultimoResultado,
			String cantidadResultados, String filtrosMarcados) {
		RestClient rc = new RestClient(ConfigConstants.URL_PACIENTE_FILTRAR);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddHeader("Accept", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("token", token);
		// The tipoFiltro argument goes out under the key idMedico, while the idMedico argument
		// goes under idUsuario; callers must follow the positional order rather than match names.
		rc.AddParam("idMedico", tipoFiltro);
		rc.AddParam("nombre", nombreFiltro);
		rc.AddParam("fechaInicio", fechaInicio);
		rc.AddParam("fechaFin", fechaFin);
		rc.AddParam("idPaciente", idPaciente);
		rc.AddParam("ultimoResultado", ultimoResultado);
		rc.AddParam("cantidadResultados", cantidadResultados);
		rc.AddParam("filtros", filtrosMarcados);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseFiltrar(resultado, rc.getResponseCode());
	}

	/**
	 * Sends a doctor name for the user and returns the parsed ModificaMedico.
	 */
	public static ModificaMedico modificaMedico(Context context, String idUsuario, String token, String nombreDoctor) {
		RestClient rc = new RestClient(ConfigConstants.URL_MODIFICA_MEDICO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		// The Java parameter nombreDoctor is sent under the longer key nombreDoctorInforme.
		rc.AddParam("nombreDoctorInforme", nombreDoctor);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseModificaMedico(resultado, rc.getResponseCode());
	}

	/**
	 * Sends idUsuario and token to the session-close URL and returns nothing; the response is
	 * never read, so a failure shows only in the log.
	 */
	public static void cerrarSesion(Context context, String idUsuario, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_CIERRE_SESION);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

	}

	/**
	 * Sends no parameters, uses the GET code, and returns the String produced by
	 * parseMensajeInterpretacion rather than a bean.
	 */
	public static String mensajeInterpretacion(Context context) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_MENSAJE_INTERPRETACION);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");

		try {
			rc.Execute(WebServicesManager.GET, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseMensajeInterpretacion(resultado, rc.getResponseCode());
	}

	/**
	 * Parameterless fetch with both Content-Type and Accept headers; the reply becomes an
	 * AvisoPrivacidad.
	 */
	public static AvisoPrivacidad obtenerAviso(Context context) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_AVISO_PRIVACIDAD_APP);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddHeader("Accept", "application/json;charset=windows-1252");

		try {
			rc.Execute(WebServicesManager.GET, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseAvisoPrivacidad(resultado, rc.getResponseCode());
	}

	/**
	 * Same shape as obtenerAviso, but for the terms URL and parseTerminosConfidencialidad.
	 */
	public static TerminosConfidencialidad obtenerTerminos(Context context) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_TERMINOS_APP);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddHeader("Accept", "application/json;charset=windows-1252");

		try {
			rc.Execute(WebServicesManager.GET, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseTerminosConfidencialidad(resultado, rc.getResponseCode());
	}

	/**
	 * Returns "OK" or "NOK" from the status code alone, without parsing any body.
	 */
	public static String aceptaTerminos(Context context, Integer idTermino, String idUsuario, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_ACEPTA_TERMINOS_APP);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddHeader("Accept", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idUsuario);
		rc.AddParam("token", token);
		// Concatenation turns the Integer into text: idTermino 3 gives "3", and a null idTermino
		// gives "null" rather than throwing.
		rc.AddParam("idTermino", "" + idTermino);

		try {
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		// The body is read but discarded; only the status code decides the result below.
		rc.getResponse();

		// Both 200 and 204 count as success, so a reply with no content is accepted; any other
		// code, for example 401 or 500, yields "NOK".
		if (rc.getResponseCode() == 200 || rc.getResponseCode() == 204)
			return "OK";
		else
			return "NOK";
	}

	/**
	 * Sends idUsuario and token to URL_CHECK_TOKEN and returns the CheckToken from
	 * parseCheckToken.
	 */
	public static CheckToken checkToken(Context mContext, String idMedico, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_CHECK_TOKEN);

		// Like generarInforme, this call declares UTF-8 instead of windows-1252.
		rc.AddHeader("Content-Type", "application/json;charset=UTF-8");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, mContext);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseCheckToken(resultado, rc.getResponseCode());
	}

	/**
	 * Parameterless fetch of the document type list, parsed into ObtenerTipoDocumento.
	 */
	public static ObtenerTipoDocumento obtenerTiposDocumento(Context context) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_TIPO_DOCUMENTO);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddHeader("Accept", "application/json;charset=windows-1252");

		try {
			rc.Execute(WebServicesManager.GET, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseObtenerTiposDocumento(resultado, rc.getResponseCode());
	}

	/**
	 * Sends tipoUsuario with the user's id and token and returns the parsed ObtenerCategorias.
	 */
	public static ObtenerCategorias obtenerCategorias(Context context, String idMedico, String tipoUsuario, String token) {
		RestClient rc = new RestClient(ConfigConstants.URL_OBTENER_CATEGORIAS);

		rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
		rc.AddParam("idUsuario", idMedico);
		rc.AddParam("tipoUsuario", tipoUsuario);
		rc.AddParam("token", token);

		try {
			rc.Execute(2, context);

		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		return JSONParser.parseObtenerCategorias(resultado, rc.getResponseCode());
	}
	
	/**
	 * Sends the encrypted contrasenia with idUsuario, tipoUsuario and token and returns the raw
	 * response body instead of a parsed bean; the status code is not consulted.
	 */
	public static String validarContrasenia(Context context, String idMedico, String tipoUsuario, String token,
			String contrasenia) {

		RestClient rc = new RestClient(ConfigConstants.URL_VALIDAR_CONTRASENIA);

		// As in accede, setup and encryption sit inside the try, so an encryption failure skips
		// Execute and the method returns whatever body the client holds.
		try {
			rc.AddHeader("Content-Type", "application/json;charset=windows-1252");
			rc.AddParam("idUsuario", idMedico);
			rc.AddParam("tipoUsuario", tipoUsuario);
			rc.AddParam("token", token);
			
			RSACypher rsa = new RSACypher(contrasenia);
			rc.AddParam("contrasenia", rsa.encrypt());
			rc.Execute(2, context);
		} catch (Exception e) {
			L.p(e.toString());
		}

		String resultado = rc.getResponse();
		// Callers receive the server text unprocessed and must interpret it themselves.
		return resultado.toString();
	}

}
