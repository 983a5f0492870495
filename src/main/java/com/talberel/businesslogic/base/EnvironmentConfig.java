package com.talberel.businesslogic.base;

/**
 * Settings the business layer is built with: the store cloud's host ("host[:port]", a trailing
 * "/" is allowed).
 */
public class EnvironmentConfig {
    private String host;

    public EnvironmentConfig(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
