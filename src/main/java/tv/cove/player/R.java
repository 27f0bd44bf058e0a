package tv.cove.player;

public final class R {
    private R() {}
}
