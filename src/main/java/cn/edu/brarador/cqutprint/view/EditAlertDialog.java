package cn.edu.brarador.cqutprint.view;

import android.content.Context;
import android.widget.EditText;

/**
 * The AlertDialog with a text field under the title; getText() gives what was typed (trimmed).
 */
public class EditAlertDialog extends AlertDialog {
    private EditText editText;

    public EditAlertDialog(Context context) {
        super(context);
    }

    @Override
    public EditAlertDialog builder() {
        super.builder();
        editText = new EditText(context);
        editText.setSingleLine(true);
        layout.addView(editText, 1);
        return this;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }
}
