package c; public final class Handler {}
