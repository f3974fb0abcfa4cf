// Stand-in for the maker's ad library class (called when full-screen ad style 5 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style5ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style5ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle5 style;

    public Style5ReportListener(AdFullScreenStyle5 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
