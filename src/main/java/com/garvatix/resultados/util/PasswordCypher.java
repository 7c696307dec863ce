/*
 * Turns a string into the lowercase hex of its MD5 digest, using one MessageDigest created when
 * the class loads; a null input gives an empty string.
 */
package com.garvatix.resultados.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordCypher {
	private static     MessageDigest md = null;
	private static int PWD_MAX_LENGHT = 50;

    static{
        try{
        	md = MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException ex) {}
    }	
	
	public static String encode( String pwd ) {
		String str = "";
		
		if( pwd == null ) {
			return str;
		}
		
        byte[] out = md.digest( pwd.getBytes() );
        
        // Crear el string hexadecimal
        StringBuffer hexString = new StringBuffer();
        for ( int i=0; i < out.length; i++ ) {
            // Bytes below 16 print as one hex digit, so a "0" is prefixed and 0x0A becomes "0a",
            // keeping two digits per byte. A 16-byte MD5 digest therefore yields 32 characters,
            // under the 50 limit.
            if( (out[i] & 0xFF) < 16 ) {
              hexString.append("0" + Integer.toHexString(out[i] & 0xFF));
            } else {  
              hexString.append(Integer.toHexString(out[i] & 0xFF));
            }
        }
        
        // Retornar la cadena
        if( hexString.length() > PWD_MAX_LENGHT ) {
        	str = hexString.substring( 0, PWD_MAX_LENGHT );
        } else {
        	str = hexString.toString();
        }
        
        return str;
	}

}
