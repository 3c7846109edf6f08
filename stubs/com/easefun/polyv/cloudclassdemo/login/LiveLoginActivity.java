// Stand-in for the demo module's live login screen (com.easefun.polyv): FlutterLivePlugin's
// openLive starts it after storing its values; it hands on to com.page.LiveActivity, which reads
// those values from FlutterLivePlugin, and finishes.
package com.easefun.polyv.cloudclassdemo.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.page.LiveActivity;

public class LiveLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LiveActivity.class));
        finish();
    }
}
