// Stand-in for the maker's ad library class (called when full-screen ad style 6 was reported) (no registry serves it): com.fw.basemodules.ad.view.Style6ReportListener.
package com.fw.basemodules.ad.view;


import com.fw.basemodules.ad.report.AdReporter;

public class Style6ReportListener implements AdReporter.ReportListener {
    private final AdFullScreenStyle6 style;

    public Style6ReportListener(AdFullScreenStyle6 style) {
        this.style = style;
    }

    @Override
    public void onReported() {
        style.showDelayed = false;
    }
}
