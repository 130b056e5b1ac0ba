/*
 * Internship variant of the vacancy detail screen: it hides attachments, uses a font size of 16,
 * and applies without any attachment.
 */
package com.ixmevel.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmevel.models.Vacancy;

public class InternshipDetail extends VacancyDetail {

    LinearLayout attachmentVacancyDetailArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so anything that reads it during that call sees 1.
        isInternship = 1;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVacancyDetail() {
        DEFAULT_WEB_FONT_SIZE = 16;

        // The font size is assigned first so it is already 16 while the base setup runs; the
        // attachment area is hidden only after that setup finishes.
        super.initVacancyDetail();

        hideAttachmentArea();
    }

    @Override
    protected void initAttachment() {

    }

    @Override
    protected void initButtonHandler() {
        applyVacancybutton.setOnClickListener(this);
    }

    @Override
    protected void initSendToServer(Handler handler) {
        // attachment not required for internship
        Vacancy.applyVacancy(handler, true, vacancyID, null, null);
    }

    @Override
    public void onClick(View view) {
        // A guest's click opens the login page as on a vacancy; otherwise it applies.
        if (!isLogin) {
            super.onClick(view);
        } else {
            applyVacancy();
        }
    }
}
