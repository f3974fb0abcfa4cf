// Stand-in for the maker's ad library class (called when full-screen ad style 4 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style4ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style4ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle4 style;

    public Style4ReportListener(AdFullScreenStyle4 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
