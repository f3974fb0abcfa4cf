package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted when the charge-lock prompt is confirmed with OK.
 */
public class ChargeReminderConfirmedEvent {
}
