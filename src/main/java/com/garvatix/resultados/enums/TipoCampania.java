package com.garvatix.resultados.enums;

/**
 * Representa los tipos de campania que se pueden enviar.
 *
 */
public enum TipoCampania {
	/**
	 * AMBOS is the only constant for which both sendEmail() and sendPushNotification() return
	 * true.
	 */
	PUSH_NOTIFICATION, EMAIL, AMBOS;

    public boolean sendEmail() {
        // EMAIL gives true here and false from sendPushNotification(); PUSH_NOTIFICATION gives the
        // reverse.
        return this.equals(EMAIL) || this.equals(AMBOS);
    }

    public boolean sendPushNotification() {
        return this.equals(PUSH_NOTIFICATION) || this.equals(AMBOS);
    }
}
