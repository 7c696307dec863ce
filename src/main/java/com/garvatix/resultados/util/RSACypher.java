package com.garvatix.resultados.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import net.iharder.Base64;

public class RSACypher {
	private String message;
	private Cipher cipher;
	private PublicKey publicKey;
	private static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCH/RCRnvBrI2N1/03hRdxIS2lI9XPCGHxeMeBtCwdJr7/3z4B56frseIE4Gfpm1x4bzlEZLu3/1lndR1jaxpvlvvsnhrClspWomgWJ1CHe3RETB9C1MCuZVevBawjKDaI1ireCQMFWau6YdFJxRX5Tik+8ULvq3i6DJfbiZwrOMQIDAQAB";
	
	public RSACypher( String message ) throws Exception {
		this.message   = message;
		this.publicKey = generatePublicKey();
		this.cipher    = Cipher.getInstance( "RSA/ECB/PKCS1PADDING" );
	}
	
	/**
	 * Método encargado de generar la llave pública
	 * @return Llave pública
	 * @throws Exception Si ocurre algún problema.
	 */
    private static PublicKey generatePublicKey() throws Exception {
    	KeyFactory  kf           = KeyFactory.getInstance( "RSA" );
    	byte[]      decodedLlave = Base64.decode( PUBLIC_KEY );
    	KeySpec     keySpecPb    = new X509EncodedKeySpec( decodedLlave );
    	return kf.generatePublic( keySpecPb );
    }


	/**
	 * Encripta el mensaje especificado.
	 * @return El mensaje encriptado.
	 * @throws Exception Si ocurre algún problema.
	 */
    public String encrypt() throws Exception {
        this.cipher.init( Cipher.ENCRYPT_MODE, publicKey );
        byte[] result = cipher.doFinal( this.message.getBytes() );
        return Base64.encodeBytes( result );
    }

}
