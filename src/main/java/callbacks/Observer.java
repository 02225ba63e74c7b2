package callbacks; public final class Observer {}
