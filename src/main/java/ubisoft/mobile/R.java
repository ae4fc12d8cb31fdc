package ubisoft.mobile;

public final class R {

    private R() {
    }
}
