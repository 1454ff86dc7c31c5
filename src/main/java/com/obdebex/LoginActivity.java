package com.obdebex;

/**
 * 登录页：手机号加验证码登录（LoginByCodeActivity）
 */
public class LoginActivity extends LoginByCodeActivity {
}
