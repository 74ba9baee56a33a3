// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** A dialog listing options of which one can be chosen. */
public class SingleChoiceDialog extends Dialog {
    public SingleChoiceDialog(Context context, List<String> options) {
        super(context);
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, options));
        setContentView(listView);
    }
}
