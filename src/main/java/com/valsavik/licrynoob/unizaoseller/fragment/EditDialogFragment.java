/*
 * Shows a dialog without a system title bar, holding a title label, an editable field and OK and
 * cancel buttons, and leaves all text and click handling to a listener supplied by the host. The
 * host must call setOnEditDialogListener before the view is created. onCreateView then inflates
 * the layout and passes each widget to the listener in turn.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;

public class EditDialogFragment extends DialogFragment {

    private OnEditDialogListener mOnEditDialogListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's own title bar; the inflated layout supplies its own title view
        // instead.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_fragment_edit, container, false);

        TextView title = view.findViewById(R.id.tv_dialog_fragment_edit_title);
        EditText content = view.findViewById(R.id.et_dialog_fragment_edit_content);
        TextView ok = view.findViewById(R.id.tv_dialog_fragment_edit_ok);
        TextView cancel = view.findViewById(R.id.tv_dialog_fragment_edit_cancel);

        // The listener is read only here, so one set after the view exists has no effect until the
        // view is rebuilt; without one, the widgets keep their layout defaults.
        if (mOnEditDialogListener != null) {
            mOnEditDialogListener.setEditTitle(title);
            mOnEditDialogListener.setEditContent(content);
            // The EditText goes along with the OK button so its click handler can read what the
            // user typed.
            mOnEditDialogListener.setEditOk(ok, content);
            mOnEditDialogListener.setEditCancel(cancel);
        }

        return view;
    }

    public void setOnEditDialogListener(OnEditDialogListener onEditDialogListener) {
        mOnEditDialogListener = onEditDialogListener;
    }

    public interface OnEditDialogListener {
        void setEditTitle(TextView title);

        void setEditContent(EditText content);

        void setEditOk(TextView ok, EditText content);

        void setEditCancel(TextView cancel);
    }

}
