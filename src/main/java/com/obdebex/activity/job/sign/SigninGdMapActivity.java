package com.obdebex.activity.job.sign;

/**
 * 高德地图签到：与地图签到相同（不绘制地图）
 */
public class SigninGdMapActivity extends SigninMapActivity {
}
