// Stand-in for the maker's ad library class (called when full-screen ad style 3 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style3ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style3ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle3 style;

    public Style3ReportListener(AdFullScreenStyle3 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
