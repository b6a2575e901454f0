/*
 * Dialog click handler that runs ExitHelper.onExit and then finishes the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    /**
     * @param activity The Activity to finish when clicked.
     */
    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Runs for any button, because the index is ignored; onExit always runs before finish.
        ExitHelper.onExit();
        activity.finish();
    }
}
