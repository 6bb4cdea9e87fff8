package org.torvebex.activerecord;

public final class R {
}
