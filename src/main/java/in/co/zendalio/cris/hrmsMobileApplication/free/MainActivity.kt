package `in`.co.zendalio.cris.hrmsMobileApplication.free

import app.channel.GeneratedPluginRegister
import android.os.Bundle
import android.util.Log
import embedding.FlutterActivity
import engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity(){
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val activityDelegate = delegate
        // GeneratedPluginRegister is configured only when there is no delegate or its config is disabled.
        // Plugins are registered in every case.
        if(activityDelegate == null || !activityDelegate.config.enabled){
            GeneratedPluginRegister.configure(flutterEngine)

        }

        GeneratedPluginRegistrant.registerWith(flutterEngine)

        Log.i("MainActivity", "FlutterEngine configured successfully")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("MainActivity", "onCreate called")
    }
}
