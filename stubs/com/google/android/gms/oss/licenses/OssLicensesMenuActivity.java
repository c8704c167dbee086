// Stand-in for Google's open-source licences screen (com.google.android.gms:play-services-oss-licenses, not
// served by any registry): shows the notices in res/raw/third_party_licenses under the title set beforehand.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

public class OssLicensesMenuActivity extends Activity {

    private static String sTitle = null;

    public static void setActivityTitle(String title) {
        sTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sTitle != null) {
            setTitle(sTitle);
        }
        // This stub shows the whole third_party_licenses file as one scrolling text, while the
        // library lists each dependency and opens its licence on tap.
        TextView text = new TextView(this);
        int id = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        if (id != 0) {
            try (InputStream in = getResources().openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
                text.setText(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
