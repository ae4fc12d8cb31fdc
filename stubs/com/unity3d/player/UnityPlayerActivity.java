// Stand-in for the game engine's player activity (the host, which is not part of this project): the launcher,
// showing the splash image and the app name, and nothing more. The engine's scripts, which call the plug-ins,
// are played by example/EngineScripts.java.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.dance.justdance2015companion.R;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.unity_static_splash);
        layout.addView(splash);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        layout.addView(name);
        setContentView(layout);
    }
}
