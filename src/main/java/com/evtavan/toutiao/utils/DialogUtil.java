/*
 * Builds the app's custom dialogs on a translucent, untitled theme with a dimmed background.
 * commonDialog, confirmDialog and titleDescDialog each inflate their own layout, fill in the
 * title, description and button texts, and pass button taps to a listener together with the
 * dialog. The buttons never dismiss the dialog themselves, so the listener must do it.
 * styleProgress shows a waiting message beside an endlessly rotating image, and each builder
 * returns its dialog without showing it.
 */
package com.evtavan.toutiao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.view.Rotate3D;

public class DialogUtil {

    /**
     * cancelAble false blocks both the back key and outside taps, while true leaves the Dialog
     * defaults untouched. listener must be non-null, since both buttons call it without a check.
     */
    public static Dialog commonDialog(
            final Activity mContext,
            String title,
            String confirmText,
            String cancelText,
            final DialogOnClickListener listener,
            boolean cancelAble) {

        final Dialog lDialog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        // dimAmount 0.5 only takes effect together with FLAG_DIM_BEHIND, added next, which darkens
        // what lies behind the dialog by half.
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.common_dialog_layout);
        if (!cancelAble) {
            lDialog.setCanceledOnTouchOutside(false);
            lDialog.setCancelable(false);
        }
        TextView titleView = (TextView) lDialog
                .findViewById(R.id.tv_title);
        titleView.setText(title);

        Button confirmBtn = (Button) lDialog
                .findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) lDialog
                .findViewById(R.id.btn_cancel);
        confirmBtn.setText(confirmText);
        cancelBtn.setText(cancelText);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onConfirmClick(lDialog);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancelClick(lDialog);
            }
        });
        return lDialog;
    }

    /**
     * Single-button variant. When cancelAble is false, confirm is the only way out, which is how
     * the forced update prompt keeps the user in the dialog until they confirm.
     */
    public static Dialog confirmDialog(
            final Activity mContext,
            String title,
            String desc,
            String confirmText,
            final ConfirmDialogOnClickListener listener,
            boolean cancelAble) {

        final Dialog lDialog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.confirm_dialog_layout);
        if (!cancelAble) {
            lDialog.setCanceledOnTouchOutside(false);
            lDialog.setCancelable(false);
        }
        TextView titleView = (TextView) lDialog
                .findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView descView = (TextView) lDialog
                .findViewById(R.id.tv_desc);
        descView.setText(desc);

        Button confirmButtom = (Button) lDialog
                .findViewById(R.id.btn_confirm);
        confirmButtom.setText(confirmText);

        confirmButtom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onConfirmClick(lDialog);
            }
        });
        return lDialog;
    }


    /**
     * Like commonDialog, with an added description line and its own layout; the optional update
     * prompt uses it with cancelAble true.
     */
    public static Dialog titleDescDialog(
            final Activity mContext,
            String title,
            String desc,
            String confirmText,
            String cancelText,
            final DialogOnClickListener listener,
            boolean cancelAble) {

        final Dialog lDialog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.title_desc_dialog_layout);
        if (!cancelAble) {
            lDialog.setCanceledOnTouchOutside(false);
            lDialog.setCancelable(false);
        }
        TextView titleView = (TextView) lDialog
                .findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView descView = (TextView) lDialog
                .findViewById(R.id.tv_desc);
        descView.setText(desc);

        Button confirmButtom = (Button) lDialog
                .findViewById(R.id.btn_confirm);
        confirmButtom.setText(confirmText);

        Button cancleButton = (Button) lDialog.findViewById(R.id.btn_cancel);

        confirmButtom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onConfirmClick(lDialog);
            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick(lDialog);
            }
        });
        return lDialog;
    }


    /**
     * Progress dialog dimmed to 0.4. It is left cancelable, unlike the builders given cancelAble
     * false.
     */
    public static Dialog styleProgress(
            Context mContext,
            String text) {
        final Dialog lDialog = new Dialog(
                mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = lDialog.getWindow().getAttributes();
        lp.dimAmount = 0.4f;// 透明度
        lDialog.getWindow().setAttributes(lp);
        lDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.style_progress);
        TextView tv_text = (TextView) lDialog.findViewById(R.id.tv_msg_wait);
        tv_text.setText(text);
        final ImageView progress = (ImageView) lDialog.findViewById(R.id.iv_progress);
        // The animation starts in onShow because the ImageView's width and height, used as the
        // rotation centre, are still 0 before the dialog has been laid out. For example, a
        // 48-pixel image gives a centre of 24, 24.
        lDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                float centerX = progress.getWidth() / 2.0f;
                float centerY = progress.getHeight() / 2.0f;
                Rotate3D rotate3d = new Rotate3D(0, 360, 0, 0,
                        centerX, centerY);
                // One 360-degree turn every 1000 ms, restarted forever, so the image spins for as
                // long as the dialog is up.
                rotate3d.setDuration(1000);
                rotate3d.setRepeatMode(Animation.RESTART);
                rotate3d.setRepeatCount(Animation.INFINITE);
                rotate3d.setFillAfter(true);
                progress.startAnimation(rotate3d);
            }
        });

        lDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        return lDialog;
    }

    /**
     * Two-button callback used by commonDialog and titleDescDialog; each method receives the
     * dialog so it can dismiss it.
     */
    public interface DialogOnClickListener {
        void onConfirmClick(Dialog lDialog);

        void onCancelClick(Dialog lDialog);
    }

    /**
     * One-button callback used by confirmDialog.
     */
    public interface ConfirmDialogOnClickListener {
        void onConfirmClick(Dialog lDialog);
    }
}
