/*
 * Application subclass that starts ACRA crash reporting when the process starts, sending reports
 * by HTTP POST to the form URI set in the annotation.
 */
package com.melrotor.lacakmobil;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formKey = "",
        formUri = "http://www.car-tracker.example/acra.php",
        httpMethod = HttpSender.Method.POST
)
public class LacakMobilApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
