// Stand-in for the maker's ad library class (called when full-screen ad style 2 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style2ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style2ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle2 style;

    public Style2ReportListener(AdFullScreenStyle2 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
