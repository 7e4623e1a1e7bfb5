package beltabex.JointClassesUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import beltabex.samsung.R;

/**
 * Yes/no dialog. The buttons exist once the dialog is shown; callers set their listeners then.
 */
public class CustomDialogClass extends Dialog {
    public Button yes, no;

    public CustomDialogClass(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
    }
}
