// Stand-in for the maker's ad library class (called when full-screen ad style 1 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style1ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style1ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle style;

    public Style1ReportListener(AdFullScreenStyle style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
