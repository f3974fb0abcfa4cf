package com.quameza.clean.memory.security.speed.event;

/**
 * EventBus message: a CPU cooling finished; the home temperature notice goes away.
 */
public class CpuCooledEvent {
}
