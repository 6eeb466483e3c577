package com.brivitro.overtime.calculator.ad;

/**
 * @describe 广告关闭之后发布此事件
 **/

public class AdCloseEvent {
}
