// Stand-in for the maker's library class (the lock-screen guide strategy) (no registry serves it): com.fw.basemodules.data.model.strategy.LockScreenGuideStrategy.
package com.fw.basemodules.data.model.strategy;


public class LockScreenGuideStrategy {
}
