/*
 * Shows the notes dialog in a bare FragmentActivity and checks two things: text set after
 * newInstance replaces the text given to it, and OK hands the field's edited text to the listener.
 */
package com.weldaza.fma.views.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.weldaza.fma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextFragmentDialogTest {

    @Test
    public void okHandsTheEditedTextToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-slot array lets the anonymous listener store the text that the test reads
        // afterwards.
        final String[] finished = new String[1];
        EditTextFragmentDialog dialog = EditTextFragmentDialog.newInstance(R.string.appointment_notes, "first note",
                new EditTextFragmentDialog.EditTextFragmentDialogListener() {
                    @Override
                    public void onFinishEditTextFragmentDialog(String inputText) {
                        finished[0] = inputText;
                    }
                });
        // Set before show, so the check below proves that this text, not "first note", fills the
        // field.
        dialog.setInputText("late note");
        dialog.show(activity.getSupportFragmentManager(), "notes");
        // Runs show's fragment transaction now, so getDialog returns the created dialog instead of
        // null.
        activity.getSupportFragmentManager().executePendingTransactions();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText input = (EditText) alert.findViewById(android.R.id.edit);
        assertEquals("late note", input.getText().toString());
        input.setText("bring a towel");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main thread by the click before the listener's result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("bring a towel", finished[0]);
    }
}
