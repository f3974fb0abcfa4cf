package com.quameza.clean.memory.security.speed.ptoes;

import com.quameza.clean.memory.security.speed.bean.CacheNode;

/**
 * Counts one processed node, reports progress to any listener, then releases one latch count so a
 * waiter can continue.
 */
final class CleanService$1 implements Runnable {
    final CleanService service;
    final CacheNode node;

    CleanService$1(CleanService cs, CacheNode cacheNode) {
        service = cs;
        node = cacheNode;
    }

    @Override
    public final void run() {
        service.processedCount = service.processedCount + 1;
        if (service.mListener != null) {
            service.mListener.onItemProcessed(service.processedCount, service.totalCount, node);
        }

        synchronized (service.mLatch) {
            service.mLatch.countDown();
        }
    }
}
