package com.android.email.login.oauth.netease.request

/**
 * 标记性的接口，代表各个发起请求的类。
 */
interface IRequest
