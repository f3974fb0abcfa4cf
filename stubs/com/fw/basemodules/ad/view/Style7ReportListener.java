// Stand-in for the maker's ad library class (called when full-screen ad style 7 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style7ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style7ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle7 style;

    public Style7ReportListener(AdFullScreenStyle7 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
