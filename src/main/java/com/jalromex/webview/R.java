package com.jalromex.webview;

public final class R {
    private R() {}
}
