// Stand-in for the demo module's class-room login screen (com.easefun.polyv): FlutterLivePlugin's
// openLogin starts it; a plain screen that only names itself.
package com.easefun.polyv.cloudclassdemo.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PolyvCloudClassLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("login");
        setContentView(title);
    }
}
