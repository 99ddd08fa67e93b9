package com.brivovo.app.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.brivovo.lib.Encryption;
import com.brivovo.lib.LicenseException;
import com.brivovo.lib.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
* The LicenseDialog class provides license agreement functionality.
* <p>
* It takes a LicenseContainer that holds the title, the license text and the button labels.
* The container's magic hash is checked before the dialog is shown.
* <p>
* The user's choice is reported by sending a message to the given Handler.
*/
public class LicenseDialog {
    
    /**
     * Displays a license agreement dialog built from the given LicenseContainer.
     * 
     * When the user accepts, a message with what = msgAgreed is sent to the handler;
     * when the user rejects, a message with what = msgRejected is sent. If msgAgreed is 0
     * only a "Close" button is shown; if msgRejected is 0 no reject button is shown.
     * 
     * @param act Must be a valid Activity context.
     * @param lc The LicenseContainer object holding all the application
     * specific values.
     * @param handler Handler that receives the user's choice.
     * @param msgAgreed Message code sent when the user accepts, or 0.
     * @param msgRejected Message code sent when the user rejects, or 0.
     * 
     * @throws LicenseException if act or lc is null, or the magic hash does not match.
     * @throws UnsupportedEncodingException 
     * @throws NoSuchAlgorithmException 
     */
    public static void displayLicenseAgreement(final Activity act, final LicenseContainer lc, final Handler handler, final int msgAgreed, final int msgRejected) throws LicenseException, NoSuchAlgorithmException, UnsupportedEncodingException {
        if ((act == null) || (lc == null)) throw new LicenseException("License Error: Activity and LicenseContainer cannot be null.");
        String enc = Encryption.SHA1(lc.getMagicNumber());
        // The container is accepted only when the SHA-1 of its magic string equals the stored
        // hash; a mismatch aborts before any dialog is built.
        boolean bContinue = enc.equals(lc.strMagicHash);
        
        if (!bContinue) throw new LicenseException("License Error: LicenseContainer magic hash does not match.");
     
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
    
        if (lc.getTitle() == null) {
            builder.setTitle("License Agreement");
        } else {
            builder.setTitle(lc.getTitle());
        }
        
        if (lc.getLicenseStatement() == null) {
            builder.setMessage("License text goes here.");
        } else {
            builder.setMessage(lc.getLicenseStatement());
        }
     
        builder.setCancelable(true);
        
        String strAccept = null;
        if (lc.getAcceptStatement() == null) {
            strAccept = "Accept";
        } else {
            strAccept = lc.getAcceptStatement();
        }
        
        // A zero msgAgreed turns the positive button into a plain "Close" that sends no message,
        // so the handler may be null in that case.
        if (msgAgreed == 0) {
            strAccept = "Close";
            builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Message.obtain() reuses a pooled message; only what is set, so receivers
                    // must switch on what alone.
                    Message msg = Message.obtain();
                    msg.what = msgAgreed;
                    handler.sendMessage(msg);
                    dialog.dismiss();
                }
            });
        }
        
        if (msgRejected != 0) {
            String s1 = null;
            // Both branches use "Reject", so the container's reject statement never reaches the
            // button.
            if (lc.getRejectStatement() == null) {
                s1 = "Reject";
            } else {
                s1 = "Reject";
            }
            
            builder.setNegativeButton(s1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Message msg = Message.obtain();
                    msg.what = msgRejected;
                    handler.sendMessage(msg);
                    // Cancel rather than dismiss is used here, so any cancel listener also runs
                    // after a rejection.
                    dialog.cancel();
                }
            });
        }
        
        AlertDialog dlg = builder.create();
        dlg.show();
        
        // Resizing happens after show() because the window height is only read once the dialog is
        // displayed; taller than 480 fills full width and 80% of that height.
        int yWindow = Utils.getWindowHeight(dlg.getWindow());
        if (yWindow > 480) {
            resizeDialog(dlg, 100, 80, true);
        }
    }

    public static void resizeDialog(Dialog dlg, int xSize, int ySize) {
        resizeDialog(dlg, xSize, ySize, false);
    }
    
    /**
     * With percent true, x and y are percentages of the current window size, e.g. 100 and 80 on a
     * 720x1280 window give 720x1024; otherwise they are used as raw layout width and height.
     */
    public static void resizeDialog(Dialog dlg, int x, int y, boolean percent) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        if (!percent) {
            lp.width = x;
            lp.height = y;
        } else {
            // calculate resize percentages
            int w = Utils.getWindowWidth(window);
            int h = Utils.getWindowHeight(window);

            float pw = (float)x/100.0f;
            float ph = (float)y/100.0f;
            int wNew = (int)((float)w*pw);
            int hNew = (int)((float)h*ph);

            // A non-positive result, such as from a zero window size or percentage, keeps the
            // existing layout value instead.
            if (wNew <= 0) wNew = lp.width;
            lp.width = wNew;

            if (hNew <= 0) hNew = lp.height;
            lp.height = hNew;
        }
        window.setAttributes(lp);
    }
    
}
