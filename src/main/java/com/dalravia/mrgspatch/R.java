package com.dalravia.mrgspatch;

public final class R {
    private R() {
    }
}
