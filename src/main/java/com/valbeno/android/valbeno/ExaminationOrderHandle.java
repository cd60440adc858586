/*
 * Declares an empty Activity subclass with no members or behaviour.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;

public class ExaminationOrderHandle extends Activity {
}
