/*
 * Looks up the pension order form's name, phone, pension, date and suggestion views by the same
 * ids PensionOrder uses and keeps them in fields. onCreate reads no intent extras and does nothing
 * further with these views.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;

public class PensionOrderHandle extends Activity {

    private EditText pensionOrderName;
    private EditText pensionOrderPhone;
    private TextView pensionOrderPension;
    private EditText pensionOrderDateTime;
    private EditText pensionOrderSuggest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pensionOrderName = (EditText) findViewById(R.id.pensionOrderName);
        pensionOrderPhone = (EditText) findViewById(R.id.pensionOrderPhone);
        pensionOrderPension = (TextView) findViewById(R.id.pensionOrderPension);
        pensionOrderDateTime = (EditText) findViewById(R.id.pensionOrderDateTime);
        pensionOrderSuggest = (EditText) findViewById(R.id.pensionOrderSuggest);
    }
}
