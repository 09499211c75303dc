/*
 * A dialog for choosing a weight in pounds and ounces, while weights are stored and reported in
 * kilograms. It converts kilograms to pounds to preset two pickers, then converts back when Done
 * is pressed and passes the old and new kilograms to a listener. The weight travels in the
 * arguments bundle, so a re-created dialog keeps it. A missing listener is taken from the hosting
 * activity.
 */
package app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.raltarix.babyfeedtimer.R;

public class WeightPickerDialogFragment extends DialogFragment {

    /**
     * Replaced from the arguments in onCreateDialog, so the constructor value matters only through
     * the bundle.
     */
    private float weightKg = 0f;

    /**
     * Not kept in the arguments, so it is null after the system re-creates the fragment.
     */
    private WeightListener listener;

    /** Used when the system re-creates the dialog: the weight comes back from the arguments. */
    public WeightPickerDialogFragment() {
    }

    public WeightPickerDialogFragment(WeightListener listener, float weightInKg) {
        this.listener = listener;
        this.weightKg = weightInKg;
        Bundle arguments = new Bundle();
        arguments.putFloat("weightKg", weightInKg);
        setArguments(arguments);
    }

    public interface WeightListener {
        /**
         * previousWeightKg is the weight the dialog was opened with, not a value tracked across
         * several dialogs.
         */
        public void onWeightSelected(WeightPickerDialogFragment dialog, float previousWeightKg, float newWeightKg);
        public void onWeightCancelled(WeightPickerDialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A re-created dialog reports to the activity that shows it, as GrowthEntry listens.
        weightKg = getArguments().getFloat("weightKg");
        if (listener == null) {
            // Throws ClassCastException if the hosting activity does not implement WeightListener.
            listener = (WeightListener) getActivity();
        }
        // Example: 3.5 kg × 2.20462 = 7.716 lb.
        float weightInLbs = this.weightKg * 2.20462f;

        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.weight_picker_dialog_fragment, null);

        NumberPicker lbsPicker = v.findViewById(R.id.lbsPicker);
        lbsPicker.setMinValue(0);
        lbsPicker.setMaxValue(100);
        lbsPicker.setValue((int) weightInLbs);

        NumberPicker ozPicker = v.findViewById(R.id.ozPicker);
        ozPicker.setMinValue(0);
        ozPicker.setMaxValue(15);
        // The fractional pound times 16, truncated, gives the ounces: 0.716 × 16 = 11.46, so 3.5
        // kg is shown as 7 lb 11 oz.
        ozPicker.setValue((int)((weightInLbs % 1) * 16));

        builder.setView(v)
        // Add action buttons
        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       int lbs = lbsPicker.getValue();
                       int oz = ozPicker.getValue();

                       // Example: 7 lb 11 oz gives 7.6875 / 2.20462 ≈ 3.487 kg, so an unchanged
                       // Done can report a slightly different weight because of the whole-ounce
                       // truncation.
                       float newWeightKg = (lbs + (oz / 16.0f)) / 2.20462f;
                       listener.onWeightSelected(WeightPickerDialogFragment.this, weightKg, newWeightKg);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Only the buttons are wired, so dismissing by back or an outside tap calls
                       // neither listener method.
                       listener.onWeightCancelled(WeightPickerDialogFragment.this);
                   }
               });
        return builder.create();
    }
}
