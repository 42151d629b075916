package com.privirix.qcsdk.internal;

/**
 * An account to sign in or bind at the publisher's server.
 */
public class AccountRequest {
    public enum StoreType { Google, Huawei, Amazon }

    public String id;
    public String code;
    public String userName;
    public String img;
    public StoreType platform = StoreType.Google;
    public StoreType channel = StoreType.Google;
}
