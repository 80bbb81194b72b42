package com.zalvorix.logutils;

public final class R {
    private R() {
    }
}
