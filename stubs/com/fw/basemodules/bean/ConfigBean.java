// Stand-in for the maker's library class (configuration bean) (no registry serves it): com.fw.basemodules.bean.ConfigBean.
package com.fw.basemodules.bean;


import java.util.ArrayList;
import java.util.List;

public class ConfigBean {

    public static class Config {
        public List<ViewBean.Entry> views = new ArrayList<ViewBean.Entry>();
    }
}
