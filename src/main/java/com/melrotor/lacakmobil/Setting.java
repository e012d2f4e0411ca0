/*
 * Gathers app-wide constants: the refresh interval, product name, Indonesian welcome text, demo
 * account credentials and server endpoints.
 */
package com.melrotor.lacakmobil;

public class Setting {
    public static final int REFRESH_TIME = 2;
    public static final int BUILD_DATE = 20141010;
    public static final String PRODUCT = "vehicle-tracker.example";
    public static final String WELCOME = "Terima kasih Anda telah memasang aplikasi vehicle-tracker.example di perangkat Android Anda.\n\n" +
    		"Untuk dapat menggunakan aplikasi ini, sebelumnya Anda harus memasang perangkat GPS Tracker pada kendaraan Anda sehingga Anda dapat memonitor/memantau kendaraan Anda melalui aplikasi ini.\n\n" +
    		"Untuk pemasangan GPS Tracker, silahkan hubungi:\n\n" +
    		"www.vehicle-tracker.example\nTelp (000) 0000 0000\nWhatsApp 0000 0000 0000\nPIN BB 00000000";
    public static final String USER_DEMO = "demouser";
    public static final String USER_PASSWORD = "YOUR_DEMO_PASSWORD";
    /**
     * Read once at class initialisation, so the system property lacakmobil.base.url must be set
     * before first use to replace the default host.
     */
    public static final String BASE_URL = System.getProperty("lacakmobil.base.url", "http://www.vehicle-tracker.example");
    /**
     * Derived from BASE_URL, so an overridden base also moves the JSON endpoint; with the default
     * it ends in /json.
     */
    public static final String JSON_URL = BASE_URL + "/json";
	
}
