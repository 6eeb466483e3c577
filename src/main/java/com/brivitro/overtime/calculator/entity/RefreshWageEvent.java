package com.brivitro.overtime.calculator.entity;

/**
 * Posted on the EventBus after a wage setting or an overtime/leave record has been written, so
 * screens showing wages reload them.
 */
public class RefreshWageEvent {
}
