// Stand-in for Unity's activity template: a plain Activity.
package com.sellanor.heroz;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
