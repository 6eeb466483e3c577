package com.brivitro.overtime.calculator.ad;

/**
 * @describe 插屏广告未展示时发布此事件，例如广告关闭、Vip模式或未到展示次数
 **/

public class AdDialogCloseEvent {
}
