/*
 * Initializes Parse with the application id and client key when the process starts, then enables
 * automatic anonymous users.
 */
package com.norreto.busho;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseUser;

public class MyApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
 
    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

    ParseUser.enableAutomaticUser();
  }
 }
