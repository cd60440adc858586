/*
 * Activity with no members, so it shows only Activity defaults.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;

public class HouseKeepingOrderHandle extends Activity{

}
