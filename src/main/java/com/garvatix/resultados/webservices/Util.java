/*
 * Static helpers for an Android app that shows lab results. They cover display text
 * (capitalization, spacing, title sizes), date string conversion, input checks for names, emails,
 * ID numbers and passwords, and file handling: downloads or base64 data are written into a private
 * subfolder that showPdf opens through a FileProvider. Images are cached in a private "images"
 * directory, which ImageDownloader reads before it fetches a URL and fills after a fetch. Several
 * methods read or change static state held in MenuPrincipal (display metrics, the screen model)
 * and ConfigConstants (contact check states, the session, the selected patient), so those fields
 * must be set before these methods are called.
 */
package com.garvatix.resultados.webservices;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.adapters.SimpleAdapterContactoPara;
import com.garvatix.resultados.beans.DetalleMicrobiologia;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.Seccion;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.util.AutoResizeTextView;
import net.iharder.Base64;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Util keeps no state of its own beyond the two month-name tables; any other state it touches
 * lives in static fields of MenuPrincipal and ConfigConstants.
 */
public class Util {

    /**
     * Spanish month names, indexed by month number minus one in formatFechaPerfil and used only
     * when the default locale's language is "es".
     */
    private static final String[] monthNamesES = {"Enero", "Febrero", "Marzo",
            "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
            "Octubre", "Noviembre", "Diciembre"};

    /**
     * English month names, the fallback for every locale other than Spanish.
     */
    private static final String[] monthNamesEN = {"January", "February",
            "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};

    /**
     * Copies the body of a GET on fileURL into the given File, which is the target file itself
     * since it is opened directly with FileOutputStream. Opening the output first means the target
     * is created or emptied before any network work starts. Returns true only when the whole copy
     * completes; any exception (bad URL, an HTTP error raised by getInputStream, an I/O failure)
     * is logged and turned into false.
     */
    static public boolean downloadFile(String fileURL, File directory) {

        try {
            FileOutputStream fileOut = new FileOutputStream(directory);

            URL url = new URL(fileURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // A GET sends no request body, so output is turned off.
            connection.setDoOutput(false);
            connection.connect();

            InputStream in = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the len1 bytes actually read into the 1 KB buffer.
            while ((len1 = in.read(buffer)) > 0) {
                fileOut.write(buffer, 0, len1);
            }
            fileOut.close();
            in.close();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            // Callers learn of the failure only through the false return value.
            L.p(e.toString());
            return false;
        }
    }

    /**
     * Rewrites text in sentence-like case. Each space-separated word keeps its first character and
     * lowercases the rest, unless either part contains a digit. Some short Spanish words between
     * spaces are then lowercased and two abbreviations uppercased. Null, empty or the literal
     * "null" gives "". Example: "HEMOGRAMA COMPLETO.TSH" becomes "HEMOGRAMA COMPLETO. TSH", then
     * "Hemograma Completo. Tsh ", then " Tsh" turns into " TSH", and trimming gives "Hemograma
     * Completo. TSH".
     */
    public static String formatString(String texto) {

        String cadena = "";
        String[] cadenas;

        if (texto != null && !texto.isEmpty() && !texto.equalsIgnoreCase("null")) {

            // A space after each period splits the following word off so its first letter is kept.
            // Text that already had ". " becomes ".  ", and the next line reduces that back to a
            // single space; any longer runs of spaces produce empty tokens, which the loop skips.
            texto = texto.replace(".", ". ");
            texto = texto.replace("  ", " ");
            // A space after each newline splits off the next line's first word, so it keeps its
            // capital. For example, "ABC\nDEF" gives the tokens "ABC\n" and "DEF"; the "\n " this
            // creates is removed again after each word is appended.
            texto = texto.replace("\n", "\n ");

            cadenas = texto.split(" ");

            for (int i = 0; i < cadenas.length; i++) {

                // Empty tokens come from consecutive spaces and are dropped, so the output never
                // has double spaces from them.
                if (!(cadenas[i].equalsIgnoreCase(""))) {
                    char letra_inicial = cadenas[i].charAt(0);
                    String cad = cadenas[i].substring(1, cadenas[i].length());
                    cad = cad.replaceAll(" ", "");

                    // A digit in the first character or in the rest leaves the word untouched:
                    // "HbA1c" keeps its case, while "GLUCOSA" becomes "Glucosa".
                    if (!esPalabraEspecial("" + letra_inicial) && !esPalabraEspecial("" + cad)) {
                        cad = cad.toLowerCase(Locale.ENGLISH);
                    }

                    cadena += letra_inicial + cad + " ";
                    // This runs after every appended word, so the "\n " pairs made earlier never
                    // reach the result and each line starts without a leading space.
                    cadena = cadena.replace("\n ", "\n");
                }
            }

            // These replacements need a space on both sides, so a short word at the very start or
            // end of the text keeps its capital.
            cadena = cadena.replace(" A ", " a ");
            cadena = cadena.replace(" De ", " de ");
            cadena = cadena.replace(" En ", " en ");
            cadena = cadena.replace(" Y ", " y ");
            cadena = cadena.replace(" La ", " la ");
            cadena = cadena.replace(" Le ", " le ");
            cadena = cadena.replace(" Lo ", " lo ");
            cadena = cadena.replace(" Un ", " un ");
            // "Rx " has no leading space, so it also matches at the very start of the text.
            cadena = cadena.replace("Rx ", "RX ");
            cadena = cadena.replace(" Tsh", " TSH");
            // Quitar el espacio final añadido
            cadena = cadena.trim();

        } else {
            cadena = "";
        }

        return cadena;
    }

    /**
     * True when the string contains at least one ASCII digit anywhere. Callers pass either a
     * single character or the rest of a word; an empty string gives false.
     */
    private static boolean esPalabraEspecial(String cad) {
        boolean result = false;

        // Buscar si contiene numeros la palabra
        if (cad.matches(".*[0-9]+.*")) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the first character uppercased and the rest lowercased; for example, "gARCIA" gives
     * "Garcia". The English locale keeps case mapping independent of the device language. Null or
     * empty input gives "".
     */
    public static String normalizarNombre(String cad) {

        // Normalizar nombre
        if (cad == null || cad.equalsIgnoreCase("")) return "";
        cad = String.valueOf(cad.charAt(0)).toUpperCase(Locale.ENGLISH) + cad.toLowerCase(Locale.ENGLISH).subSequence(1, cad.length());

        return cad;
    }

    /**
     * Collapses every run of spaces into one by replacing double spaces until a pass no longer
     * shortens the text. For example, five spaces become three, then two, then one, and the fourth
     * pass ends the loop. texto must not be null, since its length is read at once.
     */
    public static String quitarBlancos(String texto) {

        boolean remp = true;

        while (remp) {
            remp = false;

            int cont = texto.length();
            texto = texto.replace("  ", " ");
            // The loop repeats only while the last pass removed something.
            if (texto.length() < cont)
                remp = true;
        }

        return texto;
    }

    /**
     * Reads the first 10 characters as yyyy-MM-dd, so any time part after them is ignored, and
     * returns them as dd/MM/yyyy. Null, empty, shorter than 10 characters or unparseable input
     * returns "", and a parse failure is logged.
     */
    public static String formatearFecha(String inputDate) {
        String formattedDate = "";
        if (inputDate == null || inputDate.equalsIgnoreCase(""))
            return formattedDate;

        if (inputDate.length() >= 10) {

            inputDate = inputDate.substring(0, 10);

            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over into the next year instead of failing.
            SimpleDateFormat df_input = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            SimpleDateFormat df_output = new SimpleDateFormat("dd/MM/yyyy",
                    Locale.getDefault());

            try {
                Date date = df_input.parse(inputDate);
                formattedDate = df_output.format(date);

            } catch (ParseException e) {
                L.p("ParseException - dateFormat");
            }
        }

        return formattedDate;
    }

    /**
     * Reads the same yyyy-MM-dd prefix as formatearFecha and returns "dd de <Month> de yyyy", with
     * the month name taken from the default locale. Invalid input, or input shorter than 10
     * characters, gives "".
     */
    public static String fechaNoticia(String inputDate) {
        String formattedDate = "";
        if (inputDate == null || inputDate.equalsIgnoreCase(""))
            return formattedDate;

        if (inputDate.length() >= 10) {

            inputDate = inputDate.substring(0, 10);

            SimpleDateFormat df_input = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat mesFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            // The month appears as a quoted placeholder so it can be swapped for a separately
            // formatted name with its first letter capitalized, whatever case the locale gives it.
            SimpleDateFormat dateFormatTexto = new SimpleDateFormat("dd 'de' '#mes#' 'de' yyyy");

            try {
                Date date = df_input.parse(inputDate);

                String mes = mesFormat.format(date);
                mes = mes.substring(0, 1).toUpperCase() + mes.substring(1);
                formattedDate = dateFormatTexto.format(date).replace("#mes#", mes);

            } catch (ParseException e) {
                L.p("ParseException - dateFormat");
            }
        }

        return formattedDate;
    }

    // Recibe una fecha del tipo 1995-01-06 y devuelve 06 Enero 1995
    public static String formatFechaPerfil(String fecha) {
        String result = "";
        // Needs at least 10 characters containing two hyphens; anything else is returned
        // unchanged. fecha must not be null. The month field must parse to 1 through 12, or the
        // lookup throws.
        if (fecha.length() >= 10 && fecha.matches(".*-.*-.*")) {
            String[] fechaSplit = fecha.split("-");
            String ano = fechaSplit[0];
            String mes = fechaSplit[1];
            String dia = fechaSplit[2];
            String mesStr = monthNamesEN[Integer.parseInt(mes) - 1];
            // The language is read on every call, so a locale change takes effect at once.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
                mesStr = monthNamesES[Integer.parseInt(mes) - 1];
            result = dia + " " + mesStr + " " + ano;
        } else {
            result = fecha;
        }
        return result;
    }

    /**
     * True for any non-null, non-empty string, including one made only of spaces.
     */
    public static boolean validarNombreApellido(String nombreApe) {
        return (nombreApe != null && nombreApe.length() > 0);
    }

    public static boolean validarEmail(String email) {
        return Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                .matcher(email).find();
    }

    /**
     * Accepts 1 to 12 ASCII digits and nothing else, so "12345678" passes and "12345678Z" fails.
     */
    public static boolean validarDNI(String dni) {
        return Pattern.compile("^(\\d{1,12})$").matcher(dni).find();
    }

    /**
     * A password is valid exactly when its strength level is above 0, that is, 8 to 16 letters or
     * digits including at least one of each.
     */
    public static boolean validarContrasena(String p) {
        int nivel = nivelSeguridadContrasena(p);
        return (nivel > 0);
    }

    /**
     * Accepts 1 to 12 ASCII letters or digits, with no spaces or symbols.
     */
    public static boolean validarCodigoColegiado(String codigo) {
        boolean isAlphanumeric = Pattern.compile("^([a-zA-Z0-9]){1,12}$").matcher(codigo).find();
        return isAlphanumeric;
    }

    /**
     * Rates a password from 0 to 5. The score is 0 for a length outside 8 to 16, for any character
     * other than a letter or digit, or for letters only or digits only. It is 2 for letters and
     * digits without both cases, and 4 for digits plus lower- and uppercase. Lengths 13 to 16 add
     * one. Examples: "abc12345" gives 2, "Abc12345" gives 4, and the 13-character "Abcdef1234567"
     * gives 5. p must not be null.
     */
    public static int nivelSeguridadContrasena(String p) {

        int nivel = 0;

        if (p.isEmpty() || p.length() < 8 || p.length() > 16) {
            nivel = 0;
            return nivel;
        }
        // Solo se admiten letras y digitos, entre 8 y 16 caracteres
        else if (!(p.matches("[A-Za-z0-9]{8,16}"))) {
            nivel = 0;
            return nivel;
        } else if (p.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,16}$")) {

            nivel = 4;
            // Passwords of 13 to 16 characters get one extra point in both the mixed-case branch
            // and the letters-and-digits branch.
            if (p.length() > 12)
                nivel++;

        } else if (p.matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{8,16}$")) {
            // contiene digitos y letras, de 8 a 16

            nivel = 2;
            if (p.length() > 12)
                nivel++;

        } else {
            // Reached only by strings of letters alone or digits alone, which score 0 at any
            // length.
            nivel = 0;

            if (p.length() > 12)
                nivel = 0;
        }

        return nivel;

    }

    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, including the last. Any line ending therefore becomes "\n", and non-empty input always
     * ends with one; an empty stream gives "". The caller's stream is closed here, so it cannot be
     * reused. Exceptions are rethrown unchanged.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader in = new InputStreamReader(is);

            BufferedReader reader = new BufferedReader(in);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            is.close();
            in.close();


        } catch (Exception e) {
            throw e;
        }
        return sb.toString();
    }

    /**
     * Although it declares Exception, every failure, including a missing file, is caught and
     * logged, and the method returns "". The extra close after convertStreamToString acts on a
     * stream that method has already closed.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        String ret = "";
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            ret = convertStreamToString(fin);
            fin.close();
        } catch (Exception e) {
            L.p(e.toString());
        }
        return ret;
    }

    /**
     * Maps title length to a size: up to 15 characters gives 20, 16 to 40 gives 18, 41 to 48 gives
     * 16, 49 to 55 gives 14, and longer gives 12. A 45-character title therefore gets 16. Null is
     * treated as empty and gets 20.
     */
    public static int getTituloTextSize(String cad) {
        int result = 0;

        if (cad == null)
            cad = "";

        if (cad.length() <= 15)
            result = 20;
        else if (cad.length() <= 40)
            result = 18;
        else if (cad.length() <= 48)
            result = 16;
        else if (cad.length() <= 55)
            result = 14;
        else
            result = 12;

        return result;
    }

    /**
     * Drops a character only when it is a space and the previous character was also a space, so
     * runs of spaces shrink to one. Because letraAnterior starts as a space, leading spaces are
     * removed entirely: "  a  b" gives "a b". Null, empty or "null" gives "".
     */
    public static String limpiarEspacios(String cad) {
        String result = "";

        if (cad == null || cad.equalsIgnoreCase("") || cad.equalsIgnoreCase("null"))
            return "";

        char letraAnterior = ' ';
        for (int i = 0; i < cad.length(); i++) {
            char c = cad.charAt(i);
            // Omitir los blancos repetidos

            if (c != letraAnterior || c != ' ') {
                result += c;
            }

            // This is updated even for skipped characters, so every later space in the same run is
            // skipped too.
            letraAnterior = c;
        }

        return result;
    }

    /**
     * ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE permission;
     * without it, startActivity throws SecurityException. The NEW_TASK flag lets a non-Activity
     * context start the call screen.
     */
    public static void llamarTelefono(String telf, Context ctx) {

        // Llamar directamente al numero
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("tel:" + telf));
        ctx.startActivity(i);

    }

    /**
     * Takes everything from 5 characters after the first "Tel.", which skips "Tel." and the
     * character after it, and removes every space: "... Tel. 12 34 56" gives "123456". Text
     * without "Tel." gives "". At least one character must follow "Tel.", or substring throws.
     */
    public static String dameTlfDeDireccion(String header) {

        String result = "";
        // Extrae el telefono que sigue a "Tel." sin espacios

        if (header.contains("Tel.")) {
            result = header.substring(header.indexOf("Tel.") + 5);
            result = result.replaceAll(" ", "");
        }

        return result;

    }

    /**
     * Writes the bitmap as PNG into the app-private "images" directory under name, replacing any
     * file of that name; PNG is lossless, so the quality value has no effect. It returns the
     * directory path, not the file path, and returns it even when writing fails, since failures
     * are only logged. loadImageFromStorage reads from the same directory.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, Context context, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory when it does not exist yet.
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File mypath = new File(directory, name);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);


            fos.close();
        } catch (Exception e) {
            L.p(e.toString());
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the file is missing or when BitmapFactory cannot decode it.
     * ImageDownloader treats null as a cache miss.
     */
    public static Bitmap loadImageFromStorage(Context context, String name) {

        Bitmap bitmap = null;
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            File mypath = new File(directory, name);

            FileInputStream in = new FileInputStream(mypath);
            bitmap = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (Exception e) {
                L.p(e.toString());
            }

        } catch (FileNotFoundException e) {
            L.p(e.toString());
        }
        return bitmap;
    }

    /**
     * Sets the list height to numItems × tam_item scaled by the screen's scaledDensity: 5 items of
     * 48 at density 2.0 give 480 px. New LinearLayout params replace the old ones, so the list's
     * parent is expected to be a LinearLayout. Exceptions, for example when MenuPrincipal.dm is
     * not set yet, are only logged.
     */
    public static void ajustarLista(int numItems, ListView lista, int tam_item) {
        float f = numItems * tam_item;

        try {
            // The cast drops any fraction of a pixel.
            int pixelSize = (int) (f * MenuPrincipal.dm.scaledDensity);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pixelSize);

            lista.setLayoutParams(lp);

        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Starts from count × tam_item × scaledDensity, then adds 2 px per character of each test's
     * name and 2 px per character of its reference description, or 1.5 px per character when the
     * name is empty. The same amount is added to the parent list's current height. Example: 2
     * items of 40 at density 2.0 give 160, and an unnamed test with a 7-character reference adds
     * 10.5, giving 170 after the int truncation.
     */
    public static void ajustarListaProducto(ArrayList<Prueba> pruebas, ListView lista, int tam_item, ListView listaPadre) {
        try {
            int numItems = pruebas.size();
            int pixelSize = (int) (numItems * tam_item * MenuPrincipal.dm.scaledDensity);

            // Calcular el tamaño segun la longitud del valor de las pruebas
            for (int i = 0; i < pruebas.size(); i++) {
                Prueba p = pruebas.get(i);
                String vAna = p.getNombre();
                String vRef = p.getValorReferencia().getDescripcion();
                pixelSize += 2 * vAna.length();
                if (vAna.length() == 0)
                    pixelSize += 1.5 * vRef.length();
                else
                    pixelSize += 2 * vRef.length();
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pixelSize);

            lista.setLayoutParams(lp);
            // getHeight is the parent's last laid-out height, which is 0 before its first layout;
            // each call grows the parent by this list's pixelSize.
            listaPadre.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, listaPadre.getHeight() + pixelSize));
        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Formats the current date and time with the pattern held in
     * ConfigConstants.dateEuropeanFormat and the default locale.
     */
    public static String getFechaDDMMYYYY() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(ConfigConstants.dateEuropeanFormat);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Same as getFechaDDMMYYYY but with the pattern ConfigConstants defines for report names.
     */
    public static String getFechaNombreInforme() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(ConfigConstants.dateEuropeanFormat_informe);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Ensures the private subfolder of getFilesDir exists, creates the target file and hands it to
     * downloadFile, returning its result. The folder is the same one that showPdf and base64ToPDF
     * use. Any other exception gives false.
     */
    public static boolean downloadPdf(Context ctx, String url, String nombreFichero) {

        try {

            File folder = new File(ctx.getFilesDir(), "auna");
            folder.mkdir();

            File file = new File(folder, nombreFichero);

            try {
                // createNewFile only returns false when the file already exists; downloadFile then
                // overwrites it anyway.
                file.createNewFile();
            } catch (IOException e1) {
                L.p(e1.toString());
            }
            return downloadFile(url, file);

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Opens any stored file, not only PDFs, with the MIME type guessed from its extension. The
     * content URI uses the authority packageName + ".provider", which must match the FileProvider
     * declared for the app with a path covering this subfolder. The read-permission grant lets the
     * viewer app open the URI. Any failure, including no app able to view the type, shows a toast
     * with the file name.
     */
    public static void showPdf(Context ctx, String nombreFichero) {
        try {
            String mimeType = dameMimeType(nombreFichero);

            File file = new File(ctx.getFilesDir() + "/auna/" + nombreFichero);
            Uri uri = FileProvider.getUriForFile(
                    ctx,
                    ctx.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.cant_show_document) + " " + nombreFichero, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Counts a network that is still connecting as online. No active network, or any exception,
     * gives false.
     */
    public static boolean isOnline(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            L.p(e.toString());
        }
        return false;
    }

    /**
     * The extension is the text after the last dot, lowercased with the English locale:
     * "Informe.PDF" gives "pdf" and "a.tar.gz" gives "gz". A name without a dot uses the whole
     * name as its extension, and a null name leaves it empty. Neither matches a constant, so both
     * give "text/plain".
     */
    public static String dameMimeType(String nombre) {
        String mimeType;
        String ext = "";
        try {
            ext = nombre.substring(nombre.lastIndexOf(".") + 1);
        } catch (Exception e) {
            L.p(e.toString());
        }

        Extensiones extensiones;
        try {
            extensiones = Extensiones.valueOf(ext.toLowerCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // An extension outside the list is shown as plain text, as the default branch says.
            return "text/plain";
        }

        // Every Extensiones constant has its own case here, so the default branch is reached only
        // when a constant is added without one.
        switch (extensiones) {
            // Office
            case doc:
                mimeType = "application/msword";
                break;
            case dot:
                mimeType = "application/msword";
                break;
            case docx:
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case dotx:
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
                break;
            case docm:
                mimeType = "application/vnd.ms-word.document.macroEnabled.12";
                break;
            case dotm:
                mimeType = "application/vnd.ms-word.template.macroEnabled.12";
                break;
            case xls:
                mimeType = "application/vnd.ms-excel";
                break;
            case xlt:
                mimeType = "application/vnd.ms-excel";
                break;
            case xla:
                mimeType = "application/vnd.ms-excel";
                break;
            case xlsx:
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case xltx:
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
                break;
            case xlsm:
                mimeType = "application/vnd.ms-excel.sheet.macroEnabled.12";
                break;
            case xltm:
                mimeType = "application/vnd.ms-excel.template.macroEnabled.12";
                break;
            case xlam:
                mimeType = "application/vnd.ms-excel.addin.macroEnabled.12";
                break;
            case xlsb:
                mimeType = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
                break;
            case ppt:
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case pot:
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case pps:
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case ppa:
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case pptx:
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case potx:
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.template";
                break;
            case ppsx:
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
                break;
            case ppam:
                mimeType = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
                break;
            case pptm:
                mimeType = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
                break;
            case potm:
                mimeType = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
                break;
            case ppsm:
                mimeType = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
                break;

            // Imagenes
            case bmp:
                mimeType = "image/bmp";
                break;
            case cod:
                mimeType = "image/cis-cod";
                break;
            case gif:
                mimeType = "image/gif";
                break;
            case ief:
                mimeType = "image/ief";
                break;
            case jpe:
                mimeType = "image/jpeg";
                break;
            case jpeg:
                mimeType = "image/jpeg";
                break;
            case jpg:
                mimeType = "image/jpeg";
                break;
            case jfif:
                mimeType = "image/pipeg";
                break;
            case svg:
                mimeType = "image/svg+xml";
                break;
            case tif:
                mimeType = "image/tiff";
                break;
            case tiff:
                mimeType = "image/tiff";
                break;
            case ras:
                mimeType = "image/x-cmu-raster";
                break;
            case cmx:
                mimeType = "image/x-cmx";
                break;
            case ico:
                mimeType = "image/x-icon";
                break;
            case pnm:
                mimeType = "image/x-portable-anymap";
                break;
            case pbm:
                mimeType = "image/x-portable-bitmap";
                break;
            case pgm:
                mimeType = "image/x-portable-graymap";
                break;
            case ppm:
                mimeType = "image/x-portable-pixmap";
                break;
            case rgb:
                mimeType = "image/x-rgb";
                break;
            case xbm:
                mimeType = "image/x-xbitmap";
                break;
            case xpm:
                mimeType = "image/x-xpixmap";
                break;
            case xwd:
                mimeType = "image/x-xwindowdump";
                break;
            case png:
                mimeType = "image/png";
                break;

            // PDF y archivos comprimidos
            case pdf:
                mimeType = "application/pdf";
                break;
            case zip:
                mimeType = "multipart/x-zip";
                break;
            case gz:
                mimeType = "multipart/x-gzip";
                break;
            case gzip:
                mimeType = "multipart/x-gzip";
                break;

            // Otros documentos
            case htm:
                mimeType = "text/html";
                break;
            case html:
                mimeType = "text/html";
                break;
            case rtf:
                mimeType = "application/rtf";
                break;
            case rtx:
                mimeType = "text/richtext";
                break;
            case xml:
                mimeType = "application/xml";
                break;
            case xps:
                mimeType = "application/vnd.ms-xpsdocument";
                break;
            case ods:
                mimeType = "application/vnd.oasis.opendocument.spreadsheet";
                break;
            case odt:
                mimeType = "application/vnd.oasis.opendocument.text";
                break;
            case eml:
                mimeType = "message/rfc822";
                break;

            default:
                mimeType = "text/plain";
                break;
        }
        return mimeType;
    }

    /**
     * Writes data as text into the app's subfolder of the public Downloads directory, creating the
     * folders when needed and replacing any file of the same name. The platform default charset is
     * used. Failures, for example from missing storage permission, are only logged.
     */
    public static void writeToFile(Context ctx, String name, String data) {
        try {

            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + "/Auna/");

            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(path, name);

            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            // Closing the writer flushes its buffered characters to fOut; without this, the text
            // could be lost.
            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * On versions before Lollipop this does nothing. The system-bar flag is needed for
     * setStatusBarColor to take effect.
     */
    public static void cambiarColorBarraEstado(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Decodes base64 straight into a file in the same private subfolder that showPdf reads,
     * whatever the content is. It returns false only when decodeToFile throws IOException; other
     * exceptions reach the caller.
     */
    public static boolean base64ToPDF(Context ctx, String base64, String name) {
        boolean result = true;
        File path = new File(ctx.getFilesDir(), "auna");
        if (!path.exists())
            path.mkdirs();

        File file = new File(path, name);

        try {
            Base64.decodeToFile(base64, file.toString());
        } catch (IOException e) {
            e.printStackTrace();
            L.p("Ha habido problemas al generar el PDF");
            result = false;
        }
        return result;
    }

    public static String getGrupoSanguineo(Context ctx) {

        String result = "";

        return result;
    }

    /****
     * Method for Setting the Height of the ListView dynamically.
     * Hack to fix the issue of not showing all the items of the ListView
     * when placed inside a ScrollView
     ****/
    public static void updateListViewHeight(ListView myListView) {
        // Each row gets a new view from getView (null convertView) and is measured with
        // unspecified specs, so it reports its natural height. Dividers are added between rows: 3
        // rows of 100 px with a 2 px divider give 304. A list with no adapter is left unchanged.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {
            int totalHeight = 0;
            final int adapterCount = myListAdapter.getCount();

            for (int size = 0; size < adapterCount; size++) {
                View listItem = myListAdapter.getView(size, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * (adapterCount - 1));
            myListView.setLayoutParams(params);
        }
    }

    /**
     * Uses Locale.US so the digits come out as ASCII whatever the device locale is.
     */
    public static String getFecha() {
        Calendar calendar = Calendar.getInstance();
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Maps NORMAL to 0, BAJO to 1, ALTO to 2 and CRITICO to 3; any other value gets 0. nivel must
     * not be null, since equals is called on it.
     */
    public static int calcularNivel(NivelPrueba nivel) {

        int result = 0;

        if (nivel.equals(NivelPrueba.NORMAL))
            result = 0;
        else if (nivel.equals(NivelPrueba.BAJO))
            result = 1;
        else if (nivel.equals(NivelPrueba.ALTO))
            result = 2;
        else if (nivel.equals(NivelPrueba.CRITICO))
            result = 3;

        return result;
    }

    public static String getIP(Context ctx) {
        String ip = "";
        try {
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        } catch (Exception e) {
        }
        return ip;
    }

    public static void sesionExpiredDoAutologin() {
        // Hacer transicion con la pantalla de cargando
        MenuPrincipal.model.setAccion(MenuPrincipal.AUTOLOGIN);
        MenuPrincipal.model.setUrl("");
        MenuPrincipal.model.setTituloBarra("");
        MenuPrincipal.model.changeSomething();
    }

    /**
     * Keeps the recipient text field, the check states in ConfigConstants.listaCheckPara and a row
     * layout of contact chips in step, all addressed by index into listaContactos. listaCheckPara
     * must have an entry for every contact, in the same order. When indx equals SELECT_ALL
     * (compared as text), the field is cleared and the method calls itself for every contact with
     * the same isChecked. It passes the same indxOriginal each time so those inner calls can skip
     * their own notification.
     */
    public static void seleccionarPara(Context ctx, final ArrayList<EmailUsuario> listaContactos,
                                       final int indxOriginal, int indx, boolean isChecked,
                                       final EditText editTextPara, final LinearLayout layout_para,
                                       final SimpleAdapterContactoPara simpleAdapterContactoPara) {
        String para = editTextPara.getText().toString();

        // Seleccionar todo
        if (ConfigConstants.SELECT_ALL.equals("" + indx)) {
            // Clearing before the loop stops re-selecting everything from duplicating addresses;
            // when unchecking, the loop then only resets the check states.
            para = "";
            editTextPara.setText(para);

            for (int i = 0; i < listaContactos.size(); i++) {
                try {
                    seleccionarPara(ctx, listaContactos, indxOriginal, i, isChecked, editTextPara, layout_para, simpleAdapterContactoPara);
                } catch (Exception e) {
                    L.p(e.toString());
                }
            }
            // One notification after the whole loop; the final check at the end adds another only
            // when indxOriginal is not SELECT_ALL.
            simpleAdapterContactoPara.notificarCambio();

        } else {

            // Si se selecciona un contacto para
            String email = listaContactos.get(indx).getEmail();
            if (isChecked) {
                // An address already present in the text is not added again.
                if (!para.contains(email)) {

                    if (para.length() > 2) {
                        String last2Chars = para.substring(para.length() - 2);
                        if (!last2Chars.contains(";")) {
                            para += "; ";
                        }
                    }
                    para += email + "; ";
                    editTextPara.setText(para);
                    editTextPara.setSelection(para.length());
                }
            } else {
                // Deseleccionar un contacto
                para = editTextPara.getText().toString();
                // Removing the address leaves its separator behind; both cleanups fix that. For
                // example, removing the first address from "a@x; b@x; " leaves "; b@x; ", and the
                // leading "; " is cut, giving "b@x; ". Removing the second from "a@x; b@x; " gives
                // "a@x; ; ", which becomes "a@x; ".
                para = para.replace(email, "");
                para = para.replace("; ;", ";");
                if (para.length() >= 2) {
                    if (para.substring(0, 2).equals("; "))
                        para = para.substring(2);
                }
                editTextPara.setText(para);
            }

            // The check state follows indx, so the list adapter shows the same selection as the
            // text.
            ConfigConstants.listaCheckPara.get(indx).setChecked(isChecked);

            // Representar las personas a las que se les va a enviar el mail
            layout_para.removeAllViews();

            // More than 3 characters left means at least one address remains and chips are drawn;
            // otherwise the adapter is notified and the method returns early, skipping the final
            // notification.
            if (editTextPara.getText().toString().length() > 3) {

                final LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);
                int widthDisponible = layout_para.getMeasuredWidth();
                // Each chip uses its measured width plus 40 px of the available row width, which
                // leaves room for its margins.
                int widthRelleno = 40;

                LinearLayout layout_fila = new LinearLayout(ctx);
                layout_fila.setOrientation(LinearLayout.HORIZONTAL);
                layout_para.addView(layout_fila);
                for (int i = 0; i < listaContactos.size(); i++) {

                    // Mostrar el recuadro de la persona a notificar
                    if (ConfigConstants.listaCheckPara.get(i).isChecked()) {

                        AutoResizeTextView tv = new AutoResizeTextView(ctx);
                        tv.setText(listaContactos.get(i).getEmail() + "  X");
                        tv.measure(0, 0);
                        tv.setPadding(15, 10, 15, 10);
                        tv.setTextColor(ctx.getResources().getColor(R.color.color_texto_bajo_alto));
                        tv.setBackground(ctx.getResources().getDrawable(R.drawable.rect_text_edit_para));
                        tv.setLines(1);
                        // The tag stores the contact index, so a tap calls seleccionarPara again
                        // with isChecked false for that contact, which unchecks it and rebuilds
                        // every chip.
                        tv.setTag("" + i);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                seleccionarPara(ctx, listaContactos, indxOriginal, Integer.parseInt("" + v.getTag()), false,
                                        editTextPara, layout_para, simpleAdapterContactoPara);
                            }
                        });

                        // Comprobar si cabe el texto en el view
                        if (widthDisponible - tv.getMeasuredWidth() - widthRelleno > 0) {
                            layout_fila.addView(tv, layoutParams);
                            widthDisponible -= (tv.getMeasuredWidth() + widthRelleno);
                        } else {
                            // Crear una nueva fila
                            layout_fila = new LinearLayout(ctx);
                            layout_fila.setOrientation(LinearLayout.HORIZONTAL);
                            layout_fila.addView(tv, layoutParams);
                            layout_para.addView(layout_fila);

                            // Obtener el disponible para la siguiente posicion
                            widthDisponible = layout_para.getMeasuredWidth();
                            widthDisponible -= (tv.getMeasuredWidth() + widthRelleno);
                        }
                    }

                }
            } else {
                simpleAdapterContactoPara.notificarCambio();
                return;
            }
        }

        // NO notificarlo si el indx original es -1 porque ya se notifica en
        // la lista en la llamada del check inicial
        if (!ConfigConstants.SELECT_ALL.equals("" + indxOriginal))
            simpleAdapterContactoPara.notificarCambio();
    }

    /**
     * When the session type is "PACIENTE" (any case), the selected patient becomes the first
     * patient of the session, so that list must not be empty. Otherwise, the doctor's personal
     * data is copied into pacienteSel, and an existing object is reused, so fields not copied keep
     * their earlier values.
     */
    public static void copiarDatosPacienteSel() {
        // Para pacientes se toma el primer paciente de la lista
        if ("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo()))
            ConfigConstants.pacienteSel = ConfigConstants.accede.getPacientes().get(0);
        else {
            // Copiar los datos personales del medico
            if (ConfigConstants.pacienteSel == null)
                ConfigConstants.pacienteSel = new Paciente();
            ConfigConstants.pacienteSel.setNombre(ConfigConstants.accede.getMedico().getNombre());
            ConfigConstants.pacienteSel.setApellidoPaterno(ConfigConstants.accede.getMedico().getApellidoPaterno());
            ConfigConstants.pacienteSel.setApellidoMaterno(ConfigConstants.accede.getMedico().getApellidoMaterno());
            ConfigConstants.pacienteSel.setTelefono(ConfigConstants.accede.getMedico().getTelefono());
            // The doctor's id goes into the patient id field, so code reading pacienteSel's id
            // gets the doctor id in this branch.
            ConfigConstants.pacienteSel.setIdPaciente(ConfigConstants.accede.getMedico().getIdMedico());
            ConfigConstants.pacienteSel.setEmail(ConfigConstants.accede.getMedico().getEmail());
            ConfigConstants.pacienteSel.setFechaNacimiento(ConfigConstants.accede.getMedico().getFechaNacimiento());
        }
    }

    /**
     * Formats the current date and time with the pattern held in
     * ConfigConstants.dateEuropeanFormatAccuracy.
     */
    public static String getCurrentFecha() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(ConfigConstants.dateEuropeanFormatAccuracy);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * @param earlierDate should be the earlier date
     * @param laterDate   should be the later date.
     */
    public static int minutesDiff(Date earlierDate, Date laterDate) {
        if (earlierDate == null || laterDate == null) return 0;

        // Integer division truncates toward zero: dates 150 seconds apart give 2. The result is
        // negative when the dates are in the reverse order.
        return (int) ((laterDate.getTime() - earlierDate.getTime()) / DateUtils.MINUTE_IN_MILLIS);
    }

    // True si fecha Desde es de fecha menor a la fecha hasta, tambien true si son iguales
    // False, si fecha desde es mayor a la fecha hasta
    public static boolean compararFechas(String fechaD, String fechaH) {
        Date fechaDesde = new Date();
        Date fechaHasta = new Date();
        // parse reads only as much text as the dd/MM/yyyy pattern needs, so text after the date is
        // ignored. Leniency rolls out-of-range fields over instead of failing.
        DateFormat fechaFormato = new SimpleDateFormat("dd/MM/yyyy");
        try {
            fechaDesde = fechaFormato.parse(fechaD);
            fechaHasta = fechaFormato.parse(fechaH);
        } catch (Exception e) {
            // Una fecha vacía o ilegible no limita el rango
            return true;
        }
        // compareTo is positive only when the start date is strictly later than the end date.
        if (fechaDesde.compareTo(fechaHasta) > 0) {
            return false;
        }
        // Si son iguales devuelve tambien true que implica que no hay mostrar mensaje de error
        else {
            return true;
        }
    }

    /**
     * Método comprueba que la cadena recibida sea un número que puede tener decimales
     */
    public static boolean isNumeric(String cad) {
        // The lookahead demands at least one digit. After an optional sign, the integer part is
        // empty, "0", or has no leading zero, and an optional dot may be followed by any digits.
        // Thus "12.5", "-0.3", ".5" and "5." pass, while "007", "1,5" and "." fail. cad must not
        // be null.
        return cad.matches("^(?=.*\\d)[-+]?(?:|0|[1-9]\\d*)(?:\\.\\d*)?$");
    }

    // Convertir la lista de secciones en una lista con SeccionProductoPrueba
    // Para luego convertirla en un SimpleAdapter
    public static ArrayList<SeccionProductoPrueba> convertirSeccionesEnSeccionProductoPrueba(ArrayList<Seccion> secciones) {
        // Flattens sections, their products, and the tests and microbiology details of each
        // product into one list in display order, with each row tagged by a ConfigConstants type;
        // null entries are skipped. Tests appear only for products where getFinalizada is true. A
        // test with microbiology details gives one row per detail instead of a test row. Example:
        // one section with one finished product holding two tests, one of them with 3 details,
        // gives 1 + 1 + 3 + 1 = 6 rows.
        ArrayList<SeccionProductoPrueba> result = new ArrayList<>();
        if (secciones == null || secciones.size() == 0)
            return result;

        for (int i = 0; i < secciones.size(); i++) {
            Seccion seccion = secciones.get(i);
            if (seccion != null) {
                // Añiadir seccion
                result.add(new SeccionProductoPrueba(ConfigConstants.COMPLETA_SECCION, seccion));
                if (seccion.getProductos() != null && seccion.getProductos().size() != 0) {
                    for (int j = 0; j < seccion.getProductos().size(); j++) {
                        Producto producto = seccion.getProductos().get(j);
                        if (producto != null) {
                            result.add(new SeccionProductoPrueba(ConfigConstants.COMPLETA_PRODUCTO, producto));
                            // Añiadir pruebas si producto finalizado
                            if (producto.getPruebas() != null && producto.getPruebas().size() != 0 &&
                                    producto.getFinalizada()) {

                                for (int k = 0; k < producto.getPruebas().size(); k++) {
                                    Prueba prueba = producto.getPruebas().get(k);
                                    if (prueba != null) {

                                        // Añiadir detalles de microbiología
                                        if (prueba.getDetalleMicrobiologia() != null && prueba.getDetalleMicrobiologia().size() != 0) {
                                            for (int l = 0; l < prueba.getDetalleMicrobiologia().size(); l++) {
                                                DetalleMicrobiologia detalleMicrobiologia = prueba.getDetalleMicrobiologia().get(l);
                                                if (detalleMicrobiologia != null) {
                                                    result.add(new SeccionProductoPrueba(ConfigConstants.COMPLETA_MICROBIOLOGIA, prueba, detalleMicrobiologia));
                                                }
                                            }
                                        } else {
                                            result.add(new SeccionProductoPrueba(ConfigConstants.COMPLETA_PRUEBA, producto, prueba));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Runs with params[0] as the image URL and params[1] as the cache file name, so two arguments
     * are required. The background step tries the private image cache first and downloads only on
     * a miss. onPostExecute then shows the cached image, or shows and caches the downloaded one,
     * or hides the view when neither exists. Like any AsyncTask, an instance can be executed once.
     */
    public static class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        private ImageView bmImage;
        private Context ctx;
        private String nombre = "";
        /**
         * Non-null after doInBackground means the cache hit; the background step then returns
         * null, so onPostExecute must check this field before result.
         */
        private Bitmap imageLocal = null;

        public ImageDownloader(ImageView bmImage, Context ctx) {
            this.bmImage = bmImage;
            this.ctx = ctx;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            nombre = params[1];
            Bitmap mIcon = null;
            // A null or empty name skips both cache and network, so the view ends up hidden.
            if (nombre != null && nombre.length() > 0) {

                try {

                    imageLocal = loadImageFromStorage(ctx, nombre);
                    if (imageLocal == null) {
                        URL urlC = new URL(url);
                        URLConnection con = urlC.openConnection();
                        con.setDefaultUseCaches(true);
                        con.setUseCaches(true);

                        InputStream in = urlC.openStream();
                        // decodeStream returns null for data it cannot decode, which also leads to
                        // the view being hidden.
                        mIcon = BitmapFactory.decodeStream(in);
                        in.close();
                        ((HttpURLConnection) con).disconnect();
                    }
                } catch (Exception e) {

                    L.p(e.toString());
                }
            } else {
                mIcon = null;

            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (imageLocal == null) {
                if (result == null) {
                    bmImage.setVisibility(View.GONE);
                } else {
                    bmImage.setImageBitmap(result);
                    bmImage.setVisibility(View.VISIBLE);
                    // Saving happens only after a successful download, so the next run for the
                    // same name is served from the cache.
                    saveToInternalStorage(result, ctx, nombre);
                }
            } else {
                bmImage.setImageBitmap(imageLocal);
                bmImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The constant names are the lowercase file extensions themselves, because dameMimeType looks
     * them up with valueOf on the lowercased extension; renaming a constant changes which files it
     * matches.
     */
    public enum Extensiones {
        // Office
        doc,
        dot,
        docx,
        dotx,
        docm,
        dotm,
        xls,
        xlt,
        xla,
        xlsx,
        xltx,
        xlsm,
        xltm,
        xlam,
        xlsb,
        ppt,
        pot,
        pps,
        ppa,
        pptx,
        potx,
        ppsx,
        ppam,
        pptm,
        potm,
        ppsm,

        // Imagenes
        bmp,
        cod,
        gif,
        ief,
        jpe,
        jpeg,
        jpg,
        jfif,
        svg,
        tif,
        tiff,
        ras,
        cmx,
        ico,
        pnm,
        pbm,
        pgm,
        ppm,
        rgb,
        xbm,
        xpm,
        xwd,
        png,

        // PDF y compresion
        pdf,
        zip,
        /**
         * gz and gzip both map to the same gzip MIME type in dameMimeType.
         */
        gz, gzip,

        // Otros documentos
        htm,
        html,
        rtf,
        rtx,
        xml,
        xps,
        ods,
        odt,
        eml
    }
}
