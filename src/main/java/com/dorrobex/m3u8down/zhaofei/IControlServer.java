/*
 * Callback that reports the outcome of a server start as message text.
 */
package com.dorrobex.m3u8down.zhaofei;

public interface IControlServer {
    void onSucc(String msg);
}
