// Stand-in for the chat plugin SDK (not served by any registry): the base of the plugin's own screens.
package com.dordavel.channel.plugin.android.activity.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity2 extends AppCompatActivity {
}
