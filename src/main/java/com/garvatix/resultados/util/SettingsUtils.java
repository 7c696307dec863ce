/*
 * Stores the user's session settings in a private SharedPreferences file and mirrors each one in a
 * static field. Every getter calls loadSettings, which refreshes all the fields from storage, and
 * then returns its own field. Every setter changes its field and calls saveSettings, which writes
 * all thirteen fields back, not just the changed one. So a setter called before any load in a
 * process writes the in-memory values (empty strings and false at start) over every stored value.
 * With a null Context nothing is read or written and only the fields are used.
 */
package com.garvatix.resultados.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtils {

    /**
     * Each load and save opens the file by this name, so changing it leaves values saved under the
     * old name unread.
     */
    public static final String PREFS_NAME = "AunaPref20160101";


    /**
     * Each field has its own key, so two fields sharing a key would overwrite each other, and
     * renaming a key loses the value already saved under it.
     */
    private static final String KEY_TIPO_USUARIO = "key00";
    private static final String KEY_USUARIO = "key01";
    private static final String KEY_PASSWORD = "key02";
    private static final String KEY_SECURITY_TOKEN = "key03";
    private static final String KEY_PUSH_TOKEN = "key04";
    private static final String KEY_TUTORIAL = "key05";
    private static final String KEY_ID_VISITA_PDTE = "key06";
    private static final String KEY_ID_PACIENTE_PDTE = "key07";
    private static final String KEY_ID_TIPO_DOCUMENTO = "key08";
    private static final String KEY_CATEGORIA = "key09";
    private static final String KEY_ICONO_CATEGORIA = "key10";
    private static final String KEY_COLOR_CATEGORIA = "key11";
    private static final String KEY_SENT_TOKEN_TO_SERVER = "key12";

    private static final boolean DEFAULT_REGISTERED = false;

    // opciones del usuario en sesión.
    private static String tipoUsuario = "";
    private static String usuario = "";
    private static String password = "";
    private static String securityToken = "";
    private static String pushToken = "";
    private static String tutorial = "";
    private static String idVisitaPdte = "";
    private static String idPacientePdte = "";
    private static String idTipoDocumento = "";
    private static String categoria = "";
    private static String iconoCategoria = "";
    private static String colorCategoria = "";
    
    /**
     * The only value stored as a boolean; it goes through getBoolean and putBoolean instead of the
     * string calls.
     */
    private static boolean sentTokenToServer = false;
    private static boolean enablePush = false;
    
    /**
     * Reads all thirteen keys on each call, not just this one, then returns the refreshed field.
     */
    public static String getTipoUsuario (Context context) {
        loadSettings (context);
        return tipoUsuario;
    }

    /**
     * Writes every field, not only this one: setTipoUsuario(ctx, "MEDICO") also rewrites usuario,
     * password and the rest with whatever the fields hold at that moment.
     */
    public static void setTipoUsuario (Context context, String tipoUsuario) {
        SettingsUtils.tipoUsuario = tipoUsuario;
        saveSettings (context);
    }


    public static String getUsuario (Context context) {
        loadSettings (context);
        return usuario;
    }

    public static void setUsuario (Context context, String usuario) {
        SettingsUtils.usuario = usuario;
        saveSettings (context);
    }

    public static String getPassword (Context context) {
        loadSettings (context);
        return password;
    }

    public static void setPassword (Context context, String password) {
        SettingsUtils.password = password;
        saveSettings (context);
    }

    public static String getSecurityToken (Context context) {
        loadSettings (context);
        return securityToken;
    }

    public static String getIdTipoDocumento (Context context) {
        loadSettings (context);
        return idTipoDocumento;
    }

    public static String getCategoria (Context context) {
        loadSettings (context);
        return categoria;
    }    
    
    public static String getIconoCategoria (Context context) {
        loadSettings (context);
        return iconoCategoria;
    }

    public static String getColorCategoria (Context context) {
        loadSettings (context);
        return colorCategoria;
    }    
    
    
    
    public static void setSecurityToken (Context context, String securityToken) {
        SettingsUtils.securityToken = securityToken;
        saveSettings (context);
    }
    
    public static String getPushToken (Context context) {
        loadSettings (context);
        return pushToken;
    }

    public static void setPushToken (Context context, String pushToken) {
        SettingsUtils.pushToken= pushToken;
        saveSettings (context);
    }

    public static void setTutorial (Context context, String tutorial) {
        SettingsUtils.tutorial = tutorial;
        saveSettings (context);
    }
    
    public static String getTutorial (Context context) {
        loadSettings (context);
        return tutorial;
    }
    
    


    public static void setIdVisitaPdte (Context context, String idV) {
        SettingsUtils.idVisitaPdte = idV;
        saveSettings (context);
    }
    
    public static String getIdVisitaPdte (Context context) {
        loadSettings (context);
        return idVisitaPdte;
    }

    public static void setIdPacientePdte (Context context, String idPacientePdte) {
        SettingsUtils.idPacientePdte = idPacientePdte;
        saveSettings (context);
    }
    
    public static String getIdPacientePdte (Context context) {
        loadSettings (context);
        return idPacientePdte;
    }
    
    
    
    /**
     * Returns false until true has been saved, because false is both the field's start value and
     * the fallback for a missing key12.
     */
    public static boolean getSentTokenToServer (Context context) {
        loadSettings (context);
        return sentTokenToServer;
    }

    public static void setSentTokenToServer (Context context, boolean sentTokenToServer) {
        SettingsUtils.sentTokenToServer = sentTokenToServer;
        saveSettings (context);
    }    

    public static void setIdTipoDocumento (Context context, String idTipoDocumento) {
        SettingsUtils.idTipoDocumento = idTipoDocumento;
        saveSettings (context);
    }

    public static void setCategoria (Context context, String categoria) {
        SettingsUtils.categoria = categoria;
        saveSettings (context);
    }    
        
    public static void setIconoCategoria (Context context, String iconoCategoria) {
        SettingsUtils.iconoCategoria = iconoCategoria;
        saveSettings (context);
    }    
    
    public static void setColorCategoria (Context context, String colorCategoria) {
        SettingsUtils.colorCategoria = colorCategoria;
        saveSettings (context);
    }        
    
    
    /**
     * Each read passes the field's current value as the default, so a missing key leaves the field
     * as it was: if key01 was never saved, usuario keeps "" or whatever was last set in memory.
     * Returns true on every path, including when reads fail.
     */
    public static boolean loadSettings (Context context) {

        // With no Context the fields are left untouched, and getters return their in-memory
        // values.
        if (context == null) {
            return true;
        }

        try {
        	SharedPreferences preferences = context.getSharedPreferences (PREFS_NAME, Context.MODE_PRIVATE);
            try {
            	// getString throws ClassCastException when the key holds a non-string value. Each
            	// key has its own try, so such a failure skips only that field and the others
            	// still load.
            	tipoUsuario = preferences.getString (KEY_TIPO_USUARIO, tipoUsuario);
            } catch (Exception ex) {
                L.p (ex.toString());
            }

            try {
                usuario = preferences.getString (KEY_USUARIO, usuario);
            } catch (Exception ex) {
                L.p (ex.toString());
            }

            try {
                password = preferences.getString (KEY_PASSWORD, password);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	securityToken = preferences.getString (KEY_SECURITY_TOKEN, securityToken);
            } catch (Exception ex) {
                L.p (ex.toString());
            }
            
            try {
            	pushToken = preferences.getString (KEY_PUSH_TOKEN, pushToken);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

            try {
            	tutorial = preferences.getString (KEY_TUTORIAL, tutorial);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            

            
            try {
            	idPacientePdte = preferences.getString (KEY_ID_PACIENTE_PDTE, idPacientePdte);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	idVisitaPdte = preferences.getString (KEY_ID_VISITA_PDTE, idVisitaPdte);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	idTipoDocumento = preferences.getString (KEY_ID_TIPO_DOCUMENTO, idTipoDocumento);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	categoria = preferences.getString (KEY_CATEGORIA, categoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
                        
            try {
            	iconoCategoria = preferences.getString (KEY_ICONO_CATEGORIA, iconoCategoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }    
            
            try {
            	colorCategoria = preferences.getString (KEY_COLOR_CATEGORIA, colorCategoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }  

            try {
            	// If this key held a non-boolean value, getBoolean throws, the exception is
            	// caught, and the field keeps its value.
            	sentTokenToServer = preferences.getBoolean (KEY_SENT_TOKEN_TO_SERVER, sentTokenToServer);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

        } catch (Exception ex) {
            // DO NOT ADD ANY MESSAGE
        }
       	return true;
    }



    /**
     * Writes every field through setKeyValue with one editor and one synchronous commit per key,
     * so a single call makes thirteen commits. A failed commit is ignored and the remaining keys
     * are still written.
     */
    public static boolean saveSettings (Context context) {

        // With no Context the change stays in memory only and is not persisted.
        if (context == null) {
            return true;
        }

        try {
            SharedPreferences preferences = context.getSharedPreferences (PREFS_NAME, Context.MODE_PRIVATE);

            try {
            	setKeyValue (preferences, KEY_TIPO_USUARIO, tipoUsuario);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

            try {
                setKeyValue (preferences, KEY_USUARIO, usuario);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

            try {
            	setKeyValue (preferences, KEY_PASSWORD, password);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	setKeyValue (preferences, KEY_SECURITY_TOKEN, securityToken);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	setKeyValue (preferences, KEY_PUSH_TOKEN, pushToken);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

            try {
            	setKeyValue (preferences, KEY_TUTORIAL, tutorial);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }

            try {
            	setKeyValue (preferences, KEY_ID_PACIENTE_PDTE, idPacientePdte);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	setKeyValue (preferences, KEY_ID_VISITA_PDTE, idVisitaPdte);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	setKeyValue (preferences, KEY_ID_TIPO_DOCUMENTO, idTipoDocumento);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
            
            try {
            	setKeyValue (preferences, KEY_CATEGORIA, categoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
                        
            try {
            	setKeyValue (preferences, KEY_ICONO_CATEGORIA, iconoCategoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }  
            
            try {
            	setKeyValue (preferences, KEY_COLOR_CATEGORIA, colorCategoria);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }              

            try {
            	// A boolean argument selects the putBoolean overload of setKeyValue, which keeps
            	// the stored type that getBoolean reads in loadSettings.
            	setKeyValue (preferences, KEY_SENT_TOKEN_TO_SERVER, sentTokenToServer);
            } catch (Exception ex) {
                // DO NOT ADD ANY MESSAGE
            }
        } catch (Exception ex) {
            // Even if opening the preferences fails, the method reports true.
            return true;
        }
        return true;
    }

    
    /**
     * Agrega el par key-value.
     *
     * @param preferences preferencias donde se guarda el valor
     * @param key clave
     * @param value valor
     * @return true si se guardó correctamente
     */
    private static boolean setKeyValue( SharedPreferences preferences, String key, String value ) {
        // Opens a new Editor, puts one string and commits it synchronously. It returns commit's
        // result, or false on any exception, though saveSettings ignores the value.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString( key, value );
            return editor.commit();
        } catch ( Exception ex ) {
            return false;
        }
    }
    
    /**
     * Agrega el par key-value.
     *
     * @param preferences preferencias donde se guarda el valor
     * @param key clave
     * @param value valor
     * @return true si se guardó correctamente
     */
    private static boolean setKeyValue( SharedPreferences preferences, String key, boolean value ) {
        // Same steps as the string version but with putBoolean, so the stored type matches what
        // getBoolean expects.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean( key, value );
            return editor.commit();
        } catch ( Exception ex ) {
            return false;
        }
    }    
    
}
