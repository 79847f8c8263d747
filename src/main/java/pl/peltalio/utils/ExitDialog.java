/*
 * Empty DialogFragment subclass that adds no behaviour of its own.
 */
package pl.peltalio.utils;

import android.support.v4.app.DialogFragment;

public class ExitDialog extends DialogFragment {
}
