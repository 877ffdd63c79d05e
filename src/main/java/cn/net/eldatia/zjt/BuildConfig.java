package cn.net.eldatia.zjt;

public final class BuildConfig {
}
