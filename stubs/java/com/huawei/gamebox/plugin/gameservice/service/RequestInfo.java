/*
 * Stand-in for the AppMarket buoy service's request
 * (com.huawei.gamebox.plugin.gameservice.service.RequestInfo): a method name and its body.
 */
package com.huawei.gamebox.plugin.gameservice.service;

public class RequestInfo {
    private final String method;
    private final String body;

    public RequestInfo(String method, String body) {
        this.method = method;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "RequestInfo{method=" + method + ", body=" + body + "}";
    }
}
