/*
 * Shows the FAQ layout in a transparent dialog with no title bar, makes web addresses in one text
 * view clickable, and closes through its dismiss button.
 */
package com.dortalix.swififree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FaqDialog extends Dialog{

    Context context;

    public FaqDialog(Context context){
        super(context, R.style.transparent_theme);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        Button dismissButton=(Button)findViewById(R.id.dialog_faq_dismiss);
        //set click listener
        dismissButton.setOnClickListener(new FaqDismissListener(this));
        //set Linkify.addLinks() and add to "faq4" textview to make links in text clickable
        Linkify.addLinks((TextView)findViewById(R.id.faq4), Linkify.WEB_URLS);
    }

    @Override
    public void show() {
        super.show();
    }
}
