package com.obronex.sdk;

/**
 * Stand-in for the outside payment SDK's configuration object (the SDK and its payment service
 * can't be had here). It names the merchant account the payments are taken for.
 */
public class ObronexApiConfig {

    public final String merchant;

    public ObronexApiConfig(String merchant) {
        this.merchant = merchant;
    }
}
