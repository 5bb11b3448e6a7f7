package be.ixvedor.httpslib;

public final class R {
}
