package tv.cove.core;

public final class R {

    private R() {}
}
