package callbacks; public final class Callback {}
