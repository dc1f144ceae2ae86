package com.dortalix.swififree;

import android.view.View;

//this class listens for a click to close the dialog
class FaqDismissListener implements View.OnClickListener {

    final FaqDialog faqDialog;

    FaqDismissListener(FaqDialog faqDialog){
        this.faqDialog=faqDialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog the same way the back key does.
        faqDialog.onBackPressed();
    }
}
