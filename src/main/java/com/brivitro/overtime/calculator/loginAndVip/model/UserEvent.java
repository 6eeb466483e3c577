/*
 * Empty marker that LoginActivity posts on EventBus after a successful login.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

public class UserEvent {
    //用户信息发生变化时发送
}
