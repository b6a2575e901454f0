/*
 * Forwards each checked-state change of a toggle in the receive confirmation dialog to the
 * dialog's static setter for checked-every-receive-file, passing the new value as it is.
 */
package unnamed;

import android.widget.CompoundButton;

import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

public class ReceiveConfirmCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FtsReceiveConfirmDialog dialog;

    public ReceiveConfirmCheckListener(FtsReceiveConfirmDialog ftsReceiveConfirmDialog) {
        this.dialog = ftsReceiveConfirmDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FtsReceiveConfirmDialog.setCheckedEveryReceiveFile(this.dialog, isChecked);
    }
}
