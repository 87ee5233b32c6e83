/*
 * Eight screen constants, from welcome to login, with no fields or behaviour.
 */
package com.brabevio.sdk.oversea.core.api;

/**
 * The screen TRFloatWindowActivity opens with (Intent extra "extra_flow_view_type").
 */
public enum TRFunctionViewType {
    TRFunctionTypeWelcome,
    TRFunctionTypeUserInfo,
    TRFunctionTypePassWord,
    TRFunctionTypeChooseBindType,
    TRFunctionTypeSwitchAccount,
    TRFunctionTypePay,
    TRFunctionTypeFans,
    TRFunctionTypeLogin
}
