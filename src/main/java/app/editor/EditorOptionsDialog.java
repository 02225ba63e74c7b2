/*
 * Click action of the options item that MenuSetup installs. It builds a list of six labelled
 * actions and shows their labels as a choice list in a RoundedAlertDialog. The same action list is
 * handed to a ChooserListener. Labels are collected in list order, so row i of the dialog matches
 * entry i of actionList.
 */
package app.editor;

import androidx.appcompat.app.AlertController;

import app.collect2.IterableUtils;
import app.collect2.Utils;
import app.config2.Labeled;
import app.text3.Action;
import app.help.HelpAction;
import app.jar.JarFileScanner;
import app.jar2.JarAttributeReader;
import app.jar3.JarSignatureReader;
import app.lambda.Lambda;
import app.options.ThemeAction;
import app.util3.Marker;
import ui.dialog.RoundedAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class EditorOptionsDialog
        extends Lambda
        implements Action {

    private static short[] encoded = {9473, 9504, 9510, 9514, 9512, 9525, 9516, 9513, 9504, 9527, 9280, 9307, 9282, 9282,
            9230, 9293, 9295, 9280, 9280, 9281, 9306, 9230, 9292, 9291, 9230, 9293, 9295, 9309, 9306, 9230, 9306, 9281,
            9230, 9280, 9281, 9280, 9219, 9280, 9307, 9282, 9282, 9230, 9306, 9303, 9310, 9291, 9230, 9285, 9281, 9306,
            9282, 9287, 9280, 9216, 9327, 9308, 9308, 9295, 9303, 9234, 9338, 9232};

    /**
     * Gives the dialog its context and is passed on to the ChooserListener.
     */
    public final EditorFragment3 fragment;

    public EditorOptionsDialog(EditorFragment3 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        EditorFragment3 fragment = this.fragment;
        int flags = EditorFragment3.baseFlags;
        int defaultValue = Labeled.defaultValue;
        // The order of this array fixes the order of the dialog rows. ThemeAction appears twice,
        // with different constructor arguments.
        Labeled[] actions = new Labeled[]{new ThemeAction(false, 1), new ThemeAction(true), new JarAttributeReader(), new JarFileScanner(), new JarSignatureReader(), new HelpAction()};
        List actionList = Utils.listOfVarargs(actions);
        androidx.appcompat.app.b_2.a_2 builder = new RoundedAlertDialog(fragment.Z());
        builder.a.d = decode(0, 10, 9541);

        // The size argument only presizes the ArrayList; it still grows to fit every label.
        List labels = new ArrayList(IterableUtils.sizeOrDefault(actionList, 10));
        Iterator iterator = actionList.iterator();
        while ((iterator.hasNext())) {
            Labeled action = (Labeled) iterator.next();
            String label = action.getLabel();
            labels.add(label);
        }

        // With a zero-length String[] argument, toArray allocates an array of the right size, so
        // the result is a String[] even though it is held as Object[].
        Object[] items = labels.toArray(new String[0]);
        Objects.requireNonNull(items, decode(10, 62, 9262));
        // This cast succeeds because array covariance makes a String[] a CharSequence[].
        CharSequence[] sequences = (CharSequence[]) items;
        // The listener gets actionList itself rather than the labels, so the chosen row can be
        // mapped back to its action.
        ChooserListener controlListener = new ChooserListener(fragment, actionList, 0);
        AlertController.b_2 params = builder.a;
        params.h = sequences;
        params.j = controlListener;
        builder.b();
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        // Builds end minus start characters, each encoded[start+i] XOR key. For example, start 0
        // and end 10 give a ten-character string.
        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
