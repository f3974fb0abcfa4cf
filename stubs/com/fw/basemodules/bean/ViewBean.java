// Stand-in for the maker's library class (view switch bean) (no registry serves it): com.fw.basemodules.bean.ViewBean.
package com.fw.basemodules.bean;


public class ViewBean {

    public static class Entry {
        public int id;
        public boolean enabled;
    }
}
