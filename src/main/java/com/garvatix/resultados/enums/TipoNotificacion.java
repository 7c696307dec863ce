/*
 * Each notification type holds a class name string, set once in its constructor and returned
 * unchanged by getService.
 */
package com.garvatix.resultados.enums;

public enum TipoNotificacion {
	EMAIL("com.grupodelaware.lab.service.impl.EmailNotificationService"),
	PUSH_ANDROID("com.grupodelaware.lab.service.impl.PushAndroidNotificationService"),
	PUSH_IOS("com.grupodelaware.lab.service.impl.PushIOSNotificationService");
	private String service;
	private TipoNotificacion( String service ) {
		this.service = service;
	}
	public String getService() { return service; }
}
