/*
 * Shows a dialog without a system title bar for entering a goods spec's title and price, with
 * cancel and OK buttons whose behavior comes from the host. The host registers an
 * OnSpecDialogListener before the view is created. onCreateView inflates the layout and hands all
 * four widgets to that listener in one call, so it can wire the buttons to both fields.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;

public class GoodsSpecDialogFragment extends DialogFragment {

    private OnSpecDialogListener mOnSpecDialogListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called before the layout is inflated, so the dialog window shows no title area of its
        // own.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_goods_spec, container, false);

        EditText titleEditText = view.findViewById(R.id.et_dialog_fragment_goods_spec_title);
        EditText priceEditText = view.findViewById(R.id.et_dialog_fragment_goods_spec_price);
        TextView cancelTextView = view.findViewById(R.id.tv_dialog_fragment_goods_spec_cancel);
        TextView okTextView = view.findViewById(R.id.tv_dialog_fragment_goods_spec_ok);

        // Without a listener the fields and buttons appear but do nothing beyond their layout
        // defaults.
        if (mOnSpecDialogListener != null) {
            mOnSpecDialogListener.setView(titleEditText, priceEditText, cancelTextView, okTextView);
        }
        return view;
    }

    public void setOnSpecDialogListener(OnSpecDialogListener onSpecDialogListener) {
        mOnSpecDialogListener = onSpecDialogListener;
    }

    public interface OnSpecDialogListener {
        /**
         * Receives both input fields together with the buttons, so the OK handler can read the
         * title and price directly.
         */
        void setView(EditText titleEditText, EditText priceEditText, TextView cancelTextView, TextView okTextView);
    }

}
