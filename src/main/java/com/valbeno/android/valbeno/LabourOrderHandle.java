package com.valbeno.android.valbeno;

import android.app.Activity;

/*劳务预约操作*/
public class LabourOrderHandle extends Activity {

}
