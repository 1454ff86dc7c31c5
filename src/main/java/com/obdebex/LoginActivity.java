package com.obdebex;

/**
 * 登录页：每个“重新登录”入口打开的页面，即手机号加验证码登录（LoginByCodeActivity）。
 */
public class LoginActivity extends LoginByCodeActivity {}
